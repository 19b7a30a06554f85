/*
 * Applies service messages sent by the server. Block, warn and info messages are shown through
 * broadcasts. Flush messages delete a publication cover, a publication, favorite stores or the
 * whole catalog. treatMessages parses the array, filters it by target platform, compares each item
 * by id with the stored messages, and acts only on items not yet stored. Stored messages record
 * flushes already done: after each pass the table is rewritten to the flush messages that
 * succeeded, or that were already stored and are still sent. Broadcasts then tell the app which
 * caches were flushed.
 */
package com.pelrilin.zeens.services;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.FavoriteStore;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.ServiceMessage;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.server.items.MessageServerItem;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TransverseMessagesService extends BaseService {

	/**
	 * Shared image loader singleton; a navigation flush clears catalog covers from its disk and
	 * memory caches.
	 */
	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	private static final String PLATEFORM = "Android";

	/**
	 * Scans every stored message and reports whether any has the item's id; the server id must be
	 * a numeric string, since Long.parseLong throws otherwise.
	 */
	private static boolean localMessagesContainServerItem(List<ServiceMessage> serviceMessages, MessageServerItem itemToTreat) {

		boolean messageServerItemExist = false;

		for (ServiceMessage serviceMessage : serviceMessages) {
			if (serviceMessage.getId() == Long.parseLong(itemToTreat.getId())) {
				messageServerItemExist = true;
			}
		}

		return messageServerItemExist;
	}

	private static boolean serverItemsContainEntity(ArrayList<MessageServerItem> serverItems, ServiceMessage serviceMessage) {

		boolean serviceMessageExist = false;

		for (MessageServerItem messagesServerItem : serverItems) {
			if (serviceMessage.getId() == Long.parseLong(messagesServerItem.getId())) {
				serviceMessageExist = true;
			}
		}

		return serviceMessageExist;
	}

	public static void treatMessages(JSONArray messagesArray) {

		List<MessageServerItem> messagesToTreat;

		// A failed query is logged and leaves this list empty, so every incoming item is then
		// handled as new.
		List<ServiceMessage> previousServiceMessages = new ArrayList<ServiceMessage>();
		try {
			previousServiceMessages = getServiceMessageDAO().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		messagesToTreat = messagesToTreatFromMessages(messagesArray);


		ArrayList<MessageServerItem> serviceMessagesTreated = new ArrayList<MessageServerItem>();
		ArrayList<MessageServerItem> serviceMessagesWithAction = new ArrayList<MessageServerItem>();

		boolean needToSaveMessage = false;
		boolean needToResetApplicationCausedByMessageAction = false;
		
		for (MessageServerItem itemToTreat : messagesToTreat) {
			needToSaveMessage = false;
			needToResetApplicationCausedByMessageAction = false;
			// Only messages not yet stored are acted on, so a flush stored earlier is not run
			// again. Block, warn and info messages are never saved, so they are broadcast again on
			// every pass that still receives them.
			if (!localMessagesContainServerItem(previousServiceMessages, itemToTreat)) {
				if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_BLOCK)) {

					performServiceMessageBlock(itemToTreat);

				} else if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_WARN)) {

					performServiceMessageWarn(itemToTreat);

				} else if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_INFO)) {

					performServiceMessageInfo(itemToTreat);

				} else if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_COVER)) {

					needToResetApplicationCausedByMessageAction = performServiceMessageFlushCover(itemToTreat);

				} else if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_PUB)) {

					needToResetApplicationCausedByMessageAction = performServiceMessageFlushPub(itemToTreat);

				} else if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_STORE)) {

					needToResetApplicationCausedByMessageAction = performServiceMessageFlushStore(itemToTreat);

				} else if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_NAV)) {

					needToResetApplicationCausedByMessageAction = performServiceMessageFlushNav();
				}

				// A flush that returned false is neither saved nor broadcast, so it is tried again
				// on the next pass.
				if (needToResetApplicationCausedByMessageAction) {
					serviceMessagesWithAction.add(itemToTreat);
				}
				
			} else {

				// An already stored flush message that the server still sends is kept in the table
				// without being rerun.
				if (itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_COVER) 
						|| itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_PUB) 
						|| itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_STORE)
						|| itemToTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_NAV)) {
					needToSaveMessage = true;
				}
			}
			
			if (needToResetApplicationCausedByMessageAction) {
				needToSaveMessage = true;
			}
			
			if (needToSaveMessage) {
				serviceMessagesTreated.add(itemToTreat);
			}
		}

		saveMessagesAndCleanPreviousMessages(serviceMessagesTreated, previousServiceMessages);
		resetApplicationNavigationFrom(serviceMessagesWithAction);
	}

	/**
	 * Deletes every stored message whose id is not among the given server items, then creates or
	 * updates those items. For example, stored ids 4 and 7 with items 7 and 9 delete 4 and pass 7
	 * and 9 to createOrUpdateServiceMessages.
	 */
	private static void saveMessagesAndCleanPreviousMessages(ArrayList<MessageServerItem> previousServerItems, List<ServiceMessage> serviceMessages) {
		ArrayList<ServiceMessage> messagesToDelete = new ArrayList<ServiceMessage>();
		for (ServiceMessage serviceMessage : serviceMessages) {
			if (!serverItemsContainEntity(previousServerItems, serviceMessage)) {
				messagesToDelete.add(serviceMessage);
			}
		}

		//CLEAN PREVIOUS MESSAGES, NO NEED TO FLUSH ANYTHING
		try {
			getServiceMessageDAO().delete(messagesToDelete);
			getServiceMessageDAO().createOrUpdateServiceMessages(previousServerItems);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges the successful flushes into at most two broadcasts: code 5 when any cover or
	 * publication flush ran, otherwise code 6 when a navigation flush ran, and code 7 on its own
	 * when a store flush ran. For example, a navigation flush plus a publication flush send only
	 * 5.
	 */
	private static void resetApplicationNavigationFrom(ArrayList<MessageServerItem> messageServerItems) {

		boolean needToFlushNav = false;
		boolean needToFlushCover = false;
		boolean needToFlushStore = false;
		
		for (MessageServerItem toTreat : messageServerItems) {
			if (toTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_COVER) || toTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_PUB)) {
				needToFlushCover = true;
			} else if (toTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_STORE)) {
				needToFlushStore = true;
			} else if (toTreat.getType().equalsIgnoreCase(MessageServerItem.TYPE_VALUE_FLUSH_NAV)) {
				needToFlushNav = true;
			}
		}

		if (needToFlushCover) {
			BroadcastHelper.broadcast(5);
		} else if (needToFlushNav) {
			BroadcastHelper.broadcast(6);
		}
		
		if (needToFlushStore) {
			BroadcastHelper.broadcast(7);
		}
	}

	/**
	 * Unparsable elements are logged and skipped. An item is kept when its target is null, empty
	 * or contains the platform name ignoring case, so a target of "iOS,Android" passes while "iOS"
	 * alone is dropped.
	 */
	private static  List<MessageServerItem> messagesToTreatFromMessages(JSONArray messagesArray) {
		
		List<MessageServerItem> messagesToTreat = new ArrayList<MessageServerItem>();
		MessageServerItem messageToTreat;

		for (int i = 0; i < messagesArray.length(); i++) {
			messageToTreat = null;

			try {
				messageToTreat = new MessageServerItem(messagesArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (messageToTreat != null) {
				if (messageToTreat.getTarget() == null || messageToTreat.getTarget().length() == 0 || (messageToTreat.getTarget().toUpperCase().contains(PLATEFORM.toUpperCase()))) {
					messagesToTreat.add(messageToTreat);
				} 
			}
		}
		
		return messagesToTreat;
	}
	
	private static void performServiceMessageBlock(MessageServerItem messageToTreat) {
		// Block and warn messages share broadcast code 3 and pass the message label along.
		BroadcastHelper.broadcast(3, messageToTreat.getLabel());
	}

	private static void performServiceMessageWarn(MessageServerItem messageToTreat) {
		BroadcastHelper.broadcast(3, messageToTreat.getLabel());
	}

	private static void performServiceMessageInfo(MessageServerItem messageToTreat) {
		BroadcastHelper.broadcast(4, messageToTreat.getLabel());
	}

	/**
	 * Needs both the title id and the publication id to be non-empty. A non-numeric id or a null
	 * publication makes the try throw, and any exception returns false, so the message is retried
	 * later.
	 */
	private static boolean performServiceMessageFlushCover(MessageServerItem messageToTreat) {
		if (messageToTreat.getPublicationId() != null && messageToTreat.getPublicationId().length() > 0 && messageToTreat.getTitleId() != null
				&& messageToTreat.getTitleId().length() > 0) {

			try {
				Long titleId = Long.parseLong(messageToTreat.getTitleId());
				Long publicationId = Long.parseLong(messageToTreat.getPublicationId());
				Publication publication = getPublicationDAO().findPublication(titleId, publicationId);
				getPublicationCoverDAO().delete(publication.getCover());
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return false;
	}

	private static boolean performServiceMessageFlushPub(MessageServerItem messageToTreat) {
		if (messageToTreat.getPublicationId() != null && messageToTreat.getPublicationId().length() > 0 && messageToTreat.getTitleId() != null
				&& messageToTreat.getTitleId().length() > 0) {

			try {
				Long titleId = Long.parseLong(messageToTreat.getTitleId());
				Long publicationId = Long.parseLong(messageToTreat.getPublicationId());
				Publication publication = getPublicationDAO().findPublication(titleId, publicationId);
				getPublicationDAO().delete(publication);
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return false;
	}

	private static boolean performServiceMessageFlushStore(MessageServerItem messageToTreat) {
		
		if (messageToTreat.getStoreId() != null && messageToTreat.getStoreId().length() > 0) {

			try {
				List<FavoriteStore> favoriteStoresToFlush = getFavoriteStoreDAO().queryForEq("storeId", messageToTreat.getStoreId());
				// True is returned even when no favorite store matches the id, so the message is
				// saved and not retried.
				if (favoriteStoresToFlush.size() > 0) {
					getFavoriteStoreDAO().delete(favoriteStoresToFlush);
				}

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return false;
	}

	private static boolean performServiceMessageFlushNav() {

		boolean isFlushNavSuccess = true;

		try {
			// Covers are evicted from the image caches first because their URLs are read from the
			// catalog items deleted right after.
			List<CatalogItem> favoriteCatalogItems = getCatalogItemDAO().findAll();
			for (CatalogItem catalogItem : favoriteCatalogItems) {
				flushCatalogItemCoverFromCache(catalogItem);
			}
			getCatalogDAO().delete(getCatalogDAO().queryForAll());
			getCatalogItemDAO().deleteAll();
		} catch (Exception e) {
			// Any failure returns false, so the message is not saved and the whole flush runs
			// again on the next pass, even if part of it already succeeded.
			isFlushNavSuccess = false;
			e.printStackTrace();
		}

		return isFlushNavSuccess;
	}

	private static void flushCatalogItemCoverFromCache(CatalogItem favoriteCatalogItem) {

		if (favoriteCatalogItem != null) {
			// The disk cache file for the cover URL is deleted when present, and the memory cache
			// entry for the same URL is removed in either case.
			File cacheTemp = imageLoader.getDiscCache().get(favoriteCatalogItem.getCoverUrl());
			if (cacheTemp != null) {
				if (cacheTemp.exists()) {
					cacheTemp.delete();
				}
			}
			MemoryCacheUtils.removeFromCache(favoriteCatalogItem.getCoverUrl(), imageLoader.getMemoryCache());
		}
	}
}
