/*
 * Abstract web service callback delivering one user as a raw JSONObject, or an Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONObject;

public abstract class GetUserWSBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject userObject);
}
