package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.CatalogPreferencesDAO;

import java.util.Date;

/**
 * Time the catalog preferences were last fetched; only the newest row counts.
 *
 * @see CatalogPreferencesDAO
 */
@DatabaseTable(tableName = "catalog_preferences", daoClass = CatalogPreferencesDAO.class)
public class CatalogPreferences {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private Date timestamp;

    public Date getTimestamp() {
        return timestamp;
    }

}
