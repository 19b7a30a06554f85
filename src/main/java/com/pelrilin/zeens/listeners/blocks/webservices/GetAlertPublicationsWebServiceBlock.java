/*
 * Abstract web service callback delivering the whole response as one JSONObject, or an Exception
 * on failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONObject;

public abstract class GetAlertPublicationsWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject responseObject);
}
