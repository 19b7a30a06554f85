/*
 * Abstract web service callback delivering a cover URL String, or an Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

public abstract class PublicationCoverWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(String coverUrl);
}
