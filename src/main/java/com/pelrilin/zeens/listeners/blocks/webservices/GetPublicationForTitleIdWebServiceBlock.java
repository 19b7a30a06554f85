/*
 * Abstract web service callback delivering a single publication as a raw JSONObject, or an
 * Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONObject;

public abstract class GetPublicationForTitleIdWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject publicationObject);
}
