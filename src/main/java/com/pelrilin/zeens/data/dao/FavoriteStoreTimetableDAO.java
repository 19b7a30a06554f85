/*
 * Gives ORMLite access to FavoriteStoreTimetable rows with Long ids; every operation comes from
 * BaseDaoImpl, as no method is added here.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.FavoriteStoreTimetable;

import java.sql.SQLException;

public class FavoriteStoreTimetableDAO extends BaseDaoImpl<FavoriteStoreTimetable, Long> {

   public FavoriteStoreTimetableDAO(ConnectionSource connectionSource, Class<FavoriteStoreTimetable> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


}
