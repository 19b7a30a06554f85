/*
 * Abstract image callback delivering a decoded Android Bitmap, or an Exception on failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import android.graphics.Bitmap;

public abstract class ImageBitmapBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(Bitmap bitmap);
}
