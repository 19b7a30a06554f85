/*
 * Keeps a timestamp row for the catalog and decides when it is stale. createTimestamp inserts a
 * row stamped now, updateTimestamp restamps an existing one, and catalogIsExpired treats a missing
 * timestamp or one at least a full day old as expired.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.Catalog;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CatalogDAO extends BaseDaoImpl<Catalog, Long> {

	public CatalogDAO(ConnectionSource connectionSource, Class<Catalog> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	
	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<Catalog> findAll() {
		List<Catalog> catalog = null;
		try {
			catalog = this.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return catalog;   
	}
	
	public void createTimestamp(){
        try {
        	this.create(new Catalog(new Date()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateTimestamp(Catalog catalog){
		  catalog.setTimestamp(new Date());
          try {
              this.update(catalog);
          } catch (SQLException e) {
              e.printStackTrace();
          }
	}

    public Boolean catalogIsExpired(Catalog catalog){
        Boolean result = false;
        Date catalogDate = catalog.getTimestamp();
        Date today = new Date();
        // The difference is now minus stored, so it is positive for a timestamp in the
        // past; with 36 hours behind, toDays gives 1 and the catalog is expired.
        long diff = catalogDate == null ? 0L : today.getTime()-catalogDate.getTime();

        // A null timestamp expires at once; otherwise a timestamp 23 hours behind gives toDays 0
        // and the catalog stays valid.
        if( catalogDate == null || TimeUnit.MILLISECONDS.toDays(diff) > 0){

            result = true;
        }
        return result;
    }
}
