/*
 * A CoverView whose cover image URL comes from a PushZone. loadPushZoneCover stores the zone and
 * then hands off to the base loadCover. getUrlCover reads the stored zone.
 */
package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.pelrilin.zeens.data.bean.PushZone;
import com.pelrilin.zeens.utils.ViewContentMode;

public class PushZoneCoverView extends CoverView {
	private boolean nedToChangeUrl = false;
	
	
	private PushZone mPushZone;
	
	public PushZoneCoverView(Context context) {
		super(context);
	}

	public PushZoneCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushZoneCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	
	/**
	 * Get url cover
	 */
	@Override
	public String getUrlCover()
	{
		// Empty string is returned when there is no zone or the zone has no image URL.
		String urlCover = "";
		if(mPushZone != null && mPushZone.getImageUrl() != null )
		{
			urlCover = mPushZone.getImageUrl();
		}
		
		return urlCover;
	}

	
	
	/**
	 * Update cover view with the given cover informations
	 * @param pushZone
	 * @param viewContentMode
	 * @param needToChangeUrl
	 */
	public void loadPushZoneCover(PushZone pushZone,ViewContentMode viewContentMode,boolean needToChangeUrl)
	{
		// The zone is stored before the base loadCover runs, so any getUrlCover call made during
		// it sees the new zone.
		mPushZone = pushZone;
		nedToChangeUrl = needToChangeUrl;
		super.loadCover(viewContentMode);
	}
	
	
	
	
	
	
}
