package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationsFlowDAO;

import java.util.Date;

/**
 * One list of publications shown by the app (discovery, suggested, my press...). The row is keyed
 * by the ordinal of its PublicationsFlowType, so there is at most one row per type; the joins in
 * PublicationsFlowJoin hold its publications.
 *
 * @see PublicationsFlowDAO
 */
@DatabaseTable(tableName = "publications_flow", daoClass = PublicationsFlowDAO.class)
public class PublicationsFlow {

    public static final String COLUMN_FLOW_TYPE = "flow_type";

    /**
     * The constants' order fixes the ids stored in the database: new types go at the end.
     */
    public enum PublicationsFlowType {
        PublicationsFlowTypeNone,
        PublicationsFlowTypeDiscovery,
        PublicationsFlowTypeSuggested,
        PublicationsFlowTypePromoted,
        PublicationsFlowTypeMyPressForFavoriteTitles,
        PublicationsFlowTypeMyPressForFavoriteSearches,
        PublicationsFlowTypeDigital,
        PublicationsFlowTypeDiscoveryDigital,
        PublicationsFlowTypeAchats
    }

    /**
     * Ordinal of the flow type, which is also the primary key.
     */
    @DatabaseField(id = true, columnName = COLUMN_FLOW_TYPE)
    private int type;

    /**
     * Time the flow was last refreshed from the server.
     */
    @DatabaseField
    private Date timestamp;

    public void setType(int type) {
        this.type = type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
