/*
 * Keeps a single catalog preferences row and reports whether it should be fetched again; findAll
 * returns every stored row, or null on error.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.CatalogPreferences;
import com.pelrilin.zeens.helpers.DateHelper;

import java.sql.SQLException;
import java.util.List;

public class CatalogPreferencesDAO extends BaseDaoImpl<CatalogPreferences, Long> {

    public CatalogPreferencesDAO(ConnectionSource connectionSource, Class<CatalogPreferences> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public boolean preferencesNeedRefresh() {
        boolean refresh = false;
        try {
            QueryBuilder<CatalogPreferences, Long> qb = this.queryBuilder();
            // Newest timestamp first, so index 0 is the row kept and every later row is deleted
            // below.
            qb.orderBy("timestamp", false);
            List<CatalogPreferences> preferences = qb.query();

            if (preferences.size() > 1) {
                for (int i = 1; i < preferences.size() ; i++) {
                    CatalogPreferences cp = preferences.get(i);
                    delete(cp);
                }
            }
            // A refresh is needed when no row exists or when DateHelper reports the newest
            // timestamp more than one day from today; index 0 is read from the list fetched before
            // the deletes.
            if (preferences.size() <= 0 || DateHelper.numberOfDaysFromToday(preferences.get(0).getTimestamp()) > 1) {
                refresh = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a failed delete, asks for a refresh.
            refresh = true;
        }
        return refresh;
    }

    public List<CatalogPreferences> findAll() {
        List<CatalogPreferences> preferences = null;
        try {
            preferences = queryForAll();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return preferences;
    }

}
