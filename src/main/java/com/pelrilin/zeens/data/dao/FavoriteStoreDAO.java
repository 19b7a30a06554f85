/*
 * Gives ORMLite access to FavoriteStore rows with Long ids, adding nothing beyond the inherited
 * create, query, update and delete methods.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.FavoriteStore;

import java.sql.SQLException;

public class FavoriteStoreDAO extends BaseDaoImpl<FavoriteStore, Long> {
	
	public FavoriteStoreDAO(ConnectionSource connectionSource, Class<FavoriteStore> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}


}
