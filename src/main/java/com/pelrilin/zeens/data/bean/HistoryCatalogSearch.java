/*
 * An ORMLite-mapped search history entry, read and written through HistoryCatalogSearchDAO; once
 * built, it keeps its input text, and only its time can change.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.HistoryCatalogSearchDAO;

/**
 * A text typed in the catalog search, with the time of its last use in milliseconds.
 *
 * @see HistoryCatalogSearchDAO
 */
@DatabaseTable(tableName = "history_catalog_search", daoClass = HistoryCatalogSearchDAO.class)
public class HistoryCatalogSearch {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String input;

    @DatabaseField
    private long timestamp;

    /**
     * ORMLite builds the rows it reads from the table through this no-argument constructor.
     */
    public HistoryCatalogSearch() {
    }

    public HistoryCatalogSearch(String input, long timestamp) {
        this.input = input;
        this.timestamp = timestamp;
    }

    public String getInput() {
        return input;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * This is the only setter, so a stored entry keeps its input and only its last-use time can be
     * changed.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
