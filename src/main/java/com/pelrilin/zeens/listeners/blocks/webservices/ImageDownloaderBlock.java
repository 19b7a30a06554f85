/*
 * Abstract image callback whose success delivers raw bytes rather than a decoded Bitmap.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

public abstract class ImageDownloaderBlock {

    public abstract void onFail(Exception exception);

    public abstract void onSuccess(byte[] bitmap);
}
