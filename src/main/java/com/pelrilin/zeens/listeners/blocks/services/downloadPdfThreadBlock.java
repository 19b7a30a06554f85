/*
 * Abstract callback for a PDF download, reporting an Exception or the absolute path String of the
 * result.
 */
package com.pelrilin.zeens.listeners.blocks.services;

public abstract class downloadPdfThreadBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(String absolutePath);
}
