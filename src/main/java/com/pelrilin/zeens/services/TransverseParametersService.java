/*
 * Applies app parameters sent by the server. Limits for recent and favorite searches, titles and
 * stores are saved to shared preferences as they are read. The two version values are collected
 * and compared once the whole array is read. A comparison that reports an available or required
 * update is announced by a broadcast.
 */
package com.pelrilin.zeens.services;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.SharedPreferencesHelper;
import com.pelrilin.zeens.helpers.VersionHelper;
import com.pelrilin.zeens.server.items.ParameterServerItem;
import com.pelrilin.zeens.services.abstr.BaseService;

import org.json.JSONArray;
import org.json.JSONException;

public class TransverseParametersService extends BaseService {


    private static void checkForVersion(String minVersion, String lastVersion) {
        // VersionUpdateAvailable sends code 1 and VersionUpdateRequired sends code 2; any other
        // result sends nothing.
        switch (VersionHelper.checkCurrentVersionWithMinVersion(minVersion, lastVersion)) {
            case VersionUpdateAvailable:
                BroadcastHelper.broadcast(1);
                break;

            case VersionUpdateRequired:
                BroadcastHelper.broadcast(2);
                break;

            default:
                break;
        }
    }

    private static void recordNewLimitLastSearchesCatalog(String limit) {
        // Each limit value must be a decimal integer string, since Integer.parseInt throws
        // NumberFormatException on anything else; the limit setters below follow the same pattern,
        // each with its own preference key.
        SharedPreferencesHelper.getInstance().saveInt(R.string.LimitLastSearchesCatalog, Integer.parseInt(limit));
    }

    private static void recordNewLimitFavoriteSearchesCatalog(String limit) {
        SharedPreferencesHelper.getInstance().saveInt(R.string.LimitFavoriteSearches, Integer.parseInt(limit));
    }

    private static void recordNewLimitFavoriteTitlesCatalog(String limit) {
        SharedPreferencesHelper.getInstance().saveInt(R.string.LimitFavoriteTitles, Integer.parseInt(limit));
    }

    private static void recordNewLimitLastSearchesStores(String limit) {
        SharedPreferencesHelper.getInstance().saveInt(R.string.LimitLastSearchesStores, Integer.parseInt(limit));
    }

    private static void recordNewLimitFavoriteStores(String limit) {
        SharedPreferencesHelper.getInstance().saveInt(R.string.LimitFavoriteStores, Integer.parseInt(limit));
    }

    public static void treatParameters(JSONArray parametersArray) {
        String minVersion = null, lastVersion = null;

        ParameterServerItem paramToTreat;
        for (int i = 0; i < parametersArray.length(); i++) {

            // Reset for each element so an element that fails to parse is skipped instead of
            // reusing the previous item.
            paramToTreat = null;

            try {
                paramToTreat = new ParameterServerItem(parametersArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (paramToTreat != null) {
                // Keys are matched ignoring case; a key that matches none of the constants is
                // ignored, and when a version key repeats, the last value wins.
                if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_IOS_MIN_VERSION)) {
                    minVersion = paramToTreat.getValue();
                }	else if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_IOS_LAST_VERSION)) {
                    lastVersion = paramToTreat.getValue();
                }	else if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_LIMIT_LAST_SEARCHES_CATALOG)) {
                    recordNewLimitLastSearchesCatalog(paramToTreat.getValue());
                }	else if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_LIMIT_FAVORITE_SEARCHES)) {
                    recordNewLimitFavoriteSearchesCatalog(paramToTreat.getValue());
                }	else if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_LIMIT_FAVORITE_TITLES)) {
                    recordNewLimitFavoriteTitlesCatalog(paramToTreat.getValue());
                } else if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_LIMIT_LAST_SEARCHES_STORES)) {
                    recordNewLimitLastSearchesStores(paramToTreat.getValue());
                }	else if (paramToTreat.getKey().equalsIgnoreCase(ParameterServerItem.VALUE_KEY_LIMIT_FAVORITE_STORES)) {
                    recordNewLimitFavoriteStores(paramToTreat.getValue());
                }
            }
        }

        // The version check runs only once both values are present and non-empty, so a reply
        // carrying just one of them triggers no broadcast.
        if (minVersion != null && minVersion.length() > 0 && lastVersion != null && lastVersion.length() > 0) {
            checkForVersion(minVersion, lastVersion);
        }
    }
}
