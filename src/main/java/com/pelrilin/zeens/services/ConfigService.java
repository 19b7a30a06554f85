/*
 * Fetches the server configuration through ConfigWebServices and copies three optional sections of
 * the response into the private "config" SharedPreferences.
 */
package com.pelrilin.zeens.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrilin.zeens.listeners.blocks.webservices.GetServiceConfigWebServiceBlock;
import com.pelrilin.zeens.server.webservices.ConfigWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Param config du serveur
 *
 */
public class ConfigService extends BaseService {

    public static void loadServiceConfig(final Context context){
        ConfigWebServices.getConfigFromWebService(new GetServiceConfigWebServiceBlock() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        // optJSONObject returns null when a key is missing, so an absent section is
                        // skipped by the null checks below and the others are still written.
                        JSONObject appConfig = result.optJSONObject("app config");
                        JSONObject displayOffers = result.optJSONObject("displayOffers");
                        JSONObject bidUrl = result.optJSONObject("bidUrl");
                        // All values go through one editor and one commit, so a JSONException from
                        // a missing inner key skips the commit and none of this response's values
                        // are saved.
                        SharedPreferences appConfigPref = context.getSharedPreferences("config", context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = appConfigPref.edit();

                        if(appConfig != null){
                            // host is written only while hostActive is 0 or unset, so once
                            // hostActive is non-zero the stored host is left unchanged, while
                            // hostServeur always takes the server's value.
                            if(appConfigPref.getInt("hostActive", 0) == 0){
                                editor.putString("host", appConfig.getString("host"));
                            }
                            editor.putString("hostServeur", appConfig.getString("host"));
                        }
                        if(displayOffers != null){
                            // Each of the other two sections nests a key with its own name, such
                            // as displayOffers inside displayOffers.
                            editor.putString("displayOffers", displayOffers.getString("displayOffers"));
                        }
                        if(bidUrl != null){
                            editor.putString("bidUrl", bidUrl.getString("bidUrl"));
                        }
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Exception error) {
                // A failed request leaves every stored value as it was.
                error.printStackTrace();
            }
        });
    }
}
