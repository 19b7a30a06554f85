/*
 * Turns a walking distance into a short French label, capitalizes names, and runs four favorite
 * flows for publications and stores. Each flow first checks connectivity and a non-null item, then
 * calls the matching web service. On success it updates the local favorite records before calling
 * the listener. On failure it passes the exception to the listener and shows the
 * connection-problem error. The listener is optional in every flow, so each callback is guarded
 * with a null check.
 */
package com.pelrilin.zeens.utils;

import android.app.Activity;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.ContextManager;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.CatalogFavoritesWebServices;
import com.pelrilin.zeens.server.webservices.StoreWebServices;
import com.pelrilin.zeens.services.CatalogFavoritesService;
import com.pelrilin.zeens.services.StoreService;

public class BusinessUtils {
    /**
     * Walking speed in km/h used by walkTimeForDistance; at 5, each kilometre costs 12 minutes.
     */
    private static int AVARAGE_WALK_SPEED = 5;

    /**
     * convert distance to time in min considering a walk speed of 5km/h
     *
     * @param distance km
     * @return time in min
     */
    public static double walkTimeForDistance(Double distance)
    {
        // For example, 0.5 km gives 60 * 0.5 / 5 = 6.0 minutes; a null distance fails on unboxing.
        return (60 * distance) / BusinessUtils.AVARAGE_WALK_SPEED;
    }

    /**
     * Generate a localized string representing the distance
     *
     * @param distance km
     * @param showIntro optionnal string before the time/distance
     * @return string
     */
    public static String stringForDistance(Double distance, boolean showIntro)
    {
        Float time = (float)BusinessUtils.walkTimeForDistance(distance);
        String distanceString = "";

        // Branches on the rounded minutes: 0.04 km is 0.48 min and rounds to 0 (proximity), 0.1 km
        // is 1.2 min ("1 min"), 1 km is 12 min ("12 mins"), and 2 km is 24 min, past 15, so the
        // distance itself is shown.
        if (Math.round(time) == 0) {
            // showIntro only affects this case; the intro form is lower case and has a leading
            // space.
            if (showIntro)
            {
                distanceString = " à proximité";
            }
            else{
                distanceString = "PROXIMITÉ";
            }
        }
        else if(Math.round(time) == 1){
            distanceString = Math.round(time) + " min";
        }
        else if(Math.round(time) <= 15){
            distanceString = Math.round(time) + " mins";
        }
        else{
            // Within this branch, a distance below 1 km is scaled to metres, and any other
            // distance is kept in kilometres; both go through CommonCode.getNombreFormatter.
            if (distance < 1) {
                distanceString = CommonCode.getNombreFormatter(distance * 1000) + " m";
            }
            else{
                distanceString = CommonCode.getNombreFormatter(distance) + " km";
            }
        }

        return distanceString;
    }

    /**
     * Upper-cases the first character and lower-cases the rest using the default locale, so
     * "pARIS" becomes "Paris"; an empty string is returned as is and null throws.
     */
    public static String capitalizeFirstLetter(String name){

        if (name.length() == 0)
        {
            return name;
        }

        name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();

        return name;
    }

    /**
     * Callback for addPublicationToFavorite: onFail receives either the local no-internet
     * exception or the one reported by the web service.
     */
    public interface AddPublicationToFavoriteListener {
        void onSuccess();
        void onFail(Exception e);
    }

