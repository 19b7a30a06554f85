/*
 * Abstract web service callback delivering user data as a raw JSONArray, or an Exception.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONArray;

public abstract class GetUserArrayWSBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONArray userArray);
}
