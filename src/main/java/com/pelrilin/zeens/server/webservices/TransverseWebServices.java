/*
 * Wraps the server's "transverse" endpoints: two GET calls that unpack a JSON object into three
 * arrays for a typed listener, and one POST that sends the push token. Each method builds a
 * WebServiceBlock adapter, or passes the caller's one, to a new WebServiceTask and starts the
 * request. The adapter's onSuccess or onFail is what reaches the caller. The shared static
 * AppConfig supplies the base URLs, and UserIdentifierHelper's shared instance supplies the user
 * identifier for the preference query and the token body.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogPreferencesWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetServiceMessagesWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransverseWebServices extends WebServices {

    /**
     * Static and shared; the endpoint constants below are computed from it once, when the class is
     * initialised.
     */
    static AppConfig app = new AppConfig();

    // Webservice des serviceMessages
    public final static String ENDPOINT_TRANSVERSE_SERVICE_MESSAGES = app.getENDPOINT_SERVER_V1() + "transverse/services" ;

    // Webservice des préférences du catalogue
    public final static String ENDPOINT_TRANSVERSE_CATALOG_PREFERENCES = app.getENDPOINT_SERVER_V1() + "transverse/preferences?uniqueIdentifier=";
    // Webservice pour la mise à jour du token push
    public final static String ENDPOINT_TRANSVERSE_USER_TOKEN_PUSH = app.getENDPOINT_SERVER_V1() + "transverse/token" ;

    public static void getServiceMessages(final GetServiceMessagesWebServiceBlock listener){
        // Adapter that turns the raw JSON object into the three arrays the typed listener expects.
        final WebServiceBlock serviceMessageAllListener = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray parametersJson = new JSONArray();
                JSONArray messagesJson = new JSONArray();
                JSONArray campaignsJson = new JSONArray();

                // Keys are read in order, so if one is missing the arrays read before it keep
                // their values and the rest stay empty; the listener still gets onSuccess.
                try {
                    parametersJson = jsonObject.getJSONArray("parameters");
                    messagesJson = jsonObject.getJSONArray("messages");
                    campaignsJson = jsonObject.getJSONArray("campaigns");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(parametersJson,messagesJson,campaignsJson);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask getServiceMessageTask = new WebServiceTask(serviceMessageAllListener);

        // The final URL is the base endpoint followed by the constant, which itself already starts
        // with the v1 path.
        getServiceMessageTask.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_TRANSVERSE_SERVICE_MESSAGES);
    }

    public static void setUserTokenPush(String token, final WebServiceBlock listener){

        // A JSONException from put is only printed, and the POST still goes out with whatever
        // fields were set.
        JSONObject json = new JSONObject();

        try {
            json.put("userId", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The caller's listener receives the raw response directly, since nothing has to be
        // unpacked.
        WebServiceTask updateTokenPushTask = new WebServiceTask(listener);
        updateTokenPushTask.executePost(app.getENDPOINT_SERVER() + ENDPOINT_TRANSVERSE_USER_TOKEN_PUSH, json);
    }

    public static void getCatalogPreferences(final GetCatalogPreferencesWebServiceBlock listener){
        final WebServiceBlock catalogPreferencesAllListener = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray titlesJson = new JSONArray();
                JSONArray searchesJson = new JSONArray();
                JSONArray familiesJson = new JSONArray();

                // Same missing-key behaviour as getServiceMessages: earlier arrays keep their
                // values, later ones stay empty, and onSuccess is still called.
                try {
                    titlesJson = jsonObject.getJSONArray("titles");
                    searchesJson = jsonObject.getJSONArray("searches");
                    familiesJson = jsonObject.getJSONArray("families");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                listener.onSuccess(titlesJson,searchesJson,familiesJson);
            }

            @Override
            public void onFail(Exception exception) {
                listener.onFail(exception);
            }
        };

        WebServiceTask getCatalogPreferencesTask = new WebServiceTask(catalogPreferencesAllListener);

        // The identifier is appended as it is, with no URL encoding.
        getCatalogPreferencesTask.executeGet(app.getENDPOINT_SERVER() + ENDPOINT_TRANSVERSE_CATALOG_PREFERENCES + UserIdentifierHelper.getSharedHelper().getUserIdentifier());
    }


}
