/*
 * Builds the vertical list of the publications explorer screen: a first "Nouveautés" row, then up
 * to nine favorite family rows that each show a horizontal strip of publications, then one
 * tappable row per catalog category. The constructor resolves the user's favorite families to
 * catalog items, drops favorites whose parent is also a favorite, pads the list to nine with a
 * fixed set of default families, appends the categories, and sizes publication requests to the
 * screen. Each row is bound when its holder is created, because each position is its own view
 * type. Favorite rows fetch publications through the web service when online, store them through
 * PublicationsService and cache them per catalog item, while taps go to the
 * PublicationsExplorerListener. The context must be an Activity, because callbacks cast it to post
 * work onto the UI thread.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.utils.AsyncTaskBase;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Adapter Recycler Publications Explorer Screen
 */
public class PublicationsExplorerAdapter extends RecyclerView.Adapter<PublicationsExplorerAdapter.ViewHolder> {

    /**
     * Used for resources, inflation and preferences, and cast to Activity in loadData to reach the
     * UI thread, so a non-Activity context makes those callbacks throw a ClassCastException.
     */
    private Context mContext;

    /**
     * Rows after adapter position 0: the favorite rows (favoriteitems) followed by the categories,
     * so adapter position p shows items[p - 1].
     */
    List<CatalogItem> items = new ArrayList<>();
    /**
     * Favorite rows shown under Nouveautés, capped at nine; filled by addFavoriteToItems and
     * padded from defaultitems in the constructor.
     */
    List<CatalogItem> favoriteitems = new ArrayList<>();

    /**
     * The user's favorite families resolved to catalog items, in the order
     * getAllFavoriteFamiliesSorted returns them; setDefaultitems reads it, so favoriteCatalog must
     * run first.
     */
    List<CatalogItem> favorits = new ArrayList<>();
    /**
     * Catalog items for the fixed default family ids that are not already favorites, used to pad
     * favoriteitems up to nine.
     */
    private List<CatalogItem> defaultitems = new ArrayList<>();


    private PublicationsExplorerListener listener;
    /**
     * Per-row cache of fetched publications keyed by catalog item, so a row bound again does not
     * request again; an empty list may be stored but the cache check ignores it.
     */
    private LinkedHashMap<CatalogItem, List<Publication>> publicationsForItems = new LinkedHashMap<>();
    /**
     * Preloaded Nouveautés publications; when empty, loadNouveautes reads the discovery list
     * instead.
     */
    List<Publication> listPublicationsNouveautes = new ArrayList<>();

    // The number of elements to retrieve from the webservices
    int itemsSize = 10;

    /**
     * Callbacks for the hosting screen: onItemClick receives the tapped catalog item's parent id,
     * family id and name, and onItemNewClick fires from the "all" link of the Nouveautés row.
     */
    public interface PublicationsExplorerListener {
        void onItemClick(String parentId, String familyId, String title);
        void onItemNewClick();
    }

