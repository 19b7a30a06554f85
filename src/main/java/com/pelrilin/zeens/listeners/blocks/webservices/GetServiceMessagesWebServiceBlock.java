/*
 * Abstract web service callback whose success delivers three raw JSONArrays: sections, categories
 * and stores, in that order.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetServiceMessagesWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray sectionsArray, JSONArray categoriesArray, JSONArray storesArray);
}