    public static void addPublicationToFavorite(final Activity activity, final Publication publication, final AddPublicationToFavoriteListener listener) {
        // The connectivity check runs first and short-circuits, so a null publication is only
        // examined when a connection is available; both cases report the no-internet message to
        // the listener.
        if (!WebServiceTask.isInternetAvailableWithMessage(ContextManager.getInstance().getContext(), activity) || publication == null) {
            if (listener != null) {
                listener.onFail(new Exception(activity.getString(R.string.global_error_no_internet_connection)));
            }
            DisplayHelper.displayConnexionProblemError(activity);

            return;
        }

        // The publication must have a non-null title here; its id keys both the web request and
        // the local favorite record.
        final long titleId = publication.getTitle().getId();

        CatalogFavoritesWebServices.addFavoriteTitle(titleId, publication.getGuidIssueId(), new CommonPostWebServiceBlock() {
            @Override
            public void onSuccess() {
                // Local state is updated before listener.onSuccess, so the listener runs with the
                // title already recorded as a favorite and the publication already in the
                // favorite-titles flow.
                CatalogFavoritesService.recordFavoriteTitleForTitleId(titleId, publication.getPublicationId());
                DatabaseManager.getDbManager().getDbHelper().getPublicationsFlowJoinDao().addPublicationForFlowType(publication, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(Exception exception)
            {
                // Every failure, whatever its cause, also shows the generic connection-problem
                // error after the listener is notified.
                if (listener != null) {
                    listener.onFail(exception);
                }
                DisplayHelper.displayConnexionProblemError(activity);
            }
        });
    }

    public interface RemovePublicationFromFavoriteListener {
        void onSuccess();
        void onFail(Exception e);
    }

    /**
     * Mirror of addPublicationToFavorite: same guard, then removeFavoriteTitle; on success the
     * title is dropped from the favorite records and the publication from the favorite-titles flow
     * before the listener runs.
     */
    public static void removePublicationFromFavorite(final Activity activity, final Publication publication, final RemovePublicationFromFavoriteListener listener) {
        if (!WebServiceTask.isInternetAvailableWithMessage(ContextManager.getInstance().getContext(), activity) || publication == null) {
            if (listener != null) {
                listener.onFail(new Exception(activity.getString(R.string.global_error_no_internet_connection)));
            }
            DisplayHelper.displayConnexionProblemError(activity);

            return;
        }

        final long titleId = publication.getTitle().getId();

        CatalogFavoritesWebServices.removeFavoriteTitle(titleId, publication.getGuidIssueId(), new CommonPostWebServiceBlock() {
            @Override
            public void onSuccess() {
                CatalogFavoritesService.removeFavoriteTitleForTitleId(titleId);
                DatabaseManager.getDbManager().getDbHelper().getPublicationsFlowJoinDao().removePublicationOfFlowType(publication, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(Exception exception)
            {
                if (listener != null) {
                    listener.onFail(exception);
                }
                DisplayHelper.displayConnexionProblemError(activity);
            }
        });
    }

    public interface AddStoreToFavoriteListener {
        void onSuccess();
        void onFail(Exception e);
    }

    /**
     * Same guard and callback pattern as the publication flows, keyed by store.getStoreId(); the
     * local StoreService favorites change only after the server call succeeds.
     */
    public static void addStoreToFavorite(final Activity activity, final StoreServerItem store, final AddStoreToFavoriteListener listener) {
        if (!WebServiceTask.isInternetAvailableWithMessage(ContextManager.getInstance().getContext(), activity) || store == null) {
            if (listener != null) {
                listener.onFail(new Exception(activity.getString(R.string.global_error_no_internet_connection)));
            }
            DisplayHelper.displayConnexionProblemError(activity);

            return;
        }

        StoreWebServices.addFavoriteStore(store.getStoreId(), new CommonPostWebServiceBlock() {
            @Override
            public void onSuccess() {
                // StoreService is updated first, so the listener runs after the store is recorded
                // locally.
                StoreService.addStoreToFavorite(store);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(Exception exception)
            {
                if (listener != null) {
                    listener.onFail(exception);
                }
                DisplayHelper.displayConnexionProblemError(activity);
            }
        });
    }

    public interface RemoveStoreFromFavoriteListener {
        void onSuccess();
        void onFail(Exception e);
    }

    /**
     * Counterpart of addStoreToFavorite; a server failure leaves the local favorite in place
     * because StoreService is only touched in onSuccess.
     */
    public static void removeStoreFromFavorite(final Activity activity, final StoreServerItem store, final RemoveStoreFromFavoriteListener listener) {
        if (!WebServiceTask.isInternetAvailableWithMessage(ContextManager.getInstance().getContext(), activity) || store == null) {
            if (listener != null) {
                listener.onFail(new Exception(activity.getString(R.string.global_error_no_internet_connection)));
            }
            DisplayHelper.displayConnexionProblemError(activity);

            return;
        }

        StoreWebServices.removeFavoriteStore(store.getStoreId(), new CommonPostWebServiceBlock() {
            @Override
            public void onSuccess() {
                StoreService.removeStoreFromFavorite(store);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(Exception exception)
            {
                if (listener != null) {
                    listener.onFail(exception);
                }
                DisplayHelper.displayConnexionProblemError(activity);
            }
        });
    }
}
