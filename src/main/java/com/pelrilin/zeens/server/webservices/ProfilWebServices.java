/*
 * Builds REST requests for a user's profile, social graph, saved searches, library and
 * notifications, and starts them through WebServiceTask. Each method joins AppConfig's user server
 * base with one of the endpoint constants, sometimes adding a query string or a JSON body. It then
 * wraps the caller's listener in an anonymous WebServiceBlock that forwards success and failure,
 * and runs the task with GET, POST, PUT or DELETE. Object responses reach the listener through
 * onSuccess(JSONObject), and array responses through onSuccessArray. The static AppConfig instance
 * is the shared state that both the constants and every URL read from.
 */
package com.pelrilin.zeens.server.webservices;

import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilWebServices extends WebServices {
    /**
     * Must stay above the endpoint constants: static initializers run in textual order, so if this
     * field came later it would still be null while the constants are built, and class
     * initialization would fail with a NullPointerException.
     */
    static AppConfig app = new AppConfig();

    /**
     * Each constant is only the versioned path, for example the v1 prefix plus "me/notifications";
     * methods prepend app.getUserENDPOINT_SERVER() at call time to form the full URL.
     */
    public static final String ENDPOINT_USER_NOTIFICATION = app.getENDPOINT_SERVER_V1() + "me/notifications";
    public static final String ENDPOINT_USER = app.getENDPOINT_SERVER_V1() + "me";
    /**
     * Ends with a slash because callers append a user id and a suffix, so id "42" with "/titles"
     * becomes the v1 prefix plus "social/42/titles".
     */
    public static final String ENDPOINT_USER_BY_ID = app.getENDPOINT_SERVER_V1() + "social/";
    public static final String ENDPOINT_USER_CONFIRM = app.getENDPOINT_SERVER_V1() + "me/confirm";
    public static final String ENDPOINT_USER_RESET_PASSWORD = app.getENDPOINT_SERVER_V1() + "me/resetpassword";
    public static final String ENDPOINT_USER_LOST_PASSWORD = app.getENDPOINT_SERVER_V1() + "me/lostpassword";
    public static final String ENDPOINT_USER_FOLLOW = app.getENDPOINT_SERVER_V1() + "social/me/follow";
    public static final String ENDPOINT_USER_VISIT_FOLLOWERS = app.getENDPOINT_SERVER_V1() + "social/followers";
    public static final String ENDPOINT_USER_VISIT_FOLLOWEES = app.getENDPOINT_SERVER_V1() + "social/followings";
    public static final String ENDPOINT_USER_LIBRARY = app.getENDPOINT_SERVER_V1() + "me/library";
    public static final String ENDPOINT_TRANSFER_LIBRARY_ISSUES = app.getENDPOINT_SERVER_V1() + "me/transfer";
    public static final String ENDPOINT_USER_FAVORITES_STORES = app.getENDPOINT_SERVER_V1() + "me/diffusers";
    public static final String ENDPOINT_USER_CHECK_LIBRARY = app.getENDPOINT_SERVER_V1() + "me/library/check";
    public static final String ENDPOINT_USER_FAVORED_CATEGORIES = app.getENDPOINT_SERVER_V1() + "me/categories";
    public static final String ENDPOINT_USER_FAVORED_STORES = app.getENDPOINT_SERVER_V1() + "me/diffusers";
    public static final String ENDPOINT_USER_ISSUE_LIKERS = app.getENDPOINT_SERVER_V1() + "social/likers";
    public static final String ENDPOINT_USER_TAGGEDKEYWORDS = app.getENDPOINT_SERVER_V1() + "me/searches";
    public static final String ENDPOINT_USER_FAVORED_ISSUES = app.getENDPOINT_SERVER_V1() + "me/issues";
    public static final String ENDPOINT_USER_FAVORED_TITLES = app.getENDPOINT_SERVER_V1() + "me/titles";


    /**
     * send bundle, information facebook account to server for creation new user account
     *
     * @param email
     * @param password
     * @param listener
     */

    public static void subscribeFacebookUser(final User user, String email, String password, final CommonPostWebServiceBlock listener) {
        // The body nests two objects: "info" carries the profile fields and "provider" carries the
        // Facebook key and token, beside a top-level "email".
        JSONObject bodyJsonObject = new JSONObject();
        JSONObject infoJsonObject = new JSONObject();
        JSONObject providerJsonObject = new JSONObject();

        try {

            // Each optional profile field is added only when it is non-null and non-empty, so the
            // server gets no key at all rather than an empty string.
            if (user.getFirstName() != null && user.getFirstName().length() > 0) {
                infoJsonObject.put("firstName", user.getFirstName());
            }

            if (user.getLastName() != null && user.getLastName().length() > 0) {
                infoJsonObject.put("lastName", user.getLastName());
            }

            if (user.getFacebookUserName() != null && user.getFacebookUserName().length() > 0) {
                infoJsonObject.put("facebookUserName", user.getFacebookUserName());
            }

            if (user.getCoverURL() != null && user.getCoverURL().length() > 0) {
                infoJsonObject.put("coverURL", user.getCoverURL());
            }

            if (user.getAvatarURL() != null && user.getAvatarURL().length() > 0) {
                infoJsonObject.put("avatarURL", user.getAvatarURL());
            }

            providerJsonObject.put("name", "Facebook");
            // The email parameter becomes the provider key and the password parameter the token,
            // while the top-level email comes from user.getEmail().
            providerJsonObject.put("key", email);
            providerJsonObject.put("token", password);

            bodyJsonObject.put("email", user.getEmail());
            bodyJsonObject.put("info", infoJsonObject);
            bodyJsonObject.put("provider", providerJsonObject);


        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the request is still sent,
            // carrying only the fields that were put before the failure.
            e.printStackTrace();
        }
        // The response body is dropped here; this method's listener only learns that the call
        // succeeded, through its no-argument onSuccess.
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject resp) {
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        // The credentials come from two places: the user's email, plus the email and password
        // parameters, with the profile type fixed to Facebook.
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), email, User.ProfileType.Facebook, password);
        // POSTs to the same "me" URL that getUser reads with GET and updateUser writes with PUT;
        // the HTTP method decides the action.
        wsTask.executePost(app.getUserENDPOINT_SERVER() + ENDPOINT_USER, bodyJsonObject);
    }


    public static void getFacebookUser(final User user, String login, String password, final GetUserWSBlock listener) {
        long millis = new Date().getTime();
        // The current time in milliseconds is added as a bare query string, so calls made at
        // different milliseconds get different URLs, for example "me?12345" and "me?12346".
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER + "?" + millis;

        if (user.getProfileType() == User.ProfileType.Facebook) {
            if (user.getFacebookUserId() != null) {
                password = user.getFacebookUserId();
            }
        } else {
            if (user.getPassword() != null) {
                password = user.getPassword();
            }
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject resp) {
                listener.onSuccess(resp);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        // Every credential argument is read from the User object, including its Facebook token.
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        wsTask.executeGet(url);
    }

    /**
     * get information about user
     * @param user
     * @param listener
     */

    public static void getUser(final User user, final GetUserWSBlock listener) {
        long millis = new Date().getTime();
        // Same timestamped "me" URL as getFacebookUser, so repeated calls do not share one URL.
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER + "?" + millis;

        if (user.getProfileType() == User.ProfileType.Facebook) {
            if (user.getFacebookUserId() != null) {
                user.getFacebookUserId();
            }
        } else {
            if (user.getPassword() != null) {
                user.getPassword();
            }
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject resp) {
                listener.onSuccess(resp);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        // Differs from getFacebookUser only in passing null instead of the Facebook token as the
        // last credential.
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), null);
        wsTask.executeGet(url);
    }


    /* =====================
            lost Password
       =====================*/

    /**
     * report a lost password for the given email
     *
     * @param email
     * @param listener
     */

    public static void lostPassword(String email, final GetUserWSBlock listener) {
        // The body is just {"email": email}; the server decides what to do with the address.
        JSONObject bodyJsonObject = new JSONObject();

        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_LOST_PASSWORD;

        try {
            bodyJsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject resp) {
                listener.onSuccess(resp);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };

        // Uses the three-argument WebServiceTask constructor, which takes no email, password,
        // profile type or token.
        WebServiceTask wsTask = new WebServiceTask(block, false, true);
        wsTask.executePost(url, bodyJsonObject);
    }

    /**
     * get list followers of user
     *
     * @param user
     * @param listener
     */

    public static void getVisitFollowers(final User user, final GetUserArrayWSBlock listener) {
        String visitUserId = user.getUserId();
        // The id is concatenated into the query without encoding; a null id produces the literal
        // text "userId=null".
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_VISIT_FOLLOWERS + "?userId=" + visitUserId;
        // The object callback is empty, so the listener is called only for an array response or a
        // failure.
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        // The credentials are read from the same User whose id is put in the query.
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        wsTask.executeGet(url);
    }

    public static void getIssueLikers(final String issueId, final GetUserArrayWSBlock listener) {
        // The issue id is concatenated raw into the query, for example "likers?issueId=7".
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_ISSUE_LIKERS + "?issueId=" + issueId;
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        // All four credential arguments are null, so no user data is passed to the task.
        WebServiceTask wsTask = new WebServiceTask(block, true, null, null, null, null);
        wsTask.executeGet(url);
    }

    /**
     * get list followees of user
     *
     * @param user
     * @param listener
     */

    public static void getVisitFollowees(final User user, final GetUserArrayWSBlock listener) {
        String visitUserId = user.getUserId();
        // Same flow as getVisitFollowers, but against the followings endpoint.
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_VISIT_FOLLOWEES + "?userId=" + visitUserId;
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        wsTask.executeGet(url);
    }

    /**
     * get list of favored titles of user
     * @param user
     * @param listener
     */
    public static void getFavoredIssues(final User user, final GetUserArrayWSBlock listener) {
        // Defaults to the caller's own "me/titles" list. It switches to "social/<id>/titles" only
        // for a non-null user that User.equals reports as different from
        // UserService.getSavedUser().
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_FAVORED_TITLES;
        if(user != null && !user.equals(UserService.getSavedUser())){
            String favoredUserId = user.getUserId();
            // Example: a visited user with id "42" gives the base, then the v1 prefix, then
            // "social/42/titles".
            url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_BY_ID + favoredUserId + "/titles";
        }
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        WebServiceTask wsTask = null;
        // A null user is allowed here: the request still goes to "me/titles", with every
        // credential argument null.
        if(user != null){
            wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        }
        else {
            wsTask = new WebServiceTask(block, true, null, null, null, null);
        }
        wsTask.executeGet(url);
    }

    /**
     * create new user on the server, using email and password
     *
     * @param login
     * @param password
     * @param listener
     */

    public static void subscribeUser(String login, String password, final GetUserWSBlock listener) {
        JSONObject bodyJsonObject = new JSONObject();
        JSONObject infoJsonObject = new JSONObject();
        // The new account is public ("1") only when there are no favorite titles and no saved
        // favorite searches. For example, 0 titles and 0 searches give "1", while 3 titles give
        // "0".
        String isPublic = CatalogFavoritesService.getFavoriteTitleCount() <= 0
                && CatalogFavoritesService.getAllFavoriteSearchItems().size() <= 0 ?
                "1" : "0";

        try {
            // isPublic is sent as the string "1" or "0", whereas updateUser sends it as the
            // integer 1 or 0.
            infoJsonObject.put("isPublic", isPublic);
            bodyJsonObject.put("email", login);
            bodyJsonObject.put("password", password);
            bodyJsonObject.put("info", infoJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject resp) {
                listener.onSuccess(resp);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };

        // Uses the login and password just registered as the request credentials, with the Basic
        // profile type and no Facebook token.
        WebServiceTask wsTask = new WebServiceTask(block, true, login, password, User.ProfileType.Basic, null);
        wsTask.executePost(app.getUserENDPOINT_SERVER() + ENDPOINT_USER, bodyJsonObject);
    }

    public static void getTaggedKeywords(User user, final GetUserArrayWSBlock listener) {
        // A null user fails at once with a plain Exception and sends no request. follow, unFollow,
        // addTaggedKeyword, removeTaggedKeyword and updateUser do the same.
        if (user == null) {
            listener.onFail(new Exception());
            return;
        }

        String userId = user.getUserId();
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_TAGGEDKEYWORDS;
        // Same own-versus-other switch as getFavoredIssues: the saved user reads "me/searches",
        // and anyone else reads "social/<id>/searches".
        if (!user.equals(UserService.getSavedUser())) {
            url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_BY_ID + userId + "/searches";
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        // Credentials come from the user passed in, even when that user is not the saved one.
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        wsTask.executeGet(url);
    }

    public static void follow(final User user, final GetUserWSBlock listener) {
        if (user == null) {
            listener.onFail(new Exception());
            return;
        }

        String followUserId = user.getUserId();
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_FOLLOW;

        // The target user's id goes in the POST body as {"userId": id}, while unFollow sends it in
        // the query string.
        JSONObject bodyReqJsonObject = new JSONObject();
        try {
            bodyReqJsonObject.put("userId", followUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        // No credentials are passed; the URL names "me", so the server side decides which account
        // does the following.
        WebServiceTask wsTask = new WebServiceTask(block, true, null, null, null, null);
        wsTask.executePost(url, bodyReqJsonObject);
    }

    public static void unFollow(final User user, final GetUserWSBlock listener) {
        if (user == null) {
            listener.onFail(new Exception());
            return;
        }

        String followUserId = user.getUserId();
        // DELETE on the same follow endpoint, with the target given as "?userId=<id>" because this
        // call sends no body.
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_FOLLOW +
                "?userId=" + followUserId;

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        WebServiceTask task = new WebServiceTask(block, true, null, null, null, null);
        task.executeDelete(url);
    }

    public static void addTaggedKeyword(final User user, String keywordTagId, final GetUserWSBlock listener) {
        if (user == null) {
            listener.onFail(new Exception());
            return;
        }

        String userId = user.getUserId();
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_TAGGEDKEYWORDS;

        // The single tag id is wrapped in a one-element list and turned into a JSON array, so "k1"
        // becomes ["k1"]; the empty array made first is replaced.
        JSONArray bodyJsonArray = new JSONArray();
        List<String> idTagsList = new ArrayList<String>();
        idTagsList.add(keywordTagId);
        bodyJsonArray = new JSONArray(idTagsList);

        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        WebServiceTask task = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        // POSTs the array to "me/searches"; removeTaggedKeyword sends the same array to the same
        // URL with DELETE, so the HTTP method alone tells adding from removing.
        task.executePost(url, bodyJsonArray);
    }

    public static void removeTaggedKeyword(final User user, String keywordTagId, final GetUserWSBlock listener) {
        if (user == null) {
            listener.onFail(new Exception());
            return;
        }

        String userId = user.getUserId();
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_TAGGEDKEYWORDS;

        JSONArray bodyJsonArray = new JSONArray();
        List<String> idTagsList = new ArrayList<String>();
        idTagsList.add(keywordTagId);
        // Builds the same one-element array as addTaggedKeyword, for example ["k1"].
        bodyJsonArray = new JSONArray(idTagsList);
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        // DELETE with a body, using the executeDelete overload that accepts a JSON array; unFollow
        // uses the URL-only overload.
        wsTask.executeDelete(url, bodyJsonArray);
    }

    public static void updateUser(User user, String avatarUrl, String coverUrl, final GetUserWSBlock listener) {
        if (user == null) {
            listener.onFail(new Exception());
            return;
        }

        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER;
        JSONObject userJSONObject = new JSONObject();
        JSONObject bodyJsonObject = new JSONObject();
        try {
            // The id goes into the info object only when it is non-empty.
            if (user.getUserId() != null && user.getUserId().length() > 0) {
                userJSONObject.put("id", user.getUserId());
            }
            // isPublic is written on every update, as the integer 1 or 0, so the server always
            // receives the current visibility.
            if (user.isPublic()) {
                userJSONObject.put("isPublic", 1);
            } else {
                userJSONObject.put("isPublic", 0);
            }

            if (user.getFirstName() != null && user.getFirstName().length() > 0) {
                userJSONObject.put("firstName", user.getFirstName());
            }
            if (user.getLastName() != null && user.getLastName().length() > 0) {
                userJSONObject.put("lastName", user.getLastName());
            }
            if (user.getCity() != null && user.getCity().length() > 0) {
                userJSONObject.put("city", user.getCity());
            }
            if (user.getWebsite() != null && user.getWebsite().length() > 0) {
                // The key is "webSite" with a capital S, taken from getWebsite.
                userJSONObject.put("webSite", user.getWebsite());
            }
            if (user.getBio() != null && user.getBio().length() > 0) {
                userJSONObject.put("bio", user.getBio());
            }
            if (user.getFacebookUserName() != null && user.getFacebookUserName().length() > 0) {
                userJSONObject.put("facebookUserName", user.getFacebookUserName());
            }
            if (user.getTwitterUserName() != null && user.getTwitterUserName().length() > 0) {
                userJSONObject.put("twitterUserName", user.getTwitterUserName());
            }
            // Avatar and cover are sent whenever they are non-null, even when empty, unlike the
            // profile fields above. Their keys are "avatar" and "cover", not the "avatarURL" and
            // "coverURL" used by subscribeFacebookUser.
            if (avatarUrl != null) {
                userJSONObject.put("avatar", avatarUrl);
            }
            if (coverUrl != null) {
                userJSONObject.put("cover", coverUrl);
            }

            // The outer body pairs the account email with the info object, the same shape
            // subscribeFacebookUser sends, but without a provider.
            bodyJsonObject.put("email", user.getEmail());
            bodyJsonObject.put("info", userJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(jsonObject);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }
        };
        WebServiceTask wsTask = new WebServiceTask(block, true, user.getEmail(), user.getPassword(), user.getProfileType(), user.getFacebookToken());
        // PUT to "me" updates the existing account, while a POST to the same URL creates one.
        wsTask.executePut(url, bodyJsonObject);
    }

    /**
     * Get issues saved in user library.
     */
    public static void getLibraryIssues(final GetUserArrayWSBlock listener) {
        // The library is looked up by the identifier from UserIdentifierHelper's shared instance,
        // not by a User, and it goes in as the "uuid" query parameter.
        String uuid = UserIdentifierHelper.getSharedHelper().getUserIdentifier();
        String url = app.getUserENDPOINT_SERVER() + ENDPOINT_USER_LIBRARY + "?uuid=" +
                uuid;
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        // All credentials are null, so the uuid in the query is the only identifying value this
        // method passes.
        WebServiceTask wsTask = new WebServiceTask(block, true, null, null, null, null);
        wsTask.executeGet(url);
    }

    public static void getUserNotifications(final GetUserArrayWSBlock listener) {
        // As with the other list calls, the object callback is empty and only array responses
        // reach the listener.
        WebServiceBlock block = new WebServiceBlock() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            @Override
            public void onSuccessArray(JSONArray jsonArray) {
                listener.onSuccess(jsonArray);
            }
        };
        WebServiceTask wsTask = new WebServiceTask(block, true, null, null, null, null);
        // No query string and no credentials: the request is a plain GET on "me/notifications".
        wsTask.executeGet(app.getUserENDPOINT_SERVER() + ENDPOINT_USER_NOTIFICATION);
    }
}
