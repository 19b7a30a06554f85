/*
 * Abstract web service callback delivering promoted publications as one raw JSONArray, or an
 * Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetPromotedPublicationsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray promotedPublicationsArray);
}
