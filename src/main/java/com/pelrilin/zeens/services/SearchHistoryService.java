/*
 * Stores catalog search strings with a timestamp, keeping one row per input string, and reads them
 * back newest first or by exact input. Every database error is only printed, and the read methods
 * then return null.
 */
package com.pelrilin.zeens.services;

import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;
import com.pelrilin.zeens.helpers.DatabaseManager;
import com.pelrilin.zeens.services.abstr.BaseService;

import java.sql.SQLException;
import java.util.List;

public class SearchHistoryService extends BaseService {

	public static void createOrUpdateSearchHistoryString(HistoryCatalogSearch searchHistoryItem) {
		
		List <HistoryCatalogSearch> results=null;
		try {
			results = DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().queryForEq("input", searchHistoryItem.getInput());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// No match inserts the item as given; a match only gets the new timestamp on its first
		// row, so the input is not duplicated. If the query failed, results is null and nothing is
		// saved.
		if(results!=null && results.isEmpty()){
			
			try {
				DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().createOrUpdate(searchHistoryItem);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if(results!=null) {
			
			HistoryCatalogSearch hcs = results.get(0);
			hcs.setTimestamp(searchHistoryItem.getTimestamp());
			try {
				DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().createOrUpdate(hcs);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static List<HistoryCatalogSearch> getLastHistoryCatalogSearchs(long limit){
		List<HistoryCatalogSearch> results=null;
		try {
			// Sorted by the timestamp column descending, so the newest searches come first, capped
			// at limit rows.
			results = DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().queryBuilder().orderBy("timestamp", false).limit(limit).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
		
	}
	
	public static List<HistoryCatalogSearch> getHistoryCatalogSearchsByString(String input){
		List<HistoryCatalogSearch> results=null;
		try {
			results = DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().queryForEq("input", input);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return results;
	}
	
	public static void deleteHistoryCatalogSearch(String search){
		try {
			// Deletes every row whose input equals the string exactly.
			DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().delete(getHistoryCatalogSearchsByString(search));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteHistoryCatalogSearch(HistoryCatalogSearch search){
		try {
			DatabaseManager.getDbManager().getDbHelper().getHistoryCatalogSearchDAO().delete(search);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
