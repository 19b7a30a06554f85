/*
 * Gives the app lists of publications read from local storage by flow type. It reloads those flows
 * from the server by chaining fetch and save steps so that each listener gets all its lists in one
 * call. It also wraps favorite-family storage and decides, in needRefresh, whether the discovery
 * and promoted flows should be reloaded. In reloadPublicationForDiscoveryAndPromoted, discovery is
 * saved first, then suggested, then promoted is fetched and saved, and only then is the listener
 * called.
 */
package com.pelrilin.zeens.services;

import android.util.Log;

import com.pelrilin.zeens.data.bean.FavoriteFamily;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.blocks.services.GetDiscoveryDigitalPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.services.GetDiscoveryPromotedSuggestedPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDiscoveryDigitalPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDiscoveryPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPromotedPublicationsWebServiceBlock;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;
import com.pelrilin.zeens.utils.AsyncTaskBase;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.pelrilin.zeens.data.bean.PublicationsFlow.PublicationsFlowType.*;

public class UserPreferencesService extends BaseService {

    private static int alreadyLoaded = 0;

    /**
     * Shared-preferences key whose value 1 marks changed user preferences. needRefresh reads it
     * and writes it back to 0.
     */
    public static String USER_PREFERENCES_WAS_UPDATED = "user_preferences_was_updated";

