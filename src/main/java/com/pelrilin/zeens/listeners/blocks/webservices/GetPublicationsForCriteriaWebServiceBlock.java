/*
 * Abstract web service callback whose success delivers two raw JSONArrays: publications first,
 * then publication stores.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetPublicationsForCriteriaWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray publicationsArray, JSONArray publicationStoresArray);
}
