/*
 * Abstract web service callback whose success delivers a publication detail JSONObject together
 * with a JSONArray of its offers.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetPublicationDetailsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject publicationDetailObject, JSONArray offersArray);
}
