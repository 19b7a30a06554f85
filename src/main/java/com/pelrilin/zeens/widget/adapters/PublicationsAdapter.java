/*
 * Shows a list of publication covers. getView inflates item_adapter_publication only when no row
 * is recycled and keeps its subviews in a ViewHolder stored as the view's tag. It then fills the
 * title, a euro price, a "released today" label, the cover image and a badge from the Publication
 * at that position. reloadWithPublications swaps the whole list but does not itself notify
 * observers. Tapping a cover opens a PublicationDetailsFragment: it is pushed onto MainActivity's
 * current tab, or replaced into the stores frame of StoresActivity or StoresOfferActivity. In
 * trend mode the tap also sends an analytics event.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.StoresActivity;
import com.pelrilin.zeens.app.activities.StoresOfferActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.CustomTabHost;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PublicationsAdapter extends CustomBaseAdapter {

	private List<Publication> publications = new ArrayList<Publication>();
	/**
	 * When set, covers are shortened to 140dp, taps send a trend analytics event, and the badge
	 * comes from the publication's trend record instead of its title.
	 */
	boolean istrend = false;
    /**
     * Badges appear only when this is true; otherwise every row gets setBadge(false).
     */
    boolean showNotif=false;
    /**
     * Only the three-argument constructor assigns this. The tracker is read only when istrend is
     * true, and the one-argument constructor never sets that.
     */
    Tracker mTracker;

    public PublicationsAdapter(Context context) {
		super(context);
	}
    public PublicationsAdapter(Context context,boolean istrend, boolean showNotif) {
        super(context);
        this.istrend=istrend;
        this.showNotif=showNotif;
        // The context is cast to Activity, so this constructor needs an Activity and throws
        // ClassCastException for any other Context.
        ZeensApplication application = (ZeensApplication) ((Activity)context).getApplication();
        mTracker=application.getDefaultTracker();
    }
	@Override
	public int getCount() {
		return publications.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size return null instead of throwing.
		if (position < publications.size())
			return publications.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		if (position < publications.size()) {
			Publication publication = publications.get(position);
			if (publication != null) {
				return publication.getPublicationId();
			}
		}

		// -1 is returned when the position is out of range or the stored entry is null.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_adapter_publication, null);
			viewHolder = new ViewHolder();
			viewHolder.publicationCoverView = (PublicationCoverView) convertView
					.findViewById(R.id.publication_cover_imageView);
			viewHolder.publicationTitle = (TextView) convertView.findViewById(R.id.publication_title);
			viewHolder.publicationPrice = (TextView) convertView.findViewById(R.id.publication_price);
			viewHolder.indicateurParutionDuJour = (TextView) convertView.findViewById(R.id.icone_du_jour_publication);
            if(istrend)
            {
                ViewGroup.LayoutParams layoutParams = viewHolder.publicationCoverView.getLayoutParams();
                // Converts 140dp to pixels: a density of 2.0 gives 280px. This runs only when the
                // row is first inflated, and recycled rows keep the height they were given then.
                layoutParams.height = (int)(140.0f*context.getResources().getDisplayMetrics().density);
                viewHolder.publicationCoverView.setLayoutParams(layoutParams);
            }
			convertView.setTag(viewHolder);
            
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // There is no bounds check here, unlike getItem. The position is expected to be below
        // getCount.
        final Publication publication = publications.get(position);
		if (publication != null) {

			viewHolder.publicationTitle.setText(publication.getTitle().getName());

			// Prices always use euros with French formatting, so 3.5 becomes "3,50 €".
			Currency currency = Currency.getInstance("EUR");
			NumberFormat format = NumberFormat.getCurrencyInstance(Locale.FRANCE);
			format.setCurrency(currency);

			if (publication.isFree()) {

				// INVISIBLE keeps the price's layout space, so free and paid rows keep the same
				// height.
				viewHolder.publicationPrice.setVisibility(View.INVISIBLE);
			} else {

				String price = format.format(publication.getPrice());
				viewHolder.publicationPrice.setText(price);
				viewHolder.publicationPrice.setVisibility(View.VISIBLE);
			}

			Drawable drawable = viewHolder.indicateurParutionDuJour.getBackground();
			drawable.setLevel(0);

			// The label's current text is upper-cased again on each bind. Repeating this gives the
			// same result.
			final String uppercase = viewHolder.indicateurParutionDuJour.getText().toString().toUpperCase();
			viewHolder.indicateurParutionDuJour.setText(uppercase);
			if (publication.getReleaseToday()) {
				viewHolder.indicateurParutionDuJour.setVisibility(View.VISIBLE);
			} else {
				viewHolder.indicateurParutionDuJour.setVisibility(View.INVISIBLE);
			}

			FontHelper.applyFont(viewHolder.publicationTitle, FontHelper.ZeensTypeFont.REGULAR);
			FontHelper.applyFont(viewHolder.publicationPrice, FontHelper.ZeensTypeFont.REGULAR);
			FontHelper.applyFont(viewHolder.indicateurParutionDuJour, FontHelper.ZeensTypeFont.REGULAR);

			viewHolder.publicationCoverView.loadPublicationCover(publication,
					ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle, false);
            // The listener is replaced on every bind and captures this row's final publication, so
            // a recycled cover opens the item it currently shows.
            viewHolder.publicationCoverView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PublicationDetailsFragment details = PublicationDetailsFragment.newInstance(publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(), true);
                    // Any other Activity type makes the tap navigate nowhere, though the trend
                    // event below is still sent.
                    if( (Activity)context instanceof MainActivity){
                        // Push the details fragment onto the current tab
                        CustomTabHost tabHost =((MainActivity) context).getTabHost();
                        tabHost.pushFragments(tabHost.getCurrentTabTag(), details);
                    } else if( (Activity)context instanceof StoresActivity || (Activity)context instanceof StoresOfferActivity){
                        FragmentTransaction tx;
                        if( (Activity)context instanceof StoresActivity)
                            tx = ((StoresActivity) context).getSupportFragmentManager().beginTransaction();
                        else
                            tx = ((StoresOfferActivity) context).getSupportFragmentManager().beginTransaction();

                        tx.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        tx.replace(R.id.stores_frame_fragment, details);
                        // The back stack entry lets the back button remove the details fragment
                        // and restore the previous content with the reverse animation.
                        tx.addToBackStack(null);
                        tx.commit();
                    }

                    if(istrend)
                    {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Alerts/Hot trends/Article")
                                .setAction("Touch")
                                .build());
                    }
                }
            } );

            // With istrend and showNotif both set, the badge follows the trend record's isNew
            // flag, looked up in the database on every bind. With only showNotif set, it follows
            // the title's isNew flag. setBadge is always called with an explicit value, so a
            // recycled cover never keeps a stale badge.
            if (istrend&&showNotif) {
                if(DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getPublicationsTrendsByPublication(publication).isNew()){
                    viewHolder.publicationCoverView.setBadge(true);
                } else {
                    viewHolder.publicationCoverView.setBadge(false);
                }
            } else {
                if (showNotif&&publication.getTitle().isNew()) {
                    viewHolder.publicationCoverView.setBadge(true);
                } else {
                    viewHolder.publicationCoverView.setBadge(false);
                }
            }
		}

		return convertView;
	}

	public void reloadWithPublications(List<Publication> newpublications) {

	    if (newpublications == null) {
	        newpublications = new ArrayList<Publication>();
        }

        // The caller's list is stored by reference, so later changes to it show up here. A null
        // list becomes an empty one, so getCount returns 0.
        publications = newpublications;
    }

	/**
	 * Caches the row's subviews so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {

		public PublicationCoverView publicationCoverView;
		public TextView publicationTitle;
		public int position;
		public TextView publicationPrice;
		public TextView indicateurParutionDuJour;
	}

}
