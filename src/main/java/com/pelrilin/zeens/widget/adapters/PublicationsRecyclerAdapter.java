package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.fragments.PublicationDetailsFragment;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsTrendsJoin;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.ui.CustomTabHost;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Adapter class used to manage RecyclerView that displays zeens Publication.
 */
public class PublicationsRecyclerAdapter extends RecyclerView.Adapter<PublicationsRecyclerAdapter.ViewHolder> {

    // array list witch contains all Publication items used to fill the RecyclerView
    private List<Publication> publications = new ArrayList<>();
    private Context mContext;
    private boolean isTrendView = false;
    /**
     * Boxed Boolean; passing null to reloadWithPublications would make getItemCount throw on
     * unboxing.
     */
    private Boolean adaptItemsToScreenWidth = false;

    /**
     * Base constructor.
     */
    public PublicationsRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Base constructor.
     */
    public PublicationsRecyclerAdapter(Context context, boolean isTrendView) {
        this.mContext = context;
        this.isTrendView = isTrendView;
    }

    public Object getItem(int position) {
        return (position < this.publications.size()) ? this.publications.get(position) : null;
    }

    @Override
    public PublicationsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        if (!isTrendView) {
            v = LayoutInflater.from(this.mContext).inflate(R.layout.item_adapter_recycler_publication, null);
        } else {
            v = LayoutInflater.from(this.mContext).inflate(R.layout.item_adapter_recycler_publication_trend, null);
        }
        // The holder keeps a reference to the current list; after reloadWithPublications assigns a
        // new list, existing holders still refer to the old one.
        ViewHolder holder = new ViewHolder(v, this.mContext, this.publications, this.isTrendView);

        // the holder is bound in onBindViewHolder
        return holder;
    }

    public void setViewHolder(final ViewHolder holder, final int position) {

        // get current Publication object
        final Publication publication = this.publications.get(position);

        if (publication != null) {

            // init and set display value
            holder.getPublicationTitle().setText(publication.getTitle().getName());

            Currency eur = Currency.getInstance("EUR");
            // This formatter is created and discarded, so the call has no effect on the display.
            NumberFormat.getCurrencyInstance(Locale.FRANCE).setCurrency(eur);
            FontHelper.applyFont(holder.getPublicationTitle(), FontHelper.ZeensTypeFont.REGULAR);

            // display image
            holder.setLayoutParams(publication);
            holder.getPublicationCoverView().loadPublicationCover(publication, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle, false);


            holder.getPublicationCoverView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks only open details when the context is the MainActivity; otherwise
                    // they do nothing. A non-Activity context would make the cast throw.
                    if ((Activity) mContext instanceof MainActivity) {
                        PublicationDetailsFragment detailsFragment = (PublicationDetailsFragment.newInstance(publication.getTitle().getId(), publication.getPublicationId(), publication.getGuidIssueId(), true));
                        CustomTabHost mTabHost = ((MainActivity) mContext).getTabHost();
                        mTabHost.pushFragments(mTabHost.getCurrentTabTag(), detailsFragment);
                    }
                }
            });

            if (isTrendView) {
                // Looks up trend data in the database on the UI thread for every bound row in
                // trend mode.
                PublicationsTrendsJoin publicationsTrendsJoin = DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().getPublicationsTrendsByPublication(publication);
                // The badge is set on every bind so a reused holder shows the current item's state.
                holder.publicationCoverView.setBadge(publicationsTrendsJoin != null && publicationsTrendsJoin.isNew());
            }
        }

    }

    @Override
    public long getItemId(int position) {
        if (position < this.publications.size()) {
            Publication publication = this.publications.get(position);

            if (publication != null) {
                return publication.getPublicationId();
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = this.publications.size();
        if(this.adaptItemsToScreenWidth) {
            DisplayMetrics metrics = this.mContext.getResources().getDisplayMetrics();
            float screenWidthInDP = metrics.widthPixels / metrics.density;
            // Caps visible items at one per 90dp of screen width; e.g. a 360dp wide screen shows
            // at most 4.
            return Math.min(count,(int)(screenWidthInDP/90f));
        } else {
            return count;
        }
    }

    /**
     * Reload displayed data.
     *
     * @param newPublicationList List<Publication> new List of Publication have to be displayed.
     */
    public void reloadWithPublications(List<Publication> newPublicationList) {

        // update data object

        this.publications = newPublicationList != null ? newPublicationList :new ArrayList<Publication>();

        // refresh view
        notifyDataSetChanged();
    }

    /**
     * Reload displayed data.
     *
     * @param newPublicationList List<Publication> new List of Publication have to be displayed.
     * @param adaptItemsToScreenWidth Boolean
     */
    public void reloadWithPublications(List<Publication> newPublicationList, Boolean adaptItemsToScreenWidth) {
        this.adaptItemsToScreenWidth = adaptItemsToScreenWidth;
        this.reloadWithPublications(newPublicationList);
    }

    public List<Publication> getPublications() {
        return publications;
    }

    // each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // Returning the position disables view recycling across positions, so each row keeps its
        // own holder; it is bound in onBindViewHolder.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setViewHolder(holder, position);
    }

    // The ViewHolder we defined below
    public static class ViewHolder extends RecyclerView.ViewHolder {

        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        private TextView publicationTitle;
        private PublicationCoverView publicationCoverView;
        private List<Publication> publications = new ArrayList<>();
        private Context mContext;
        private int position;

        public ViewHolder(View itemView, Context mContext, List<Publication> publications, boolean isTrendView) {
            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            super(itemView);
            this.mContext = mContext;

            publicationTitle = (TextView) itemView.findViewById(R.id.publication_title);
            publicationCoverView = (PublicationCoverView) itemView.findViewById(R.id.publication_cover_imageView);
            publicationCoverView.setIsInExplorer(true);
            this.publications = publications;
        }

        public PublicationCoverView getPublicationCoverView() {
            return publicationCoverView;
        }

        public void setPublicationCoverView(PublicationCoverView publicationCoverView) {
            this.publicationCoverView = publicationCoverView;
        }

        public TextView getPublicationTitle() {
            return publicationTitle;
        }

        public void setPublicationTitle(TextView publicationTitle) {
            this.publicationTitle = publicationTitle;
        }

        public void setLayoutParams(Publication publication){
            // A form factor of 0 or less keeps the layout's own cover size.
            if (publication.getFormFactor()> 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.publicationCoverView.getLayoutParams();
                // Cover is fixed at 120dp high and the width follows the form factor; e.g. 0.75 at
                // density 2 gives 180 by 240 px.
                double defaultHeight = 120.0f * this.mContext.getResources().getDisplayMetrics().density;
                layoutParams.width = (int) (defaultHeight * publication.getFormFactor());
                layoutParams.height = (int) (120 * this.mContext.getResources().getDisplayMetrics().density);

                this.publicationCoverView.setLayoutParams(layoutParams);
                this.publicationCoverView.setSize(layoutParams.width, layoutParams.height);
            }
        }
    }
}
