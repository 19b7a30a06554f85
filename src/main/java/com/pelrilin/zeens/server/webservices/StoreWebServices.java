/*
 * Sends store requests (favorites, nearby search, distances, offer distributors, details,
 * selection, location reports) and adapts their JSON replies for the caller's listener. For
 * favorites, the presence of a saved user from UserService switches from an anonymous endpoint
 * keyed by the device identifier to the profile endpoint in ProfilWebServices. For those calls
 * that flag is also passed to WebServiceTask. Several searches post a body of coordinates plus
 * publication items to ENDPOINT_STORE_SEARCH. The reply can then come back as an array of [item,
 * {"stores":[...]}] pairs, handled in onSuccessArray. getCoordinatesLatitude and
 * getCoordinatesLongitude read a store's position and feed the distance computation in
 * getDistanceStoresFromCoordinates.
 */
package com.pelrilin.zeens.server.webservices;

import android.location.Location;
import android.util.Log;

import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.helpers.UserIdentifierHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetDistanceStoresWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationForTitleIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetStoreForStoreIdWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetStoresWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.WebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.abstr.WebServices;
import com.pelrilin.zeens.services.PublicationsService;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.AppConfig;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe permettant d'appeler les webservices des Stores.
 */
public class StoreWebServices extends WebServices {

    /**
     * Read by every endpoint constant below while the class loads, so it must stay declared above
     * them.
     */
    static AppConfig app = new AppConfig();

    /**
     * Flat position keys; the coordinate getters try these first.
     */
    private static String KEY_COORDINATES_LATITUDE_84 = "latitudeWGS84";
    private static String KEY_COORDINATES_LONGITUDE_84 = "longitudeWGS84";

    /**
     * Fallback form: a nested "coordinates" object holding "latitude" and "longitude".
     */
    private static String KEY_COORDINATES = "coordinates";
    private static String KEY_COORDINATES_LATITUDE = "latitude";
    private static String KEY_COORDINATES_LONGITUDE = "longitude";

    public static final String ENDPOINT_STORE_FAVORITE_ADD = app.getENDPOINT_SERVER_V1() + "store/favorites/add";
    public static final String ENDPOINT_STORE_FAVORITE_REMOVE = app.getENDPOINT_SERVER_V1() + "store/favorites/remove";
    public static final String ENDPOINT_STORE_FAVORITE_SEARCH = app.getENDPOINT_SERVER_V1() + "store/favorites/all?";
    public static final String ENDPOINT_STORE_SEARCH_STORE_FROM_ID = app.getENDPOINT_SERVER_V1() + "store/favorites/search?storeId=";
    public static final String ENDPOINT_STORE_SEARCH = app.getENDPOINT_SERVER_V1() + "store/favorites/search?";
    //Nouveaux enpoints V3

    /**
     * Endpoint pour le detail des points de vente
     */
    public static final String ENDPOINT_STORE_DETAIL = app.getENDPOINT_SERVER_V3() + "stores";

    /**
     * Endpoint pour la selection
     */
    public static final String ENDPOINT_STORE_SELECTION = app.getENDPOINT_SERVER_V3() + "stores/topsales";
    /**
     * Base for offer URLs only; searchDetailOfferFromCoordinates appends the "offers/..." path for
     * each request.
     */
    public static final String ENDPOINT_DETAIL_OFFER = "" + app.getENDPOINT_SERVER_V3();

    // Methodes -------------------------------------------------------------------------------------------------------

