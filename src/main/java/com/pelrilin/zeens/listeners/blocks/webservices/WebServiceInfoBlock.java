/*
 * Abstract web service callback delivering a WebServiceResultInfoItem on success, or an Exception
 * on failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import com.pelrilin.zeens.server.items.WebServiceResultInfoItem;

public abstract class WebServiceInfoBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(WebServiceResultInfoItem webServiceResultInfoItem);
}
