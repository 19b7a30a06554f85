/*
 * Abstract web service callback whose success delivers two raw JSONArrays, stores first and
 * publications second.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetDiscoveryDigitalPublicationsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray storesArray, JSONArray publicationsArray);
}
