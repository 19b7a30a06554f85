/*
 * File download listener that reports either an Exception on failure or an absolute path String on
 * success.
 */
package com.pelrilin.zeens.listeners;

public interface OnFileDownloaderListener
{
    void onFail(Exception exception);

    void onSuccess(String absolutePath);
}
