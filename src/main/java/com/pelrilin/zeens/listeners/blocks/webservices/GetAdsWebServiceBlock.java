/*
 * Abstract web service callback delivering a raw JSONArray of ads, or an Exception on failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetAdsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray adsArray);
}
