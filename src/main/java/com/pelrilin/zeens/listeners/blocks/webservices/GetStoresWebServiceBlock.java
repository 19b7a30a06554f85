/*
 * Abstract web service callback delivering stores as a raw JSONArray, or an Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetStoresWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray storesArray);
}
