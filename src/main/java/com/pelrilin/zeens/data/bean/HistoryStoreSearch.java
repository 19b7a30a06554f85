package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.HistoryStoreSearchDAO;

import java.util.Date;

/**
 * An address typed in the store search, with the time it was searched.
 *
 * @see HistoryStoreSearchDAO
 */
@DatabaseTable(tableName = "history_store_search", daoClass = HistoryStoreSearchDAO.class)
public class HistoryStoreSearch {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String input;

    @DatabaseField
    private Date timestamp;

    public void setInput(String input) {
        this.input = input;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
