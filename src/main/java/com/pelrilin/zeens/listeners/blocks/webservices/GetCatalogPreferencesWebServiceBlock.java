/*
 * Abstract web service callback whose success delivers three raw JSONArrays: publications,
 * categories and topics.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetCatalogPreferencesWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray publicationsArray, JSONArray categoriesArray, JSONArray topicsArray);
}
