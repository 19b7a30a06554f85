/*
 * Feeds a RecyclerView of stores with sticky section headers, plus one footer row after the last
 * store when the adapter is built with isStoreActivityInstance true. reloadResults stores a copy
 * of the data with favourites moved to the front and then refreshes the whole list. Store rows and
 * the footer share the item_adapter_store layout, and setType shows either its store part or its
 * footer part. Each store row gets a header id from whether it is a favourite and from its rounded
 * walk time, and onBindHeaderViewHolder turns that id into a title. The footer message depends on
 * currentDisplayedType and on whether the list is empty, and taps on store rows go to the optional
 * listener.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.services.StoreService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.widget.ui.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class StoresNewAdapter extends RecyclerView.Adapter<StoresNewAdapter.ViewHolder> implements StickyHeaderAdapter<StoresNewAdapter.HeaderHolder> {

	private LayoutInflater mInflater;

	private Publication publication;
	/**
	 * Holds the rows in display order; reloadResults replaces the whole list with one built by
	 * filterByFavorite.
	 */
	private List<StoreServerItem> stores = new ArrayList();
	private boolean     displayStock = false;
	private Context mContext ;


	LinearLayout parentFooterView ;
	TextView textViewFooter;

	/**
	 * When true, a footer row follows the stores; isFooterEnabled turns this flag into the 1 or 0
	 * used in position arithmetic.
	 */
	private boolean isStoreActivityInstance = false;
	private StoresNewAdapterListener listener;

	/**
	 * Selects which footer message setFooterText shows.
	 */
	public static enum TypeMarchand {
		TypeStock,TypeServi,TypeHabituel,Type_default
	}

	private TypeMarchand currentDisplayedType = TypeMarchand.Type_default ;


	/**
	 * A null listener is accepted, because both click handlers check for it before calling.
	 */
	public StoresNewAdapter(Context context, StoresNewAdapterListener listner, boolean isStoreActivityInstance) {

		mInflater = LayoutInflater.from(context);
		mContext = context ;
		this.listener = listner;
		this.isStoreActivityInstance = isStoreActivityInstance;
		parentFooterView = new LinearLayout(mContext);
		textViewFooter = new TextView(mContext);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View view;
		ViewHolder mViewHolder;

		// getItemViewType returns the position itself, so i here equals the adapter position and
		// can be compared with the footer index. For example, with 3 stores and the footer on,
		// positions 0 to 2 are stores and position 3 is the footer. Both branches inflate the same
		// layout and differ only in the holder's footer flag.
		if(i < getItemCount() - isFooterEnabled()){//get real postion

			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_store, viewGroup, false);
			mViewHolder = new ViewHolder(view,mContext,false);
		}else{
			view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_store, viewGroup, false);
			mViewHolder = new ViewHolder(view,mContext,true);
		}
		return mViewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {

		// setType runs on every bind, so a holder always shows only its store part or only its
		// footer part.
		if(i < getItemCount() - isFooterEnabled()){//get real postion
			viewHolder.setType(false);
		}else{
			viewHolder.setType(true);
		}

		setViewHolder(viewHolder,i);

	}

	public void setViewHolder(ViewHolder storeViewHolder, int position) {

		// The store is captured in a final local so each click listener reports the store bound to
		// this row.
		if(position < getItemCount()-isFooterEnabled()){//get real postion

			final  StoreServerItem store = stores.get(position);

			// Store name
			storeViewHolder.storeNameTextView.setText(BusinessUtils.capitalizeFirstLetter(store.getType()));

			// Adresse
			storeViewHolder.storeAdresseTextView.setText(BusinessUtils.capitalizeFirstLetter(store.getShortAddress()));


			// we don't use this information
			storeViewHolder.storeAvailabilityImageView.setImageDrawable(null);

			// Set distance text for store
			storeViewHolder.storeDistanceTextView.setText("");
			if (store.getDistance() != null) {
				storeViewHolder.storeDistanceTextView.setText(BusinessUtils.stringForDistance(store.getDistance(), true));
			}

			// Handle the store opening hours
			// - Check for store opening
			String openingHours;
			if(!store.isCurrentlyOpen()){
				openingHours = mContext.getString(R.string.adapter_stores_actual_closed);
			}else{
				// ouvert : on affiche les horaires du jour
				openingHours = mContext.getString(R.string.adapter_stores_actual_open) + "\n"+store.getCurrentDayHoursMultipleLine(false);
			}

			storeViewHolder.storeOpeningHoursTextView.setText(openingHours);

			// Notify listener
			storeViewHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener!=null)
						listener.onItemClick(store);
				}
			});

			/// ajout de la fonctionnalité du long click.
			storeViewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener!=null)
						listener.onItemLongClick(store);
					// The long click is always consumed, whatever the listener returns and even
					// when there is no listener, so no plain click follows it.
					return true;
				}
			});
		}
		else{


			// The footer position has no store, so it shows a message chosen from
			// currentDisplayedType and the store count instead.
			setFooterText(storeViewHolder);

		}

	}



	@Override
	public int getItemCount() {
		// Adds 1 for the footer when it is enabled, so an empty store list still yields one row.
		return stores.size()+isFooterEnabled();
	}

	@Override
	public int getItemViewType(int position) {

		// Because each position is its own view type, a holder is only reused at the position it
		// was created for, and onCreateViewHolder relies on this to recognise the footer.
		return position;
	}

	private int isFooterEnabled(){
		if (isStoreActivityInstance)
			return 1 ;
		else
			return 0 ;
	}

	static class ViewHolder extends RecyclerView.ViewHolder{

		public TextView storeNameTextView;
		public TextView storeAdresseTextView;
		public TextView storeDistanceTextView;
		public TextView storeOpeningHoursTextView;
		public ImageView storeAvailabilityImageView;
		public LinearLayout itemLinear;
		public LinearLayout footerLinear;
		public TextView footerTextView;
		Context mContext;
		View view;

		public ViewHolder(View view,Context context,boolean footer) {
			super(view);

			mContext = context;
			storeNameTextView = (TextView) view.findViewById(R.id.storeNameTextView);
			storeAdresseTextView = (TextView) view.findViewById(R.id.storeAdresseTextView);
			storeDistanceTextView = (TextView) view.findViewById(R.id.storeDistanceTextView);
			storeOpeningHoursTextView = (TextView) view.findViewById(R.id.storeOpeningHoursTextView);
			storeAvailabilityImageView = (ImageView) view.findViewById(R.id.storeAvailabilityImageView);
			itemLinear = (LinearLayout) view.findViewById(R.id.item_adapter_store_item);
			footerLinear = (LinearLayout) view.findViewById(R.id.item_adapter_store_footer);
			footerTextView = (TextView) view.findViewById(R.id.storeFooterTextView);
			// The footer text is fixed at size 15 in scaled pixels, the unit setTextSize(float)
			// uses, with the regular font, and this is set once per holder.
			footerTextView.setTextSize(15.0f);
			FontHelper.applyFont(footerTextView, FontHelper.ZeensTypeFont.REGULAR);
			applyFonts(this);

			this.view = view ;
		}

		/**
		 * GONE removes the hidden half from layout, so a footer row takes only the height of its
		 * text.
		 */
		public void setType(boolean isFooter){
			if(!isFooter){
				itemLinear.setVisibility(View.VISIBLE);
				footerLinear.setVisibility(View.GONE);

			}
			else{
				itemLinear.setVisibility(View.GONE);
				footerLinear.setVisibility(View.VISIBLE);
			}
		}

		private void applyFonts(ViewHolder storeViewHolder) {

			// Apply fonts
			FontHelper.applyFont(storeViewHolder.storeNameTextView, FontHelper.ZeensTypeFont.BOLD);
			FontHelper.applyFont(storeViewHolder.storeAdresseTextView, FontHelper.ZeensTypeFont.REGULAR);
			FontHelper.applyFont(storeViewHolder.storeDistanceTextView, FontHelper.ZeensTypeFont.BOLD);
			FontHelper.applyFont(storeViewHolder.storeOpeningHoursTextView, FontHelper.ZeensTypeFont.REGULAR);
		}

	}



	static class HeaderHolder extends RecyclerView.ViewHolder {
		TextView titleTextView;
		View itemView ;

		public HeaderHolder(View itemView) {
			super(itemView);
			this.itemView = itemView ;
			titleTextView = ((TextView) itemView.findViewById(R.id.header_title));
		}
	}


	@Override
	public long getHeaderId(int position) {
		return getHeaderID(position);
	}

	@Override
	public StoresNewAdapter.HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = mInflater.inflate(R.layout.header_favorite, parent, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Récuperation des préférences
		SharedPreferences sharedPref = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		int tintColorValue = sharedPref.getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));

		// The tint is drawn with SRC_ATOP over the layout's background, so the root of
		// header_favorite must have a background drawable. The colour comes from the
		// tintColorValue entry of the "config" preferences, or from ab_background_color_pelrilin
		// when that entry is unset.
		view.getBackground().setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);
		return new HeaderHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewholder.itemView.setLayoutParams(params);
		// Ids from getHeaderID map to titles: 0 is favourites, 1 to 3 are the walk-time groups,
		// and 4 hides the header; any other id gets the same title as 3.
		final int headerId = (int)getHeaderID(position);
		String headerValue="";
		switch(headerId)
		{
			case 0 :
				headerValue = mContext.getString(R.string.global_proximity_favorite);
				break;
			case 1 :
				headerValue = mContext.getString(R.string.global_proximity_less_5_min);
				break;
			case 2 :
				headerValue = mContext.getString(R.string.global_proximity_5_to_10_min);
				break;
			case 3 :
				headerValue = mContext.getString(R.string.global_proximity_more_10_min);
				break;
			case 4 :
				headerValue= "";
				viewholder.titleTextView.setVisibility(LinearLayout.GONE);
				viewholder.itemView.setVisibility(LinearLayout.GONE);
				break;
			default:
				headerValue = mContext.getString(R.string.global_proximity_more_10_min);
				break;
		}
		FontHelper.applyFont(viewholder.titleTextView, FontHelper.ZeensTypeFont.REGULAR, 14f);
		Spannable spannableHeader = new SpannableString(headerValue);
		// A string's indexOf itself is 0, so the white span runs from 0 to the title's length and
		// covers the whole title.
		spannableHeader.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.white)), headerValue.indexOf(headerValue),headerValue.indexOf(headerValue) + headerValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewholder.titleTextView.setText(spannableHeader);


	}

	/**
	 * Groups a row for its sticky header: the footer gets 4, favourites get 0, and other stores
	 * with a distance get 1, 2 or 3. A non-favourite store without a distance keeps 4.
	 * filterByFavorite places favourites first, so all rows with id 0 are adjacent.
	 */
	private long getHeaderID(int position){

		long result = 4l ;
		// True only for store positions; the footer index fails the test and returns 4 at once,
		// before stores.get could read past the list.
		boolean footerEnabled = getItemCount() - isFooterEnabled() > position;
		if (!footerEnabled){
			// est un footer
			return result ;
		}

		if(stores != null){

			StoreServerItem store = stores.get(position);
			if(StoreService.storeIsFavorite(store))
			{
				result = 0l;
			}
			else
			if(store.getDistance()!=null && (StoreService.storeIsFavorite(store)==false)){
				double walkTimeForDistance = BusinessUtils.walkTimeForDistance(store.getDistance());
				long minutes = Math.round(walkTimeForDistance);
				// For example, a walk time of 4.4 rounds to 4 and gives 1, 4.6 rounds to 5 and
				// gives 2, and 9.5 rounds to 10 and gives 3.
				if(minutes < 5)
				{
					result = 1l;
				}
				else
				if(minutes<10)
				{
					result = 2l;
				}
				else
				{
					result = 3l;
				}
			}//end else


		}
		return result;

	}

	public TypeMarchand getCurrentDisplayedType() {
		return currentDisplayedType;
	}

	public void setCurrentDisplayedType(TypeMarchand currentDisplayedType) {
		this.currentDisplayedType = currentDisplayedType;
	}

	public void reloadResults(List<StoreServerItem> data){
		// A null list becomes an empty one, and notifyDataSetChanged rebinds every row so the
		// footer text also reflects the new count.
		stores = filterByFavorite(data);
		notifyDataSetChanged();
	}

	public void setFooterText( ViewHolder viewHolder) {

		// TypeStock and Type_default pick the same pair of strings, and TypeHabituel shows one
		// string whether the list is empty or not. Here stores.size() counts stores only, not the
		// footer.
		if(currentDisplayedType == TypeMarchand.TypeServi){
			if(stores.size() == 0)
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_offers_servi_null));
			else
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_servi));
		}else if(currentDisplayedType == TypeMarchand.TypeStock){
			if(stores.size() == 0)
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_offers_stock_null));
			else
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_offers));
		}else if(currentDisplayedType ==TypeMarchand.TypeHabituel){
			if(stores.size() == 0)
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_habituel));
			else
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_habituel));


		}else{
			if(stores.size() == 0)
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_offers_stock_null));
			else
				viewHolder.footerTextView.setText(mContext.getString(R.string.fragment_stores_list_footer_legende_marchand_offers));

		}

	}

	// Favorite stores first, then the others, each in their original order
	private List<StoreServerItem> filterByFavorite(List<StoreServerItem> list){

		// For example, stores A, B, C, D with B and D as favourites come out as B, D, A, C. A null
		// input yields an empty list, and the result is always a new list.
		List<StoreServerItem> listFavorite =new ArrayList();
		List<StoreServerItem> listNotFavorite =new ArrayList();




		List<StoreServerItem> sources = list ;

		if (sources!=null){
			for (StoreServerItem item :sources){
				if (StoreService.storeIsFavorite(item)){
					listFavorite.add(item);

				}else{
					listNotFavorite.add(item);
				}
			}

		}//end
		listFavorite.addAll(listNotFavorite);
		return listFavorite ;
	}

	/**
	 * Receives taps on store rows only; the footer row gets no click handlers.
	 */
	public interface StoresNewAdapterListener {
		void onItemClick(StoreServerItem storeServerItem);
		boolean onItemLongClick(StoreServerItem storeServerItem);
	}


}
