/*
 * Rebuilds the locally stored catalog tree from a server JSON array and answers lookups on it
 * through the catalog and catalog item DAOs. A rebuild runs inside one DAO batch task: when a
 * catalog row exists, each stored item's cover is evicted from the image loader's disc and memory
 * caches and all items are deleted. The JSON tree is then flattened recursively into items linked
 * by parent id, each item is saved, and the catalog timestamp is updated or created. That
 * timestamp drives catalogIsDeprecated, which together with catalogIsEmpty decides
 * catalogNeedRefresh.
 */
package com.pelrilin.zeens.services;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelrilin.zeens.data.bean.Catalog;
import com.pelrilin.zeens.data.bean.CatalogItem;
import com.pelrilin.zeens.data.bean.PublicationsFlow;
import com.pelrilin.zeens.server.items.CatalogServerItem;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class CatalogService extends BaseService {

	/**
	 * Shared loader whose caches hold cover images keyed by cover URL.
	 */
	private static final ImageLoader imageLoader = ImageLoader.getInstance();

	public static List<CatalogItem> createOrUpdateCatalogFromServerItems(final JSONArray rootItems) throws SQLException {

		return getCatalogDAO().callBatchTasks(new Callable<List<CatalogItem>>() {
			@Override
			public List<CatalogItem> call() throws Exception {
				List<CatalogItem> createdCatalogItems = new ArrayList<>();

				// A catalog row decides both whether old items are purged here and whether the
				// timestamp is updated or created at the end.
				Catalog catalog = getCurrentCatalog();

				if (catalog != null) {
					// Covers are evicted before the rows are deleted, while their cover URLs can
					// still be read from the stored items.
					for(CatalogItem item : getCatalogItemDAO().findAll()) {
						flushCatalogItemCoverFromCache(item);
					}
					getCatalogItemDAO().deleteAll();
				}

				ArrayList<CatalogItem> deeperCatalogItems = new ArrayList<>();
				createdCatalogItems = createCatalogItemsForFamilyId(rootItems, null, deeperCatalogItems);
				List<CatalogItem> tempCopyCatalogItems = new ArrayList<>(createdCatalogItems);
				// Every flattened item, roots and sub items alike, is written with createOrUpdate,
				// and the returned list keeps the flattening order.
				for (int i = 0; i < tempCopyCatalogItems.size(); i++) {
					if (tempCopyCatalogItems.get(i).getPublications() != null) {
						createdCatalogItems.get(i).setPublications(tempCopyCatalogItems.get(i).getPublications());
					}
					getCatalogItemDAO().createOrUpdate(tempCopyCatalogItems.get(i));
				}

				if (catalog != null) {
					getCatalogDAO().updateTimestamp(catalog);
				} else {
					getCatalogDAO().createTimestamp();
				}

				return createdCatalogItems;
			}
		});
	}

	private static void flushCatalogItemCoverFromCache(CatalogItem catalogItem) {
		if (catalogItem != null) {
			ImageLoader imageLoader = CatalogService.imageLoader;
			File coverFromDiscCache = imageLoader.getDiscCache().get(catalogItem.getCoverUrl());
			if (coverFromDiscCache != null && coverFromDiscCache.exists()) {
				coverFromDiscCache.delete();
			}

			MemoryCacheUtils.removeFromCache(catalogItem.getCoverUrl(), imageLoader.getMemoryCache());
		}
	}

	/**
	 * Appends one item per JSON entry to deeperCatalogItems and, right after it, the items of its
	 * whole subtree, giving a pre-order flattening with null parent ids on roots. For roots A and
	 * C where A holds B and B holds D, the list is A, B, D, C, with B's parent id A and D's parent
	 * id B.
	 */
	private static ArrayList<CatalogItem> createCatalogItemsForFamilyId(JSONArray familyItems, String parentId, ArrayList<CatalogItem> deeperCatalogItems) throws SQLException, JSONException {
		for (int i = 0; i < familyItems.length(); i++) {
			CatalogServerItem serverItem = new CatalogServerItem(familyItems.getJSONObject(i));

			CatalogItem catalogItem = new CatalogItem();
			catalogItem.setFamilyId(serverItem.getId());
			catalogItem.setOrder(serverItem.getOrder());
			catalogItem.setIcon(serverItem.getIcon());
			catalogItem.setName(serverItem.getLabel());
			catalogItem.setRecord(new Date());
			catalogItem.setParentId(parentId);
			catalogItem.setCoverUrl(serverItem.getCover());
			deeperCatalogItems.add(catalogItem);

			if (serverItem.hasSubItems()) {
				ArrayList<CatalogItem> deeperDeeperCatalogItems = new ArrayList<>();
				deeperCatalogItems.addAll(createCatalogItemsForFamilyId(serverItem.getItems(), serverItem.getId(), deeperDeeperCatalogItems));
			}

			// Publications are created only for entries carrying an issues key, and are attached
			// after the entry's subtree is built.
			if (serverItem.has("issues")) {

				catalogItem.setPublications(new PublicationsService().createOrUpdatePublicationsFromServerItems(serverItem.getIssues(), PublicationsFlow.PublicationsFlowType.PublicationsFlowTypeNone));
			}
		}

		return deeperCatalogItems;
	}

	public static Catalog getCurrentCatalog() {
		List<Catalog> catalogs = getCatalogDAO().findAll();
		if (catalogs.size() > 0) {
			return catalogs.get(0);
		} else {
			return null;
		}
	}

	public static boolean subItemsExistForFamilyId(String familyId) {
		return getCatalogItemDAO().subItemsExistForFamilyId(familyId);
	}

	public static String uniqueSubItemForFamilyId(String familyId) {
		return getCatalogItemDAO().uniqueSubItemForFamilyId(familyId);
	}

	/**
	 * A null family id selects the root families instead of the children of a parent.
	 */
	public static List<CatalogItem> subItemsForFamilyId(String familyId) {
		List<CatalogItem> subItems = new ArrayList<CatalogItem>();

		if (familyId != null) {
			subItems = getCatalogItemDAO().findByParentId(familyId);
		} else {
			subItems = getCatalogItemDAO().findRootFamilies();
		}
		
		return subItems;
	}

	/**
	 * Unlike subItemsForFamilyId, a null family id yields an empty list rather than the roots.
	 */
	public static List<CatalogItem> catalogItemsForFamilyId(String familyId) {
		List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();

		if (familyId != null) {
			catalogItems = getCatalogItemDAO().findByFamilyId(familyId);
		}

		return catalogItems;
	}

	public static List<CatalogItem> findAllFreeCatalog() {
		return getCatalogItemDAO().findAllFreeCatalog();
	}

	public static boolean hasFreeCatalog() {
		if (getCatalogItemDAO().hasFreeCatalog()) {
			return true;
		}
		return false;
	}

	public static CatalogItem catalogItemForFamilyId(String familyId) {
		return getCatalogItemDAO().getFamilyById(familyId);
	}
	
	public static boolean catalogNeedRefresh() {
		return catalogIsEmpty() || catalogIsDeprecated();
	}
	
	public static boolean catalogIsEmpty() {
		List<CatalogItem> catalogItems = getCatalogItemDAO().findRootFamilies();
		
		if (catalogItems == null || catalogItems.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stale when no catalog row exists or its timestamp is at least 86400 seconds, one day, old. A
	 * timestamp 23 hours old gives 82800 seconds and is fresh; one 25 hours old gives 90000 and is
	 * stale.
	 */
	public static boolean catalogIsDeprecated() {
		List<Catalog> Catalogs = getCatalogDAO().findAll();
		Catalog catalog = null;
		if (Catalogs.size() > 0)
			catalog = Catalogs.get(0);
		if (catalog != null) {
			Date createdAt = catalog.getTimestamp();

			Date now = new Date();
			long diffInMillisec = now.getTime() - createdAt.getTime();
			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);

			if (diffInSec < 86400) {
				return false;
			} else {
				
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Returns at most two names, the item's first and then its parent's, each taken from the first
	 * item matching the id; an unknown id gives an empty list and an item without a parent gives
	 * just its own name.
	 */
	public static List<String> getPublicationPath(String idFamily){
		

		List<String> publicationPath = new ArrayList<String>();

		List<CatalogItem> catalogItems = getCatalogItemDAO().findByFamilyId(idFamily);
		if(catalogItems!= null && catalogItems.size()>0){
			CatalogItem itemFirst = catalogItems.get(0);
			publicationPath.add(catalogItems.get(0).getName());	
			if(itemFirst.getParentId()!=null){
				List<CatalogItem> catalogItems2 = getCatalogItemDAO().findByFamilyId(catalogItems.get(0).getParentId());
				if(catalogItems2!= null && catalogItems2.size()>0){
					publicationPath.add(catalogItems2.get(0).getName());			

				}
			}
		}


		return publicationPath;
	}
}
