/*
 * Fills a sectioned store list in which each position is either a store row (view type 0) or a
 * section header (view type 1). getView inflates the matching layout only when no recycled view is
 * passed, and keeps that layout's child views in a holder stored as the view's tag. Binding runs
 * on every call and checks that the tag's holder class matches the row type before casting the
 * item. The data source must therefore return a StoresAdapterDataSourceRow for store rows and a
 * SectionAdapterItem for headers.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.model.StoresAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.abst.AbstractSectionAdapter;
import com.pelrilin.zeens.data.model.abst.SectionAdapterItem;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.utils.BusinessUtils;

/**
 * This adapter handles the listing of stores, grouped in sections
 * 
 */
public class StoresAdapter extends AbstractSectionAdapter<StoresAdapterDataSourceRow> {

    private Publication publication;
    private boolean     displayStock = false;

    public StoresAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View rowView = null;
        
        // The item and its view type are read first because both the creation branch and the
        // binding branch below switch on rowType.
        Object item = getDataSource().getItemAtPosition(position);
        int rowType = getItemViewType(position);

        // Inflation and findViewById run only for a new view; a recycled convertView already
        // carries its holder as a tag.
        if (convertView == null) {

            // Creating row
            if (rowType == 0) {
                
                ViewHolderRow viewHolder = new ViewHolderRow();
                rowView = this.getInflater().inflate(R.layout.item_adapter_store, null);

                viewHolder.storeNameTextView = (TextView) rowView.findViewById(R.id.storeNameTextView);
                viewHolder.storeAdresseTextView = (TextView) rowView.findViewById(R.id.storeAdresseTextView);
                viewHolder.storeDistanceTextView = (TextView) rowView.findViewById(R.id.storeDistanceTextView);
                viewHolder.storeOpeningHoursTextView = (TextView) rowView.findViewById(R.id.storeOpeningHoursTextView);
                viewHolder.storeAvailabilityImageView = (ImageView) rowView.findViewById(R.id.storeAvailabilityImageView);
                
                // Fonts are set once, when the row is created, because they are the same for every
                // store, and a recycled row keeps them.
                applyFonts(viewHolder);

                rowView.setTag(viewHolder);
                
            } else if (rowType == 1) {
                
                ViewHolderSection viewHolder = new ViewHolderSection();
                rowView = this.getInflater().inflate(R.layout.item_section_adapter_view, null);

                // The header colour comes from the tintColorValue entry of the private "config"
                // preferences, or from ab_background_color_pelrilin when that entry is unset. It
                // is set only when the row is created, so a recycled header keeps the colour it
                // was made with.
                SharedPreferences sharedPref = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);

                // Récuperation des préférences
                rowView.setBackgroundColor(sharedPref.getInt("tintColorValue",getContext().getResources().getColor(R.color.ab_background_color_pelrilin)));

                viewHolder.sectionTitleTextView = (TextView) rowView.findViewById(R.id.sectionTitleTextView);
                
                rowView.setTag(viewHolder);
                
            }

        } else {
            rowView = convertView;
        }

        if(rowView != null) {
            Object tag = rowView.getTag();

            if (tag != null) {
                
                // The instanceof check guards the cast: a recycled view whose holder doesn't match
                // this row's type is returned without being filled.
                if (rowType == 0 && tag instanceof ViewHolderRow) {
                    
                    ViewHolderRow viewHolder = (ViewHolderRow) tag;
                    StoreServerItem storeServerItem = ((StoresAdapterDataSourceRow) item).getStoreServerItem();
                    // The bold title line shows the store's type with its first letter
                    // capitalized.
                    viewHolder.storeNameTextView.setText(BusinessUtils.capitalizeFirstLetter(storeServerItem.getType()));
                    viewHolder.storeAdresseTextView.setText(BusinessUtils.capitalizeFirstLetter(storeServerItem.getShortAddress()));
                    
                    // The availability icon is cleared on every bind, so a recycled row never
                    // shows an icon left over from an earlier store.
                    viewHolder.storeAvailabilityImageView.setImageDrawable(null);

                    // Set distance text for store
                    viewHolder.storeDistanceTextView.setText("");
                    // The distance text was blanked just above, so a store with no distance
                    // doesn't inherit the previous store's text.
                    if (storeServerItem.getDistance() != null) {
                        viewHolder.storeDistanceTextView.setText(BusinessUtils.stringForDistance(storeServerItem.getDistance(), true));
                    }
                    
                    String openingHours;
                    // A store that is not open right now counts as closed; otherwise the open
                    // label is followed by today's hours on the next line.
                    if(!storeServerItem.isCurrentlyOpen()){
                        openingHours = getContext().getString(R.string.adapter_stores_actual_closed);
                    }else{
                        // ouvert : on affiche les horaires du jour
                        openingHours = getContext().getString(R.string.adapter_stores_actual_open) + "\n"+storeServerItem.getCurrentDayHoursMultipleLine(false);
                    }                   
                    
                    viewHolder.storeOpeningHoursTextView.setText(openingHours);
                    
                }
                
                if (rowType == 1 && tag instanceof ViewHolderSection) {
                   
                    ViewHolderSection viewHolder = (ViewHolderSection) tag;
                    // Header rows carry a SectionAdapterItem whose section name becomes the title,
                    // and the regular font is reapplied on every bind.
                    SectionAdapterItem sectionAdapterItem = (SectionAdapterItem) item;
                    viewHolder.sectionTitleTextView.setText(sectionAdapterItem.getSectionName());
                    
                    FontHelper.applyFont(viewHolder.sectionTitleTextView, FontHelper.ZeensTypeFont.REGULAR);
                }
            }
        }

        return rowView;
    }

    /**
     * Sets bold on the name and distance lines and regular on the address and hours lines of a
     * newly created store row.
     */
    private void applyFonts(ViewHolderRow storeViewHolder) {

        // Apply fonts
        FontHelper.applyFont(storeViewHolder.storeNameTextView, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(storeViewHolder.storeAdresseTextView, FontHelper.ZeensTypeFont.REGULAR);
        FontHelper.applyFont(storeViewHolder.storeDistanceTextView, FontHelper.ZeensTypeFont.BOLD);
        FontHelper.applyFont(storeViewHolder.storeOpeningHoursTextView, FontHelper.ZeensTypeFont.REGULAR);
    }

    public Publication getPublication() {

        return publication;
    }

    public void setPublication(Publication publication) {

        this.publication = publication;
    }

    public boolean isDisplayStock() {

        return displayStock;
    }

    public void setDisplayStock(boolean displayStock) {

        this.displayStock = displayStock;
    }

    /**
     * Caches a store row's child views so binding can skip findViewById; it is stored as the row
     * view's tag.
     */
    public static class ViewHolderRow {

        public TextView storeNameTextView;
        public TextView storeAdresseTextView;
        public TextView storeDistanceTextView;
        public TextView storeOpeningHoursTextView;
        public ImageView storeAvailabilityImageView;
    }
    
    /**
     * Caches the title view of a section header row, stored as that row's tag.
     */
    public static class ViewHolderSection {
        
        public TextView sectionTitleTextView;
    }

}
