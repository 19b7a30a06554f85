/*
 * Reads recent catalogue search history entries through ORMLite; storing them is left to the
 * inherited DAO methods.
 */
package com.pelrilin.zeens.data.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.HistoryCatalogSearch;

import java.sql.SQLException;
import java.util.List;

public class HistoryCatalogSearchDAO extends BaseDaoImpl<HistoryCatalogSearch, Long> {

	public HistoryCatalogSearchDAO(ConnectionSource cs, Class<HistoryCatalogSearch> cls) throws SQLException {
		super(cs, cls);
	}
	
	public List<HistoryCatalogSearch> findLast(long nbItems) {
		List<HistoryCatalogSearch> lastHistoryItems = null;
		try {
			QueryBuilder<HistoryCatalogSearch, Long> satementBuilder = this.queryBuilder();
			// The limit and descending id order return the nbItems rows with the highest ids,
			// highest first; with nbItems 3 and ids 1 to 10 the result is 10, 9, 8. On
			// SQLException the result is null and the error is logged.
			satementBuilder.limit(nbItems);
			satementBuilder.orderBy("id", false);
			PreparedQuery<HistoryCatalogSearch> preparedQuery = satementBuilder.prepare();
			lastHistoryItems = this.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("lastHistoryCatalogSearchItems", "Erreur", e);
		}
		return lastHistoryItems;
	}
	
}
