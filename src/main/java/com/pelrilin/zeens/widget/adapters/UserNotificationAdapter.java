/*
 * Shows user notifications in a sectioned list, where view type 0 is a notification row showing
 * its label and type 1 is a section header with a tinted background. getView creates a view and
 * its holder only when no recycled view is given, keeps the holder in the view's tag, and fills it
 * only when the tag's holder class matches the position's type. Rows and their types come from the
 * base class's data source.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.UserNotification;
import com.pelrilin.zeens.data.model.StoresAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.UserNotificationAdapterDataSourceRow;
import com.pelrilin.zeens.data.model.abst.AbstractSectionAdapter;
import com.pelrilin.zeens.data.model.abst.SectionAdapterItem;
import com.pelrilin.zeens.helpers.FontHelper;

public class UserNotificationAdapter extends AbstractSectionAdapter<StoresAdapterDataSourceRow> {

    private boolean displayStock = false;

    private Publication publication;

    public UserNotificationAdapter(Context context) {
        super(context);
    }

    public static class ViewHolderRow {

        public TextView item;
    }

    public static class ViewHolderSection {

        public TextView sectionTitleTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Must be a UserNotificationAdapterDataSourceRow for type 0 and a SectionAdapterItem for
        // type 1, or the casts below throw.
        final Object dataSourceObject = getDataSource().getItemAtPosition(position);
        final int currentListType = this.getItemViewType(position);
        // For a type other than 0 or 1 no view is created, and null is returned when none was
        // recycled.
        if (convertView == null) {
            // 0 is a notification row, 1 is a section header
            if (currentListType == 0) {
                final ViewHolderRow holderRow = new ViewHolderRow();
                convertView = this.getInflater().inflate(R.layout.item_adapter_list_vos_news, null);
                holderRow.item = (TextView) convertView.findViewById(R.id.item_adapter_dialog);
                this.applyFonts(holderRow);
                convertView.setTag(holderRow);
            } else if (currentListType == 1) {
                final ViewHolderSection holderSection = new ViewHolderSection();
                convertView = this.getInflater().inflate(R.layout.item_section_adapter_view, null);
                // The header's background comes from "tintColorValue" in the "config" preferences,
                // falling back to the color resource, and is set only when the header view is
                // created.
                convertView.setBackgroundColor(this.getContext().getSharedPreferences("config",Context.MODE_PRIVATE).getInt("tintColorValue",getContext().getResources().getColor(R.color.ab_background_color_pelrilin)));
                holderSection.sectionTitleTextView = (TextView) convertView.findViewById(R.id.sectionTitleTextView);
                convertView.setTag(holderSection);
            }
        }
        // The instanceof checks skip binding when a recycled view's holder belongs to the other
        // type, so such a view keeps its old content.
        if (convertView != null && convertView.getTag() != null) {
            if (currentListType == 0 && convertView.getTag() instanceof ViewHolderRow) {
                final ViewHolderRow holder = (ViewHolderRow) convertView.getTag();
                final UserNotification userNotification = ((UserNotificationAdapterDataSourceRow) dataSourceObject).getUserNotification();
                holder.item.setText(userNotification.getLabel());
            }
            if (currentListType == 1 && convertView.getTag() instanceof ViewHolderSection) {
                final ViewHolderSection holder = (ViewHolderSection) convertView.getTag();
                holder.sectionTitleTextView.setText(((SectionAdapterItem) dataSourceObject).getSectionName());
                // The font is applied again each time a header is bound.
                FontHelper.applyFont(holder.sectionTitleTextView, FontHelper.ZeensTypeFont.REGULAR);
            }
        }
        return convertView;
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

    private void applyFonts(final ViewHolderRow holder) {

    }
}
