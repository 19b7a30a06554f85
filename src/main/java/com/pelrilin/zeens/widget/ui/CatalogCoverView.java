/*
 * Keeps the catalog item given to loadCatalogItemCover and lets CoverView's loading read its cover
 * URL back through getUrlCover.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.utils.ViewContentMode;

/**
 * Cover view of a catalog family or sub-family tile.
 */
public class CatalogCoverView extends CoverView {

	private CatalogItem mCatalogItem;

	public CatalogCoverView(Context context) {
		super(context);
	}

	public CatalogCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatalogCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getUrlCover() {
		String urlCover = "";
		// A missing item or a null cover URL gives the empty string, so the cover shows no image
		// at all.
		if (mCatalogItem != null && mCatalogItem.getCoverUrl() != null) {
			urlCover = mCatalogItem.getCoverUrl();
		}
		return urlCover;
	}

	public void loadCatalogItemCover(CatalogItem catalogItem, ViewContentMode viewContentMode) {
		// Set before loadCover, which asks getUrlCover for the URL straight away.
		mCatalogItem = catalogItem;
		super.loadCover(viewContentMode);
	}
}
