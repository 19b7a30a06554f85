/*
 * Starts two downloads, service data and catalog preferences, when the device has an internet
 * connection, and routes each reply to the code that stores it. Failures are only printed.
 */
package com.pelrilin.zeens.services;

import android.content.Context;

import com.pelrilin.zeens.listeners.blocks.webservices.GetCatalogPreferencesWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetServiceMessagesWebServiceBlock;
import com.pelrilin.zeens.server.tasks.WebServiceTask;
import com.pelrilin.zeens.server.webservices.TransverseWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;

import org.json.JSONArray;

public class TransverseService extends BaseService {






	public static void loadServiceMessages(Context context) {
		if (WebServiceTask.isInternetAvailableWithMessage(context, null)) {

			TransverseWebServices.getServiceMessages(new GetServiceMessagesWebServiceBlock() {
				@Override
				public void onSuccess(JSONArray parametersArray, JSONArray messagesArray, JSONArray campaignsArray) {
					// Parameters are applied first, then messages, then campaigns, all within this
					// one success callback.
					TransverseParametersService.treatParameters(parametersArray);
					TransverseMessagesService.treatMessages(messagesArray);
					TransverseCampaignsService.treatCampaigns(campaignsArray);
				}

				@Override
				public void onFail(Exception exception) {
					exception.printStackTrace();
				}
			});
		}
	}



	public static void loadCatalogPreferences(Context context) {
		// The request is sent only when the preferences DAO also reports that a refresh is needed.
		if (WebServiceTask.isInternetAvailableWithMessage(context, null) && getCatalogPreferencesDAO().preferencesNeedRefresh()) {

			TransverseWebServices.getCatalogPreferences(new GetCatalogPreferencesWebServiceBlock() {
				@Override
				public void onSuccess(JSONArray favoritesTitlesArray, JSONArray favoritesSearchesArray, JSONArray favoritesFamiliesArray) {
					// Each favorite array goes to its own DAO update method, in the order titles,
					// searches, then families.
					getFavoriteTitleDAO().updateFavoriteTitlesFromServerItems(favoritesTitlesArray);
					getFavoriteSearchItemDAO().updateFavoriteSearchesFromServerItems(favoritesSearchesArray);
					getFavoriteFamilyDAO().updateFavoriteFamiliesFromServerItems(favoritesFamiliesArray);
				}

				@Override
				public void onFail(Exception exception) {
					exception.printStackTrace();
				}
			});
		}
	}
}
