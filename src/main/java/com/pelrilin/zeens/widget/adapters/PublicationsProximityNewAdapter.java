/*
 * Feeds a RecyclerView of publication covers with sticky section headers, grouped either by
 * walking-time band or by release date, depending on the mode flag given to the constructor. A
 * reload method fills the publication, date-sorted, date and distance lists. RecyclerView then
 * creates and binds a holder per position, and each holder reads its publication from whichever
 * list the mode selects. When a holder is attached, Glide loads the cover twice, sharp and
 * blurred, into its two parallax images; both loads are cleared on detach and recycle. Optional
 * bid JSON drives a per-item 50% offer button whose taps call the web service and report progress
 * and dialogs through the listener.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.utils.BusinessUtils;
import com.pelrilin.zeens.utils.CommonCode;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxImageView;
import com.pelrilin.zeens.widget.parallaxrecyclerview.ParallaxViewHolder;
import com.pelrilin.zeens.widget.ui.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the row adapter and the sticky-header source. Positions index publications in
 * distance mode or publicationsBydate in date mode, and header ids come from getHeaderId.
 */
@SuppressWarnings("SpellCheckingInspection")
public class PublicationsProximityNewAdapter extends RecyclerView.Adapter<PublicationsProximityNewAdapter.ViewHolder> implements StickyHeaderAdapter<PublicationsProximityNewAdapter.HeaderHolder> {
    /**
     * These lists belong to this instance; reloadWithPublications keeps the previous distances.
     */
    private List<Double>  distances = new ArrayList<>();
    /**
     * Formatted release dates, index-aligned with publicationsBydate and read by
     * getHeaderIDToDate.
     */
    private List<String> dates = new ArrayList<>();
    private  List<Publication>  publications = new ArrayList<>();
    /**
     * The same publications as publications, sorted newest release first; rows use it when
     * isTriedBYDistance is false.
     */
    private  List<Publication> publicationsBydate = new ArrayList<>();
    private final ImageLoader imageDownloader = ImageLoader.getInstance();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Set once in the constructor: true selects publications with walking-time headers, false
     * selects publicationsBydate with date headers.
     */
    private boolean isTriedBYDistance = false;
    private boolean isFavoriteFragment = false;
    private  PublicationsAlertListener listener;
    /**
     * Bid info keyed by a publication's guid issue id, each entry holding userDidBid and count;
     * while it is null the bid row is hidden for every item.
     */
    JSONObject object =null;
    int newPubs = 0;

