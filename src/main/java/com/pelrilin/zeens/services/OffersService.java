/*
 * Fetches location-based offers and stores them locally, along with the issue and title each offer
 * points to. getOffersForCurrentLocation obtains a location and hands it to getOffers, which calls
 * the offers web service and passes the JSON array to createOrUpdateOffersFromServerItems. That
 * method upserts each title, publication and offer inside one DAO batch, then replaces the whole
 * offer table with the new set. The preferences editor is assigned only in
 * getOffersForCurrentLocation, so the success path of getOffers needs that call to have run first.
 */
package com.pelrilin.zeens.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelrilin.zeens.data.bean.Offer;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationCover;
import com.pelrilin.zeens.data.bean.PublicationTitle;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.listeners.OnGetCurrentLocationListener;
import com.pelrilin.zeens.listeners.blocks.webservices.GetOffersWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetOffersWebServiceBlock;
import com.pelrilin.zeens.server.items.OfferServerItem;
import com.pelrilin.zeens.server.items.PublicationServerItem;
import com.pelrilin.zeens.server.webservices.OffersWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersService extends BaseService {

	/**
	 * Static, so they hold the values set by the most recent getOffersForCurrentLocation call.
	 */
	private static SharedPreferences sharedpreferences;
	private static SharedPreferences.Editor editor;
	private static final ImageLoader imageLoader = ImageLoader.getInstance();

	public static void getOffersForCurrentLocation(final Activity activity,final Context context, final GetOffersWSBlock listener) {
		sharedpreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
		// A failed location update and a null location both end silently: the listener is not
		// called in either case.
		GeolocationService.getCurrentLocation(activity, context, new OnGetCurrentLocationListener() {
			@Override
			public void onFailedUpdateLocation() {
			}

			@Override
			public void onUpdatedLocation(Location location) {
				if (location != null) {
					getOffers(location, listener);
				}
			}
		});
	}
	
	public static void getOffers(Location location, final GetOffersWSBlock listener) {

		OffersWebServices.getOffers(location, new GetOffersWebServiceBlock() {
			@Override
			public void onSuccess(JSONArray result) {
				
				Log.e("OffersService", "GetOffers END SUCESS");
				List<Offer> offers = createOrUpdateOffersFromServerItems(result);
				// Null means the batch threw an SQLException, as opposed to an empty list, which
				// means no usable offers came back.
				if(offers==null) {
					if (listener != null) {
						listener.onFail(new Exception("Offers could not be saved"));
					}
					return;
				}
				
				// Only a non-empty result broadcasts event 17 and stores the displayed flag as
				// true; nothing here sets it back to false.
				if (offers.size() > 0) {
					BroadcastHelper.broadcast(17);
					editor.putBoolean("Offers_Alredy_Displayed", true);  
					editor.commit();
				}
				
				if (listener != null) {
					listener.onSuccess(offers);
				}
			}

			@Override
			public void onFail(Exception ex) {
				// Only this exact failure message clears all stored offers; any other failure
				// keeps them.
				if(ex.getMessage() != null && ex.getMessage().equals("[WebServiceTask] WS call failedNo offers")){
					
					try {
						getOfferDAO().deleteBuilder().delete();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
					
				Log.i("SearchService", "updateSearchesPublications END FAIL");
				if (listener != null) {
					listener.onFail(ex);
				}
			}
		});
	}

	public static List<Offer> createOrUpdateOffersFromServerItems(final JSONArray offersItems) {
		ArrayList<Offer> results = null;
		try {
			// Everything runs in one batch; on an SQLException results stays unassigned and the
			// method returns null.
			results = getOfferDAO().callBatchTasks(new Callable<ArrayList<Offer>>() {
				public ArrayList<Offer> call() throws Exception {
					ArrayList<Offer> results = new ArrayList<Offer>();
					for (OfferServerItem oItem : moveOffersJSONToServerItem(offersItems)) {
						Offer offer = offerForId((oItem.getOfferId()));
						if (offer == null) {
							offer = new Offer();
						}
						PublicationServerItem pItem = new PublicationServerItem(oItem.getIssueId());
						long titleId = pItem.getTitleId();
						long publicationId = pItem.getPublicationId();
						PublicationTitle title = getPublicationTitleDAO().findTitleForId(titleId);
						// A title not yet stored is built from the issue's label, brand and parent
						// title; an existing one is kept as found and only saved again.
						if (title == null) {
							title = new PublicationTitle();
							title.setId(titleId);
							title.setName(pItem.getTitleLabel());
							title.setBrandId(pItem.getBrandId());
							title.setParentTitleId(pItem.getParentTitleId());
						}
						// The title is saved before savePublication runs, since savePublication
						// looks the title up by id and sets it on the publication.
						getPublicationTitleDAO().createOrUpdate(title);
						offer.setTitle(title);
						savePublication(pItem);
						// savePublication stores nothing for an invalid item, so this lookup can
						// miss; the offer then gets a new, unsaved Publication holding just the
						// ids and title.
						Publication publication = getPublicationDAO().findPublication(titleId, publicationId);
						if (publication == null) {
							publication = new Publication();
						}
						publication.setPublicationId(publicationId);
						publication.setPublicationIdString(pItem.getPublicationIdString());
						publication.setTitle(title);
						offer.setIssue(publication);
						offer.setOfferId((oItem.getOfferId()));
						offer.setBarCode(oItem.getBarCode());
						offer.setName(oItem.getName());
						offer.setStartDate(oItem.getStartDate());
						offer.setEndDate(oItem.getEndDate());
						offer.setDiscountPrice(oItem.getDiscountPrice());
						offer.setDiscountRatio(oItem.getDiscountRatio());
						offer.setImageUrl(oItem.getImageUrl());
						offer.setNotification(oItem.getNotification());
						offer.setFree(oItem.isFree());
						offer.setShareMessage(oItem.shareMessage());
						offer.setConditionMessage(oItem.conditionMessage());
						getOfferDAO().createOrUpdate(offer);
						results.add(offer);
					}
					// After every offer has been upserted, the whole table is cleared and only
					// this response's offers are written back, so offers missing from the response
					// are removed and an empty array leaves the table empty.
					getOfferDAO().deleteBuilder().delete();
					for(Offer o : results){
						getOfferDAO().createOrUpdate(o);
					}
					return results;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	private static List<OfferServerItem> moveOffersJSONToServerItem(final JSONArray offersItems) {
		ArrayList<OfferServerItem> results = new ArrayList<OfferServerItem>();
		
		// An entry that is not a JSON object, or whose parsing throws JSONException, is printed
		// and skipped, so the result can be shorter than the array.
		for (int i = 0; i < offersItems.length(); ++i) {
			try {
				JSONObject oJSON = offersItems.getJSONObject(i);
				results.add(new OfferServerItem(oJSON));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	public static Offer offerForId(long id) {
		return getOfferDAO().findOffer(id);
	}
	
	private static boolean publicationServerItemIsValid(final PublicationServerItem publicationItem) {
		return (publicationItem.getPublicationId() > 0 && publicationItem.getTitleId() > 0 && publicationItem.getTitleLabel() != null && publicationItem.getReleaseDate() != null);
	}

	public static void savePublication(final PublicationServerItem publicationItem) {
		// Invalid items are ignored with no signal to the caller.
		if (publicationServerItemIsValid(publicationItem)) {
			long titleId = publicationItem.getTitleId();
			long publicationId = publicationItem.getPublicationId();
			Publication publication = getPublicationDAO().findPublication(titleId, publicationId);
			if (publication == null) {
				publication = new Publication();
			}
			publication.setTitle(getPublicationTitleDAO().findTitleForId(titleId));
			if (publication.getCover() == null) {
				publication.setCover(new PublicationCover());
			} else if(!publication.getCover().getPrimaryCoverUrl().equalsIgnoreCase(publicationItem.getCoverUrl())) {
				flushPublicationCoverFromCache(publication);
				publication.getCover().setCoverLocalUrl("");
			}
			publication.getCover().setCoverUrl(publicationItem.getCoverUrl());
			// The cover is saved before the publication that holds it.
			getPublicationCoverDAO().createOrUpdate(publication.getCover());
			publication.setGuidIssueId(publicationItem.getGuidIssueId());
			publication.setIsLocked(publicationItem.getIsLocked());
			publication.setPublicationId(publicationId);
			publication.setPublicationIdString(publicationItem.getPublicationIdString());
			publication.setPrice(publicationItem.getPrice());
			publication.setReleaseDate(publicationItem.getReleaseDate());
			publication.setReturnDate(publicationItem.getReturnDate());
			publication.setHeaderType(publicationItem.getHeaderType());
			publication.setHeaderLabel(publicationItem.getHeaderLabel());
			publication.setMoreInfo(publicationItem.getMoreInfo());
			publication.setPutForwardType(publicationItem.getPutForwardType());
			publication.setPopularity(publicationItem.getPopularity());
			publication.setRestricted(publicationItem.getRestricted());
			publication.setReleaseToday(publicationItem.getReleasedToday());
			publication.setTitleType(publicationItem.getTitleType());
			publication.setAdditionalCovers(publicationItem.getAdditionalCovers());
			publication.setPriceReference(publicationItem.getPriceRef());
			publication.setNoteParut(publicationItem.getNoteParut());
			publication.setPromoFlag(publicationItem.getPromoflag());
			publication.setLibSousTheme(publicationItem.getLibsoustheme());
			publication.setCleRegroupement(publicationItem.getCleRegroupement());
			publication.setIssueNumber(publicationItem.getIssueNumber());
			publication.setIssueType(publicationItem.getIssueType());
			publication.setFormFactor(publicationItem.getFormFactor());
			publication.setAvailableForBid(publicationItem.getAvailableForBid());
			publication.setLikesCount(publicationItem.getLikesCount());
			publication.setFree(publicationItem.isFree());
			publication.setShareMessage(publicationItem.shareMessage());
			publication.setContest(publicationItem.getContest());
			// Each save stamps the publication with the current time.
			publication.setTimestamp(new Date());
			getPublicationDAO().createOrUpdate(publication);
		}
	}

	private static void flushPublicationCoverFromCache(final Publication publication) {
		// Both caches are looked up by the cover's current URL, which is still the old one when
		// called from savePublication.
		final File cachedCover = imageLoader.getDiscCache().get(publication.getCover().getCoverUrl());
		if (cachedCover != null && cachedCover.exists()) {
			cachedCover.delete();
		}
		MemoryCacheUtils.removeFromCache(publication.getCover().getCoverUrl(), imageLoader.getMemoryCache());
	}
}