    public PublicationsExplorerAdapter(Context context, PublicationsExplorerListener listener) {

        mContext = context;
        this.listener = listener;

        //ajout de la categorie Favoris
        favoriteCatalog();
        // Order matters: favoriteCatalog fills favorits, addFavoriteToItems then copies into
        // favoriteitems only favorites whose parent family is not itself a favorite, and
        // setDefaultitems uses favorits to skip duplicates.
        addFavoriteToItems();


        setDefaultitems();
        try {
            // Caps the favorite rows at nine. Example: 4 favorites and 10 defaults add min(10, 9 -
            // 4) = 5 defaults, giving 9 rows; 12 favorites are cut to the first 9 and no default
            // is added.
            if (defaultitems.size() > 0) {
                if (favoriteitems.size() < 9) {
                    favoriteitems.addAll(defaultitems.subList(0, Math.min(defaultitems.size(), 9 - favoriteitems.size())));
                    items.addAll(favoriteitems);
                } else {
                    favoriteitems = favoriteitems.subList(0, 9);
                    items.addAll(favoriteitems);
                }
            } else if (favoriteitems.size() >= 9) {
                favoriteitems = favoriteitems.subList(0, 9);
                items.addAll(favoriteitems);
            } else {
                items.addAll(favoriteitems);
            }
        } catch (Exception e) {

        }

        // Appends the sub-items CatalogService returns for a null family id; they become the
        // category rows after the favorites.
        items.addAll(CatalogService.subItemsForFamilyId(null));

        // To adapt the number of requested elements to the screen size
        if(mContext.getResources().getBoolean(R.bool.isTablet)) {
            // Requests one publication per 100 dp of the screen plus one, using the larger side on
            // tablets and only the width on phones. Example: a 1080-pixel-wide phone at density 3
            // gives (int)(1080 / 300) + 1 = 4; a 2560 by 1600 pixel tablet at density 2 in
            // landscape gives (int)(2560 / 200) + 1 = 13.
            int dpWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int dpHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            itemsSize = (int)(dpHeight/(mContext.getResources().getDisplayMetrics().density*100)) + 1;

            // On a landscape tablet the width-based value replaces the height-based one.
            if(dpWidth > dpHeight) itemsSize = (int)(dpWidth/(mContext.getResources().getDisplayMetrics().density*100)) + 1;
        } else {
            int dpWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            itemsSize = (int)(dpWidth/(mContext.getResources().getDisplayMetrics().density*100)) + 1;

        }


    }

    /**
     * Number of publications each row requests and shows, computed once in the constructor.
     */
    public int getItemsSize(){
        return itemsSize;
    }

