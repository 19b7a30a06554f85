/*
 * Fills a list of publication rows, each with a cover, title, distance text and optional favorite
 * badge, from two parallel lists where the publication at an index has its distance at the same
 * index. reloadWithPublicationsAndDistance fills both lists and moves entries whose distance is -1
 * to the end, while reloadWithPublications replaces only the publications. getView reads both
 * lists for a row and calls buildHeaderViews, which compares the row's walk-time band with the
 * previous row's to decide whether the row opens a section header. Taps on a row's content and on
 * its proximity area are forwarded to the optional listener.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter used to display proximity positions
 */

public class PublicationsProximityAdapter extends CustomBaseAdapter {

    /**
     * Read by index in getView and buildHeaderViews; the entry at index i is drawn in row i.
     */
    private List<Publication> publications = new ArrayList<>();
    /**
     * Parallel to publications: distances.get(i) belongs to publications.get(i) while both are
     * filled by reloadWithPublicationsAndDistance, and -1 marks an unknown distance.
     */
    private List<Double> distances = new ArrayList<>();

    private PublicationsProximityListener listener;
    /**
     * When true, rows can show the new-issue badge for favorite titles; the one-argument
     * constructor leaves this false and the listener null, so taps are then not forwarded.
     */
    private boolean isFavoriteFragment = false;

    public interface PublicationsProximityListener {
        void onItemClick(Publication publication);
        void onItemLongClick(Publication publication);
        void onProximityButtonClick(Publication publication);
    }

    public PublicationsProximityAdapter(Context context) {
        super(context);
    }

    public PublicationsProximityAdapter(Context context, PublicationsProximityListener listener, boolean FavoriteFragment) {
        super(context);
        this.listener = listener;
        this.isFavoriteFragment = FavoriteFragment;
    }

