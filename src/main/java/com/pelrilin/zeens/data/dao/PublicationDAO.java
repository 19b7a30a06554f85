/*
 * Finds publications by title and publication id, by title alone, or by GUID. Each finder returns
 * the first row matched by a field-value query, or null when none matches or the query throws.
 * createOrUpdate reports failure as a null status instead of an exception.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.Publication;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicationDAO extends BaseDaoImpl<Publication, Long> {

	public PublicationDAO(ConnectionSource cs, Class<Publication> cls) throws SQLException {
		super(cs, cls);
	}
	
	public Publication findPublication(long titleId, long publicationId) {
		Publication publication = null;
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			// Both fields must match, so a publication id is only found together with its title
			// id.
			params.put("titleId", titleId);
			params.put("publicationId", publicationId);
			List<Publication> publications = this.queryForFieldValuesArgs(params);
			if((publications != null) && (publications.size() > 0)) {
				publication = publications.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publication;
	}
	
	/**
	 * When one title has several publications, the row returned is whichever the query lists
	 * first; no ordering is applied.
	 */
	public Publication findPublicationByTitleId(long titleId) {
		Publication publication = null;
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("titleId", titleId);
			List<Publication> publications = this.queryForFieldValuesArgs(params);
			if((publications != null) && (publications.size() > 0)) {
				publication = publications.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publication;
	}
	
	public Publication findPublicationByGuid(String guid) {
		Publication publication = null;
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("guidIssueID", guid);
			List<Publication> publications = this.queryForFieldValuesArgs(params);
			if((publications != null) && (publications.size() > 0)) {
				publication = publications.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publication;
	}
	
	@Override
	public CreateOrUpdateStatus createOrUpdate(Publication data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
}
