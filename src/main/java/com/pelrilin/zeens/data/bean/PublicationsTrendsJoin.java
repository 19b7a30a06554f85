/*
 * Join row that links one publication to one trend and carries per-link flags. A new link starts
 * marked new and not notified, so the same publication can hold different flag values under
 * different trends. Both links are required and are loaded in full when a row is read.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationsTrendsJoinDAO;

@DatabaseTable(tableName = "publications_trend_join", daoClass = PublicationsTrendsJoinDAO.class)
public class PublicationsTrendsJoin {

    public static final String COLUMN_NAME_TREND = "trend";
    public static final String COLUMN_PUBLICATION_IS_NEW = "isnew";
    public static final String COLUMN_PUBLICATION_IS_NOTIFIED = "isNotified";

    /**
     * Stays null until ORMLite assigns the generated id on create.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Publication publication;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TREND, foreign = true, foreignAutoRefresh = true)
    private Trend trend;

    /**
     * These initial values apply to objects built in Java; ORMLite overwrites both with the stored
     * column values when it loads a row.
     */
    @DatabaseField(columnName = COLUMN_PUBLICATION_IS_NEW)
    private boolean isNew = true;

    @DatabaseField(columnName = COLUMN_PUBLICATION_IS_NOTIFIED)
    private boolean isNotified = false;

    public PublicationsTrendsJoin() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Trend getTrend() {
        return trend;
    }

    public void setTrend(Trend trend) {
        this.trend = trend;
    }

    public Publication getPublication() {
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNotified() {
        return isNotified;
    }

    public void setIsNotified(boolean notified) {
        this.isNotified = notified;
    }

}
