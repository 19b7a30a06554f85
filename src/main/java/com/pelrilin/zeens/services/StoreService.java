/*
 * Finds stores for the user by typed address, current position, offer or store id, and merges the
 * server's favorite stores into those results. It also keeps two local ORMLite tables: favorite
 * stores with their weekly timetables, and a capped history of typed searches. A search chains
 * asynchronous steps: a location fix from GeolocationService, a StoreWebServices request, and
 * often a second favorites request, and each step ends in a listener callback. Every favorites
 * response first replaces the whole local favorites table through updateFavoriteStores, then flags
 * matching results. Local writes run inside DAO batch tasks and return a boolean that is false
 * when the batch throws SQLException.
 */
package com.pelrilin.zeens.services;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.FavoriteStore;
import com.pelrilin.zeens.data.bean.FavoriteStoreTimetable;
import com.pelrilin.zeens.data.bean.HistoryStoreSearch;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.listeners.OnGetCurrentLocationListener;
import com.pelrilin.zeens.listeners.OnSearchDistanceStoresListener;
import com.pelrilin.zeens.listeners.OnSearchStoresByAddressListener;
import com.pelrilin.zeens.listeners.OnSearchStoresByFavoriteListener;
import com.pelrilin.zeens.listeners.OnSearchStoresByLocationListener;
import com.pelrilin.zeens.listeners.OnSearchStoresListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDistanceStoresWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetStoreForStoreIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetStoresWebServiceBlock;
import com.pelrilin.zeens.server.items.StoreServerItem;
import com.pelrilin.zeens.server.webservices.StoreWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StoreService services : all search & get stores
 */
public class StoreService extends BaseService {

    //region Search Position

