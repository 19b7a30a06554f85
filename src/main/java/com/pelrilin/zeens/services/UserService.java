/*
 * Static helpers that keep the signed-in user, their followers and followees, favoured
 * publications and server notifications in the local database, reached through the DAO getters
 * inherited from BaseService. Notifications flow from getUserNotifications to ProfilWebServices;
 * its success callback passes the JSON array to createOrUpdateUserNotificationsFromServerItems.
 * That method parses the array into server items, merges each into a stored UserNotification, and
 * hands the merged list to the news adapter. saveUser relies on getSavedUser to decide whether the
 * stored user row is replaced or updated in place.
 */
package com.pelrilin.zeens.services;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrilin.zeens.data.bean.FavoriteTitle;
import com.pelrilin.zeens.data.bean.FavoriteTitleSSO;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.data.bean.UserNotification;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.server.items.UserNotificationServerItem;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;
import com.pelrilin.zeens.widget.adapters.VosNewsListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends BaseService
{
    private static final ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Null input is ignored. A logged-in user whose id differs from the stored one replaces it,
     * while the same id reuses the stored row.
     */
    public static void saveUser(User user) {
        if (user == null) return;
        try {
            // Switching accounts: the previous user's row is removed first, so a single
            // last-connected user remains afterwards.
            if (user.isLoggedIn() && (getSavedUser() != null) && ( !user.getUserId().equals(getSavedUser().getUserId()) )) {
                getUserDAO().deleteLastUserConnected(); // delete last user saved if different
            }else if (user.isLoggedIn() && (getSavedUser() != null) && ( user.getUserId().equals(getSavedUser().getUserId()) )) {
                // save id to create or update it properly
                user.setId(getSavedUser().getId());
            }

            // For a user who is not logged in, or when nothing is stored yet, neither branch runs
            // and the object is written as is.
            getUserDAO().createOrUpdate(user);
        } catch (SQLException e) {
            // A SQLException is printed and swallowed, so callers get no signal that the user was
            // not stored.
            e.printStackTrace();
        }
    }

    public static User getSavedUser() {
        // May be null when no user has been saved; saveUser checks for that before comparing ids.
        return getUserDAO().getSavedUser();
    }

    public static List<User> getFollowers(User user, boolean cache) {
        // The cache flag is forwarded unchanged to the DAO; this method adds no logic of its own.
        return getUserDAO().getFollowers(user, cache);
    }

    public static List<User> getFollowees(User user, boolean cache) {
        return getUserDAO().getFollowees(user, cache);
    }

    public static void deleteFollowers(User user) {
        getUserDAO().deleteAllFollowers(user);
    }

    public static void deleteFollowees(User user) {
        getUserDAO().deleteAllFollowees(user);
    }

    public static void deleteAllUsers() {
        getUserDAO().deleteAllUsers();
    }

    /**
     * Builds the publications a user has favoured, in the order the DAO returns the favourite
     * entries.
     */
    public static List<Publication> findAllPublicationsFavoredForUser(User user) {

        List<Publication> publications = new ArrayList<Publication>();

        // The saved user's favourites come from the FavoriteTitle table and any other user's from
        // the FavoriteTitleSSO table, which therefore hold different people's data.
        if (user.equals(getSavedUser())) {
            for(FavoriteTitle favorite : getFavoriteTitleDAO().findAllByUser(user)) {
                // A favourite is resolved by title id plus last publication id. One whose
                // publication is not stored locally is skipped, so the result can be shorter than
                // the favourites list.
                Publication pub = getPublicationDAO().findPublication(favorite.getTitleId(), favorite.getLastPublicationId());
                if (pub != null)
                    publications.add(pub);
            }
        }
        else {
            for(FavoriteTitleSSO favorite : getFavoriteTitleSSODAO().findAllByUser(user)) {
                Publication pub = getPublicationDAO().findPublication(favorite.getTitleId(), favorite.getLastPublicationId());
                if (pub != null)
                    publications.add(pub);
            }
        }

        return publications;
    }

    /**
     * Upserts every parsed notification inside the DAO's callBatchTasks and returns the stored
     * objects. If the batch throws SQLException, the empty list created here is returned instead.
     */
    public static List<UserNotification> createOrUpdateUserNotificationsFromServerItems(final JSONArray userNotificationsItems) {
        ArrayList<UserNotification> userNotificationsList = new ArrayList<UserNotification>();
        try {
            userNotificationsList = getUserNotificationDAO().callBatchTasks(
                    new Callable<ArrayList<UserNotification>>()
                    {
                        @Override
                        public ArrayList<UserNotification> call() throws Exception
                        {
                            ArrayList<UserNotification> result = new ArrayList<UserNotification>();
                            // The parsed list may be shorter than the JSON array, because entries
                            // that fail to parse are dropped.
                            for( UserNotificationServerItem item : moveUserNotificationSJSONToServerItem(userNotificationsItems) )
                            {
                                item.getUserNotificationId();
                                // Looking up by the server's notification id lets a notification
                                // received twice update its existing record instead of creating a
                                // second one.
                                UserNotification userNotif = userNotificationForIdNotif(item.getUserNotificationId());

                                if (userNotif == null) {
                                    userNotif = new UserNotification();
                                }

                                userNotif.setIdUserNotification( item.getUserNotificationId() );
                                userNotif.setCreationDate( item.getCreationDate() );
                                userNotif.setLabel( item.getLabel() );
                                userNotif.setNotified( item.getIsNotified() );
                                userNotif.setReputation( item.getReputation() );

                                // Create or update the userNotification
                                getUserNotificationDAO().createOrUpdate(userNotif);
                                result.add(userNotif);
                            }
                            return result;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return userNotificationsList;
    }

    /**
     * Converts each array entry to a UserNotificationServerItem. An entry raising JSONException is
     * printed and skipped, so a three-element array with one bad entry yields two items.
     */
    private static List<UserNotificationServerItem> moveUserNotificationSJSONToServerItem(JSONArray userNotifications) {
        List<UserNotificationServerItem> list = new ArrayList<UserNotificationServerItem>();

        for( int i = 0 ; i < userNotifications.length(); i++ )
        {
            JSONObject jsonUserNotif = null;

            try
            {
                UserNotificationServerItem userNotif = null;
                jsonUserNotif = userNotifications.getJSONObject(i);
                userNotif = new UserNotificationServerItem(jsonUserNotif);

                list.add(userNotif);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return list;
    }

    public static ArrayList<UserNotification> getUserNotificationsFromLocal() {
        ArrayList<UserNotification> list = new ArrayList<UserNotification>();
        try
        {
            // Any SQLException leaves the empty list from the line above as the result.
            list = (ArrayList<UserNotification>)getUserNotificationDAO().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return list;
    }

    public static UserNotification userNotificationForIdNotif(String userNotifId)
    {
        return getUserNotificationDAO().findUserNotification(userNotifId);
    }

    /**
     * Fetches notifications only when WebServiceTask reports connectivity. The result updates the
     * adapter and the visibility of the "no notification" text.
     */
    public static void getUserNotifications(final Context context, final VosNewsListAdapter newsAdapter, final TextView profilViewNoNotificationText)
    {
        if (WebServiceTask.isInternetAvailableWithMessage(context, null))
        {
            ProfilWebServices.getUserNotifications(new GetUserArrayWSBlock()
            {
                @Override
                public void onSuccess(JSONArray userNotificationsItems)
                {
                    // A null or empty response changes nothing, so the adapter and text keep their
                    // previous state.
                    if (userNotificationsItems != null && userNotificationsItems.length() > 0)
                    {
                        List<UserNotification> userNotifications = createOrUpdateUserNotificationsFromServerItems(userNotificationsItems);
                        // The check uses the stored list, not the raw array, so a response whose
                        // entries all fail to parse or store still shows the empty-state text.
                        if( userNotifications.size() > 0 )
                        {
                            profilViewNoNotificationText.setVisibility(View.GONE);
                        }
                        else
                        {
                            profilViewNoNotificationText.setVisibility(View.VISIBLE);
                        }
                        // The adapter receives only this response's notifications, not everything
                        // held locally.
                        newsAdapter.setData((ArrayList<UserNotification>) userNotifications);
                    }
                }

                @Override
                public void onFail(Exception exception)
                {

                }
            });
        }
    }
}
