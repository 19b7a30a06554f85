/*
 * Looks up and stores BarCode rows through ORMLite, either by a numeric id given as text or by the
 * pair of EAN-13 and EAN-5 values. Each database call is wrapped so a failure prints a stack trace
 * and yields null instead of throwing.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.BarCode;

import java.sql.SQLException;

public class BarCodeDAO extends BaseDaoImpl<BarCode, Long> {

	public BarCodeDAO(ConnectionSource connectionSource, Class<BarCode> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * A non-numeric or null id makes Long.parseLong throw, and the broad catch turns that into a
	 * null result, the same as a missing row.
	 */
	public BarCode findBarCodeById(String barCodeId) {
		BarCode barCode = null;
        try {
            barCode = this.queryForId(Long.parseLong(barCodeId));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return barCode;
	}
	
	public BarCode findBarCode(Long ean13, Long ean5) {
		BarCode barCode = null;
        try {
            barCode = this.queryBuilder()
                    .where()
                    .eq("ean13", ean13)
                    .and()
                    .eq("ean5", ean5)
                    .queryForFirst();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return barCode;
	}

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(BarCode data) {
        try {
            return super.createOrUpdate(data);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