    public static void launchSearchForAddress(String address, Long publicationId, String issue, Activity activity, final OnSearchStoresByAddressListener listener) {
        //Save recent Search
        StoreService.recordSearch(address);
        // The query is written to history and the listener is told so before geocoding starts, so
        // the history entry stays even when geocoding fails or finds nothing.
        listener.onRecordedInputInHistory();

        Geocoder geocoder = new Geocoder(activity.getApplicationContext());

        try {
            // getFromLocationName blocks the calling thread until the geocoder answers, and asking
            // for at most one result means addressesFR ends up with zero or one entry.
            List<Address> addresses = geocoder.getFromLocationName(address, 1);
            List<Address> addressesFR = new ArrayList<>();

            // A null or empty geocoder answer leaves addressesFR empty, which skips the search
            // below.
            if (addresses != null && addresses.size() > 0) {
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).getCountryName() != "fr") {
                        addressesFR.add(addresses.get(i));
                    }
                }
            }

            // Only the first kept address is used. If no address was kept, no callback follows the
            // history notification, so the listener gets neither a result nor a failure.
            if (addressesFR.size() > 0) {
                Address address1 = addressesFR.get(0);
                // A bare Location carrying only the geocoded latitude and longitude is enough for
                // the coordinate search, which lets the address path reuse
                // launchSearchForGeolocation.
                Location location = new Location("provider");
                location.setLatitude(address1.getLatitude());
                location.setLongitude(address1.getLongitude());
                // The address listener is passed on as an OnSearchStoresListener, so it then
                // receives onFoundStores or onFailedSearch from the plain coordinate search, with
                // no favorite flags.
                launchSearchForGeolocation(location, publicationId, issue, listener);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // A geocoder I/O failure is reported through onFailedGeocoding, and the history entry
            // written above is not rolled back.
            listener.onFailedGeocoding(ioException);
        }
    }

    /**
     * Gets a position fix and delegates to getStoresForGeolocation. Both a null fix and a failed
     * fix end in onFailedGeolocation, so this path never searches without coordinates.
     */
    public static void getStoresForCurrentLocation(final Long titleId, final String publicationId, final Activity activity, final OnSearchStoresByLocationListener listener) {
        GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
            @Override
            public void onUpdatedLocation(Location location) {
                if (location != null)
                    StoreService.getStoresForGeolocation(location, titleId, publicationId, listener);
                else
                    listener.onFailedGeolocation();
            }

            @Override
            public void onFailedUpdateLocation() {
                listener.onFailedGeolocation();
            }
        });
    }

    /**
     * Runs one of two store searches around location and then merges favorites into the result.
     * Each path ends in onFoundStores, or in onFailedSearch when the store request itself fails.
     */
    public static void getStoresForGeolocation(final Location location, final Long titleId, final String publicationId, final OnSearchStoresListener listener) {
        // Null ids become 0 and a placeholder issue string, so the test below never sees null.
        // Because the placeholder is non-empty, the branch in practice depends on titleId being
        // positive, unless a caller passes an empty publicationId.
        Long title_id = (titleId == null) ? 0l : titleId;
        String publication_id = (publicationId == null) ? "00000" : publicationId;
        if (title_id > 0l && publication_id.length() > 0) {
            // With a positive title and a non-empty publication, the POST search runs, and
            // favorites are then fetched with no title or publication filter.
            StoreWebServices.searchStoresFromCoordinatesPost(location, title_id, publication_id, new GetStoresWebServiceBlock() {
                @Override
                public void onSuccess(JSONArray results) {
                    // stores is final so the nested favorites callback can flag and deliver the
                    // same list object.
                    final List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);


                    // add Favorites start
                    StoreWebServices.getFavoriteStoresFromCoordinates(location, 0l, "00000", new GetStoresWebServiceBlock() {
                        @Override
                        public void onSuccess(JSONArray results) {
                            // Sauvegarder les magasins favoris
                            StoreService.updateFavoriteStores(results);
                            // Favorites are parsed after the local table has been rewritten. Each
                            // search result whose id equals a favorite's id is flagged, and in
                            // this branch favorites missing from the search are dropped. Example:
                            // results A, B and favorites B, C give A and flagged B.
                            final List<StoreServerItem> favoriteStores = StoreService.getServerItemsFromResults(results);
                            final List<StoreServerItem> favoriteItems = new ArrayList<>();
                            for (StoreServerItem favoriteItem : favoriteStores) {
                                for (StoreServerItem item : stores) {
                                    if (item.getStoreId().equals(favoriteItem.getStoreId())) {
                                        item.setIsFavorite(true);
                                    }
                                }
                            }
                            // The search results are delivered in their server order, with only
                            // the favorite flags changed.
                            listener.onFoundStores(stores);

                        }

                        @Override
                        public void onFail(Exception error) {
                            // A failed favorites request still delivers the search results, just
                            // without flags. Only a failed store search reaches onFailedSearch.
                            listener.onFoundStores(stores);
                        }
                    });
                    // add Favorites end
                }

                @Override
                public void onFail(Exception error) {
                    listener.onFailedSearch();
                }
            });
        } else {
            final Long finalTitle_id = title_id;
            final String finalPublication_id = publication_id;
            // Without a positive title, the plain coordinate search runs, and favorites are
            // fetched with the same defaulted ids used for the search.
            StoreWebServices.searchStoresFromCoordinates(location, title_id, publication_id, new GetStoresWebServiceBlock() {
                @Override
                public void onSuccess(JSONArray results) {
                    final List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);
                    // add Favorites start
                    StoreWebServices.getFavoriteStoresFromCoordinates(location, finalTitle_id, finalPublication_id, new GetStoresWebServiceBlock() {
                        @Override
                        public void onSuccess(JSONArray results) {
                            // Sauvegarder les magasins favoris
                            StoreService.updateFavoriteStores(results);
                            final List<StoreServerItem> favoriteStores = StoreService.getServerItemsFromResults(results);
                            final List<StoreServerItem> favoriteItems = new ArrayList<>();
                            // Each favorite flags every search result with its id. A favorite that
                            // matches no result is flagged itself and collected for appending.
                            // Example: results A, B and favorites B, C give A, flagged B, flagged
                            // C.
                            for (StoreServerItem favoriteItem : favoriteStores) {
                                boolean bool = false;
                                for (StoreServerItem item : stores) {
                                    if (item.getStoreId().equals(favoriteItem.getStoreId())) {
                                        item.setIsFavorite(true);
                                        bool = true;
                                    }
                                }
                                if (bool == false){
                                    favoriteItem.setIsFavorite(true);
                                    favoriteItems.add(favoriteItem);
                                }
                            }
                            Log.e("siiize", ""+favoriteItems.size());
                            // Favorites are appended only after the loop, so each inner loop
                            // compares against search results alone and never against favorites
                            // that were already collected.
                            stores.addAll(favoriteItems);

                            listener.onFoundStores(stores);
                        }

                        @Override
                        public void onFail(Exception error) {
                            // As in the other branch, a failed favorites request still returns the
                            // unflagged results rather than a failure.
                            listener.onFoundStores(stores);
                        }
                    });
                    // add Favorites end
                }

                @Override
                public void onFail(Exception error) {
                    listener.onFailedSearch();
                }
            });
        }
    }

    /**
     * Like getStoresForCurrentLocation, but the fix leads to launchSearchForGeolocation, so
     * results come back with no favorites request, no flags and no local write.
     */
    public static void launchSearchForCurrentLocation(final Long publicationId, final String issue, Activity activity, final OnSearchStoresByLocationListener listener) {
        GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
            @Override
            public void onUpdatedLocation(Location location) {
                if (location != null)
                    StoreService.launchSearchForGeolocation(location, publicationId, issue, listener);
                else
                    listener.onFailedGeolocation();
            }

            @Override
            public void onFailedUpdateLocation() {
                listener.onFailedGeolocation();
            }
        });
    }

    /**
     * Unlike the other location flows, a failed fix does not stop this search. The favorites
     * request still runs with a null location, and a successful fix is passed through without a
     * null check.
     */
    public static void launchSearchForFavorites(final Long publicationId, final String issue, Activity activity, final OnSearchStoresByFavoriteListener listener) {
        GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
            @Override
            public void onUpdatedLocation(Location location) {
                StoreService.callWebServiceSearchForFavoritesFromCoordinates(publicationId, issue, location, listener);
            }

            @Override
            public void onFailedUpdateLocation() {
                // The failure is only logged at debug level, and the listener is not told that
                // positioning failed.
                Log.d("launchSearchForFavorites", "Problème lors de la géolocalisation");
                // fail to get location
                StoreService.callWebServiceSearchForFavoritesFromCoordinates(publicationId, issue, null, listener);
            }
        });
    }

    /**
     * A null activity skips geolocation entirely. Both a missing activity and a failed fix fall
     * back to a null location, so every path still issues the distance request.
     */
    public static void launchSearchDistanceStores(final List<Publication> together, Activity activity, final OnSearchDistanceStoresListener listener) {
        if (activity != null) {
            GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
                @Override
                public void onUpdatedLocation(Location location) {
                    StoreService.callWebServiceSearchDistancesFromCoordinates(together, location, listener);
                }

                @Override
                public void onFailedUpdateLocation() {
                    Log.d("launchSearchDistanceStores", "Problème lors de la géolocalisation");
                    // fail to get location
                    StoreService.callWebServiceSearchDistancesFromCoordinates(together, null, listener);
                }
            });
        } else {
            // fail to get location
            StoreService.callWebServiceSearchDistancesFromCoordinates(together, null, listener);
        }
    }

    /**
     * A null publication id becomes 0 and a null issue becomes the placeholder string. On success
     * the local favorites are replaced by the response, and then every parsed entry is delivered;
     * no setIsFavorite call is made here.
     */
    private static void callWebServiceSearchForFavoritesFromCoordinates(Long publicationId, String issue, Location location, final OnSearchStoresListener listener) {
        Long publication_id = (publicationId == null) ? 0l : publicationId;
        String issue_id = (issue == null) ? "00000" : issue;
        StoreWebServices.getFavoriteStoresFromCoordinates(location, publication_id, issue_id, new GetStoresWebServiceBlock() {

            @Override
            public void onSuccess(JSONArray results) {
                // Save fav store

                StoreService.updateFavoriteStores(results);

                List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);
                listener.onFoundStores(stores);

            }

            @Override
            public void onFail(Exception error) {
                listener.onFailedSearch();
            }
        });
    }

    /**
     * A null publication list is replaced by an empty list, so the web service never receives null
     * for it. The map from publication to distance arrives ordered and is passed to the listener
     * unchanged.
     */
    private static void callWebServiceSearchDistancesFromCoordinates(List<Publication> together, Location location, final OnSearchDistanceStoresListener listener) {
        StoreWebServices.getDistanceStoresFromCoordinates(location, (together == null) ? (new ArrayList<Publication>()) : (together), new GetDistanceStoresWebServiceBlock() {
            @Override
            public void onSuccess(LinkedHashMap<Publication, Double> results) {
                listener.onFoundStores(results);
            }

            @Override
            public void onFail(Exception error) {
                listener.onFailedSearch();
            }
        });
    }


    //endregion

    //region WebService Gestion
    public static void launchSearchForGeolocation(Location location, Long publicationId, String issue, final OnSearchStoresListener listener) {
        // Plain coordinate search: the arguments go through unchanged, nulls included. Results are
        // delivered with no favorites request and no local write.
        StoreWebServices.searchStoresFromCoordinates(location, publicationId, issue, new GetStoresWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray results) {
                List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);
                listener.onFoundStores(stores);
            }

            @Override
            public void onFail(Exception error) {
                listener.onFailedSearch();
            }
        });
    }

    /**
     * Shared by every search path that returns a list of stores. It never returns null, and a null
     * array gives an empty list. An entry that is not a JSON object, or that StoreServerItem
     * rejects with JSONException, is logged and skipped while the order of the rest is kept.
     * Example: three entries whose second is a number give a two-item list.
     */
    public static List<StoreServerItem> getServerItemsFromResults(JSONArray results) {
        List<StoreServerItem> items = new ArrayList<StoreServerItem>();
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject store = null;
                StoreServerItem storeServerItem = null;
                try {
                    store = results.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (store != null) {
                    try {
                        storeServerItem = new StoreServerItem(store);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (storeServerItem != null) {
                        items.add(storeServerItem);
                    }
                }
            }
        }
        return items;
    }
    //endregion

    //region Favorite Stores
    public static List<StoreServerItem> findAllFavoriteStores() {
        // Each local favorite row becomes an item flagged as favorite. When queryForAll fails, the
        // error is logged and the empty list is returned instead of throwing.
        List<StoreServerItem> stores = new ArrayList<StoreServerItem>();
        try {
            for (FavoriteStore localStore : StoreService.getFavoriteStoreDAO().queryForAll()) {
                StoreServerItem store = new StoreServerItem(localStore);
                store.setIsFavorite(true);
                stores.add(store);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stores;
    }

    /**
     * Returns 0 when the count query fails, which a caller cannot tell apart from an empty
     * favorites table.
     */
    public static long countAllFavoriteStores() {
        long count = 0;
        try {
            count = StoreService.getFavoriteStoreDAO().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Matches on the storeId column: any row makes the store a favorite, and a query failure reads
     * as not favorite.
     */
    public static boolean storeIsFavorite(StoreServerItem store) {
        boolean isFavorite = false;
        try {
            List<FavoriteStore> foundRecords = StoreService.getFavoriteStoreDAO().queryForEq("storeId", store.getStoreId());
            isFavorite = (foundRecords != null && foundRecords.size() > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isFavorite;
    }

    /**
     * Replaces any local favorite with the same storeId by a fresh copy of the given store and its
     * opening hours, all in one DAO batch. Returns true when the batch completes and false when it
     * throws SQLException.
     */
    public static boolean addStoreToFavorite(final StoreServerItem store) {
        boolean success = false;

        try {
            success = StoreService.getFavoriteStoreDAO().callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Remove record of DB if exists
                    List<FavoriteStore> foundRecords = StoreService.getFavoriteStoreDAO().queryForEq("storeId", store.getStoreId());
                    // Deleting the old row and its timetables first means re-adding a store
                    // refreshes its data and timetables instead of piling up duplicates.
                    StoreService.getFavoriteStoreDAO().delete(foundRecords);
                    // Remove store's timetable of DB
                    List<FavoriteStoreTimetable> foundTimetableRecords = StoreService.getFavoriteStoreTimetableDAO().queryBuilder().where().in("store_id", foundRecords).query();
                    // The timetable query matches store_id against the store rows just deleted,
                    // which are still held in foundRecords. It therefore depends on that list
                    // rather than on a fresh query, which would now find nothing.
                    StoreService.getFavoriteStoreTimetableDAO().delete(foundTimetableRecords);

                    // Create store in DB
                    FavoriteStore localStore = new FavoriteStore();
                    localStore.setStoreId(store.getStoreId());
                    localStore.setLatitude(store.getCoordinatesLatitude());
                    localStore.setLongitude(store.getCoordinatesLongitude());
                    localStore.setAddress1(store.getAddress1());
                    localStore.setAddress2(store.getAddress2());
                    localStore.setZip(store.getZip());
                    localStore.setCity(store.getCity());
                    localStore.setCountry(store.getCountry());
                    localStore.setPhone(store.getPhone());
                    localStore.setClosing(store.getClosing());
                    localStore.setReopening(store.getReopening());
                    localStore.setType(store.getType());
                    localStore.setDistance(store.getDistance());
                    // An empty foreign collection is attached so the timetables below can be added
                    // through the store's openingHours.
                    localStore.setOpeningHours(StoreService.getFavoriteStoreDAO().getEmptyForeignCollection("openingHours"));
                    // The store row is created before the loop, because each timetable added to
                    // the foreign collection points to this store as its parent.
                    StoreService.getFavoriteStoreDAO().createOrUpdate(localStore);

                    // Create store's timetables in DB
                    int openingHoursCount = store.getOpeningHoursCount();
                    for (int i = 0; i < openingHoursCount; i++) {
                        FavoriteStoreTimetable timetable = new FavoriteStoreTimetable();
                        // An entry with a null weekday is skipped, and a null opening, pause or
                        // closing time is left unset. Example: seven entries where index 3 has no
                        // weekday give six timetable rows.
                        Integer weekday = store.getOpeningHoursWeekDayAtIndex(i);
                        if (weekday != null) {
                            Date opening = store.getOpeningHoursOpeningAtIndex(i);
                            Date pauseFrom = store.getOpeningHoursPauseFromAtIndex(i);
                            Date pauseTo = store.getOpeningHoursPauseToAtIndex(i);
                            Date closing = store.getOpeningHoursClosingAtIndex(i);
                            timetable.setWeekday(weekday);
                            if (opening != null)
                                timetable.setOpening(opening);
                            if (pauseFrom != null)
                                timetable.setPauseFrom(pauseFrom);
                            if (pauseTo != null)
                                timetable.setPauseTo(pauseTo);
                            if (closing != null)
                                timetable.setClosing(closing);
                            timetable.setStore(localStore);
                            localStore.getOpeningHours().add(timetable);
                        }
                    }
                    // The store row is saved again after its timetables have been attached.
                    StoreService.getFavoriteStoreDAO().createOrUpdate(localStore);
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Mirrors a server favorites array into the local tables. All favorites and all timetables are
     * deleted, then each entry is recreated the same way as in addStoreToFavorite, so an empty
     * array clears the table. An entry that fails to parse throws out of the batch, and the method
     * returns false. Each favorites response in this class passes through here, so the local table
     * follows the latest successful response.
     */
    public static boolean updateFavoriteStores(final JSONArray stores) {
        boolean success = false;
        try {
            success = StoreService.getFavoriteStoreDAO().callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {

                    // Suppression de tous les records
                    List<FavoriteStore> foundRecords = StoreService.getFavoriteStoreDAO().queryForAll();
                    StoreService.getFavoriteStoreDAO().delete(foundRecords);
                    // Remove store's timetable of DB
                    List<FavoriteStoreTimetable> foundTimetableRecords = StoreService.getFavoriteStoreTimetableDAO().queryForAll();
                    // Timetables are cleared entirely, not per store, because every favorite is
                    // rebuilt below.
                    StoreService.getFavoriteStoreTimetableDAO().delete(foundTimetableRecords);

                    for (int i = 0; i < stores.length(); i++) {
                        JSONObject jstore =  stores.getJSONObject(i);
                        // Unlike getServerItemsFromResults, a bad entry is not skipped here: its
                        // JSONException aborts the rest of the batch.
                        StoreServerItem store = new StoreServerItem(jstore);

                        // Create store in DB
                        FavoriteStore localStore = new FavoriteStore();
                        localStore.setStoreId(store.getStoreId());
                        localStore.setLatitude(store.getCoordinatesLatitude());
                        localStore.setLongitude(store.getCoordinatesLongitude());
                        localStore.setAddress1(store.getAddress1());
                        localStore.setAddress2(store.getAddress2());
                        localStore.setZip(store.getZip());
                        localStore.setCity(store.getCity());
                        localStore.setCountry(store.getCountry());
                        localStore.setPhone(store.getPhone());
                        localStore.setClosing(store.getClosing());
                        localStore.setReopening(store.getReopening());
                        localStore.setType(store.getType());
                        localStore.setDistance(store.getDistance());
                        localStore.setOpeningHours(StoreService.getFavoriteStoreDAO().getEmptyForeignCollection("openingHours"));
                        // As in addStoreToFavorite, the parent row must exist before timetables
                        // are added through its foreign collection.
                        StoreService.getFavoriteStoreDAO().createOrUpdate(localStore);

                        // Create store's timetables in DB
                        int openingHoursCount = store.getOpeningHoursCount();
                        for (int j = 0; j < openingHoursCount; j++) {
                            FavoriteStoreTimetable timetable = new FavoriteStoreTimetable();
                            Integer weekday = store.getOpeningHoursWeekDayAtIndex(j);
                            if (weekday != null) {
                                Date opening = store.getOpeningHoursOpeningAtIndex(j);
                                Date pauseFrom = store.getOpeningHoursPauseFromAtIndex(j);
                                Date pauseTo = store.getOpeningHoursPauseToAtIndex(j);
                                Date closing = store.getOpeningHoursClosingAtIndex(j);
                                timetable.setWeekday(weekday);
                                if (opening != null)
                                    timetable.setOpening(opening);
                                if (pauseFrom != null)
                                    timetable.setPauseFrom(pauseFrom);
                                if (pauseTo != null)
                                    timetable.setPauseTo(pauseTo);
                                if (closing != null)
                                    timetable.setClosing(closing);
                                timetable.setStore(localStore);
                                localStore.getOpeningHours().add(timetable);
                            }
                        }
                        // Saves each store again after its timetables are attached, before moving
                        // on to the next entry.
                        StoreService.getFavoriteStoreDAO().createOrUpdate(localStore);
                    }


                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes rows with the store's id and then their timetables, using the same in-memory
     * matching as addStoreToFavorite. Returns true even when nothing matched, and false only on
     * SQLException.
     */
    public static boolean removeStoreFromFavorite(final StoreServerItem store) {
        boolean success = false;

        try {
            success = StoreService.getFavoriteStoreDAO().callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Remove record of DB if exists
                    List<FavoriteStore> foundRecords = StoreService.getFavoriteStoreDAO().queryForEq("storeId", store.getStoreId());
                    StoreService.getFavoriteStoreDAO().delete(foundRecords);
                    // Remove store's timetable of DB
                    List<FavoriteStoreTimetable> foundTimetableRecords = StoreService.getFavoriteStoreTimetableDAO().queryBuilder().where().in("store_id", foundRecords).query();
                    StoreService.getFavoriteStoreTimetableDAO().delete(foundTimetableRecords);
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    //endregion

    //region Search History
    public static List<HistoryStoreSearch> findAllHistoryStoreSearches() {
        // Ordering by timestamp descending puts the newest search first. A query failure returns
        // the empty list.
        List<HistoryStoreSearch> historyStoreSearches = new ArrayList<>();
        try {
            QueryBuilder<HistoryStoreSearch, Long> orderBuilder = StoreService.getHistoryStoreSearchDAO().queryBuilder();
            // false selects descending order in ORMLite's orderBy.
            orderBuilder.orderBy("timestamp", false);
            historyStoreSearches = orderBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return historyStoreSearches;
    }

    /**
     * Moves input to the top of the history in one batch: rows with the same input are removed,
     * one row stamped now is inserted, and the oldest rows beyond the configured limit are
     * trimmed.
     */
    public static boolean recordSearch(final String input) {
        // Read once, outside the batch, so the trim below works against a single value.
        final int limitNumberOfSearches = SharedPreferencesHelper.getInstance().getValueForKey(R.string.LimitLastSearchesStores);
        boolean success = false;
        try {
            success = StoreService.getHistoryStoreSearchDAO().callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Remove record of DB if exists
                    List<HistoryStoreSearch> foundRecords = StoreService.getHistoryStoreSearchDAO().queryForEq("input", new SelectArg(input));
                    // Deleting before inserting keeps one row per input, so repeating a search
                    // only refreshes its timestamp.
                    StoreService.getHistoryStoreSearchDAO().delete(foundRecords);
                    // Create record of DB
                    HistoryStoreSearch historyStoreSearch = new HistoryStoreSearch();
                    historyStoreSearch.setInput(input);
                    historyStoreSearch.setTimestamp(new Date());
                    StoreService.getHistoryStoreSearchDAO().createOrUpdate(historyStoreSearch);
                    // Remove oldest if needed
                    long count = StoreService.getHistoryStoreSearchDAO().countOf();
                    // The trim sorts ascending and removes the surplus from the oldest end.
                    // Example: a limit of 10 with 12 rows after the insert deletes the 2 oldest. A
                    // limit of 0 deletes every row, the new one included.
                    if (count > limitNumberOfSearches) {
                        QueryBuilder<HistoryStoreSearch, Long> limitBuilder = StoreService.getHistoryStoreSearchDAO().queryBuilder();
                        limitBuilder.orderBy("timestamp", true);
                        limitBuilder.limit(count - limitNumberOfSearches);
                        List<HistoryStoreSearch> limitedRecords = limitBuilder.query();
                        StoreService.getHistoryStoreSearchDAO().delete(limitedRecords);
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes every history row equal to input, with the value bound through SelectArg. Returns
     * true even when no row matched.
     */
    public static boolean removeSearch(final String input) {
        boolean success = false;
        try {
            success = StoreService.getHistoryStoreSearchDAO().callBatchTasks(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Remove record of DB if exists
                    List<HistoryStoreSearch> foundRecords = StoreService.getHistoryStoreSearchDAO().queryForEq("input", new SelectArg(input));
                    StoreService.getHistoryStoreSearchDAO().delete(foundRecords);
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return success;
    }
    //endregion


    public static void getDetailOfferForCurrentLocation(final Long offerId, Activity activity, final OnSearchStoresByLocationListener listener) {
        // Gets a position fix for an offer's store search. Both a null fix and a failed fix end in
        // onFailedGeolocation.
        GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
            @Override
            public void onUpdatedLocation(Location location) {
                if (location != null)
                    StoreService.getDetailOfferForGeolocation(location, offerId, listener);
                else
                    listener.onFailedGeolocation();
            }

            @Override
            public void onFailedUpdateLocation() {
                listener.onFailedGeolocation();
            }
        });
    }


    /**
     * Searches the stores carrying an offer around location, then merges favorites fetched with no
     * title or publication filter. location must be non-null, since the log call runs toString on
     * it before any request. A null offerId becomes 0.
     */
    public static void getDetailOfferForGeolocation(final Location location, final Long offerId, final OnSearchStoresListener listener) {
        Long id = (offerId == null) ? 0l : offerId;
        Log.e("getDetailOfferForGeolocation", "" + location.toString());
        StoreWebServices.searchDetailOfferFromCoordinates(location, id,  new GetStoresWebServiceBlock() {
            @Override
            public void onSuccess(JSONArray results) {
                // stores is final so the nested favorites callback can flag it and append to it.
                final List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);


                // add Favorites start
                StoreWebServices.getFavoriteStoresFromCoordinates(location, 0l, "00000", new GetStoresWebServiceBlock() {
                    @Override
                    public void onSuccess(JSONArray results) {
                        // Sauvegarder les magasins favoris
                        StoreService.updateFavoriteStores(results);
                        // Favorites are parsed after the local table has been rewritten from the
                        // same response.
                        final List<StoreServerItem> favoriteStores = StoreService.getServerItemsFromResults(results);
                        final List<StoreServerItem> favoriteItems = new ArrayList<>();
                        for (StoreServerItem favoriteItem : favoriteStores) {
                            boolean bool = false;
                            for (StoreServerItem item : stores) {
                                if (item.getStoreId().equals(favoriteItem.getStoreId())) {
                                    item.setIsFavorite(true);
                                    bool = true;
                                }
                            }
                            // In this method, unmatched favorites are flagged and appended,
                            // as in getStoresForGeolocation.
                            if (bool == false){
                                favoriteItem.setIsFavorite(true);
                                favoriteItems.add(favoriteItem);
                            }
                        }
                        Log.e("siiize", ""+favoriteItems.size());
                        // The unmatched favorites are appended after all offer results.
                        stores.addAll(favoriteItems);

                        listener.onFoundStores(stores);

                    }

                    @Override
                    public void onFail(Exception error) {
                        // A failed favorites request still delivers the offer results, unflagged.
                        // Only a failed offer search reaches onFailedSearch.
                        listener.onFoundStores(stores);
                    }
                });
                // add Favorites end
            }

            @Override
            public void onFail(Exception error) {
                listener.onFailedSearch();
            }
        });
    }


    /**
     * Fetches one store by id and delivers it as a list of zero or one item, flagged when the
     * favorites near the current position include it. Only a failed store request ends in
     * onFailedSearch. A null fix, a failed fix or a failed favorites request still delivers the
     * unflagged list.
     */
    public static void showStore (String storeId, final Activity activity, final OnSearchStoresListener listener) {
        StoreWebServices.getStore(storeId,  new GetStoreForStoreIdWebServiceBlock() {

            @Override
            public void onSuccess(JSONObject store) {

                // Wrapping the single object in an array reuses getServerItemsFromResults. If the
                // object does not parse, the list is empty and the callbacks below still deliver
                // it.
                JSONArray results = new JSONArray();
                results.put(store);
                final List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);
                GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
                    @Override
                    public void onUpdatedLocation(Location location) {
                        if (location != null) {
                            // Favorites are requested with no title or publication filter, and the
                            // response again replaces the local favorites table.
                            StoreWebServices.getFavoriteStoresFromCoordinates(location, 0l, "00000", new GetStoresWebServiceBlock() {

                                @Override
                                public void onSuccess(JSONArray results) {

                                    // Sauvegarder les magasins favoris
                                    StoreService.updateFavoriteStores(results);
                                    // Unmatched favorites are not appended here, so the delivered
                                    // list never grows beyond the fetched store.
                                    final List<StoreServerItem> favoriteStores = StoreService.getServerItemsFromResults(results);
                                    final List<StoreServerItem> favoriteItems = new ArrayList<>();
                                    for (StoreServerItem favoriteItem : favoriteStores) {
                                        for (StoreServerItem item : stores) {
                                            if (item.getStoreId().equals(favoriteItem.getStoreId())) {
                                                item.setIsFavorite(true);
                                            }
                                        }


                                    }
                                    
                                    listener.onFoundStores(stores);
                                }

                                @Override
                                public void onFail(Exception e) {
                                    listener.onFoundStores(stores);
                                }
                            });
                        }else{

                            // With no fix, favorites are not requested and the local table is left
                            // as it was.
                            listener.onFoundStores(stores);
                        }
                    }

                    @Override
                    public void onFailedUpdateLocation() {
                        listener.onFoundStores(stores);
                    }
                });

            }

            @Override
            public void onFail(Exception error) {
                listener.onFailedSearch();
            }
        });
      }

    /**
     * Same flow as showStore: fetch one store by id, wrap it for parsing, get a fix, then request
     * favorites without filters. Those favorites replace the local table and flag the store when
     * it matches. Every path after a successful fetch delivers the zero-or-one list, and a failed
     * fetch gives onFailedSearch.
     */
    public static void getStoreSelection (String storeId, final Activity activity, final OnSearchStoresListener listener) {
        StoreWebServices.getStore(storeId,  new GetStoreForStoreIdWebServiceBlock() {

            @Override
            public void onSuccess(JSONObject store) {

                JSONArray results = new JSONArray();
                results.put(store);
                // An empty list here means the fetched object did not parse, and it is still
                // delivered below.
                final List<StoreServerItem> stores = StoreService.getServerItemsFromResults(results);
                GeolocationService.getCurrentLocation(activity, activity.getApplicationContext(), new OnGetCurrentLocationListener() {
                    @Override
                    public void onUpdatedLocation(Location location) {
                        if (location != null) {
                            StoreWebServices.getFavoriteStoresFromCoordinates(location, 0l, "00000", new GetStoresWebServiceBlock() {

                                @Override
                                public void onSuccess(JSONArray results) {

                                    // Sauvegarder les magasins favoris
                                    StoreService.updateFavoriteStores(results);
                                    // Only the fetched store can be flagged, and favorites that do
                                    // not match it are left out.
                                    final List<StoreServerItem> favoriteStores = StoreService.getServerItemsFromResults(results);
                                    final List<StoreServerItem> favoriteItems = new ArrayList<>();
                                    for (StoreServerItem favoriteItem : favoriteStores) {
                                        for (StoreServerItem item : stores) {
                                            if (item.getStoreId().equals(favoriteItem.getStoreId())) {
                                                item.setIsFavorite(true);
                                            }
                                        }


                                    }

                                    listener.onFoundStores(stores);
                                }

                                @Override
                                public void onFail(Exception e) {
                                    listener.onFoundStores(stores);
                                }
                            });
                        }else{

                            // No favorites request is made without a position, so the local
                            // favorites table is left unchanged.
                            listener.onFoundStores(stores);
                        }
                    }

                    @Override
                    public void onFailedUpdateLocation() {
                        listener.onFoundStores(stores);
                    }
                });

            }

            @Override
            public void onFail(Exception error) {
                listener.onFailedSearch();
            }
        });
    }
}
