/*
 * Abstract web service callback delivering trends as a raw JSONArray, or an Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetTrendsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray trendsArray);
}
