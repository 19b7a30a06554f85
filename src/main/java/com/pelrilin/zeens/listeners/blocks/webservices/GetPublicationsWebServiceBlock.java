/*
 * Abstract web service callback delivering publications as one raw JSONArray, or an Exception on
 * failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetPublicationsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray zeensArray);
}