    /**
     * Ajout en favori d'un commercant.
     * @param storeId - Numero du point de vente.
     * @param listener - Listener.
     */
    public static void addFavoriteStore(final String storeId, final CommonPostWebServiceBlock listener) {
        // Anonymous endpoint by default; it is replaced below when a user is saved.
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_STORE_FAVORITE_ADD);
        boolean isUserSaved;
        // A saved user switches both the URL and the body format, and isUserSaved carries that
        // choice down to the send.
        if (UserService.getSavedUser() != null) {
            isUserSaved = true;
            stringBuilder = new StringBuilder(app.getUserENDPOINT_SERVER() + ProfilWebServices.ENDPOINT_USER_FAVORED_STORES);
        } else {
            isUserSaved = false;
        }
        JSONObject jsonBody = new JSONObject();
        try {
            // Body used only by the anonymous route: the device identifier plus the store id.
            jsonBody.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            jsonBody.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArraySaveMode = new JSONArray();

        List<String> listServer = new ArrayList<>();
        listServer.add(storeId);

        try {
            // The array is made by parsing the list's text, so storeId "1234" gives the text
            // "[1234]" and an array of one id. On a parse error the array stays empty.
            jsonArraySaveMode = new JSONArray(listServer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                listener.onSuccess();
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        // Anonymous route posts the object body; saved-user route posts the id array to the
        // profile endpoint.
        if (!isUserSaved) {
            new WebServiceTask(block, false, isUserSaved).executePost(stringBuilder.toString(), jsonBody);
        } else {
            new WebServiceTask(block, false, isUserSaved).executePost(stringBuilder.toString(), jsonArraySaveMode);
        }
    }

    /**
     * Suppression d'un favoris d'un commercant.
     * @param storeId - Numero du PDV.
     * @param listener - Listener.
     */
    public static void removeFavoriteStore(final String storeId, final CommonPostWebServiceBlock listener) {
        // Anonymous route: POST to the remove endpoint with identifier and store id in the body.
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_STORE_FAVORITE_REMOVE);
        boolean isUserSaved = false;

        if (UserService.getSavedUser() != null) {
            isUserSaved = true;
            // Saved-user route puts the id in the query string, e.g. "?id=42", because a DELETE
            // here carries no body.
            stringBuilder = new StringBuilder(app.getUserENDPOINT_SERVER() + ProfilWebServices.ENDPOINT_USER_FAVORED_STORES + "?id=" + storeId);
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("uniqueIdentifier", UserIdentifierHelper.getSharedHelper().getUserIdentifier());
            jsonBody.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                listener.onSuccess();
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };

        if (!isUserSaved) {
            // jsonBody is sent only on this route; the DELETE branch ignores it.
            new WebServiceTask(block).executePost(app.getENDPOINT_SERVER() + ENDPOINT_STORE_FAVORITE_REMOVE, jsonBody);
        } else {
            new WebServiceTask(block, false, true).executeDelete(stringBuilder.toString());
        }
    }

    /**
     * Recuperation d'un commercant en fonction du numero du PDV.
     * @param storeId - Numero de PDV.
     * @param listener - Listener.
     */
    public static void getStoreForId(String storeId, final GetStoreForStoreIdWebServiceBlock listener) {
        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                JSONObject jsonObj = null;
                try {
                    // Takes the first store of "stores"; the listener gets null when the array is
                    // empty or the key is missing.
                    JSONArray jsonArray = json.getJSONArray("stores");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        jsonObj = jsonArray.getJSONObject(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(jsonObj);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        new WebServiceTask(block).executeGet(app.getENDPOINT_SERVER() + ENDPOINT_STORE_SEARCH_STORE_FROM_ID + storeId);
    }

    /**
     * Recherche de commercants par rapport a mes coordonnees.
     * @param coordonnees - Coordonnees necessaires a la recherche.
     * @param listener - Listener.
     */
    public static void searchStoresFromCoordinates(Location coordonnees, final Long titleId, final String publicationId, final GetStoresWebServiceBlock listener) {
        // The endpoint ends in "?", so parameters are appended with no separator before the first
        // one.
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_STORE_SEARCH);

        if (coordonnees != null) {
            // Builds e.g. "coordinates.latitude=48.85&coordinates.longitude=2.35" from the
            // Location's doubles.
            stringBuilder.append(
                    "coordinates.latitude=" + coordonnees.getLatitude() + "&coordinates.longitude=" + coordonnees.getLongitude());
            // Both ids are needed to narrow the search to one publication; if either is null, only
            // the position is sent.
            if (titleId != null && publicationId != null) {
                stringBuilder.append("&titleId=" + titleId + "&publicationId=" + publicationId);
            }

            WebServiceBlock block = new WebServiceBlock() {
                @Override public void onSuccess(JSONObject json) {
                    JSONArray jsonArray = null;
                    // Null reply is tolerated here and reaches the listener as a null array.
                    if (json != null) {
                        try {
                            jsonArray = json.getJSONArray("stores");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.onSuccess(jsonArray);
                }

                @Override public void onFail(Exception error) {
                    listener.onFail(error);
                }
            };
            new WebServiceTask(block).executeGet(stringBuilder.toString());
        } else {
            // Without coordinates no request is made and the failure is reported at once.
            listener.onFail(new Exception("[StoreServices] Coordonnees requises"));
        }
    }

    /**
     * Recherche de commercants par rapport a mes coordonnees et a titleId et publicationId.
     * @param coordonnees - Coordonnees necessaires a la recherche.
     * @param listener - Listener.
     */
    public static void searchStoresFromCoordinatesPost(Location coordonnees, Long titleId, String publicationId, final GetStoresWebServiceBlock listener) {
        if (coordonnees != null) {
            WebServiceBlock block = new WebServiceBlock() {
                @Override public void onSuccess(JSONObject json) {
                    JSONArray jsonArray = null;

                    try {
                        jsonArray = json.getJSONArray("stores");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onSuccess(jsonArray);
                }

                // Array replies are [item, {"stores":[...]}] pairs. The loop keeps only the last
                // pair's stores, which is the single item sent below. An empty reply gives null.
                @Override public void onSuccessArray(JSONArray json) {
                    JSONArray jsonArray = null;
                    try {
                        for (int i = 0; i < json.length(); i++) {
                            jsonArray = (JSONArray) ((JSONObject) ((JSONArray) json.get(i)).get(1)).get("stores");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onSuccess(jsonArray);
                }

                @Override public void onFail(Exception error) {
                    listener.onFail(error);
                }
            };

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject jsonObjectForCoordinates = new JSONObject();
                // Coordinates are sent as strings, e.g. "48.85", not as JSON numbers.
                jsonObjectForCoordinates.put("latitude", String.valueOf(coordonnees.getLatitude()));
                jsonObjectForCoordinates.put("longitude", String.valueOf(coordonnees.getLongitude()));

                JSONArray jsonArray = new JSONArray();
                JSONObject jObj = new JSONObject();
                jObj.put("parutionId", publicationId);
                // The title id goes through CommonCode's formatter before being sent, unlike the
                // raw publication id.
                jObj.put("titreId", CommonCode.getNombreFormatterForTitleId(titleId));
                jsonArray.put(jObj);

                jsonObject.put("coordinates", jsonObjectForCoordinates);
                jsonObject.put("items", jsonArray);
                // Caps the number of stores asked for per item at 20.
                jsonObject.put("listSize", 20);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new WebServiceTask(block).executePost(app.getENDPOINT_SERVER() + ENDPOINT_STORE_SEARCH, jsonObject);
        } else {
            listener.onFail(new Exception("[StoreServices] Coordonnees requises"));
        }
    }

    /**
     * Recherche des commercants favoris par rapport a des coordonnees.
     * @param coordonnees - Coordonnees necessaires a la recherche.
     * @param listener - Listener.
     */

    public static void getFavoriteStoresFromCoordinates(Location coordonnees, long titleId, String publicationId, final GetStoresWebServiceBlock listener) {
        // Anonymous base ending in "?"; the identifier parameter is appended next and ends with
        // "&".
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_STORE_FAVORITE_SEARCH);
        boolean isUserSaved;
        if (UserService.getSavedUser() != null) {
            isUserSaved = true;
            // A saved user is identified by the profile endpoint instead, so no identifier
            // parameter is added.
            stringBuilder = new StringBuilder(app.getUserENDPOINT_SERVER() + ProfilWebServices.ENDPOINT_USER_FAVORED_STORES + "?");
        } else {
            isUserSaved = false;
            stringBuilder.append("uniqueIdentifier=" + UserIdentifierHelper.getSharedHelper().getUserIdentifier() + "&");
        }

        if (coordonnees != null) {
            stringBuilder.append("coordinates.latitude="
                    + coordonnees.getLatitude() + "&coordinates.longitude=" + coordonnees
                    .getLongitude());
        }

        // Publication filter applies only for a positive title id and a non-empty publication id.
        if (titleId > 0 && publicationId.length() > 0) {
            stringBuilder.append("&titleId=" + titleId + "&publicationId=" + publicationId);
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = json.getJSONArray("stores");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(jsonArray);
            }

            // An array reply is taken as the store list itself and passed on unchanged.
            @Override public void onSuccessArray(JSONArray json) {
                listener.onSuccess(json);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };

        // The saved-user flag is passed to the task so it can treat profile requests differently.
        new WebServiceTask(block, false, isUserSaved).executeGet(stringBuilder.toString());
    }

    /**
     * Recherche de la distance des commercants pour des publications par rapport a des coordonnees.
     * @param coordonnees - Coordonnees necesasire a la recherche.
     * @param publications - Liste de publications dont on veut afficher la distance.
     * @param listener - Listener.
     */
    public static void getDistanceStoresFromCoordinates(Location coordonnees, List<Publication> publications, final GetDistanceStoresWebServiceBlock listener) {
        if (coordonnees != null) {
            WebServiceBlock block = new WebServiceBlock() {
                // Object replies are ignored and the listener is not called; only array replies
                // produce a result.
                @Override public void onSuccess(JSONObject json) {
                }

                @Override public void onFail(Exception error) {
                    listener.onFail(error);
                }

                @Override public void onSuccessArray(JSONArray json) {
                    // Reset for each publication, so a publication with no stores gets -1.
                    Double distance = -1d;
                    Map<Publication, Double> mapPublicationForDistance = new LinkedHashMap<Publication, Double>();
                    try {
                        for (int i = 0; i < json.length(); i++) {
                            distance = -1d;
                            // Each element is a pair: index 0 holds the sent item ids, index 1
                            // holds that item's "stores".
                            JSONArray jsonArray = (JSONArray) json.get(i);
                            JSONObject jsonObjPublication = (JSONObject) jsonArray.get(0);
                            JSONArray jsonArrayStore = (JSONArray) ((JSONObject) jsonArray.get(1)).get("stores");
                            if (jsonArrayStore.length() > 0) {
                                JSONObject jsonObjStore = (JSONObject) jsonArrayStore.get(0);
                                // Only the first store is used, as the nearest one; its reported
                                // "distance" and its position go to
                                // CommonCode.getDistanceByLocation.
                                distance = CommonCode.getDistanceByLocation(jsonObjStore.getDouble("distance"), StoreWebServices.getCoordinatesLatitude(jsonObjStore), StoreWebServices
                                        .getCoordinatesLongitude(jsonObjStore));
                            }
                            // Ids in the reply are mapped back to local publications; pairs with
                            // no known publication are dropped.
                            Publication publication = PublicationsService
                                    .publicationForId(
                                            jsonObjPublication.getLong("titreId"),
                                            jsonObjPublication.getLong("parutionId")
                                    );

                            if (publication != null) {
                                mapPublicationForDistance.put(publication, distance);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<Map.Entry<Publication, Double>> list = new LinkedList<Map.Entry<Publication, Double>>(mapPublicationForDistance.entrySet());

                    // Ascending by distance, so -1 entries (no store) come first, e.g. {A:3.2,
                    // B:-1, C:0.8} becomes B, C, A. The sort is stable, so ties keep reply order.
                    Collections.sort(list, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return ((Comparable<Double>) ((Map.Entry<Publication, Double>) (o1)).getValue()).compareTo(
                                    ((Map.Entry<Publication, Double>) (o2)).getValue());
                        }
                    });

                    // A LinkedHashMap keeps the sorted order for the listener; a plain HashMap
                    // would lose it.
                    LinkedHashMap<Publication, Double> result = new LinkedHashMap<Publication, Double>();

                    for (Iterator<Map.Entry<Publication, Double>> it = list.iterator(); it.hasNext(); ) {
                        Map.Entry<Publication, Double> entry = it.next();
                        result.put(entry.getKey(), entry.getValue());
                    }

                    listener.onSuccess(result);
                }
            };

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject jsonObjectForCoordinates = new JSONObject();
                jsonObjectForCoordinates.put("latitude", String.valueOf(coordonnees.getLatitude()));
                jsonObjectForCoordinates.put("longitude", String.valueOf(coordonnees.getLongitude()));

                JSONArray jsonArray = new JSONArray();
                // One item per publication, so the reply holds one pair per publication sent.
                for (int i = 0; i < publications.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("parutionId", publications.get(i).getPublicationIdString());
                    jObj.put("titreId", publications.get(i).getTitle().getIdString());
                    jsonArray.put(jObj);
                }

                jsonObject.put("coordinates", jsonObjectForCoordinates);
                jsonObject.put("items", jsonArray);
                // Asks for up to 40 stores per item.
                jsonObject.put("listSize", 40);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new WebServiceTask(block).executePost(app.getENDPOINT_SERVER() + ENDPOINT_STORE_SEARCH, jsonObject);
        } else {
            listener.onFail(new Exception("[StoreServices] Coordonnees requises"));
        }
    }

    /**
     * Recherche des diffuseurs d'une offre par rapport a des coordonnees.
     * @param coordonnees - Coordonnees necessaires a la recherche.
     * @param offerId - Numero de l'offre.
     * @param listener - Listener.
     */
    public static void searchDetailOfferFromCoordinates(Location coordonnees, Long offerId, final GetStoresWebServiceBlock listener) {
        // Base is the server plus the versioned offer base, e.g. ".../api/v3/" followed by
        // "offers/7/diffusers?...".
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_DETAIL_OFFER);
        // En production, les offres sont servies par l'API v4 de preproduction
        if ("http://www.newsapp.example/api/v3/".equals(app.getENDPOINT_SERVER() + ENDPOINT_DETAIL_OFFER)) {
            stringBuilder = new StringBuilder("http://preprod.newsapp-ws.example/api/v4/");
        }
        stringBuilder.append("offers/" + offerId + "/diffusers?");
        if (coordonnees != null) {
            // Plain "latitude"/"longitude" parameters here, unlike the "coordinates." prefix used
            // by the store search.
            stringBuilder.append("latitude="
                    + coordonnees.getLatitude() + "&longitude=" + coordonnees
                    .getLongitude());

            WebServiceBlock block = new WebServiceBlock() {
                @Override public void onSuccess(JSONObject json) {
                    JSONArray jsonArray = null;

                    try {
                        // The list sits under "diffusers", not "stores"; a missing key gives the
                        // listener null.
                        jsonArray = json.getJSONArray("diffusers");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onSuccess(jsonArray);
                }

                @Override public void onFail(Exception error) {
                    listener.onFail(error);
                }
            };
            // Logs the full request URL, coordinates included, at error level.
            Log.e("offers detail", stringBuilder.toString());

            new WebServiceTask(block).executeGet(stringBuilder.toString());
        } else {
            // The URL built above is discarded when coordinates are missing.
            listener.onFail(new Exception("[StoreServices] Coordonnees requises"));
        }
    }

    /**
     * Recuperation d'un point de vente par rapport d'un numero de store.
     * @param storeId - Numero du de PDV.
     * @param listener - Listener.
     */
    public static void getStore(String storeId, final GetStoreForStoreIdWebServiceBlock listener) {
        // Path form ".../stores/{storeId}"; the whole reply object goes to the listener.
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_STORE_DETAIL)
                .append("/" + storeId);

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                listener.onSuccess(json);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        new WebServiceTask(block).executeGet(stringBuilder.toString());
    }

    /**
     * Recuperation de la selection de publications d'un point de vente.
     * @param storeId - Numero du PDV.
     * @param listener - Listener.
     */
    public static void getStoreSelection(String storeId, final GetPublicationsWebServiceBlock listener) {
        // Query form "stores/topsales?storeId=..."; the publications are read from "items".
        StringBuilder stringBuilder = new StringBuilder(app.getENDPOINT_SERVER() + ENDPOINT_STORE_SELECTION)
                .append("?storeId=" + storeId);

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = json.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onSuccess(jsonArray);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        new WebServiceTask(block).executeGet(stringBuilder.toString());
    }

    /**
     * Signalisation de la position d'un commercant.
     * @param numeroStore - Numero du PDV.
     * @param coordonnees - Coordonnees.
     * @param isDelete - Boolean pour effectuer la suppretion.
     * @param listener - Listener.
     */
    public static void signalStoreLocationStatus(String numeroStore, Location coordonnees, boolean isDelete, final GetPublicationForTitleIdWebServiceBlock listener) {
        String endPoint = "/" + numeroStore + "/location";
        // The store path joins the V3 store base, e.g. ".../stores/42/location", and the server
        // prefix is added when sending.
        String storeURL = ENDPOINT_STORE_DETAIL + endPoint;
        JSONObject jsonObjectForCoordinates = new JSONObject();

        // With null coordinates the body stays "{}", which the POST branch still sends.
        if (coordonnees != null) {
            try {
                jsonObjectForCoordinates.put("latitude", String.valueOf(coordonnees.getLatitude()));
                jsonObjectForCoordinates.put("longitude", String.valueOf(coordonnees.getLongitude()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                listener.onSuccess(json);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };

        // Delete sends no body, so the coordinates are used only when posting.
        if (isDelete) {
            new WebServiceTask(block, false).executeDelete(app.getENDPOINT_SERVER() + storeURL);
        } else {
            new WebServiceTask(block, false).executePost(app.getENDPOINT_SERVER() + storeURL, jsonObjectForCoordinates);
        }
    }

    /**
     * Recuperation de l'information sur la position d'un commercant.
     * @param numeroStore - Numero du PDV.
     * @param listener - Listener.
     */
    public static void getStoreLocationStatus(String numeroStore, final GetPublicationForTitleIdWebServiceBlock listener) {
        JSONArray jsonArrayIds = new JSONArray();
        String endPoint = "/" + numeroStore + "/locationstatus";
        // Read-only variant of the path above, ending in "/locationstatus".
        String storeURL = ENDPOINT_STORE_DETAIL + endPoint;

        WebServiceBlock block = new WebServiceBlock() {
            @Override public void onSuccess(JSONObject json) {
                listener.onSuccess(json);
            }

            @Override public void onFail(Exception error) {
                listener.onFail(error);
            }
        };
        // GET with the same task flag as the location report; the raw reply goes to the listener.
        new WebServiceTask(block, false).executeGet(app.getENDPOINT_SERVER() + storeURL);
    }

    /**
     * Recuperation de la latitude d'un commercant.
     * @param jsonObject - JSONObject initial.
     * @return Double.
     */
    public static Double getCoordinatesLatitude(JSONObject jsonObject) {
        Double latitude = null;

        try {
            // The flat WGS84 key takes priority even when a nested "coordinates" object is also
            // present.
            if (jsonObject.has(KEY_COORDINATES_LATITUDE_84)) {
                latitude = jsonObject.getDouble(KEY_COORDINATES_LATITUDE_84);
            } else {
                // Fallback, e.g. {"coordinates":{"latitude":48.8}} gives 48.8.
                JSONObject json = jsonObject.getJSONObject(KEY_COORDINATES);
                latitude = json.getDouble(KEY_COORDINATES_LATITUDE);
            }
        } catch (Exception e) {
        }
        // Null when the keys are missing or not numeric, since every exception above is swallowed.
        return latitude;
    }

    /**
     * Recuperation de la longitude d'un commercant.
     * @param jsonObject - JSONObject initial.
     * @return Double.
     */
    public static Double getCoordinatesLongitude(JSONObject jsonObject) {
        Double longitude = null;

        try {
            // Same lookup as the latitude getter: the flat key first, then the nested
            // "coordinates" object.
            if (jsonObject.has(KEY_COORDINATES_LONGITUDE_84)) {
                longitude = jsonObject.getDouble(KEY_COORDINATES_LONGITUDE_84);
            } else {
                JSONObject json = jsonObject.getJSONObject(KEY_COORDINATES);
                longitude = json.getDouble(KEY_COORDINATES_LONGITUDE);
            }
        } catch (Exception e) {
        }
        // Null when neither form is readable as a number.
        return longitude;
    }
}
