/*
 * Shows catalog items in a grid. Each cell has the item's name in upper case, on a background
 * whose drawable level cycles with position, and a cover loaded by CatalogCoverView. The items
 * come from CatalogService: setFamilyId picks the family, and reload fetches that family's
 * sub-items and refreshes the grid, so a family change only shows after reload. Per-position
 * helpers report an item's family id and name and ask CatalogService whether that family has
 * sub-items or a unique sub-item.
 */
package com.pelrilin.zeens.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.services.CatalogService;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.adapters.abstr.CustomBaseAdapter;
import com.pelrilin.zeens.widget.ui.CatalogCoverView;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends CustomBaseAdapter {
	
	/**
	 * Empty until reload runs, so the grid shows no cells before then.
	 */
	private List<CatalogItem> items = new ArrayList<CatalogItem>();
	private GridView gridView;
	private String familyId;
	
	public final static int NUMBER_OF_COLUMNS = 2;
	
	public CatalogAdapter(Context context, GridView gridView) {
		super(context);
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Uses the item's own id rather than its position, so an item keeps its id when a reload
	 * reorders the list.
	 */
	@Override
	public long getItemId(int position) {
		final CatalogItem item = items.get(position);
		return item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;
		
		if (convertView != null) {
			row = convertView;
		} else {
			row = inflater.inflate(R.layout.item_adapter_catalog, null);
		}
		
		final CatalogItem item = items.get(position);
		
		// Title
		final TextView titleTextView = (TextView) row.findViewById(R.id.catalog_textView);
		titleTextView.setText(item.getName().toUpperCase());
		// Background colour cycles over four levels
		titleTextView.getBackground().setLevel(position % 4);
		
		// Cover
		final CatalogCoverView catalogCoverView = (CatalogCoverView) row.findViewById(R.id.catalog_coverView);
		catalogCoverView.loadCatalogItemCover(item, ViewContentMode.ViewContentModeBottomClipReverseAdjustToBundle);
		
		return row;
	}

	public String getFamilyId(int position) {
		return items.get(position).getFamilyId();
	}
	
	public String getFamilyName(int position) {
		return items.get(position).getName();
	}
	
	/**
	 * Answers false for a null entry without calling CatalogService.
	 */
	public boolean hasSubItems(int position) {
		final CatalogItem item = items.get(position);
		if (item != null) {
			return CatalogService.subItemsExistForFamilyId(item.getFamilyId());
		}
		return false;
	}
	
	public String uniqueSubItemFamilyId(int position) {
		final CatalogItem item = items.get(position);
		if (item != null) {
			return CatalogService.uniqueSubItemForFamilyId(item.getFamilyId());
		}
		return null;
	}
	
	/**
	 * Replaces the whole list with the current family's sub-items, so setFamilyId has to be called
	 * first.
	 */
	public void reload() {
		this.items = CatalogService.subItemsForFamilyId(familyId);
		notifyDataSetChanged();
	}

	/**
	 * @return the familyId
	 */
	public String getFamilyId() {
		return familyId;
	}

	/**
	 * @param familyId the familyId to set
	 */
	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

}
