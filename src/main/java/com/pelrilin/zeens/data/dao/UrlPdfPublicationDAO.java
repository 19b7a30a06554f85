/*
 * Stores PDF URL rows for publications and removes all of them for one reader publication.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.PublicationReader;
import com.pelrilin.zeens.data.bean.UrlPdfPublication;

import java.sql.SQLException;

public class UrlPdfPublicationDAO extends BaseDaoImpl<UrlPdfPublication, Long> {
	
	public UrlPdfPublicationDAO(ConnectionSource connectionSource,
			Class<UrlPdfPublication> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * An SQLException is printed and null is returned instead of the status, so a null result
	 * signals failure.
	 */
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(UrlPdfPublication data){
		try {
			return super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns early for null. Otherwise it deletes every PDF URL row linked through
	 * publication_reader_id to this PublicationReader.
	 */
	public void deleteURLPdfs(PublicationReader publication){
		if(publication==null){
			return;
		}
		
		try {
			DeleteBuilder<UrlPdfPublication,Long> qb = this.deleteBuilder();
			qb.where().eq("publication_reader_id", publication);
			qb.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
