/*
 * Reads and writes publication titles whose Long primary key is the title id, turning
 * SQLExceptions into null or empty results.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.PublicationTitle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PublicationTitleDAO extends BaseDaoImpl<PublicationTitle, Long> {

	public PublicationTitleDAO(ConnectionSource cs, Class<PublicationTitle> cls) throws SQLException {
		super(cs, cls);
	}
	
	public PublicationTitle findTitleForId(long titleId) {
		PublicationTitle publicationTitle = null;
		try {
			// titleId is used as the primary key; an unknown id gives null.
			publicationTitle = this.queryForId(titleId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publicationTitle;
	}
	
	@Override
	public CreateOrUpdateStatus createOrUpdate(PublicationTitle data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
		
	}
	
	public List<PublicationTitle> findAll() {
		// Starting from an empty list means a failed query returns an empty list, whereas
		// FavoriteTitleSSODAO.findAll returns null.
		List<PublicationTitle> publicationTitles = new ArrayList<PublicationTitle>();
		try {
			publicationTitles = this.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publicationTitles;
	}
}
