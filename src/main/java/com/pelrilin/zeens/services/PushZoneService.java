/*
 * Keeps the locally stored push zones in step with the server. getPushZone fetches the zones for a
 * code, and savePushZoneBatch replaces the whole table with them inside one DAO batch; the saved
 * list then goes to a nullable listener. The other methods read, save or delete stored zones
 * directly.
 */
package com.pelrilin.zeens.services;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrilin.zeens.data.bean.PushZone;
import com.pelrilin.zeens.listeners.blocks.webservices.GetPushZoneArrayWSBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserArrayWSBlock;
import com.pelrilin.zeens.server.items.PushZoneServerItem;
import com.pelrilin.zeens.server.webservices.OffersWebServices;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushZoneService extends BaseService {

	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	
	public static void savePush(PushZone push){
		
		try {
			getPushZoneDAO().createOrUpdate(push);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		
	public static List<PushZone> getAllPushZone(){
		// On an SQLException an empty list is returned instead of null.
		List<PushZone> list = null;
		try {
			list =  getPushZoneDAO().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<PushZone>();
		}
		
		return list;
	}
	
	public static void deleteAllPushs(){
		getPushZoneDAO().deleteAllPushZones();
	}
	
	public static void getPushZone(int code, final GetPushZoneArrayWSBlock listener) {

		OffersWebServices.getPushZonesFromServer(code, new GetUserArrayWSBlock() {
			@Override
			public void onSuccess(JSONArray result) {
				
				
				List<PushZone> pushList;
				// A storage failure goes to listener.onFail, and onSuccess is then skipped.
				try {
					pushList = savePushZoneBatch(result);
				} catch (SQLException e) {
					if (listener != null) {
						listener.onFail(e);
					}
					return;
				}
				
				if (listener != null) {
					listener.onSuccess(pushList);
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
	
	public static List<PushZone> createOrUpdatePushZoneFromServerItems(final JSONArray pushItems) {
		ArrayList<PushZone> results = new ArrayList<PushZone>();
		try {
			// Starts as an empty list, which is what is returned when the batch throws.
			results = savePushZoneBatch(pushItems);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}

	private static ArrayList<PushZone> savePushZoneBatch(final JSONArray pushItems) throws SQLException {
			return getPushZoneDAO().callBatchTasks(new Callable<ArrayList<PushZone>>() {
				public ArrayList<PushZone> call() throws Exception {
					ArrayList<PushZone> results = new ArrayList<PushZone>();
					// The table is emptied before the new zones are written, so zones absent from
					// the response disappear and an empty array leaves no zones stored.
					deleteAllPushs();
					for (PushZoneServerItem pItem : movePushZoneJSONToServerItem(pushItems)) {
						
						String id = pItem.getId();
						
						// A fresh PushZone is built for every item rather than an existing row
						// being looked up, since the table was just emptied.
						PushZone push = new PushZone();
						push.setInternalId(pItem.getId());
						push.setName(pItem.getName());
						push.setImageUrl(pItem.getImageUrl());
						push.setLink(pItem.getLink());
						getPushZoneDAO().createOrUpdate(push);
						results.add(push);
					}
					return results;
				}
			});
	}
	
	private static List<PushZoneServerItem> movePushZoneJSONToServerItem(final JSONArray pushItems) {
		
		ArrayList<PushZoneServerItem> results = new ArrayList<PushZoneServerItem>();
		// Entries that cannot be read as JSON objects or parsed are printed and skipped.
		for (int i = 0; i < pushItems.length(); ++i) {
			try {
				JSONObject pJSON = pushItems.getJSONObject(i);
				results.add(new PushZoneServerItem(pJSON));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}
}
