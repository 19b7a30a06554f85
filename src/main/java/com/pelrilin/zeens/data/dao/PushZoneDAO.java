/*
 * Wraps ORMLite data access for PushZone rows and adds one bulk delete.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.PushZone;

import java.sql.SQLException;

public class PushZoneDAO extends BaseDaoImpl<PushZone, Long>{

	public PushZoneDAO(ConnectionSource connectionSource,
			Class<PushZone> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The delete has no where clause, so every PushZone row is removed. An SQLException is printed
	 * and swallowed.
	 */
	public void deleteAllPushZones(){
		try {
			DeleteBuilder<PushZone, Long> builder = this.deleteBuilder();
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
