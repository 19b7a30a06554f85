/*
 * Generic abstract web service callback with required object-result and failure methods and an
 * optional array-result hook.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject json);

    /**
     * Empty default body, so subclasses only override it when they expect array results; otherwise
     * an array result is silently dropped.
     */
    public void onSuccessArray(JSONArray array)
    {

    }
}
