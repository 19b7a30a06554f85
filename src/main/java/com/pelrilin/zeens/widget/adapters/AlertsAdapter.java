/*
 * Feeds a list view from an AlertForm, which decides how many positions exist, which view type
 * each one has and which element sits at each position; this adapter only inflates and fills the
 * views. Type 0 positions are publication rows that show up to three covers, and type 1 positions
 * are section headers with a delete button and a count of new titles. Cover and delete clicks go
 * to the listener given at construction. Section headers read the map set through
 * setSearchesPublications, so that map has to be set before any header is drawn.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.model.AlertForm;
import com.pelrilin.zeens.data.model.AlertRow;
import com.pelrilin.zeens.data.model.AlertSection;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.helpers.FontHelper.ZeensTypeFont;
import com.pelrilin.zeens.listeners.OnAlertAdapterClickListener;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import java.util.LinkedHashMap;
import java.util.List;

public class AlertsAdapter extends CustomBaseAdapter {
	
	private LayoutInflater mInflater;
	
	/**
	 * Every position lookup goes through whichever form is current, and clearAdapter swaps in a
	 * fresh one.
	 */
	private AlertForm mAlertForm;
	
	private OnAlertAdapterClickListener listener = null;
	
	/**
	 * Maps a section name to its search results. It is only read to count new titles for the
	 * section header badge, keyed by the same name the header shows.
	 */
	private LinkedHashMap<String, List<Publication>> searchesPublications = null;
	
	public AlertsAdapter(Context context, OnAlertAdapterClickListener lis) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mAlertForm = new AlertForm();
		listener = lis;
	}
	
	/**
	 * Appends the section and its publications through fillFormWithSection, then refreshes the
	 * list so the new positions are drawn.
	 */
	public void addSectionAndPublications(String sectionName, List<Publication> pubs){
		mAlertForm.fillFormWithSection(sectionName, pubs);
		notifyDataSetChanged();
	}

	/**
	 * getView and buildViewFromType treat 0 as a publication row and 1 as a section header.
	 */
	@Override
	public int getItemViewType(int position) {
		return mAlertForm.adapterViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value adapterViewType can return, because the list recycles views
		// separately for each type.
		return mAlertForm.adapterViewTypeCount();
	}

	@Override
	public int getCount() {
		// One position per element of the form, so every section and publication row is shown.
		return mAlertForm.adapterCount();
	}

	/**
	 * Returns the form's row at that position. buildViewFromType instead reads
	 * getElementAtPosition and casts the result by view type.
	 */
	@Override
	public AlertRow getItem(int position) {
		return mAlertForm.getRowAtPosition(position);
	}

	/**
	 * Ids follow positions, so an item's id changes when earlier positions are added to the form.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public AlertForm getAlertForm(){
		return mAlertForm;
	}
	
	/**
	 * Starts an empty form without calling notifyDataSetChanged, so the caller has to refresh the
	 * list itself.
	 */
	public void clearAdapter(){
		mAlertForm = new AlertForm();
	}
	
	public LinkedHashMap<String, List<Publication>> getSearchesPublications() {
		return searchesPublications;
	}

	public void setSearchesPublications(LinkedHashMap<String, List<Publication>> searchesPublications) {
		this.searchesPublications = searchesPublications;
	}
	
	/**
	 * Inflates a layout only when no recycled view is given, choosing it by view type, and caches
	 * the child views in a ViewHolder stored as the row's tag. A recycled row reuses that holder.
	 * On both paths the row is then filled by buildViewFromType.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		final int typeView = getItemViewType(position);
		
		if (row == null) {
			holder = new ViewHolder();
			switch (typeView) {
			case 0:
				row = mInflater.inflate(R.layout.fragment_alert_publications_item, null);
				holder.publicationCoverViewFirst = (PublicationCoverView) row.findViewById(R.id.publication_image_cover_view_first);
				holder.publicationCoverViewSecond = (PublicationCoverView) row.findViewById(R.id.publication_image_cover_view_second);
				holder.publicationCoverViewThird = (PublicationCoverView) row.findViewById(R.id.publication_image_cover_view_third);
				holder.txtNoPublications = (TextView) row.findViewById(R.id.txtNoResult);
				break;
				
			case 1:
				row = mInflater.inflate(R.layout.fragment_alert_section_item, null);
				holder.sectionNametextView = (TextView) row.findViewById(R.id.section_name_text_view);
				holder.sectionDeleteButton = (Button) row.findViewById(R.id.section_delete_button);
				holder.txtNotificationKeyword = (TextView) row.findViewById(R.id.new_notifications_keyword);
				break;

			default:
				break;
			}
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		buildViewFromType(position, holder, typeView);
		return row;
	}
	
	/**
	 * The view type decides which holder fields are set and which class the form element is cast
	 * to.
	 */
	private void buildViewFromType(int position, ViewHolder holder, int type) {
		switch (type) {
		case 0:
			final AlertRow alertRow = (AlertRow) mAlertForm.getElementAtPosition(position);
			// With no publications the no-result text is shown; otherwise INVISIBLE hides it but
			// keeps its space in the row.
			if (alertRow.getPublications().size() == 0){
				holder.txtNoPublications.setVisibility(View.VISIBLE);
			}
			else{
				holder.txtNoPublications.setVisibility(View.INVISIBLE);
			}
			FontHelper.applyFont(holder.txtNoPublications, ZeensTypeFont.REGULAR);
			// Up to three covers per row
			for (int i = 0; i < 3; i++) {
				// A null publication hides its slot with GONE, and a filled slot is made VISIBLE
				// again. A recycled row needs this because one of its slots may have been hidden
				// for an earlier position.
				final Publication publication = alertRow.getPublicationAtIndex(i);
				if (publication != null) {
					if (i==0){
						holder.publicationCoverViewFirst.setVisibility(View.VISIBLE);
						holder.publicationCoverViewFirst.loadPublicationCover(publication, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle, false);
						// The listener captures this position's publication, and a new one is set
						// on every bind, so a recycled cover never reports the publication it
						// showed before.
						holder.publicationCoverViewFirst.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								listener.onClickPublication(publication);
							}
						});
						// The badge is set in both cases so that a recycled cover does not keep a
						// badge from an earlier new title.
						if (publication.getTitle().isNew()){
							holder.publicationCoverViewFirst.setBadge(true);
						}
						else {
							holder.publicationCoverViewFirst.setBadge(false);
						}
					}
					
					else if (i==1){
						holder.publicationCoverViewSecond.setVisibility(View.VISIBLE);
						holder.publicationCoverViewSecond.loadPublicationCover(publication, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle, false);
						holder.publicationCoverViewSecond.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								listener.onClickPublication(publication);
							}
						});
						if (publication.getTitle().isNew()){
							holder.publicationCoverViewSecond.setBadge(true);
						}
						else {
							holder.publicationCoverViewSecond.setBadge(false);
						}
					}
					
					else if (i==2){
						holder.publicationCoverViewThird.setVisibility(View.VISIBLE);
						holder.publicationCoverViewThird.loadPublicationCover(publication, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle, false);
						holder.publicationCoverViewThird.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								listener.onClickPublication(publication);
							}
						});
						if (publication.getTitle().isNew()){
							holder.publicationCoverViewThird.setBadge(true);
						}
						else {
							holder.publicationCoverViewThird.setBadge(false);
						}
					}
				} else {
					if (i==0){
						holder.publicationCoverViewFirst.setVisibility(View.GONE);
					}
					else if (i==1){
						holder.publicationCoverViewSecond.setVisibility(View.GONE);
					}
					else if (i==2){
						holder.publicationCoverViewThird.setVisibility(View.GONE);
					}
				}
			}
			break;

		case 1:
			final AlertSection section = (AlertSection) mAlertForm
					.getElementAtPosition(position);
			holder.sectionNametextView.setText(section.getName());
			FontHelper.applyFont(holder.sectionNametextView, ZeensTypeFont.REGULAR, Float.valueOf(15));
			// The delete button reports the section by name, not by position.
			holder.sectionDeleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onClickSection(section.getName());
					
				}
			});
			// Counts the publications in this section's results whose title is new. For example,
			// three results with two new titles show "2". Zero new titles, an empty list or no
			// entry for the name all hide the badge.
			int cptNews=0;
			if (searchesPublications.get(""+section.getName())!=null && searchesPublications.get(""+section.getName()).size()>0){
				for(Publication pub : searchesPublications.get(""+section.getName())){
					if (pub.getTitle().isNew()){
						cptNews++;
					}
				}
				
				if (cptNews>0){
					holder.txtNotificationKeyword.setText(""+cptNews);
					holder.txtNotificationKeyword.setVisibility(View.VISIBLE);
				}
				else {
					holder.txtNotificationKeyword.setVisibility(View.GONE);
				}
			}
			else {
				holder.txtNotificationKeyword.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		
		
	}


	
	/**
	 * Holds the child views for both row types. Only the fields for the type that inflated the row
	 * are set; the others stay null.
	 */
	public static class ViewHolder {
		
		// Publications
		public PublicationCoverView publicationCoverViewFirst;
		public PublicationCoverView publicationCoverViewSecond;
		public PublicationCoverView publicationCoverViewThird;
		public TextView txtNoPublications;
		// Section
		public TextView sectionNametextView;
		public Button sectionDeleteButton;
		public TextView txtNotificationKeyword;
	}

}
