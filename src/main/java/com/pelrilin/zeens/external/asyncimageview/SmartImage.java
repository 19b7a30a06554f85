/*
 * Contract for any image source that yields a Bitmap from a Context.
 */
package com.pelrilin.zeens.external.asyncimageview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