    /**
     * The context is later cast to Activity for runOnUiThread and image URLs, so it must be an
     * Activity.
     */
    public PublicationsProximityNewAdapter(Context ctx, PublicationsAlertListener listener, boolean isFavoriteFragment,boolean isTriedByDistance) {
        mInflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
        this.listener = listener;
        this.isFavoriteFragment = isFavoriteFragment;
        // Date header ids go into this map and nothing here clears it, so a date keeps its id
        // across reloads.
        DateAndIdHeder = new LinkedHashMap<>();
        isTriedBYDistance = isTriedByDistance;

    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels both Glide requests so a load still in flight for the old row cannot land in the
        // recycled holder's images.
        Glide.clear(holder.getBackgroundImageBlur());
        Glide.clear(holder.getBackgroundImage());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_publication_proximity_new, parent, false);
        ViewHolder viewHolder = new ViewHolder(v,mContext);
        // viewType equals the position (see getItemViewType), so the holder is filled here at
        // creation and again in onBindViewHolder.
        setViewHolder(viewHolder,viewType);

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder viewHolder) {

        // Posted so it runs after layout, when the blur view has a measured width and height to
        // size the crop; read earlier, both could still be 0.
        viewHolder.publicationCoverView.post(new Runnable() {
            @Override
            public void run() {

                String mUrl = CommonCode.geturlImageToDeviceByHost((Activity) mContext, viewHolder.getUrlImage());

                int imageWidth =  viewHolder.getBackgroundImageBlur().getWidth();
                // The extra height is 100 times the density truncated to int: a 400 px view at
                // density 2.75 gives 400 + 100 * 2 = 600 px.
                int imageHeight = viewHolder.getBackgroundImageBlur().getHeight()+(100* (int) mContext.getResources().getDisplayMetrics().density);

                // Sharp cover load. Its listener hides the spinner in both outcomes; on failure it
                // shows the publication name and the not-found label, on success it hides them and
                // starts the image's translation.
                Glide.with(mContext)
                        .load(mUrl)
                        .bitmapTransform(new CropTransformation(mContext, imageWidth, imageHeight))
                        .listener(new RequestListener<String, GlideDrawable>() {

                            void failHandle() {
                                viewHolder.mProgressBar.setVisibility(View.GONE);
                                viewHolder.title.setText("" + viewHolder.getNamePublication());
                                viewHolder.title.setVisibility(View.VISIBLE);
                                viewHolder.imageNotFaound.setVisibility(View.VISIBLE);
                            }

                            void succesHandle(){
                                viewHolder.getBackgroundImage().reuse();
                                viewHolder.getBackgroundImage().doTranslate();

                                viewHolder.title.setVisibility(View.GONE);
                                viewHolder.imageNotFaound.setVisibility(View.GONE);

                                viewHolder.mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                failHandle();
                                // Returning false lets Glide still apply its own failure handling
                                // to the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                succesHandle();
                                // Returning false lets Glide set the drawable on the target
                                // itself.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(false)
                        .into(viewHolder.getBackgroundImage());

                // Blurred copy with the same crop plus a radius-25 blur; a failure here changes no
                // view.
                Glide.with(mContext)
                        .load(mUrl)
                        .bitmapTransform(new CropTransformation(mContext,imageWidth, imageHeight),new BlurTransformation(mContext, 25))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                               viewHolder.getBackgroundImageBlur().reuse();
                               viewHolder.getBackgroundImageBlur().doTranslate();

                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(false)
                        .into(viewHolder.getBackgroundImageBlur());

            }
        });


    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Log.e("onViewDetachedFromWindow", "onViewDetachedFromWindow :");
        // Same cleanup as onViewRecycled, for rows that leave the window while still bound.
        Glide.clear(holder.getBackgroundImageBlur());
        Glide.clear(holder.getBackgroundImage());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.e("onDetachedFromRecyclerView", "onDetachedFromRecyclerView");
    }

    /**
     * Binds position i. It reads the publication from the list the mode selects, stores its cover
     * url and title name for the later image load, and sets the badge and bid row. It then wires
     * the click, long-click and bid listeners. Throws if i is past the end of the selected list.
     */
    public void setViewHolder(final ViewHolder viewHolder,final int i) {

        Publication publication;
        if(isTriedBYDistance){
            publication =   publications.get(i);
        }else {
            publication =   publicationsBydate.get(i);
        }


        Double distance = 0.0;
        if (distances.size() > i) {
            distance = distances.get(i);
        }

        // A null entry leaves the holder's views as they were.
        if(publication!=null) {
            viewHolder.setUrlImage(publication.getCover().getCoverUrl());
            viewHolder.setNamePublication(publication.getTitle().getName());

            FavoriteTitle favoriteTitle = CatalogFavoritesService.FinfFavoriteForTitleId(publication.getTitle().getId());
            // The badge shows when the title is a favorite with a recorded last publication id
            // that the != test finds different from this publication's id.
            if ((favoriteTitle != null) && (favoriteTitle.getLastPublicationId() != null) && (favoriteTitle.getLastPublicationId() != publication.getPublicationId())) {
                viewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.badge.setVisibility(View.INVISIBLE);
            }


            // Bid info shows only when bid JSON is loaded and the database holds no offer for this
            // publication and title; otherwise the bid row is hidden.
            if (object !=null && ( DatabaseManager.getDbManager().getDbHelper().getOfferDao().findOfferForPublication(publication.getPublicationId(), publication.getTitle().getId()) ==null )){

              try {
                    // getJSONObject throws when the issue id has no entry; the catch then leaves
                    // the bid views and counts unchanged.
                    JSONObject publication_json =object.getJSONObject(publication.getGuidIssueId());

                    viewHolder.userDidBid = publication_json.getBoolean("userDidBid");
                    viewHolder.bidCount = publication_json.getInt("count");
                    // Free publications still get the count text but skip updateBidTextView, so
                    // the row's visibility and button label are not set here.
                    if (!publication.isFree()) {
                        updateBidTextView(viewHolder.userDidBid, viewHolder);
                    }
                    viewHolder.getBidNumberTextView().setText("" + viewHolder.bidCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                viewHolder.bidLinear.setVisibility(View.GONE);
            }


            // The spinner stays visible until an image listener in onViewAttachedToWindow hides
            // it.
            viewHolder.mProgressBar.setVisibility(View.VISIBLE);

            // The listeners capture i and reread the list at click time, so after a reload they
            // act on whatever publication then sits at i.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.badge.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        if(isTriedBYDistance){
                            listener.onItemClick(publications.get(i));
                        }else {
                            listener.onItemClick(publicationsBydate.get(i));
                        }

                    }
                }
            });

            viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    viewHolder.badge.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        if(isTriedBYDistance){
                            listener.onItemLongClick(publications.get(i));
                        }else {
                            listener.onItemLongClick(publicationsBydate.get(i));
                        }
                    }
                    return true;
                }
            });

            // Bid taps go to editButtonPressed with the publication from the list the mode
            // selects.
            viewHolder.getBidTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isTriedBYDistance){
                        editButtonPressed(viewHolder, publications.get(i));
                    }else {
                        editButtonPressed(viewHolder, publicationsBydate.get(i));
                    }

                }
            });
        }
    }

    /**
     * The button's current text is its state. It is compared with the uppercased propose and
     * withdraw labels, each followed by a space and the 50% label, to choose between sending and
     * withdrawing a bid; text matching neither does nothing. Both branches show the listener's
     * progress before the call and hide it on success or failure.
     */
    public void editButtonPressed(final ViewHolder viewHolder, Publication publication) {

        final String propose_offer =mContext.getString(R.string.fragment_favorite_proposer);
        final String retirer_offer=mContext.getString(R.string.fragment_favorite_retirer_offre);
        final String bid50 =" "+mContext.getString(R.string.fragment_favorite_bid_50);

        if (viewHolder.getBidTextView().getText().toString().equals((propose_offer+bid50).toUpperCase())) {
            listener.showProgressListner();
            // false sends a new bid.
            PublicationsWebServices.updateBidInfo(publication.getGuidIssueId(), false, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The count is updated locally and not read from the result. From 0 the tap
                    // gives 1 and the "premier" body; from 2 it gives 3 and "maintenant 3".
                    viewHolder.bidCount += 1;
                    listener.hideProgressListner();
                    String body = "Vous êtes le premier à faire cette proposition. ";
                    if (viewHolder.bidCount > 1) {
                        int count = viewHolder.bidCount;
                        body = "Vous êtes maintenant " + count + " à faire cette proposition. ";
                    }
                    listener.showCustomDialogListner("Je prends à 50%", body);
                    viewHolder.getBidNumberTextView().setText("" + viewHolder.bidCount);
                    viewHolder.getBidNumberTextView().setVisibility(View.VISIBLE);
                    // Switching to the withdraw label makes the next tap take the other branch.
                    viewHolder.getBidTextView().setText(CommonCode.getBoldString(retirer_offer.toUpperCase(), bid50.toUpperCase(), true));
                }

                @Override
                public void onFail(Exception ex) {
                    // On failure the text and count stay as they were, so the same action can be
                    // tried again.
                    listener.hideProgressListner();
                }
            });
        } else if (viewHolder.getBidTextView().getText().toString().equals((retirer_offer+bid50).toUpperCase())) {
            listener.showProgressListner();
            // true withdraws the bid.
            PublicationsWebServices.updateBidInfo(publication.getGuidIssueId(), true, new GetPublicationForTitleIdWebServiceBlock() {
                @Override
                public void onSuccess(JSONObject result) {
                    listener.hideProgressListner();
                    listener.showCustomDialogListner("Proposition à 50%", "Votre Proposition a été retirée.");
                    viewHolder.bidCount -= 1;
                    // Clamped so a withdrawal from a count of 0 never leaves a negative number.
                    if (viewHolder.bidCount < 0)
                        viewHolder.bidCount = 0;
                    viewHolder.getBidNumberTextView().setVisibility(View.INVISIBLE);
                    viewHolder.getBidTextView().setText(CommonCode.getBoldString(propose_offer.toUpperCase(), bid50.toUpperCase(), true));
                }

                @Override
                public void onFail(Exception ex) {
                    listener.hideProgressListner();
                }
            });
        }
    }


    /**
     * Every position reports its own view type, so RecyclerView never reuses a holder for another
     * position. onBindViewHolder binds it again through setViewHolder so a reload shows the
     * current item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        setViewHolder(vh, position);
    }


    @Override
    public int getItemCount() {
        // Counts publications in both modes.
        return publications.size();
    }

    /**
     * Maps each date string to its header id in insertion order; getHeaderIDToDate fills it
     * lazily.
     */
    LinkedHashMap<String, Long> DateAndIdHeder;
    @Override
    public long getHeaderId(int position) {
        // The id is 0 whenever distances has no entry for the position, in either mode, because
        // the date branch is reached only through getHeaderID.
        long headerID = 0;
        if (   distances.size() > position) {
           headerID = getHeaderID(distances.get(position),position);
        }
        return headerID;
    }


    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.header_favorite, parent, false);
        SharedPreferences prefs = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Tint from the "config" preferences, falling back to the app's action-bar color; SRC_ATOP
        // recolors the header background.
        int tintColorValue = prefs.getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));

        view.getBackground().setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder headerViewHolder, int position) {
        String  headerValue ="";
        if(isTriedBYDistance) {
            // Ids 1 to 3 are walking-time bands; 0 and any other value show the generic label.
            switch ((int) getHeaderId(position)) {
                case 1:
                    headerValue = mContext.getString(R.string.global_proximity_less_5_min);
                    break;
                case 2:
                    headerValue = mContext.getString(R.string.global_proximity_5_to_10_min);
                    break;
                case 3:
                    headerValue = mContext.getString(R.string.global_proximity_more_10_min);
                    break;
                case 0:
                default:
                    headerValue = mContext.getString(R.string.global_proximity_get_it);
            }
        }else{
            // Date mode looks for the date whose stored id equals this position's id, recomputing
            // that id for each entry. If none matches, the header text stays empty.
            for (Map.Entry<String, Long> entry : DateAndIdHeder.entrySet()) {
               String date =  entry.getKey();
               long dId =  entry.getValue();
               if(dId == getHeaderIDToDate(position)){

                    // Today's date, formatted the same way as the stored dates, is shown as
                    // "Aujourd'hui".
                    if(CommonCode.getDateFormatterDayMonth(new Date()).equals(date))
                   headerValue = "Aujourd'hui";
                   else {
                        headerValue = date;
                    }
               }

            }
        }

        FontHelper.applyFont(headerViewHolder.titleTextView, FontHelper.ZeensTypeFont.REGULAR,14f);
        Spannable word = new SpannableString(headerValue);
        // indexOf of a string in itself is 0, so the span runs from 0 to the length and colors the
        // whole header white; an empty header gives an empty span.
        word.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.white)), headerValue.indexOf(headerValue), headerValue.indexOf(headerValue) + headerValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerViewHolder.titleTextView.setText(word);
    }

    /**
     * object is stored after the reload. runOnUiThread runs its task at once when already on the
     * UI thread, so a call from that thread refreshes before the new bid data is set, and that
     * data shows on the next bind.
     */
    public void reloadWithPublicationsAndDistance(LinkedHashMap<Publication, Double> map, JSONObject object) {
        reloadWithPublicationsAndDistance(map);
        this.object = object;
    }

    public void reloadWithPublicationsAndDistance(LinkedHashMap<Publication, Double> map) {

        // The old lists are emptied, then replaced with fresh ones.
        this.publications.clear();
        this.publicationsBydate.clear();
        this.distances.clear();
        this.dates.clear();

        this.publications = new ArrayList();
        this.publicationsBydate = new ArrayList();
        this.distances = new ArrayList();
        this.dates = new ArrayList();

        List<Publication> outPublications = new ArrayList();
        List<Double> outDistances = new ArrayList();

        // -1.0 marks a publication without a distance; those go after all others, and each group
        // keeps map order. For example, {A:300, B:-1, C:120} gives publications [A, C, B] and
        // distances [300, 120, -1].
        for (Map.Entry<Publication, Double> entry : map.entrySet()) {
           Publication entryKey =  entry.getKey();
           Double entryDistance =  entry.getValue();
            // A null distance throws here.
            if(!entryDistance.equals(-1.0)) {
                this.publications.add(entryKey);
                this.distances.add(entryDistance);
            }else{
                outPublications.add(entryKey);
                outDistances.add(entryDistance);
            }
        }

        this.publications.addAll(outPublications);
        this.distances.addAll(outDistances);

        publicationsBydate.addAll(publications);
        // Newest release first. A pair where either date is missing compares equal, and
        // Collections.sort is stable, so such pairs keep their relative order.
        Collections.sort(publicationsBydate, new Comparator<Publication>() {
            @Override
            public int compare(Publication a, Publication b) {
                if((a.getReleaseDate()!=null) && (b.getReleaseDate()!=null))
                    return -(a.getReleaseDate().compareTo(b.getReleaseDate()));
                return 0;
            }
        });
        // One formatted date per sorted publication, so dates[i] belongs to publicationsBydate[i].
        for (Publication publication : publicationsBydate) {
            dates.add(CommonCode.getDateFormatterDayMonth(publication.getReleaseDate()));
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Runs the refresh on the UI thread even when the reload is called from another
                // thread.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * The publications, the date-sorted list and dates are replaced. Distances keep their
     * previous contents.
     */
    public void reloadWithPublications(List<Publication> publication) {

        this.publications.clear();
        this.publications = new ArrayList();
        this.publications.addAll(publication);

        // The date-sorted list is a new copy of the argument, sorted the same way as in
        // reloadWithPublicationsAndDistance.
        this.publicationsBydate = new ArrayList<>(publication);
        Collections.sort(publicationsBydate, new Comparator<Publication>() {
            @Override
            public int compare(Publication a, Publication b) {
                if((a.getReleaseDate()!=null) && (b.getReleaseDate()!=null))
                    return -(a.getReleaseDate().compareTo(b.getReleaseDate()));
                return 0;
            }
        });
        // Dates are rebuilt to stay index-aligned with the new sorted list.
        this.dates = new ArrayList<>();
        for (Publication p : publicationsBydate) {
            dates.add(CommonCode.getDateFormatterDayMonth(p.getReleaseDate()));
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    // By distance: 1 = under 5 minutes walk, 2 = 5 to 10 minutes, 3 = more, 0 = unknown distance
    private long getHeaderID(Double distance,int position) {

        long headerID=0;
        if(isTriedBYDistance) {
            if (distance > 0) {

                Number publicationDistance = BusinessUtils.walkTimeForDistance(distance);
                // The rounded walk time picks the band: 4.4 rounds to 4 and gives id 1, 4.5 rounds
                // to 5 and gives id 2, 10 gives id 3.
                headerID = Math.round(publicationDistance.doubleValue());

                if (headerID < 5) {
                    headerID = 1;
                } else if ((headerID >= 5) && (headerID < 10)) {
                    headerID = 2;
                } else {
                    headerID = 3;
                }
            }else if(distances.size()<=0){
              headerID=0;
            }
        }else{
            headerID = getHeaderIDToDate(position);
        }

        return headerID;
    }

    // Gives each distinct release date its own header id, assigned in order of first appearance
    private long getHeaderIDToDate(int position) {
        // Scans the map once, tracking the highest id and the id stored for an equal date. A new
        // date gets the highest id plus 1 and is stored, so the order in which positions are asked
        // about sets the numbering. With {D1:1, D2:2}, D2 returns 2 and a new D3 gets 3; on an
        // empty map the first date gets 1. A position past the end of dates returns 0.
        long headerID=0;
        if (dates.size() > position){


            String date = dates.get(position);
            boolean isDateHeader = true;
            long id = 0;

            for (Map.Entry<String, Long> entry : DateAndIdHeder.entrySet()) {
                String _date = entry.getKey();
                long _id =  entry.getValue();
                if (date.equals(_date)) {
                    isDateHeader = false;
                    id = _id;
                }
                if(_id > headerID)
                    headerID = _id;

            }
            if (isDateHeader) {
                headerID+=1;
                DateAndIdHeder.put(date,headerID);
            } else {
                headerID =id;
            }

        }
        return headerID;
    }



    /**
     * Empties only publications; publicationsBydate, distances and dates keep their entries. It
     * notifies the removed range, then posts a full refresh.
     */
    public void clearData() {
        //clear the data
        int size = this.publications.size();
        if (size > 0) {

            for (int i = 0; i < size; i++) {
                // Removing index 0 size times empties the list.
                this.publications.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });

    }


    /**
     * Works depth first: each view's background drawable loses its callback, and each ViewGroup
     * drops its children after they have been processed.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }



    /**
     * Holds the header's title view, which onBindHeaderViewHolder fills.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.header_title);
        }
    }
    /**
     * Row views plus bid state. setViewHolder loads bidCount and userDidBid from the JSON, and
     * editButtonPressed changes them after each web call; the cover url and name are kept for the
     * image load that runs on attach.
     */
    static class ViewHolder extends ParallaxViewHolder {
        ParallaxImageView publicationCoverView;
        private TextView title;

        LinearLayout item_adapter_bid_linear;
        private TextView bidNumber;
        private TextView bid;

        private String namePublication;

        String url;
        ProgressBar mProgressBar;
        private TextView imageNotFaound;
        private TextView badge;
        Context mContext;
        int bidCount = 0;
        boolean userDidBid = false;
        View view;
        LinearLayout bidLinear;

        public ViewHolder(View v,Context ctx) {
            super(v);
            publicationCoverView = (ParallaxImageView)v.findViewById(R.id.grid_publication_img_cover);
            publicationCoverView.setBlured(false);
            mContext =ctx;
            SharedPreferences prefs = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
            // Same tint source as the headers, applied to the bid text and the count background.
            int tintColorValue = prefs.getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));
            badge            = (TextView)    v.findViewById(R.id.new_notifications_favorite_publication);
            title            = (TextView)    v.findViewById(R.id.item_adapter_proximity_title);

            bid = (TextView) v.findViewById(R.id.item_adapter_bid);
            bid.setTextColor(tintColorValue);
            item_adapter_bid_linear = (LinearLayout) v.findViewById(R.id.item_adapter_bid_linear);
            bidNumber = (TextView) v.findViewById(R.id.item_adapterBidNumberTextView);
            // bidLinear and item_adapter_bid_linear are looked up by the same id, so both refer to
            // one layout.
            bidLinear = (LinearLayout) v.findViewById(R.id.item_adapter_bid_linear);

            bidNumber.getBackground().setColorFilter(tintColorValue, PorterDuff.Mode.SRC_ATOP);

            imageNotFaound   = (TextView)    v.findViewById(R.id.item_adapter_proximity_indisponible);

            mProgressBar     = (ProgressBar) v.findViewById(R.id.favorit_progressBar);
            // The badge starts hidden until setViewHolder decides whether to show it.
            badge.setVisibility(View.INVISIBLE);
            view = v;
        }

        public void setUrlImage(String url) {
            this.url = url;
        }

        public String getUrlImage() {
            return url;
        }

        public String getNamePublication() {
            return namePublication;
        }

        public void setNamePublication(String namePublication) {
            this.namePublication = namePublication;
        }

        public LinearLayout getBidLinearLayout() {

            return item_adapter_bid_linear;
        }

        public TextView getBidTextView() {

            return bid;
        }

        public TextView getBidNumberTextView() {

            return bidNumber;
        }

        @Override
        public int getParallaxImageBlurId() {
            // Resource ids handed to the ParallaxViewHolder base class for the blurred and sharp
            // images.
            return R.id.grid_publication_img_cover_blured;
        }

        @Override
        public int getParallaxImageId() {
            return R.id.grid_publication_img_cover;
        }

    }

    /**
     * Callbacks to the host for item taps and for progress and dialogs around bid calls. The bid
     * flow calls it without a null check, so it needs a non-null listener; the click handlers skip
     * a null one.
     */
    public interface PublicationsAlertListener {
        void onItemClick(Publication item);
        void onItemLongClick(Publication item);
        void showProgressListner();
        void hideProgressListner();
        void showCustomDialogListner(String head, String body);

    }

    /**
     * Shows the bid row and sets the button to the withdraw label with the count visible when the
     * user has bid, or to the propose label with the count hidden otherwise. editButtonPressed
     * reads this text back to choose its action.
     */
    public void updateBidTextView(boolean userDidBid, ViewHolder viewHolder) {
        String propose_offer =mContext.getString(R.string.fragment_favorite_proposer);
        String retirer_offer=mContext.getString(R.string.fragment_favorite_retirer_offre);
        String bid50 =" "+mContext.getString(R.string.fragment_favorite_bid_50);

        viewHolder.getBidLinearLayout().setVisibility(View.VISIBLE);

        if (userDidBid) {
            viewHolder.getBidTextView().setText(CommonCode.getBoldString(retirer_offer.toUpperCase(), bid50.toUpperCase(), true));
            viewHolder.getBidNumberTextView().setVisibility(View.VISIBLE);
            viewHolder.getBidTextView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getBidTextView().setText(CommonCode.getBoldString(propose_offer.toUpperCase(), bid50.toUpperCase(), true));
            viewHolder.getBidNumberTextView().setVisibility(View.INVISIBLE);
            viewHolder.getBidTextView().setVisibility(View.VISIBLE);
        }
    }

}
