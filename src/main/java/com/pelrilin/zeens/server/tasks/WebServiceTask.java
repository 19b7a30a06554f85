/*
 * Sends JSON requests to a web service on a background thread and routes the parsed reply to a
 * WebServiceBlock listener. Each request carries device and app headers, plus a Facebook, Basic or
 * Anonymous Authorization header when the credentials allow one. A caller starts a request through
 * one of the executeX methods, which set requestMethod and the body fields before execute;
 * performRequest then reads those fields in the background. Failures are kept in failure, and when
 * isFallBack is set an InternetException also sends a broadcast code. onPostExecute chooses
 * onSuccess, onSuccessArray or onFail from the result, then clears inProgress.
 */
package com.pelrilin.zeens.server.tasks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.exceptions.InternetException;
import com.pelrilin.zeens.helpers.AppInformationHelper;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.items.WebServiceResultItem;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.CommonCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServiceTask extends AsyncTask<String, Integer, WebServiceResultItem> {

    /**
     * Set in onPreExecute and cleared at the end of onPostExecute, after the listener callbacks
     * have returned.
     */
    private boolean inProgress = false;
    /**
     * When true, doInBackground broadcasts 13 for an InternetException with a code of 400 or more
     * and 12 for any other code. The listener-only constructor sets it true; the credential
     * constructor sets it false.
     */
    private boolean isFallBack = true;
    private static final String REQUEST_METHOD_POST = "POST";
    private static final String REQUEST_METHOD_GET = "GET";
    private static final String REQUEST_METHOD_PUT = "PUT";
    private static final String REQUEST_METHOD_DELETE = "DELETE";
    /**
     * Thirty seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_IN_MILLISECONDS = 30000;
    /**
     * Body for POST or PUT; set only by executePost(String, JSONObject) and executePut.
     */
    private JSONObject requestParams = null;
    /**
     * Body for POST or DELETE; set only by the JSONArray overloads of executePost and
     * executeDelete.
     */
    private JSONArray requestParamsArray = null;
    /**
     * Stays null if execute(String) is called directly; performRequest then sends nothing and
     * returns null, so the listener receives "No result from server".
     */
    private String requestMethod = null;
    private WebServiceBlock listener;
    private Exception failure = null;
    /**
     * Explicit credentials. When email, password and profileType are all non-null, they replace
     * the saved user's authorization.
     */
    String email = null;
    String password = null;
    User.ProfileType profileType = null;
    String facebookToken = null;
    /**
     * When true, the reply's result is handed to the listener without checking its status, and
     * 401, 404, 406 and 409 become synthetic successes instead of exceptions.
     */
    boolean isUsersAPI = false;

    public WebServiceTask(WebServiceBlock listener) {
        isFallBack = true;
        this.listener = listener;
    }

    public WebServiceTask(WebServiceBlock listener, boolean isFallBack) {
        this.isFallBack = isFallBack;
        this.listener = listener;
    }

    /**
     * Used for requests with explicit credentials; fallback broadcasts are always off here.
     */
    public WebServiceTask(WebServiceBlock listener, boolean isUsersAPI, String email, String password, User.ProfileType profileType, String facebookToken) {
        isFallBack = false;
        this.listener = listener;
        this.email = email;
        this.password = password;
        this.profileType = profileType;
        this.facebookToken = facebookToken;
        this.isUsersAPI = isUsersAPI;
    }

    public WebServiceTask(WebServiceBlock listener, boolean isFallBack, boolean isUsersAPI) {
        this.isFallBack = isFallBack;
        this.listener = listener;
        this.isUsersAPI = isUsersAPI;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.setInProgress(true);
    }

    @Override
    protected WebServiceResultItem doInBackground(String... strings) {
        WebServiceResultItem result = null;
        try {
            result = performRequest(strings[0]);
        } catch (Exception e) {
            // Only an InternetException triggers a broadcast; performRequest throws it for
            // unaccepted status codes. Other exceptions, such as IO timeouts, are only stored. For
            // example, a 500 broadcasts 13, while a 204 broadcasts 12.
            if (e instanceof InternetException && isFallBack) {
                InternetException ex = (InternetException)e;
                if (ex.getResponseCode() >= 400) {
                    BroadcastHelper.broadcast(13);
                } else {
                    BroadcastHelper.broadcast(12);
                }
            }
            // Read by onPostExecute, which passes it to onFail.
            failure = e;
            return result;
        }
        return result;
    }

    @Override
    protected void onPostExecute(WebServiceResultItem result) {
        super.onPostExecute(result);
        Exception e = null;
        JSONObject obj;
        JSONArray object = null;

        if (result != null)
        {
            // Users API replies skip the status check; a JSONArray goes to onSuccessArray, and
            // anything else is cast to a JSONObject.
            if (isUsersAPI){
                if (result.getResult() instanceof JSONArray)
                {
                    object = (JSONArray) result.getResult();
                    listener.onSuccessArray(object);
                } else {
                    obj = (JSONObject) result.getResult();
                    listener.onSuccess(obj);
                }
            } else {
                // The checks run in order. A true status uses getResults. Otherwise a non-null
                // summary sends the whole item to onSuccess. Otherwise getResult decides: null
                // fails with the server message appended, and any other value succeeds.
                if (result.getStatus())
                {
                    if (result.getResults() instanceof JSONArray)
                    {
                        object = (JSONArray)result.getResults();
                        listener.onSuccessArray(object);
                    } else {

                        obj = (JSONObject)result.getResults();
                        listener.onSuccess(obj);
                    }
                } else if (result.getSummary() != null) {
                    listener.onSuccess(result);
                } else {
                    if (result.getResult() == null) {
                        e = new Exception("[WebServiceTask] WS call failed" + result.getMessage());
                    } else {
                        if (result.getResult() instanceof JSONArray)
                        {
                            object = (JSONArray)result.getResult();
                            listener.onSuccessArray(object);
                        } else {

                            obj = (JSONObject)result.getResult();
                            listener.onSuccess(obj);
                        }
                    }
                }
            }
        } else {
            e = failure != null ? failure : new Exception("[WebServiceTask] No result from server");
        }

        if (e != null) {
            listener.onFail(e);
        }

        // Cleared only after any callback has returned, so isInProgress stays true during a
        // listener's onSuccess or onFail.
        this.setInProgress(false);
    }

    private static final String inputStreamToString(final InputStream is) throws IOException {
        return inputStreamToString(is, 128);
    }

    /**
     * Joins lines with no separator, so line breaks in the body are dropped. The reader uses the
     * platform default charset. A failure to close is printed and swallowed, so it does not
     * replace the text already read or an earlier read exception.
     */
    private static final String inputStreamToString(final InputStream is, int sizeAssumption) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder(sizeAssumption);

        try {
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    protected WebServiceResultItem performRequest(String url) throws Exception {
        WebServiceResultItem result;
        URL tempUrl =  WebServices.urlFromString(url);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        // With no method chosen, no connection is opened and null is returned.
        if (requestMethod != null) {
            try {

                urlConnection = (HttpURLConnection) tempUrl.openConnection();
                urlConnection.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
                urlConnection.setReadTimeout(TIMEOUT_IN_MILLISECONDS);
                urlConnection.setRequestMethod(requestMethod);
                // Every header is set before connect, because HttpURLConnection refuses request
                // properties once it is connected.
                urlConnection.addRequestProperty("User-Agent", userAgent());
                urlConnection.addRequestProperty("X-UUID", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
                urlConnection.setRequestProperty("AppVersion",ZeensApplication.appVersion());

                // All four values use the explicit Facebook-capable binding. Email, password and
                // profileType without a token use the explicit binding with a null token; for
                // example, a Basic profile gets a "Basic" header. Anything less falls back to the
                // saved user.
                if (email != null && password != null && profileType != null && facebookToken != null)
                {
                    BindAuthorization(urlConnection, email, password, profileType, facebookToken);
                } else {
                    if (email != null && password != null && profileType != null)
                    {
                        BindAuthorization(urlConnection, email, password, profileType, null);
                    } else {
                        BindAuthorizationFromLocal(urlConnection);
                    }
                }
                Log.e("ws", tempUrl + "");

                // A body is sent when POST or PUT has requestParams, or when POST or DELETE has
                // requestParamsArray. For example, executeDelete(url) with no array connects
                // without a body or JSON content headers.
                if ((urlConnection != null &&
                        (urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_POST) ||
                                urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_PUT)) && requestParams != null) ||
                        ((urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_POST) ||
                                urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_DELETE)) && requestParamsArray != null)) {

                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.connect();

                    // PUT writes requestParams in the default charset. DELETE, or POST with an
                    // array, writes the array; if a POST had both fields set, the array wins. The
                    // remaining case, POST with an object, writes UTF-8 bytes from
                    // mapsParamsToBytes.
                    if (urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_PUT)) {
                        OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                        osw.write(requestParams.toString());
                        osw.close();
                    }
                    else if (urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_DELETE) ||
                            (urlConnection.getRequestMethod().equalsIgnoreCase(REQUEST_METHOD_POST) && requestParamsArray != null)) {
                        OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
                        osw.write(requestParamsArray.toString());
                        osw.close();
                    } else {
                        OutputStream outputStream = urlConnection.getOutputStream();
                        outputStream.write(mapsParamsToBytes());
                        outputStream.close();
                    }
                } else {
                    urlConnection.connect();
                }

                // Reading the code completes the exchange: any body already written is sent, and
                // the status line is read.
                int status = urlConnection.getResponseCode();

                // Only 200 and 201 read a body. An empty or unparseable body is replaced with the
                // successful empty result below.
                if (status == 200 || status == 201) {
                    in = urlConnection.getInputStream();
                    try {
                        result = inputStreamToJSON(in);
                    } catch (Exception e) {
                        // an unparseable or empty body is treated as a successful empty result
                        String contents = "{\"status\": true,\"code\": 0,\"display\": true,\"result\": {}}";
                        JSONTokener jsonTokener = new JSONTokener(contents);
                        result = new WebServiceResultItem(jsonTokener);
                    }
                }
                else if (isUsersAPI && (status == 409 || status == 404 || status == 406 || status == 401)) {
                    // For example, a 409 on the users API yields result {"code": 409}.
                    // onPostExecute's users branch passes that object to onSuccess, and the caller
                    // reads the code from it.
                    String contents = "{\"status\": true,\"code\": 0,\"display\": true,\"result\": {\"code\": " + status + "}}";
                    JSONTokener jsonTokener = new JSONTokener(contents);
                    result = new WebServiceResultItem(jsonTokener);
                }
                else {
                    // Any other status, such as 204 or 500, throws with the code attached.
                    // doInBackground uses that code to pick the broadcast.
                    throw new InternetException("[WebServiceTask] Wrong response [" + status + "]", status);
                }

            } finally {
                // The stream is closed first; the nested finally still disconnects if close
                // throws.
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Joins the app name, app version, "Android", OS version, manufacturer and model, separated by
     * single spaces.
     */
    public static String userAgent(){
        return AppInformationHelper.getInstance().applicationName + " " +
                AppInformationHelper.getInstance().applicationVersion + " " +
                "Android " +
                AppInformationHelper.getInstance().deviceOSVersion + " " +
                AppInformationHelper.getInstance().deviceManufacturer + " " +
                AppInformationHelper.getInstance().deviceModel;
    }

    /**
     * Called only on the POST branch where requestParams is the body, so it is non-null there.
     */
    protected byte[] mapsParamsToBytes() throws UnsupportedEncodingException {

        String contents = requestParams.toString();

        return contents.getBytes("UTF-8");
    }

    /**
     * Decodes UTF-8 and keeps a newline after each line, unlike inputStreamToString. A JSON error
     * propagates, and performRequest turns it into the default empty result.
     */
    protected WebServiceResultItem inputStreamToJSON(InputStream in) throws IOException, JSONException {


        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        JSONTokener jsonTokener = new JSONTokener(sb.toString());
        return new WebServiceResultItem(jsonTokener);

    }

    /**
     * Each executeX sets the method and body fields before starting. An AsyncTask runs only once,
     * so every request needs a new WebServiceTask.
     */
    public void executeGet(String url) {
        requestMethod = REQUEST_METHOD_GET;
        this.execute(url);
    }

    public void executePost(String url, JSONObject params) {
        requestMethod = REQUEST_METHOD_POST;
        requestParams = params;
        this.execute(url);
    }

    public void executePost(String url) {
        requestMethod = REQUEST_METHOD_POST;
        this.execute(url);
    }

    public void executePost(String url, JSONArray params) {
        requestMethod = REQUEST_METHOD_POST;
        requestParamsArray = params;
        this.execute(url);
    }

    public void executeDelete(String url) {
        requestMethod = REQUEST_METHOD_DELETE;
        this.execute(url);
    }

    public void executeDelete(String url, JSONArray params) {
        requestMethod = REQUEST_METHOD_DELETE;
        requestParamsArray = params;
        this.execute(url);
    }

    public void executePut(String url, JSONObject params) {
        requestMethod = REQUEST_METHOD_PUT;
        requestParams = params;
        this.execute(url);
    }

    /**
     * Leaves requestMethod unchanged; called on its own it sends nothing and ends in onFail.
     */
    public void execute(String url) {
        this.execute(new String[] { url });
    }

    /**
     * Returns false for a null context, no active network, or a network that is not connected or
     * available. The toast is shown only when the result is false and an activity is given.
     */
    public static final boolean isInternetAvailableWithMessage(Context context, Activity activity) {
        boolean result = true;

        if (context != null) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null
                    || !networkInfo.isConnectedOrConnecting()
                    || !connectivityManager.getActiveNetworkInfo().isAvailable()
                    || !connectivityManager.getActiveNetworkInfo().isConnected()) {
                result = false;
            }
        } else {
            result = false;
        }

        if (activity != null) {
            if (!result) {
                DisplayHelper.displayToastInternetUnavailable(activity);
            }
        }

        return result;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * A logged-in Facebook user gets "Facebook" plus a value built from email and Facebook user
     * id, and a ProviderToken header. Any other logged-in user with a password gets "Basic". A
     * user who is absent or not logged in gets "Anonymous". Whenever a required value or
     * getBasicFrom's output is null, no Authorization header is set.
     */
    public static void BindAuthorizationFromLocal(HttpURLConnection urlConnection){

        User connectedUser = UserService.getSavedUser();

        if (connectedUser != null && connectedUser.isLoggedIn()) // user is logged in & authenticate with it
        {
            if (connectedUser.getProfileType() == User.ProfileType.Facebook){

                String userId = connectedUser.getFacebookUserId();

                if (userId != null && connectedUser.getFacebookToken() != null)
                {
                    String basic = CommonCode.getBasicFrom(connectedUser.getEmail(), userId);
                    if (basic != null) {
                        urlConnection.setRequestProperty("Authorization","Facebook " + basic);
                        urlConnection.setRequestProperty("ProviderToken", connectedUser.getFacebookToken());
                    }
                }

            } else {

                if (connectedUser.getPassword() != null)
                {
                    String basic = CommonCode.getBasicFrom(connectedUser.getEmail(),connectedUser.getPassword());
                    if (basic != null) {
                        urlConnection.setRequestProperty("Authorization","Basic " + basic);
                    }
                }

            }

        } else { // user not logged in & authenticate with anonymous key

            String anonymousBasic = CommonCode.getAnonymousAuth();
            if (anonymousBasic != null)
                urlConnection.setRequestProperty("Authorization","Anonymous " + anonymousBasic);
        }

    }

    /**
     * Makes the same choice as BindAuthorizationFromLocal but returns the header value; it returns
     * an empty string when no case applies.
     */
    public static String getAuthorizationFromLocal(){
        User connectedUser = UserService.getSavedUser();
        String returnVal = "";

        if (connectedUser != null && connectedUser.isLoggedIn()) // user is logged in & authenticate with it
        {
            if (connectedUser.getProfileType() == User.ProfileType.Facebook){

                String userId = connectedUser.getFacebookUserId();

                if (userId != null && connectedUser.getFacebookToken() != null)
                {
                    String basic = CommonCode.getBasicFrom(connectedUser.getEmail(),userId);
                    if (basic != null) {
                        returnVal = "Facebook " + basic;
                    }
                }

            } else {

                if (connectedUser.getPassword() != null)
                {
                    String basic = CommonCode.getBasicFrom(connectedUser.getEmail(),connectedUser.getPassword());
                    if (basic != null) {
                        returnVal = "Basic " + basic;
                    }
                }

            }

        } else { // user not logged in & authenticate with anonymous key

            String anonymousBasic = CommonCode.getAnonymousAuth();
            if (anonymousBasic != null) {
                returnVal = "Anonymous " + anonymousBasic;
            }
        }
        return returnVal;
    }

    /**
     * For Facebook, the password argument is the second part of the encoded value, and
     * ProviderToken receives facebookToken even when it is null. A profileType other than Facebook
     * or Basic sets no header.
     */
    public static void BindAuthorization(HttpURLConnection urlConnection, String email, String password, User.ProfileType profileType, String facebookToken){
        if (profileType == User.ProfileType.Facebook)
        {
            String basic = CommonCode.getBasicFrom(email,password);
            if (basic != null) {
                urlConnection.setRequestProperty("Authorization","Facebook " + basic);
                urlConnection.setRequestProperty("ProviderToken", facebookToken);
            }
        } else if (profileType == User.ProfileType.Basic) {

            String basic = CommonCode.getBasicFrom(email, password);
            if (basic != null) {
                urlConnection.setRequestProperty("Authorization","Basic " + basic);
            }

        }

    }
}
