/*
 * Abstract web service callback for requests with no result body: success takes no arguments.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

public abstract class CommonPostWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess();
}
