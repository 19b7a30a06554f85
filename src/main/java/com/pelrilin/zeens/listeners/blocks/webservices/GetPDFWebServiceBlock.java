/*
 * Abstract web service callback for a PDF request, reporting an Exception or a String file
 * location.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

public abstract class GetPDFWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(String fileLocation);
}
