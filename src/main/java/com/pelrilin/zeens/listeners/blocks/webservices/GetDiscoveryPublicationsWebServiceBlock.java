/*
 * Abstract web service callback delivering a single raw discovery JSONArray, or an Exception on
 * failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetDiscoveryPublicationsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray discoveryArray);
}
