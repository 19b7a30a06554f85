/*
 * Shows catalog families and their sub-items as one flat list of switches so the user can pick
 * favorite families. reload builds the list from CatalogService with each multi-child family
 * header followed by its children, and it loads the saved favorites. getType tells header rows
 * from child rows using the parent id and the sibling count, and the switch listeners in getView
 * depend on headers and children sitting next to each other. Each toggle edits the shared
 * favorites list, spreading from a header down to its children and from a complete set of children
 * up to its header. It then updates the validate button label, which counts toward a threshold of
 * three.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.services.UserPreferencesService;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.CustomSwitch;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class UserPreferencesAdapter extends CustomBaseAdapter {

    /**
     * The two row kinds. Their ordinal is the view type, so getViewTypeCount returns 2 and a
     * recycled row view always has the matching layout.
     */
    private enum Types {
        Family,
        SubFamily
    }

    /**
     * The display order: a header row, when its family has more than one child, then its children
     * in order. The walks in the switch listener rely on this adjacency.
     */
    private List<CatalogItem> items = new ArrayList<>();
    /**
     * The selected entries, keyed by family id. Header rows and child rows both go here, and
     * reload replaces the list with the stored favorites.
     */
    private List<FavoriteFamily> favorites = new ArrayList<>();
    private LinkedHashMap<CatalogItem, List<CatalogItem>> parentItems = new LinkedHashMap<>();
    /**
     * The button supplied by the caller. Only its label is changed here, from the number of
     * favorites.
     */
    private Button validateButton;

    public UserPreferencesAdapter(Context context, Button validateButton) {
        super(context);
        this.validateButton = validateButton;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((CatalogItem)this.getItem(position)).getId();
    }

    @Override
    public int getViewTypeCount() {
        return Types.values().length;
    }
    @Override
    public int getItemViewType(int position) {

        if (this.items.get(position).getParentId() == ""
            || this.items.get(position).getParentId() == null
            ){
            return getType(position).ordinal();
        }

        return getType(position).ordinal() ;
    }

    /**
     * A row is SubFamily only when it has a non-null, non-empty parent id and CatalogService reports anything
     * other than exactly one child for that parent. Top-level rows and only-children are Family.
     * For example, a parent with a single child gets no header in reload, and that child shows as
     * a Family row of its own. The lookup runs on every call, including inside the listener loops.
     */
    public Types getType(int position) {

        if (this.items.get(position).getParentId() != null
                && !this.items.get(position).getParentId().isEmpty()
                && CatalogService.subItemsForFamilyId(this.items.get(position).getParentId()).size() != 1
                ){
            return Types.SubFamily;
        }

        return Types.Family ;
    }

    @Override
    public View getView(final int finalPosition, View view, ViewGroup viewGroup) {

        // A layout is inflated only when there is no recycled view. Because the view type is the
        // row kind, a recycled view already has the right layout.
        if (view == null) {

            switch (this.getType(finalPosition)) {
                case Family:
                    view = inflater.inflate(R.layout.item_adapter_user_preferences_familly, null);
                    break;
                case SubFamily:
                    view = inflater.inflate(R.layout.item_adapter_user_preferences_subitem, null);
                    break;
            }

            // The holder keeps the switch and its regular font and size, so later binds skip
            // findViewById.
            ToSeeViewHolder viewHolder = new ToSeeViewHolder();

            viewHolder.aSwitch = (CustomSwitch) view.findViewById(R.id.row_to_see_switch);
            viewHolder.aSwitch.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.REGULAR));
            viewHolder.aSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            view.setTag(viewHolder);
        }

        // View Holder
        final CustomSwitch aSwitch = ((ToSeeViewHolder)view.getTag()).aSwitch;

        // Name, typeface and checked state are set on every bind because a recycled view still
        // shows the previous row.
        aSwitch.setText(((CatalogItem) getItem(finalPosition)).getName());

        if (this.getType(finalPosition) == Types.Family) {
            aSwitch.setTypeface(FontHelper.zeensFont(FontHelper.ZeensTypeFont.BOLD));
            aSwitch.setText(aSwitch.getText().toString().toUpperCase());
        }

        // The checked state is always taken from favorites, so the list stays the single source of
        // truth across redraws.
        if (this.isFavorite(finalPosition)) {
            aSwitch.setCheckedProgrammatically(true);
        } else {
            aSwitch.setCheckedProgrammatically(false);
        }

        // A new listener replaces the previous one on every bind, so finalPosition always refers
        // to the row now shown.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Events from any other button are ignored.
                if (!buttonView.equals(aSwitch)) {
                    return;
                }

                final Boolean isChecked_ = isChecked;
                boolean isFamilyChecked;

                // A header was toggled. The loop walks forward over the SubFamily rows that follow
                // and stops at the next Family row or the end. Example: header 4, children 5 and
                // 6, Family 7 → rows 5 and 6 are added if missing, or removed.
                if (getType(finalPosition) == Types.Family) {

                    int itemOffset = 1;
                    while (finalPosition + itemOffset < getCount() && getType(finalPosition + itemOffset) == Types.SubFamily) {

                        FavoriteFamily family = createFavoriteFamilyNow(((CatalogItem) getItem(finalPosition + itemOffset)).getFamilyId());

                        if (isChecked_) {
                            if (!isFavorite(finalPosition + itemOffset)) {
                                favorites.add(family);
                            }
                        } else {
                            removeFavById(((CatalogItem) getItem(finalPosition + itemOffset)).getFamilyId());
                        }

                        itemOffset++;
                    }

                } else {

                    // A child was toggled, so walk back to its header. Example: child at 6, header
                    // at 4 → row 5 is SubFamily so the offset becomes 2, row 4 is not, and
                    // parent_position is 4.
                    int positionOffset = 1;
                    while (getType(finalPosition-positionOffset) == Types.SubFamily) {
                        positionOffset++;
                    }
                    int parent_position = (finalPosition - positionOffset);

                    // On check, the header is added only if every sibling is already a favorite.
                    // The toggled row counts as checked because it is added later, and the loop
                    // stops at the first sibling that is not a favorite. On uncheck, the header
                    // entry is removed because the family is no longer complete.
                    if (isChecked_) {
                        int itemOffset = 1;
                        isFamilyChecked = true;
                        while (parent_position + itemOffset < getCount() && getType(parent_position + itemOffset) == Types.SubFamily && isFamilyChecked) {
                            isFamilyChecked = (parent_position + itemOffset == finalPosition) || isFavorite(parent_position + itemOffset);

                            itemOffset++;
                        }
                        if (isFamilyChecked) {
                            favorites.add(createFavoriteFamilyNow(((CatalogItem) getItem(parent_position)).getFamilyId()));
                        }
                    } else {
                        removeFavById(((CatalogItem) getItem(parent_position)).getFamilyId());
                    }
                }

                // Last, the toggled row's own entry: it is added only if absent, or its first
                // match is removed.
                FavoriteFamily family = createFavoriteFamilyNow(((CatalogItem) getItem(finalPosition)).getFamilyId());

                if (isChecked_) {
                    if (!isFavorite(finalPosition)) {
                        favorites.add(family);
                    }
                } else {
                    removeFavById(((CatalogItem) getItem(finalPosition)).getFamilyId());
                }

                // Refresh the label and redraw so the header and child switches show the spread
                // state.
                updateValidateButtonText();
                notifyDataSetChanged();
            }
        });

        // From Lollipop on, the thumb and track drawables are taken from a plain platform Switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Switch tmp = new Switch(context);

            aSwitch.setThumbDrawable(tmp.getThumbDrawable());
            aSwitch.setTrackDrawable(tmp.getTrackDrawable());
        }

        // The thumb is multiplied by the tint saved under "tintColorValue" in the "config"
        // preferences when checked, and by light gray otherwise. The track is always gray.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            boolean isEnabled = aSwitch.isChecked();

            int color = context.getSharedPreferences("config", 0).getInt("tintColorValue", context.getResources().getColor(R.color.ab_background_color_pelrilin));

            aSwitch.getThumbDrawable().setColorFilter(isEnabled ? color :
                    Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
            aSwitch.getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return view;
    }

    /**
     * Removes only the first favorite whose id equals the trimmed familyId, ignoring case, and
     * does nothing when none matches. familyId must not be null.
     */
    private void removeFavById (String familyId)
    {
        int itemIndex = -1;
        for (int i = 0; i < this.favorites.size(); i++) {
            if (this.favorites.get(i).getFamilyId().equalsIgnoreCase(familyId.trim()) ) {
                itemIndex = i;
                break;
            }
        }

        if (itemIndex >= 0) {
            this.favorites.remove(itemIndex);
        }
    }

    /**
     * A new favorite entry stamped with the current time. It is not added to the list here.
     */
    public FavoriteFamily createFavoriteFamilyNow (String id)
    {
        FavoriteFamily family = new FavoriteFamily();
        family.setFamilyId(id);
        family.setCreationDate(new Date());

        return family;
    }

    /**
     * Compares case-sensitively against the row's trimmed family id. The row's family id must not
     * be null.
     */
    public boolean isFavorite(int position) {

        String currentId = this.items.get(position).getFamilyId();
        for (int i = 0; i < this.favorites.size(); i++) {

            if (this.favorites.get(i).getFamilyId().equals(currentId.trim())) {
                return true;
            }
        }

        return false;
    }

    public void checkItem(int position) {

        Types position_type = getType(position);
        if (position_type == Types.Family) {
            int itemIndex = 1;
            while (position + itemIndex < items.size()) {
                if (getType(position + itemIndex) != Types.SubFamily) {

                    break;
                }

                checkItem(position + itemIndex);

                itemIndex++;
            }
        }
    }

    /**
     * Three or more favorites show the validate label, and 2, 1 and 0 each pick the label for the
     * themes still needed.
     */
    public void updateValidateButtonText() {
        if (this.favorites.size() >= 3) {
            this.validateButton.setText(R.string.action_validate);
        } else if (this.favorites.size() >= 2) {
            this.validateButton.setText(R.string.adapter_user_pref_still_1_theme);
        } else if (this.favorites.size() >= 1) {
            this.validateButton.setText(R.string.adapter_user_pref_still_2_theme);
        } else if (this.favorites.size() >= 0) {
            this.validateButton.setText(R.string.adapter_user_pref_still_3_theme);
        }
    }

    /**
     * The same threshold of three that the button label uses.
     */
    public Boolean hasUserSelectedMinFavoriteThemes() {
        return this.favorites.size() >= 3;
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    public List<FavoriteFamily> getFavorites() {
        return new ArrayList<>(this.favorites);
    }

    /**
     * subItemsForFamilyId(null) gives the top-level families. Example: A with [a1, a2] and B with
     * [b1] → items A, a1, a2, b1, where b1 is a Family row by getType. A null favorites result
     * becomes an empty list.
     */
    public void reload() {

        List<CatalogItem> temporaryItems = new ArrayList<>();

        List<CatalogItem> families = CatalogService.subItemsForFamilyId(null);
        for (CatalogItem family : families) {
            List<CatalogItem> items = CatalogService.subItemsForFamilyId(family.getFamilyId());
            if (items.size() > 1) {
                temporaryItems.add(family);
            }
            temporaryItems.addAll(items);
            parentItems.put(family, items);
        }
        this.items = temporaryItems;

        this.favorites = UserPreferencesService.getAllFavoriteFamilies();
        if (this.favorites == null) {
            this.favorites = new ArrayList<>();
        }

        this.updateValidateButtonText();

        notifyDataSetChanged();
    }

    /**
     * Adds the header at position when every following SubFamily row is a favorite, stopping at
     * the first that is not. A header with no child rows after it is always added.
     */
    public void setFavorisFamily (int position) {
        Boolean isFamilyChecked = true;

        int itemOffset = 1;
        while (position + itemOffset < this.getCount() && getType(position + itemOffset) == Types.SubFamily && isFamilyChecked) {
            isFamilyChecked = (isFavorite(position + itemOffset));

            itemOffset++;
        }

        if (isFamilyChecked) {
            this.favorites.add(createFavoriteFamilyNow(((CatalogItem) getItem(position)).getFamilyId()));
        }
    }

    public static class ToSeeViewHolder {
        public CustomSwitch aSwitch;
    }
}
