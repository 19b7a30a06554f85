/*
 * Abstract web service callback delivering offers as a raw JSONArray, or an Exception on failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetOffersWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray offersArray);
}