    /**
     * Only notifies the RecyclerView; items, favorites and the publication cache are left as they
     * are.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    /**
     * Takes an index into items rather than an adapter position, so the click handlers pass
     * position - 1; returns null past the end.
     */
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // The extra row is the Nouveautés section at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a recycled holder only returns to the same
        // position; that lets onCreateViewHolder bind the row once while onBindViewHolder stays
        // empty.
        return position;
    }

    @Override
    public long getItemId(int positon) {

        // Returns the id of items at this index, or -1 for the last index, which has no item.
        if (positon < items.size()) {
            CatalogItem item = items.get(positon);
            if (item != null) {
                return item.getId();
            }
        }
        return -1;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;

        // Positions 0 through favoriteitems.size() (Nouveautés and favorites) get the strip layout
        // as holder kind 1, later positions the category layout as kind 2. Example: with 3
        // favorites, positions 0 to 3 are strips and 4 onward are categories.
        if (viewType > favoriteitems.size()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_catalogue_item_family, null);
            // viewType is the adapter position here and is passed on to setViewHolder as such.
            vh = new ViewHolder(view, mContext, 2);
            setViewHolder(vh, viewType);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_adapter_catalogue_favori_family, null);
            vh = new ViewHolder(view, mContext, 1);
            setViewHolder(vh, viewType);

        }

        return vh;

    }

    /**
     * Empty because all binding happens in onCreateViewHolder through setViewHolder.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
    }

    /**
     * Fills a holder for one adapter position and relies on the holder kind chosen in
     * onCreateViewHolder, since kind-1 holders leave the category views null and kind-2 holders
     * leave the strip views null.
     */
    public void setViewHolder(final ViewHolder holder, final int position) {

        if (position == 0) {
            holder.titleTextView.setText(mContext.getString(R.string.fragment_home_tab_nouveautes));
            FontHelper.applyFont(holder.titleTextView, FontHelper.ZeensTypeFont.REGULAR, Float.valueOf(12));
            FontHelper.applyFont(holder.showAll, FontHelper.ZeensTypeFont.REGULAR, Float.valueOf(12));
            // The Nouveautés row reads publications already held locally, so it shows no loading
            // state or empty message.
            holder.mProgressBar.setVisibility(View.GONE);
            holder.noJournal.setVisibility(View.GONE);
            holder.mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            holder.mRecyclerView.setLayoutManager(holder.mLayoutManager);
            holder.mRecyclerView.scrollToPosition(0);
            holder.PublicationsAdapter = new PublicationsRecyclerAdapter(mContext);
            holder.mRecyclerView.setAdapter(holder.PublicationsAdapter);
            loadNouveautes(holder);
            // OnClick on "all" in Nouveautés 
            holder.showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemNewClick();
                    }
                }
            });
        } else {
            // Position 0 is Nouveautés, so items is offset by one.
            CatalogItem catalogItem = items.get(position - 1);
            if (catalogItem != null) {
                if (position < favoriteitems.size() + 1) { // First section -> favorites
                    holder.titleTextView.setText(catalogItem.getName());
                    FontHelper.applyFont(holder.titleTextView, FontHelper.ZeensTypeFont.REGULAR, Float.valueOf(12));
                    FontHelper.applyFont(holder.showAll, FontHelper.ZeensTypeFont.REGULAR, Float.valueOf(12));
                    // loadData hides the bar again once cached or fetched publications arrive, or
                    // when loading fails.
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                    holder.mRecyclerView.setLayoutManager(holder.mLayoutManager);
                    holder.mRecyclerView.scrollToPosition(0);
                    holder.PublicationsAdapter = new PublicationsRecyclerAdapter(mContext);
                    holder.mRecyclerView.setAdapter(holder.PublicationsAdapter);
                    loadData(holder, catalogItem.getFamilyId(), catalogItem);
                    holder.showAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {

                                // Reads the item again by position at tap time; it is the same
                                // items[position - 1] bound above.
                                CatalogItem catalogItem = (CatalogItem) getItem(position - 1);
                                listener.onItemClick(catalogItem.getParentId(), catalogItem.getFamilyId(), catalogItem.getName());

                            }
                        }
                    });
                } else {  //Catégories

                    holder.titleCategorie.setText(catalogItem.getName());

                    // The categories section header shows only on the first category row, the one
                    // right after the last favorite.
                    holder.sectionCategorie.setVisibility(View.GONE);
                    if ((position - 1) == favoriteitems.size()) {
                        holder.sectionCategorie.setVisibility(View.VISIBLE);
                    }
                    FontHelper.applyFont(holder.sectionCategorie, FontHelper.ZeensTypeFont.REGULAR, Float.valueOf(12));
                    FontHelper.applyFont(holder.titleCategorie, FontHelper.ZeensTypeFont.REGULAR);

                    String sImgCat;
                    // Picks the icon by the category's display name, so a name not listed here
                    // falls back to the actualites icon.
                    switch (catalogItem.getName()) {
                        case "Encyclopédies":
                            sImgCat = "drawable/encyclo";
                            break;
                        case "Actualités":
                            sImgCat = "drawable/actualites";
                            break;
                        case "Art et Culture":
                            sImgCat = "drawable/culture";
                            break;
                        case "Féminins":
                            sImgCat = "drawable/feminins";
                            break;
                        case "Informatique / Sciences":
                            sImgCat = "drawable/science";
                            break;
                        case "BD":
                            sImgCat = "drawable/bd";
                            break;
                        case "Jeux de mots, sudoku ...":
                            sImgCat = "drawable/sudoku";
                            break;
                        case "International":
                            sImgCat = "drawable/international";
                            break;
                        case "Jeunesse":
                            sImgCat = "drawable/junior";
                            break;
                        case "Journaux":
                            sImgCat = "drawable/journaux";
                            break;
                        case "Loisirs":
                            sImgCat = "drawable/loisirs";
                            break;
                        case "Maison  / Art de Vivre":
                            sImgCat = "drawable/maison";
                            break;
                        case "Masculins généralistes":
                            sImgCat = "drawable/masculines";
                            break;
                        case "Sports / Auto / Moto":
                            sImgCat = "drawable/sports";
                            break;
                        case "Télévision":
                            sImgCat = "drawable/television";
                            break;
                        default:
                            sImgCat = "drawable/actualites";

                    }
                    // getIdentifier resolves "drawable/<name>" within the app package, and the
                    // image is then decoded through CommonCode with a 40 by 40 target.
                    int image_id = mContext.getResources().getIdentifier(sImgCat, null, mContext.getPackageName());
                    mContext.getResources().getDrawable(image_id);
                    holder.imagecategorie.setImageBitmap(CommonCode.decodeSampledBitmapFromResource(mContext.getResources(), image_id, 40, 40));

                    // OnClick on categorie
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {

                                CatalogItem catalogItem = (CatalogItem) getItem(position - 1);
                                listener.onItemClick(catalogItem.getParentId(), catalogItem.getFamilyId(), catalogItem.getName());
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * For each favorite family in sorted order, adds the first catalog item whose trimmed family
     * id equals the favorite's; a favorite with no match is skipped. It appends to favorits, so a
     * second call adds duplicates.
     */
    public void favoriteCatalog() {
        List<Integer> weightCategorie = new ArrayList<>();
        List<FavoriteFamily> favor = new ArrayList<>();


        favor = UserPreferencesService.getAllFavoriteFamiliesSorted();


        int i = 0;


        for (i = 0; i < favor.size(); i++) {
            List<CatalogItem> catalogItems = CatalogService.catalogItemsForFamilyId(favor.get(i).getFamilyId());
            int j = 0;

            for (j = 0; j < catalogItems.size(); j++) {
                // Only the catalog item's family id is trimmed before comparing; the favorite's id
                // is used as is.
                boolean creat = favor.get(i).getFamilyId().equals(catalogItems.get(j).getFamilyId().trim());

                if (creat == true) {
                    favorits.add(catalogItems.get(j));
                    break;
                }

            }

        }

    }

    /**
     * Shows a row's publications from the cache when it holds a non-empty list, otherwise fetches
     * itemsSize publications for the family when online; offline or on failure the row shows the
     * no-journal message.
     */
    private void loadData(final ViewHolder holder, final String familyId, final CatalogItem catalogItem) {
        holder.mProgressBar.setVisibility(View.VISIBLE);

        if (publicationsForItems.get(catalogItem) != null && publicationsForItems.get(catalogItem).size() > 0) {
            if (publicationsForItems.get(catalogItem).size() > 0) {
                holder.PublicationsAdapter.reloadWithPublications(publicationsForItems.get(catalogItem));
            }
            holder.mProgressBar.setVisibility(View.GONE);
        }
        else {
            boolean isOnline = CommonCode.isOnline(mContext);

            if (isOnline) {
                // The server result is first written through PublicationsService, and only that
                // service's asynchronous output, a list of Publication, reaches the row.
                PublicationsWebServices.getFamilyPublicationsFromFamilyId( familyId, true, itemsSize, new GetPublicationsWebServiceBlock() {
                    @Override
                    public void onSuccess(JSONArray publications) {
                        PublicationsService service = new PublicationsService();
                        service.createOrUpdatePublicationsFromServerItems( publications, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone, new AsyncTaskBase.AsyncResponse() {
                            @Override
                            public void processFinish(final Object output) {
                                // Hide loading bar
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.mProgressBar.setVisibility(View.GONE);

                                        // The cast is unchecked; a null list leaves the row empty
                                        // and uncached.
                                        List<Publication> list = (List<Publication>) output;

                                        if (list != null) {
                                            // Trims to itemsSize. Example: 15 publications with
                                            // itemsSize 4 keep the first 4, and the same sublist
                                            // is both shown and cached.
                                            if (list.size() > itemsSize) {
                                                holder.PublicationsAdapter.reloadWithPublications(list.subList(0, itemsSize));
                                                publicationsForItems.put(catalogItem, list.subList(0, itemsSize));
                                            }
                                            else {
                                                holder.PublicationsAdapter.reloadWithPublications(list);
                                                publicationsForItems.put(catalogItem, list);
                                            }
                                        }
                                    }
                                });

                            }
                        } );
                    }

                    @Override
                    public void onFail(Exception error) {

                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.mProgressBar.setVisibility(View.GONE);
                                    holder.noJournal.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        Log.e( "onFail", "Exception", error );
                    }
                } );

            }
            else {
                // Nothing is cached offline, so a later call for this row tries again.
                holder.mProgressBar.setVisibility(View.GONE);
                holder.noJournal.setVisibility(View.VISIBLE);
            }

        }



    }

    /**
     * Preloaded publications are shown untrimmed; otherwise each call reads
     * publicationsForDiscovery again and trims to itemsSize, without caching the result.
     */
    private  void loadNouveautes(final ViewHolder holder){
        List<Publication> list = new ArrayList<>();

        if (listPublicationsNouveautes.size() > 0) {
            list = listPublicationsNouveautes;
        }
        else {
            list = new ArrayList<>();
            // publicationsForDiscovery must return a non-null list, since size() is called on it
            // directly.
            list = UserPreferencesService.publicationsForDiscovery();

            if(list.size() > itemsSize) {
                list = list.subList(0, itemsSize);
            }

        }

        // Show the publications
        holder.PublicationsAdapter.reloadWithPublications( list );
    }


    /**
     * Walks the fixed family ids in order and, for each one not already in favorits, adds the
     * first catalog item for it if there is one, yielding at most ten defaults; it must run after
     * favoriteCatalog.
     */
    public void setDefaultitems() {
        int i = 0;
        String[] elts = new String[]{"0101", "0103", "0401", "0502", "0501", "1201", "0902", "0903", "1101", "1104"};
        for (i = 0; i < 10; i++) {
            int j = 0;
            boolean verif = false;
            for (j = 0; j < favorits.size(); j++) {
                if (favorits.get(j).getFamilyId().equals(elts[i]))
                    verif = true;
            }
            if (verif == false) {
                if (CatalogService.catalogItemsForFamilyId(elts[i]).size() > 0)
                    defaultitems.add(CatalogService.catalogItemsForFamilyId(elts[i]).get(0));

            }
        }

    }

    /**
     * Copies into favoriteitems each favorite whose parent id matches no favorite's family id, so
     * a sub-family is dropped when its parent family is also a favorite, and items with a null
     * parent are kept. Example: favorites A and its child A1 give only A.
     */
    public void addFavoriteToItems() {
        int i = 0;
        for (i = 0; i < favorits.size(); i++) {
            boolean b = false;
            int j = 0;

            for (j = 0; j < favorits.size(); j++) {
                if (favorits.get(i).getParentId() != null) {
                    boolean d = favorits.get(i).getParentId().equals(favorits.get(j).getFamilyId());
                    if (d == true)
                        b = true;
                }


            }

            if (b == false) {
                favoriteitems.add(favorits.get(i));

            }
        }


    }


    //View Holder to describe an item view
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView titleCategorie;
        TextView sectionCategorie;
        ImageView imagecategorie;
        TextView noJournal;
        TextView showAll;
        ProgressBar mProgressBar;
        RecyclerView mRecyclerView;
        View view;
        Context mContext;


        protected RecyclerView.LayoutManager mLayoutManager;

        /**
         * Set in setViewHolder for strip rows; loadData and loadNouveautes push publications
         * through it.
         */
        private PublicationsRecyclerAdapter PublicationsAdapter;

        /**
         * viewType here is the holder kind, 1 for strip rows and 2 for category rows, not the
         * adapter position.
         */
        public ViewHolder(View itemView, Context context, int viewType) {
            super(itemView);

            if (viewType == 1) {
                mProgressBar = (ProgressBar) itemView.findViewById(R.id.categorie_progressBar);
                titleTextView = (TextView) itemView.findViewById(R.id.item_title_textView);
                showAll = (TextView) itemView.findViewById(R.id.all_textview);
                // The "all" link and the loading spinner take the tint stored under
                // "tintColorValue" in the private "config" preferences, falling back to the app
                // bar color.
                SharedPreferences settings = context.getSharedPreferences("config",
                        Activity.MODE_PRIVATE);
                int defaultColor =  context.getResources().getColor(R.color.ab_background_color_pelrilin);
                int color = settings.getInt("tintColorValue", defaultColor);
                showAll.setTextColor(color);
                mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                mRecyclerView = (RecyclerView) itemView.findViewById(R.id.catalogRecyclerView);
                noJournal = (TextView) itemView.findViewById(R.id.categorie_no_disponible);
            }
            if (viewType == 2) {//catégorie
                titleCategorie = (TextView) itemView.findViewById(R.id.categorie_title_textView);

                sectionCategorie = (TextView) itemView.findViewById(R.id.section_categorie_textview);
                imagecategorie = (ImageView) itemView.findViewById(R.id.img_categorie);
            }
            // Both kinds keep the context and the root view; the category row's click handler is
            // set on that root view.
            mContext = context;
            view = itemView;
        }
    }
}