    @Override
    public int getCount() {
        return this.publications.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end this returns null rather than throwing; the click listeners look the item
        // up here at tap time, so they see the list as it is then.
        return (position < this.publications.size()) ? this.publications.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        if (position < this.publications.size()) {
            Publication publication = this.publications.get(position);

            if (publication != null) {
                return publication.getPublicationId();
            }
        }

        // -1 stands for an index past the end or a null entry.
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // holder
        final ViewHolder holder;

        // load custom layout for cell item
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_adapter_publication_proximity, null);
        } else {
            // A recycled row is flagged to be laid out again on the next pass, since its texts and
            // header visibility are about to change.
            convertView.forceLayout();
        }

        // retrieve view
        TextView textView    = null;
        TextView textViewHeader    = null;
        TextView textViewDistance = null;
        PublicationCoverView imageView = null;
        RelativeLayout headerLayer = null;
        FrameLayout proximityLayer = null;
        LinearLayout contentLayer = null;

        // get current Publication object
        Publication publication = this.publications.get(position);
        // Stays 0 when distances is shorter than publications, e.g. after reloadWithPublications;
        // 0 then takes the same paths as an unknown distance below.
        Double distance = 0d;

        if (distances.size() > position) {
            distance = this.distances.get(position);
        }

        // For a null entry no view is looked up or changed, and the row is returned as it was.
        if (publication != null) {

            textView = (TextView)convertView.findViewById(R.id.grid_publication_label);
            textViewHeader = (TextView)convertView.findViewById(R.id.header_title_textView);
            textViewDistance = (TextView)convertView.findViewById(R.id.distance_textView);
            imageView = (PublicationCoverView)convertView.findViewById(R.id.grid_publication_img_cover);
            headerLayer = (RelativeLayout) convertView.findViewById(R.id.headerView);
            proximityLayer = (FrameLayout) convertView.findViewById(R.id.proximityFrameLayout);
            contentLayer = (LinearLayout) convertView.findViewById(R.id.contentView);

            // init and set display value
            textView.setText(publication.getTitle().getName());
            FontHelper.applyFont(textView, FontHelper.ZeensTypeFont.REGULAR, 16.f);

            FontHelper.applyFont(textViewHeader, FontHelper.ZeensTypeFont.REGULAR);

            // A new holder on each call, not stored on the view; the click listeners below capture
            // it to hide the badge.
            holder = new ViewHolder();
            holder.badge = (TextView) convertView.findViewById(R.id.new_notifications);
            holder.badge.setVisibility(View.INVISIBLE);

            FavoriteTitle fav = CatalogFavoritesService.FinfFavoriteForTitleId(publication.getTitle().getId());
            // The badge shows only in the favorites screen, when this title has a favorite whose
            // last publication id differs from this row's id: a favorite last id of 42 on a row
            // with id 40 shows it, and 40 on 40 hides it.
            if (this.isFavoriteFragment && fav != null && fav.getLastPublicationId() != null && fav.getLastPublicationId().longValue() != publication.getPublicationId()) {
                holder.badge.setVisibility(View.VISIBLE);
            }

            // check distance is valid
            if (distance > 0d) {
                // Positive distances get the prefix string followed by the text BusinessUtils
                // formats; 0 and the -1 marker both fall to the fallback text.
                textViewDistance.setText(context.getString(R.string.global_proximity_distance_to) + BusinessUtils.stringForDistance(distance, false));
            } else {
                textViewDistance.setText(R.string.global_proximity_get_it);
            }

            // add header view if necessary
            buildHeaderViews(distance, position, textViewHeader, headerLayer);

            // display image
            imageView.loadPublicationCover(publication, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle, false);


            // A tap hides this row's badge until the row is bound again, then forwards the
            // publication if a listener is set.
            contentLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.badge.setVisibility(View.INVISIBLE);
                    if (PublicationsProximityAdapter.this.listener != null) {
                        PublicationsProximityAdapter.this.listener.onItemClick((Publication) getItem(position));
                    }
                }
            });
            contentLayer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.badge.setVisibility(View.INVISIBLE);
                    if (PublicationsProximityAdapter.this.listener != null) {
                        PublicationsProximityAdapter.this.listener.onItemLongClick((Publication) getItem(position));
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });

            // retrieve proximity frameLayout to setup click listener
            proximityLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // dispatch click event
                    if (PublicationsProximityAdapter.this.listener != null) {
                        PublicationsProximityAdapter.this.listener.onProximityButtonClick((Publication)getItem(position));
                    }
                }
            });

        }

        return convertView;
    }

    /**
     * Shows headerLayer only on a row that opens a walk-time band (under 5, 5 to 9, and 10 or more
     * minutes, after rounding) or opens the rows without a distance. A row opens a band at
     * position 0 or when the previous row's rounded time is below the band's lower bound, so each
     * header appears once only when positive distances are in ascending order;
     * reloadWithPublicationsAndDistance places the unknown ones last.
     */
    private void buildHeaderViews(Double distance, int position, TextView textViewHeader, RelativeLayout headerLayer) {
        // add header view if necessary
        if (distance > 0d) {

            long walkTimeInMin = Math.round(BusinessUtils.walkTimeForDistance(distance));
            // Hidden first, so a recycled row does not keep a header from the position it showed
            // before.
            headerLayer.setVisibility(View.GONE);

            // The lowest band checks no previous row: with ascending distances only position 0 can
            // open it.
            if (walkTimeInMin < 5l) {

                if (position == 0) {
                    // header view <5 min
                    headerLayer.setVisibility(View.VISIBLE);
                    textViewHeader.setText(R.string.global_proximity_less_5_min);
                }
            } else if (walkTimeInMin >= 5l && walkTimeInMin < 10l) {

                if (position == 0) {
                    // header view 5 to 10 min
                    headerLayer.setVisibility(View.VISIBLE);
                    textViewHeader.setText(R.string.global_proximity_5_to_10_min);
                } else if (position > 0){

                    // Example: a previous row at 3 min and this row at 7 min shows the 5 to 10
                    // header; a previous row at 6 min shows none.
                    long previousWalkTimeInMin = Math.round(BusinessUtils.walkTimeForDistance(distances.get(position - 1)));

                    if (previousWalkTimeInMin < 5l) {
                        // header view 5 to 10 min
                        headerLayer.setVisibility(View.VISIBLE);
                        textViewHeader.setText(R.string.global_proximity_5_to_10_min);
                    }
                }

            } else {

                if (position == 0) {
                    // header view >10 min
                    headerLayer.setVisibility(View.VISIBLE);
                    textViewHeader.setText(R.string.global_proximity_more_10_min);
                } else if (position > 0){

                    long previousWalkTimeInMin = Math.round(BusinessUtils.walkTimeForDistance(distances.get(position - 1)));

                    // A previous row in either lower band makes this row open the last band, e.g.
                    // 4 min before and 12 min here.
                    if (previousWalkTimeInMin < 10l) {
                        // header view >10 min
                        headerLayer.setVisibility(View.VISIBLE);
                        textViewHeader.setText(R.string.global_proximity_more_10_min);
                    }
                }
            }
        } else {

            // With no distances at all, nothing here changes the header's visibility.
            if (distances.size() > 0) {
                headerLayer.setVisibility(View.GONE);

                if (position == 0) {
                    // header view N/A
                    headerLayer.setVisibility(View.VISIBLE);
                    textViewHeader.setText(R.string.global_proximity_get_it);
                } else if (position > 0 && position - 1 < distances.size()) {

                    // The previous distance is rounded up before its walk time is taken; a header
                    // appears when that time rounds above 0, which marks this row as the first
                    // without a distance.
                    double distance1 = Math.ceil(distances.get(position - 1));
                    long previousWalkTimeInMin = Math.round(BusinessUtils.walkTimeForDistance(distance1));

                    if (previousWalkTimeInMin > 0) {
                        // header view N/A
                        headerLayer.setVisibility(View.VISIBLE);
                        textViewHeader.setText(R.string.global_proximity_get_it);
                    }
                }
            }
        }

        // apply custom color to header
        SharedPreferences preference = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The header background is the int stored under tintColorValue in the private config
        // preferences, falling back to the app bar color resource.
        headerLayer.setBackgroundColor(preference.getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin)));
    }

    static class ViewHolder {
        private TextView badge;
    }

    /**
     * Rebuilds both lists in the map's insertion order, moving entries whose distance equals -1.0
     * to the end in their original relative order: {A:120, B:-1, C:40} gives A, C, B with 120, 40,
     * -1. Other values, 0 included, keep their place, and a null distance throws at the equals
     * check.
     */
    public void reloadWithPublicationsAndDistance(LinkedHashMap<Publication,Double> mapPublicationsAndDistance) {

        // clear data
        this.publications.clear();
        this.distances.clear();

        // recreate object
        this.publications = new ArrayList<>();
        this.distances = new ArrayList<>();

        // init array to save Publication with invalid distance
        List<Publication> publicationToAddAtTheEnd = new ArrayList<>();
        List<Double> distanceToAddAtTheEnd = new ArrayList<>();

        // store data
        for (Map.Entry<Publication, Double> entry : mapPublicationsAndDistance.entrySet()) {
            Publication publication = entry.getKey();
            Double distance = entry.getValue();

            if (!distance.equals(-1d)) {
                this.publications.add(publication);
                this.distances.add(distance);
            } else {
                publicationToAddAtTheEnd.add(publication);
                distanceToAddAtTheEnd.add(distance);
            }
        }

        // add publication with invalid distance to the end
        this.publications.addAll(publicationToAddAtTheEnd);
        this.distances.addAll(distanceToAddAtTheEnd);

        // refresh view
        notifyDataSetChanged();
    }

    /**
     * Replaces only publications; distances keeps its earlier contents, so rows pair the new
     * publications with old distances by index, and rows past its end get 0. A null list throws at
     * addAll.
     */
    public void reloadWithPublications(List<Publication> newPublicationList) {

        // clear data
        this.publications.clear();

        // recreate object
        this.publications = new ArrayList<Publication>();

        // store data
        this.publications.addAll(newPublicationList);

        // refresh view
        notifyDataSetChanged();
    }
}
