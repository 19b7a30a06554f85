/*
 * Serves the "my press" publication lists for the saved user's favorite titles and favorite
 * searches. Each list is read from publications stored under its flow type, or rebuilt by fetching
 * from the web services, storing the results under that flow type and reporting them to a nullable
 * listener. The needRefresh methods decide whether a rebuild is due. The favorite-titles list is
 * cut to one publication per title both when read and when reloaded.
 */
package com.pelrilin.zeens.services;

import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.helpers.DateHelper;
import com.pelrilin.zeens.listeners.blocks.services.GetPublicationsBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPublicationsWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.server.webservices.PublicationsWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;
import com.pelrilin.zeens.utils.AsyncTaskBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyPressService extends BaseService {

	//*********** LOCAL DATA methods ***********//

	public static List<Publication> publicationsForFavoriteTitles(){
		// Several issues of one title can be stored under this flow type, so the list is cut to
		// the latest issue per title before returning.
		List<Publication> flows = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles);
		return getListUniquePublicationFavoriteTitle(flows);
	}

	public static List<Publication> publicationsForFavoriteSearches(){
		List<Publication> flows = getPublicationsFlowJoinDAO().findAllPublicationsForType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteSearches);
		return flows;
	}


	//*********** WEBSERVICE methods ***********//

	public static void reloadPublicationForFavoriteTitles(final GetPublicationsBlock listener){
		ProfilWebServices.getFavoredIssues(UserService.getSavedUser(),new GetUserArrayWSBlock() {
			@Override
			public void onSuccess(JSONArray results) {

				// A null or empty result leaves the stored favorite titles untouched and reports
				// an empty list; only a non-empty result clears and rebuilds them.
				if (results != null && results.length() > 0) {
					try {
						// Clears every stored favorite title before they are recorded again from
						// the fetched publications; a failed delete is only printed and the
						// rebuild goes on.
						getFavoriteTitleDAO().deleteBuilder().delete();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					final PublicationsService pubS = new PublicationsService();
					pubS.createOrUpdatePublicationsFromInfiniteServerItems(results, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles, new AsyncTaskBase.AsyncResponse() {
						@Override
						public void processFinish(Object output) {
							List<Publication> publications = (List<Publication>) output;
							if (publications.size() > 0) {
								for (Publication pub : publications) {
									CatalogFavoritesService.recordFavoriteTitleForTitleId(pub.getTitle().getId(), pub.getPublicationId());
								}
								if (listener != null) {
									// Reduced only after the loop, so
									// recordFavoriteTitleForTitleId runs for every fetched
									// publication, duplicates of a title included, while the
									// listener gets one per title.
									List<Publication> list = getListUniquePublicationFavoriteTitle(publications);
									listener.onSuccess(list);
								}
							}else if (listener != null) {
								listener.onSuccess(new ArrayList<>());
							}
						}
					});
				}else if (listener != null) {
					
					listener.onSuccess(new ArrayList<>());
					
				}
				
			}

			@Override
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onFail(ex);
				}
			}
		});
	}

	public static void reloadPublicationForFavoriteSearches(final GetPublicationsBlock listener){
		PublicationsWebServices.getFavoriteSearchesPublications(new GetPublicationsWebServiceBlock() {
			@Override
			public void onSuccess(JSONArray results) {
				PublicationsService pubS = new PublicationsService();
				pubS.createOrUpdatePublicationsFromServerItems(results, PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteSearches, new AsyncTaskBase.AsyncResponse() {
					@Override
					public void processFinish(Object output) {
						List<Publication> publications = (List<Publication>) output;
						if (listener != null) {
							listener.onSuccess(publications);
						}
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
				ex.printStackTrace();
				if (listener != null) {
					listener.onFail(ex);
				}
			}
		});
	}

	//*********** refresh helpers methods ***********//
	public static boolean needRefreshForFavoriteTitles(){
		PublicationsFlow flow = getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteTitles);
		// True only when at least one favorite title exists and either no flow record exists yet
		// or DateHelper.numberOfHoursFromNow gives more than 1 for its timestamp; a result of
		// exactly 1 does not trigger a refresh, and with no favorite titles it is always false.
		return CatalogFavoritesService.getFavoriteTitleCount() > 0 && (flow == null || (DateHelper.numberOfHoursFromNow(flow.getTimestamp()) > 1));
	}
	public static boolean needRefreshForFavoriteSearches(){
		PublicationsFlow flow = getPublicationsFlowDAO().findForFlowType(PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeMyPressForFavoriteSearches);
		// Same rule as for favorite titles, gated on the favorite search item count instead.
		return CatalogFavoritesService.getFavoriteSearchItemCount() > 0 && (flow == null || (DateHelper.numberOfHoursFromNow(flow.getTimestamp()) > 1));
	}

	//*********** Others helpers ***********//

	/**
	 * Removes title duplicates from the list: for each title appearing more than once,
	 * release dates are compared across duplicates and the most recent one is kept.
	 * The given list is modified in place.
	 *
	 * @param list
	 *            publications to clean
	 * @return the same list with title duplicates cleared.
	 */
	public static List<Publication> getListUniquePublicationFavoriteTitle(List<Publication> list) {
		List<Publication> listReturned = new ArrayList<Publication>();
		// lTitle holds each publication's title id at the same index as in list; every removal
		// below is made at that same index in both lists, so indexOf and lastIndexOf keep pointing
		// into list correctly.
		List<Long> lTitle = new ArrayList<Long>();
		for (Publication p : list) {
			lTitle.add(p.getTitle().getId());
		}

		List<Publication> toDel = new ArrayList<Publication>();
		// The loop runs over a copy because list shrinks inside it; a publication already removed
		// is still visited, but its title id then occurs once and it is skipped.
		toDel.addAll(list);

		for (Publication p : toDel) {
			// Each pass removes one duplicate, so a title with three issues takes two passes.
			// Example: titles [5, 7, 5] with release dates [Jan, Feb, Mar]: for the first 5, index
			// 2 is after index 0, so index 0 is removed, leaving [7, 5]; later visits find each
			// title once.
			if (lTitle.indexOf(p.getTitle().getId()) != lTitle.lastIndexOf(p.getTitle().getId())) {
				if (list.get(lTitle.lastIndexOf(p.getTitle().getId())).getReleaseDate().after(list.get(lTitle.indexOf(p.getTitle().getId())).getReleaseDate())) {
					list.remove(lTitle.indexOf(p.getTitle().getId()));
					lTitle.remove(lTitle.indexOf(p.getTitle().getId()));
				} else {
					// Also reached when both release dates are equal, so on a tie the first
					// occurrence is kept.
					list.remove(lTitle.lastIndexOf(p.getTitle().getId()));
					// lastIndexOf returns an int, so List.remove(int) removes by position, not by
					// the Long value.
					lTitle.remove(lTitle.lastIndexOf(p.getTitle().getId()));
				}

			}
		}
		return list;
	}

}
