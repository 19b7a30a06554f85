/*
 * Finds and saves the reader record for a publication. Lookups return the first match or null, and
 * createOrUpdate returns a null status on SQLException.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.data.bean.PublicationReader;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicationReaderDAO extends BaseDaoImpl<PublicationReader, Long> {
	public PublicationReaderDAO(ConnectionSource cs, Class<PublicationReader> cls) throws SQLException {
		super(cs, cls);
	}
	
	public PublicationReader findPublicationReader(Publication publication) {
		PublicationReader publicationReader = null;
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			// The Publication object itself is the value, so ORMLite compares the foreign
			// publicationId column with that publication's id.
			params.put("publicationId", publication);
			List<PublicationReader> publicationReaders = this.queryForFieldValuesArgs(params);
			if((publicationReaders != null) && (publicationReaders.size() > 0)) {
				publicationReader = publicationReaders.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return publicationReader;
	}
	
	@Override
	public CreateOrUpdateStatus createOrUpdate(PublicationReader data) {
		CreateOrUpdateStatus status = null;
		try {
			status =  super.createOrUpdate(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
}
