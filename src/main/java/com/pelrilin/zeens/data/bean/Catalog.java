/*
 * An ORMLite-mapped row holding one timestamp, read and written through CatalogDAO.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.CatalogDAO;

import java.util.Date;

/**
 * Holds the time the catalog navigation was last stored.
 *
 * @see CatalogDAO
 */
@DatabaseTable(tableName = "catalog", daoClass = CatalogDAO.class)
public class Catalog {

    /**
     * The database assigns the id on insert, so a new Catalog has a null id until it is saved.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private Date timestamp;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads from the table.
     */
    public Catalog() {
    }

    public Catalog(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
