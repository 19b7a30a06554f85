/*
 * Abstract web service callback delivering one store as a raw JSONObject, or an Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONObject;

public abstract class GetStoreForStoreIdWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject storeObject);
}
