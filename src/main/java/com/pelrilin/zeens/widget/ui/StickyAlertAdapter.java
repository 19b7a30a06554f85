/*
 * Feeds a RecyclerView of alert rows. An optional trends row comes first, then one row per keyword
 * that has results, each with a horizontal strip of publications, then one final row of removable
 * tags for all keywords with no results. Every position has its own view type, so each row is
 * filled once, in onCreateViewHolder through setViewHolder. Data arrives through
 * setSearchesPublications, which splits keywords with updateKeywords and posts a refresh, and
 * through setListPublicationsForTrends. Item counts, header ids and keyword indexes all derive
 * from listTrends and the two keyword lists. User actions go out through
 * PublicationsAlertListener.
 */
package com.pelrilin.zeens.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.Trend;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.adapters.PublicationsRecyclerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Serves both the row holders and the sticky header holders; getHeaderId decides which rows share
 * a header.
 */
public class StickyAlertAdapter extends RecyclerView.Adapter<StickyAlertAdapter.ViewHolder> 
        implements StickyHeaderAdapter<StickyAlertAdapter.HeaderHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private PublicationsAlertListener listener;
    /**
     * Maps each keyword to its matching publications in insertion order. setSearchesPublications
     * replaces it, and both keyword lists are built from it.
     */
    private LinkedHashMap<String,List<Publication>> searchesPublications = new LinkedHashMap<String,List<Publication>>();
    /**
     * Keywords the user has opened since the last data load; a true entry hides that keyword's
     * new-items badge. setSearchesPublications clears it.
     */
    private LinkedHashMap<String,Boolean> keywordsClicked = new LinkedHashMap<String,Boolean>();
    /**
     * Keywords with at least one publication, one row each in map order; updateKeywords rebuilds
     * it.
     */
    private List<String> alertesKeywords = new ArrayList<String>();
    /**
     * Keywords whose publication list is empty. They all share one final row, and any entry here
     * adds that row to getItemCount.
     */
    private List<String> alertesKeywordsNoResult = new ArrayList<String>();

    /**
     * A non-empty list adds the trends row at position 0; the row shows only its first tag and its
     * size.
     */
    List<Trend> listTrends = new ArrayList<Trend>();
    List<Publication> listPublicationsForTrends = new ArrayList<Publication>();
    /**
     * Most publications shown in any row's strip; 10 until the constructor recomputes it from the
     * screen size.
     */
    int itemsSize = 10;
    /**
     * Badge count for the trends row; setListPublicationsForTrends sets it and a click on the
     * trends row zeroes it.
     */
    int newPubs = 0;

    /**
     * Computes itemsSize as one more than the number of whole 100dp slots along the screen, using
     * the larger screen side on tablets and the width on phones.
     */
    public StickyAlertAdapter(Context context, PublicationsAlertListener listener) {
        mInflater = LayoutInflater.from(context);

        this.mContext = context;
        this.listener  = listener;

        if (mContext.getResources().getBoolean(R.bool.isTablet)){
            int minWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
            int maxHeight = this.mContext.getResources().getDisplayMetrics().heightPixels;
            // tablet
            itemsSize = (int) (maxHeight  / (100 * this.mContext.getResources().getDisplayMetrics().density)) + 1;

            if (minWidth > maxHeight) {
                itemsSize = (int) (minWidth / (100 * this.mContext.getResources().getDisplayMetrics().density)) + 1;
            }
        } else {
            int minWidth = this.mContext.getResources().getDisplayMetrics().widthPixels;
            // Phone example: width 1080px at density 3.0 gives 1080 / 300 = 3.6, truncated to 3,
            // plus 1 = 4.
            itemsSize = (int) (minWidth / (100 * this.mContext.getResources().getDisplayMetrics().density)) + 1;
        }
    }

    /**
     * Using the position as the view type gives each position its own holder type, so a holder is
     * created per position and reused only for that position's type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.item_adapter_publication_explorer, parent, false);
        ViewHolder vh = new ViewHolder(v, this.mContext);
        // viewType equals the position here, so it serves as the row index for setViewHolder.
        setViewHolder(vh, viewType);
        return vh;
    }

    /**
     * Resets the views a holder may show and attaches a fresh horizontal publications adapter. It
     * then fills the row as one of three kinds, by position: trends, a keyword with results, or
     * the combined no-result tags.
     */
    public void setViewHolder(final ViewHolder viewHolder, int position) {
        FontHelper.applyFont(viewHolder.titleTextView, FontHelper.ZeensTypeFont.REGULAR, 12.0F);
        FontHelper.applyFont(viewHolder.showAll, FontHelper.ZeensTypeFont.REGULAR, 12.0F);

        viewHolder.categorie_list.setVisibility(View.GONE);
        viewHolder.categorie_detail.setVisibility(View.VISIBLE);
        viewHolder.sectionCategorie.setVisibility(View.GONE);
        viewHolder.mProgressBar.setVisibility(View.GONE);
        viewHolder.sepCategorie.setVisibility(View.GONE);
        viewHolder.sepAllCategorie.setVisibility(View.GONE);
        viewHolder.titleTextView.setVisibility(View.GONE);
        viewHolder.keyWordSection.setVisibility(View.VISIBLE);
        viewHolder.flowLayout.setVisibility(View.GONE);

        viewHolder.aucunJournalTextView.setVisibility(View.GONE);
        // A new layout manager and adapter per holder lets each row's strip scroll on its own and
        // start at its first item.
        viewHolder.mLayoutManager = new LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.mRecyclerView.setLayoutManager(viewHolder.mLayoutManager);
        viewHolder.mRecyclerView.scrollToPosition(0);
        viewHolder.PublicationsAdapter = new PublicationsRecyclerAdapter(this.mContext);
        viewHolder.mRecyclerView.setAdapter(viewHolder.PublicationsAdapter);

        // Position 0 is the trends row only when listTrends has entries, matching getItemCount.
        if (position == 0 && getCountForTrend() > 0) {
            // The count is the full trend publication list, even though the strip shows at most
            // itemsSize of them.
            viewHolder.showAll.setText(listPublicationsForTrends.size() + " >");
            if(listTrends.size()>0) {
                // Tags longer than 25 characters after trimming are cut to 22 and followed by
                // "...". The number is the count of other trends. Example: 4 trends whose first
                // tag is 30 characters show its first 22 characters, then "... + 3 autres".
                if(listTrends.get(0).getTag().trim().length()>25){
                    viewHolder.keyWordTextView.setText(listTrends.get(0).getTag().trim().substring(0,22)+"... + "+(listTrends.size()-1)+" autres");
                }else{
                    viewHolder.keyWordTextView.setText(listTrends.get(0).getTag().trim() + " + " + (listTrends.size() - 1) +" autres");
                }
            } else {
                viewHolder.keyTitleRelative.setVisibility(View.GONE);
            }
            loadTrendsPublications(viewHolder);

            // The count and the label both open the trends view and hide its badge. newPubs is
            // zeroed so that a later set-up of this row shows no badge.
            viewHolder.showAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTrendsClick();
                        viewHolder.txtNotificationKeyword.setVisibility(View.GONE);
                        newPubs = 0;
                    }
                }
            });

            viewHolder.keyWordTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTrendsClick();
                        viewHolder.txtNotificationKeyword.setVisibility(View.GONE);
                        newPubs = 0;
                    }
                }
            });

            if (newPubs > 0) {
                viewHolder.txtNotificationKeyword.setText("" + newPubs);
                viewHolder.txtNotificationKeyword.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtNotificationKeyword.setVisibility(View.GONE);
            }
            viewHolder.deletekeyword.setVisibility(View.GONE);
        } else if(alertesKeywordsNoResult.size() > 0 && position != (getItemCount()-1) || alertesKeywordsNoResult.size() == 0) {
            // Keyword rows follow the trends row, so the trends offset is subtracted. With trends
            // present, position 1 reads alertesKeywords index 0.
            final String keyword = alertesKeywords.get(position - getCountForTrend());

            viewHolder.keyWordTextView.setText(keyword);
            final List<Publication> listPublications = loadPublications(viewHolder, keyword);

            // The count and the click use the full list returned by loadPublications, not the
            // strip limited to itemsSize.
            viewHolder.showAll.setText(listPublications.size() + " >");
            if (listPublications.size() > 0) {
                viewHolder.showAll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemNewClick(keyword,listPublications);
                            viewHolder.txtNotificationKeyword.setVisibility(View.GONE);
                        }
                    }
                });
            }

            viewHolder.deletekeyword.setVisibility(View.VISIBLE);

            viewHolder.keyWordTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemNewClick(keyword,listPublications);
                        viewHolder.txtNotificationKeyword.setVisibility(View.GONE);
                    }
                }
            });

            // The delete request only goes to the listener; the adapter's own lists are not
            // changed here.
            viewHolder.deletekeyword.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickSectionDelete(keyword);
                    }
                }
            });

            //compter la nombre de nouvelle parution
            int nbNewFluxForKeyword = 0;
            for(Publication pub : listPublications){
                if(pub.getTitle().isNew()){
                    nbNewFluxForKeyword = nbNewFluxForKeyword + 1;
                }
            }
            // The badge shows when the keyword has new publications and keywordsClicked holds no
            // entry for it or holds false. Example: 2 new items on an unopened keyword show "2";
            // after setItemClicked the badge stays hidden.
            if((nbNewFluxForKeyword > 0 && keywordsClicked.get(keyword) == null) || (nbNewFluxForKeyword > 0 && keywordsClicked.get(keyword) != null && !keywordsClicked.get(keyword))){
                viewHolder.txtNotificationKeyword.setText(""+nbNewFluxForKeyword);
                viewHolder.txtNotificationKeyword.setVisibility(View.VISIBLE);
            } else {
                viewHolder.txtNotificationKeyword.setVisibility(View.GONE);
            }
        } else {
            // Tags row: hides the publication strip and shows one removable tag per no-result
            // keyword in the flow layout.
            viewHolder.deletekeyword.setVisibility(View.VISIBLE);
            viewHolder.flowLayout.setVisibility(View.VISIBLE);
            viewHolder.categorie_detail.setVisibility(View.GONE);
            // Existing tags are cleared first, so setting up this holder again does not duplicate
            // them.
            viewHolder.flowLayout.removeAllViewsInLayout();
            for(String keywordNoResult : alertesKeywordsNoResult){
                LinearLayout tagView=addViewForNoResultTag(keywordNoResult);
                viewHolder.flowLayout.addView(tagView);
            }
        }
    }

    /**
     * Replaces the data, clears the clicked marks and re-splits the keywords. The refresh is
     * posted with runOnUiThread, so notifyDataSetChanged runs on the main thread whichever thread
     * calls this. mContext must be an Activity, or the cast throws ClassCastException.
     */
    public void setSearchesPublications(LinkedHashMap<String,List<Publication>> searches){
        keywordsClicked = new LinkedHashMap<String,Boolean>();
        searchesPublications = searches;
        updateKeywords();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Stores the trends data without notifying the adapter. The change shows only after a later
     * refresh, such as the one setSearchesPublications posts, so call this before that refresh for
     * the trends row to be counted.
     */
    public void setListPublicationsForTrends(List<Trend> listTrends,
                                             List<Publication> listPublicationsForTrends,
                                             int newPubs) {
        this.listTrends = listTrends;
        this.listPublicationsForTrends = listPublicationsForTrends;
        this.newPubs = newPubs;
    }

    /**
     * One row per keyword with results, plus one for trends when present, plus one for all
     * no-result keywords together. Example: trends present, 3 keywords with results and 2 without
     * give 3 + 1 + 1 = 5.
     */
    @Override
    public int getItemCount() {
        if(alertesKeywordsNoResult.size()>0){
            return alertesKeywords.size() + getCountForTrend() + 1;
        } else {
            return alertesKeywords.size() + getCountForTrend();
        }
    }

    /**
     * Counts only keywords with results, leaving out the trends and tags rows.
     */
    public int getItemCountAlert() {
        return alertesKeywords.size();
    }

    /**
     * Returns 0 or 1, since trends take at most one row. It is also the index offset for keyword
     * rows.
     */
    public int getCountForTrend(){
        return listTrends.size() > 0 ? 1 : 0;
    }

    /**
     * Looks up the row's views once. It also tints the keyword section background and the count
     * text with the saved theme colour.
     */
    static class ViewHolder extends RecyclerView.ViewHolder  {
        Context mContext;
        View view;
        ProgressBar mProgressBar;
        RecyclerView mRecyclerView;
        protected RecyclerView.LayoutManager mLayoutManager;
        TextView titleTextView, titleCategorie, aucunJournalTextView;
        TextView showAll, keyWordTextView;
        TextView sectionCategorie;
        public TextView txtNotificationKeyword;
        RelativeLayout categorie_list, keyTitleRelative;
        LinearLayout categorie_detail;
        RelativeLayout keyWordSection;
        LinearLayout itemKeyWordSection;
        private PublicationsRecyclerAdapter PublicationsAdapter;
        RelativeLayout viewExplorerAdapter;
        ImageView imagecategorie;
        View sepCategorie, sepAllCategorie;
        Button deletekeyword;
        FlowLayout flowLayout;

        public ViewHolder(View v, Context c) {
            super(v);

            mProgressBar = (ProgressBar) v.findViewById(R.id.categorie_progressBar);
            titleTextView = (TextView) v.findViewById(R.id.item_title_textView);
            keyWordTextView = (TextView) v.findViewById(R.id.section_name_text_view);
            titleCategorie = (TextView) v.findViewById(R.id.categorie_title_textView);
            aucunJournalTextView = (TextView) v.findViewById(R.id.categorie_no_disponible);
            sectionCategorie = (TextView) v.findViewById(R.id.section_categorie_textview);
            showAll = (TextView) v.findViewById(R.id.all_textview);
            txtNotificationKeyword = (TextView) v.findViewById(R.id.new_notifications_keyword);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.catalogRecyclerView);
            categorie_list = (RelativeLayout) v.findViewById(R.id.categorie_list);
            viewExplorerAdapter = (RelativeLayout) v.findViewById(R.id.relative_view_publication_explorer);
            keyTitleRelative = (RelativeLayout) v.findViewById(R.id.title_key);
            categorie_detail = (LinearLayout) v.findViewById(R.id.contentView);
            keyWordSection = (RelativeLayout) v.findViewById(R.id.keyword_section);
            itemKeyWordSection =(LinearLayout) v.findViewById(R.id.item_keyword_section);
            imagecategorie = (ImageView) v.findViewById(R.id.img_categorie);
            sepCategorie = v.findViewById(R.id.sep_categorie);
            sepAllCategorie = v.findViewById(R.id.sep_list_categorie);
            deletekeyword = (Button) v.findViewById(R.id.section_delete_button);
            flowLayout =(FlowLayout) v.findViewById(R.id.layou_no_result_for_keywor);

            mContext = c;
            view = v;

            // The tint is read from the "config" preferences under "tintColorValue", falling back
            // to the ab_background_color_pelrilin colour resource.
            SharedPreferences mPrefs = mContext.getSharedPreferences("config", 0);
            int tintColor = mPrefs.getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));
            // SRC_ATOP keeps the background's shape and alpha but replaces its colour with the
            // tint.
            itemKeyWordSection.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            showAll.setTextColor(tintColor);
        }
    }

    /**
     * Holds the single title view of a sticky header.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView)itemView.findViewById(R.id.header_title);
        }
    }

    /**
     * Ids group rows under a shared header: 0 for the trends row, 2 for the final tags row and 1
     * for each keyword row. Example: trends, 3 keywords with results and some without map
     * positions 0 to id 0, 1 to 3 to id 1, and 4 to id 2.
     */
    @Override
    public long getHeaderId(int position) {
        if (position == 0 && getCountForTrend() > 0) {
            return 0;
        } else if(alertesKeywordsNoResult.size() > 0 && position == (alertesKeywords.size() + getCountForTrend())){
             return 2;
        } else {
            return 1;
        }
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.header_test, parent, false);
        return new HeaderHolder(view);
    }

    /**
     * Picks a title and subtitle from the header id and the position. It then shows them as one
     * string, with the title bold and black and the subtitle gray.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        String tempHeader = "";
        String tempSubHeader = "";
        if (getHeaderId(position) == 0) {
            tempHeader = this.mContext.getString(R.string.fragment_alert_sujet_brulant_title);
            tempSubHeader = this.mContext.getString(R.string.fragment_alert_sujet_brulant_sub_title);
        } else if (alertesKeywords.size() > 0 && position == getCountForTrend()) {
            tempHeader = this.mContext.getString(R.string.fragment_alert_vos_alert_title);
            tempSubHeader = this.mContext.getString(R.string.fragment_alert_vos_alert_sub_title);
        } else {
            tempHeader = this.mContext.getString(R.string.fragment_alert_pas_d_alert_title);
            tempSubHeader = this.mContext.getString(R.string.fragment_alert_pas_d_alert_sub_title);
        }
        FontHelper.applyFont(viewholder.titleTextView, FontHelper.ZeensTypeFont.REGULAR, 14.0F);

        String completeString = tempHeader + " " + tempSubHeader;
        Spannable siteName = new SpannableString(completeString);
        // Spans are placed with indexOf, which finds the first match, so each range covers the
        // first occurrence of its text in the combined string.
        siteName.setSpan(new StyleSpan(Typeface.BOLD), completeString.indexOf(tempHeader), completeString.indexOf(tempHeader) + tempHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//setting sitename as bold
        siteName.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.gray_40)), completeString.indexOf(tempSubHeader), completeString.indexOf(tempSubHeader) + tempSubHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        siteName.setSpan(new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.black)), completeString.indexOf(tempHeader), completeString.indexOf(tempHeader) + tempHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewholder.titleTextView.setText(siteName);
    }

    /**
     * Left empty because each row is filled when its holder is created; see getItemViewType.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewholder, int position) {

    }

    /**
     * Callbacks for opening trends, opening a keyword with its full publication list, and deleting
     * a keyword. Each click handler here skips the call when the listener is null.
     */
    public interface PublicationsAlertListener {
        void onTrendsClick();
        void onItemNewClick(String filter, List<Publication> pubs);
        void onClickSectionDelete(String filter);
    }

    /**
     * Shows at most itemsSize trend publications; subList passes a view of the first itemsSize
     * items. An empty list also reveals the no-publication text.
     */
    private void loadTrendsPublications(final ViewHolder viewHolder) {
        List<Publication> exampleArticlesH = listPublicationsForTrends;

        if (exampleArticlesH.size() > itemsSize ) {
            viewHolder.PublicationsAdapter.reloadWithPublications(exampleArticlesH.subList(0, itemsSize));
        }else {
            viewHolder.PublicationsAdapter.reloadWithPublications(exampleArticlesH);
        }

        if(exampleArticlesH.size()==0){
            viewHolder.aucunJournalTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the strip with at most itemsSize of the keyword's publications and returns the whole
     * list. The keyword must map to a non-null list, or size() throws NullPointerException. Keys
     * placed in alertesKeywords by updateKeywords had non-null lists when it ran.
     */
    private List<Publication> loadPublications(final ViewHolder viewHolder,String filter) {
        List<Publication> pubs = searchesPublications.get(filter);

        if (pubs.size() > itemsSize ) {
            viewHolder.PublicationsAdapter.reloadWithPublications(pubs.subList(0, itemsSize));
        }else {
            viewHolder.PublicationsAdapter.reloadWithPublications(pubs);
        }

        return pubs;
    }


    /**
     * Rebuilds both keyword lists in the map's insertion order. A keyword goes to alertesKeywords
     * when its list is non-empty and to alertesKeywordsNoResult otherwise, so each keyword lands
     * in exactly one list.
     */
    public void updateKeywords(){
        alertesKeywords = new ArrayList<String>();
        alertesKeywordsNoResult = new ArrayList<String>();
        Iterator it = searchesPublications.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,List<Publication>> pairs = (Map.Entry)it.next();
            String keyword = pairs.getKey();
            if(pairs.getValue().size()>0){
                alertesKeywords.add(keyword);
            } else {
                alertesKeywordsNoResult.add(keyword);
            }
        }
    }

    /**
     * Calls the trend DAO's deleteTrends and the join DAO's cleanTrends, then reloads listTrends
     * sorted from the database. It runs on the calling thread and does not notify the adapter.
     */
    private void loadTrends() {
        DatabaseManager.getDbManager().getDbHelper().getTrendDao().deleteTrends();
        DatabaseManager.getDbManager().getDbHelper().getPublicationsTrendsJoinDao().cleanTrends();
        listTrends = DatabaseManager.getDbManager().getDbHelper().getTrendDao().findAllTrendsSorted();
    }

    /**
     * Marks a keyword as opened, so its badge stays hidden whenever its row is set up, until
     * setSearchesPublications clears the marks.
     */
    public void setItemClicked(String keyword){
        keywordsClicked.put(keyword, true);
    }

    /**
     * Builds one tag for a no-result keyword: an outer wrapper padded 20px, holding a horizontal
     * box with the keyword in white and a 20dp cancel button that asks the listener to delete that
     * keyword.
     */
    private LinearLayout addViewForNoResultTag(final String keyword) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        LinearLayout datHolder = new LinearLayout(mContext);
        LinearLayout outerTag = new LinearLayout(mContext);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        outerTag.setLayoutParams(buttonParams);
        datHolder.setLayoutParams(buttonParams);
        datHolder.setOrientation(LinearLayout.HORIZONTAL);

        // The drawable is found by resource name at run time. setBackground needs API 16, so older
        // devices get no background here.
        int resUserTextUnderline = mContext.getResources().getIdentifier("drawable/item_alert_section", null, mContext.getPackageName());
        Drawable drawableUnderline = mContext.getResources().getDrawable(resUserTextUnderline);
        if (Build.VERSION.SDK_INT >= 16)
            datHolder.setBackground(drawableUnderline);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView topicText = new TextView(mContext);
        topicText.setLayoutParams(params);
        // Padding is given in dp and converted to pixels: at density 2.0, 10dp by 5dp becomes 20px
        // by 10px.
        topicText.setPadding((int) (10 * metrics.density), (int) (5 * metrics.density),
                (int) (10 * metrics.density), (int) (5 * metrics.density));
        topicText.setTextColor(Color.parseColor("#FFFFFF"));
        topicText.setText(keyword);
        datHolder.addView(topicText);

        Button removeTopic = new Button(mContext);
        removeTopic.setLayoutParams(new LinearLayout.LayoutParams((int) (20 * metrics.density),
                (int) (20 * metrics.density)));
        // Raw pixel padding, unlike the density-scaled sizes around it.
        removeTopic.setPadding(10,0,0,0);
        int resUserText = mContext.getResources().getIdentifier("drawable/ic_action_cancel", null, mContext.getPackageName());
        Drawable drawable = mContext.getResources().getDrawable(resUserText);
        if (Build.VERSION.SDK_INT >= 16) {
            removeTopic.setBackground(drawable);
            SharedPreferences mPrefs = mContext.getSharedPreferences("config", 0);
            int tintColor = mPrefs.getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));
            // Tinting happens only on API 16 and above, the same condition under which the box
            // received its background.
            datHolder.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        removeTopic.setGravity(Gravity.CENTER);
        removeTopic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickSectionDelete(keyword);
                }
            }
        });
        datHolder.addView(removeTopic);

        outerTag.addView(datHolder);

        outerTag.setPadding(20, 20, 20, 20);

        return outerTag;
    }
}
