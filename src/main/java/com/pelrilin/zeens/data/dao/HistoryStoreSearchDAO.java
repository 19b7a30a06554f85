/*
 * Gives ORMLite access to store search history rows with a Long id, adding nothing beyond the
 * inherited DAO methods.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.HistoryStoreSearch;

import java.sql.SQLException;

public class HistoryStoreSearchDAO extends BaseDaoImpl<HistoryStoreSearch, Long> {

	public HistoryStoreSearchDAO(ConnectionSource cs, Class<HistoryStoreSearch> cls) throws SQLException {
		super(cs, cls);
	}
}
