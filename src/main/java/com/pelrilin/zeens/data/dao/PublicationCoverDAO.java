/*
 * Persists publication covers keyed by a String id. Its createOrUpdate turns an SQLException into
 * a null status instead of throwing.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.PublicationCover;

import java.sql.SQLException;

public class PublicationCoverDAO extends BaseDaoImpl<PublicationCover, String> {

	public PublicationCoverDAO(ConnectionSource cs, Class<PublicationCover> cls) throws SQLException {
		super(cs, cls);
	}
	
	@Override
	public CreateOrUpdateStatus createOrUpdate(PublicationCover data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
}