    public static List<Publication> publicationsForDiscovery() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscovery);
        return publicationsFlowServerJoins;
    }

    public static List<Publication> publicationsForDiscoveryDigital() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDiscoveryDigital);
        return publicationsFlowServerJoins;
    }

    public static List<Publication> publicationsForDigital() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeDigital);
        return publicationsFlowServerJoins;
    }

    public static List<Publication> publicationsForAchats() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeAchats);
        return publicationsFlowServerJoins;
    }

    public static List<Publication> publicationsForPromoted() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypePromoted);
        return publicationsFlowServerJoins;
    }

    public static List<Publication> publicationsForSuggested() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeSuggested);
        return publicationsFlowServerJoins;
    }

    /**
     * Uses a separate offers query instead of a flow-type lookup like the methods above.
     */
    public static List<Publication> publicationsForOffers() {
        List<Publication> publicationsFlowServerJoins = getPublicationsFlowJoinDAO().findAllPublicationsForOffers();
        return publicationsFlowServerJoins;
    }

    /**
     * Fetches discovery publications, splits them into discovery and suggested, saves both in
     * turn, then fetches and saves promoted ones. The listener may be null, and on success it is
     * called once with all three lists.
     */
    public static void reloadPublicationForDiscoveryAndPromoted(final GetDiscoveryPromotedSuggestedPublicationsBlock listener) {
        Log.i("ToSeeService", "reloadPublicationForDiscoveryAndPromoted START");
        PublicationsWebServices.getDiscoveryPublications(new GetDiscoveryPublicationsWebServiceBlock() {

            @Override
            public void onSuccess(JSONArray publicationsArray) {


                try {
                    // split by putForwardType
                    JSONArray putForwardTypeDiscoveryJSONArray = new JSONArray();
                    JSONArray putForwardTypeSuggestedJSONArray = new JSONArray();
                    for (int i = 0; i < publicationsArray.length(); i++) {
                        JSONObject jsonObject = publicationsArray.getJSONObject(i);
                        // A missing putForwardType key throws JSONException, which is caught below
                        // before anything is saved, so the listener gets onFail with nothing
                        // stored. Every value other than 1 goes to discovery.
                        Integer putForwardType = (Integer) jsonObject.get("putForwardType");
                        if (putForwardType.intValue() == 1) { // 1 : suggested
                            putForwardTypeSuggestedJSONArray.put(jsonObject);
                        } else {
                            putForwardTypeDiscoveryJSONArray.put(jsonObject);
                        }
                    }

                    // Each save finishes through processFinish, and the next save starts only
                    // inside it, so the saves run one after another. Each saved list is kept final
                    // so the innermost callback can pass all of them.
                    new PublicationsService().createOrUpdatePublicationsFromServerItems(putForwardTypeDiscoveryJSONArray, PublicationsFlowTypeDiscovery,
                            new AsyncTaskBase.AsyncResponse() {
                                @Override
                                public void processFinish(final Object output2) {

                                    final java.util.List<Publication> putForwardTypeDiscoveryList = (java.util.List<Publication>) output2;

                                    // suggested
                                    new PublicationsService().createOrUpdatePublicationsFromServerItems(putForwardTypeSuggestedJSONArray, PublicationsFlowTypeSuggested,
                                            new AsyncTaskBase.AsyncResponse() {
                                                @Override
                                                public void processFinish(final Object output2) {

                                                    final java.util.List<Publication> putForwardTypeSuggestedList = (java.util.List<Publication>) output2;

                                                    // Promoted
                                                    Log.i("ToSeeService", "reloadPublicationForDiscoveryAndPromoted END SUCESS");

                                                    // The promoted fetch starts only after both saves
                                                    // above. If it fails, the listener gets onFail even
                                                    // though discovery and suggested have already been
                                                    // saved.
                                                    PublicationsWebServices.getPromotedPublications(new GetPromotedPublicationsWebServiceBlock() {

                                                        @Override
                                                        public void onSuccess(JSONArray publicationsArray) {
                                                            new PublicationsService().createOrUpdatePublicationsFromServerItems(publicationsArray, PublicationsFlowTypePromoted,
                                                                    new AsyncTaskBase.AsyncResponse() {
                                                                        @Override
                                                                        public void processFinish(Object output2) {
                                                                            List<Publication> list = (List<Publication>) output2;
                                                                            Log.i("ToSeeService", "reloadPublicationForDiscoveryAndPromoted END SUCESS");

                                                                            // If a JSONException occurs in the split, the
                                                                            // listener receives onFail instead.
                                                                            if (listener != null) {
                                                                                // The argument order is discovery, promoted,
                                                                                // suggested, which differs from the order in which
                                                                                // the lists were saved.
                                                                                listener.onSuccess(putForwardTypeDiscoveryList, list, putForwardTypeSuggestedList);
                                                                            }
                                                                        }
                                                                    });
                                                        }

                                                        @Override
                                                        public void onFail(Exception ex) {
                                                            if (listener != null) {
                                                                listener.onFail(ex);
                                                            }
                                                            Log.i("ToSeeService", "reloadPublicationForDiscoveryAndPromoted END FAIL");
                                                        }
                                                    });

                                                }
                                            });

                                }
                            });


                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }

            }

            @Override
            public void onFail(Exception ex) {
                if (listener != null) {
                    listener.onFail(ex);
                }
                Log.i("ToSeeService", "reloadPublicationForDiscoveryAndPromoted END FAIL");
            }
        });
    }

    /**
     * The web call returns two arrays. The first is saved as discovery-digital and the second as
     * digital, in that order, and the listener gets them in the same order once both saves finish.
     */
    public static void reloadPublicationForDiscoveryDigital(final GetDiscoveryDigitalPublicationsBlock listener) {
        PublicationsWebServices.getDiscoveryDigitalPublications(new GetDiscoveryDigitalPublicationsWebServiceBlock() {

            @Override
            public void onSuccess(JSONArray publicationsArray, JSONArray publicationsArrayDigital) {


                new PublicationsService().createOrUpdatePublicationsFromServerItems(publicationsArray, PublicationsFlowTypeDiscoveryDigital,
                        new AsyncTaskBase.AsyncResponse() {
                            @Override
                            public void processFinish(final Object output2) {

                                Log.e("discovery", "-------------------");
                                final List<Publication> putForwardTypeDiscoveryList = (List<Publication>) output2;

                                new PublicationsService().createOrUpdatePublicationsFromServerItems(publicationsArrayDigital, PublicationsFlowTypeDigital,
                                        new AsyncTaskBase.AsyncResponse() {
                                            @Override
                                            public void processFinish(final Object output2) {

                                                final List<Publication> putForwardTypeDigitalList = (List<Publication>) output2;
                                                if (listener != null) {
                                                    listener.onSuccess(putForwardTypeDiscoveryList, putForwardTypeDigitalList);
                                                }
                                            }
                                        });

                            }
                        });


            }

            @Override
            public void onFail(Exception ex) {
                if (listener != null) {
                    listener.onFail(ex);
                }
            }
        });
    }


    public static List<FavoriteFamily> getAllFavoriteFamilies() {

        return getFavoriteFamilyDAO().findAll();
    }


    public static List<FavoriteFamily> getAllFavoriteFamiliesSorted() {

        return getFavoriteFamilyDAO().getAllFavoriteFamiliesSorted();
    }


    /**
     * For example, null or two families give true, and three give false.
     */
    public static boolean favoriteFamiliesIsEmpty() {

        List<FavoriteFamily> families = getAllFavoriteFamilies();
        // two or fewer families are treated as empty
        return (families == null) || (families.size() <= 2);
    }

    public static void setFavoriteFamilies(List<FavoriteFamily> families) {

        getFavoriteFamilyDAO().setAllFavoriteItems(families);
    }

    /**
     * Returns 0 when counting throws SQLException, so needRefresh then treats the failure as
     * having no favorites and returns false.
     */
    public static long getFavoriteFamiliesCount() {
        long count = 0;

        try {
            count = getFavoriteFamilyDAO().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Returns false whenever there are no favorite families; in that case the update flag is
     * neither read nor reset and stays pending for a later call.
     */
    public static boolean needRefresh() {

        boolean value = false;

        PublicationsFlow pub = getPublicationsFlowDAO().findForFlowType(PublicationsFlowTypeDiscovery);
        PublicationsFlow pro = getPublicationsFlowDAO().findForFlowType(PublicationsFlowTypePromoted);
        long sizeFavorite = getFavoriteFamiliesCount();

        if (sizeFavorite > 0) {
            // A refresh is needed when either flow has never been stored or is more than one hour
            // old by numberOfHoursFromNow. For example, 2 triggers it and 1 does not.
            if (pub == null || DateHelper.numberOfHoursFromNow(pub.getTimestamp()) > 1 ||
                    pro == null || DateHelper.numberOfHoursFromNow(pro.getTimestamp()) > 1) {
                value = true;
            }

            long userPreferencesWasUpdated = SharedPreferencesHelper.getInstance().getLong(USER_PREFERENCES_WAS_UPDATED);

            // The flag is reset as soon as it is seen, so only the first call after a preference
            // change reports it.
            if (userPreferencesWasUpdated == 1) {
                value = true;

                SharedPreferencesHelper.getInstance().saveLong(USER_PREFERENCES_WAS_UPDATED, 0);
                Log.w("UserPreferencesService", "userPreferencesWasUpdated");
            } else {
                Log.w("UserPreferencesService", "not userPreferencesWasUpdated");
            }
        }

        return value;
    }
}
