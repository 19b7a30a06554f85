/*
 * Abstract web service callback delivering a configuration JSONObject, or an Exception on failure.
 */
package com.pelrilin.zeens.listeners.blocks.webservices;

import org.json.JSONObject;

public abstract class GetServiceConfigWebServiceBlock
{
    public abstract void onFail(Exception exception);

    public abstract void onSuccess(JSONObject configObject);
}
