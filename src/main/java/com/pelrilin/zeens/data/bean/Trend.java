/*
 * Maps a trend row: a tag, an article title, start and expiry dates, a source, a snippet, a link,
 * related tags held as one string, a publication count, and new and notified flags. It also
 * carries an in-memory list of publications that ORMLite does not store, which changes only
 * through its getter and setter.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.TrendDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Trend.TABLE_NAME, daoClass = TrendDAO.class)
public class Trend {

    public static final String TABLE_NAME = "trend";
    /**
     * Queries use these constants to name columns without string literals, so each one must match
     * the column actually written for its field.
     */
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_ARTICLE = "articleTitle";
    /**
     * startTime and expiredDate have no columnName, so their columns take the field names. These
     * two constants work only because they equal those names, and renaming either field would
     * break any query that uses them.
     */
    public static final String COLUMN_START_DATE = "startTime";
    public static final String COLUMN_EXPIRED_DATE = "expiredDate";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_SNIPPET = "snippet";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_RELATED = "relatedTags";
    public static final String COLUMN_NOMBRE_PUBLICATIONS = "sizePublication";
    public static final String COLUMN_TREND_IS_NEW = "isnew";
    public static final String COLUMN_TREND_IS_NOTIFIED = "isNotified";


    /**
     * Assigned by the database on create; it stays 0 on a new instance until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(columnName = COLUMN_TAG)
    private String tag;

    @DatabaseField(columnName = COLUMN_ARTICLE)
    private String articleTitle;

    @DatabaseField
    private Date startTime;

    @DatabaseField
    private Date expiredDate;

    @DatabaseField(columnName = COLUMN_SOURCE)
    private String source;

    @DatabaseField(columnName = COLUMN_SNIPPET)
    private String snippet;

    @DatabaseField(columnName = COLUMN_LINK)
    private String link;

    /**
     * Stored as one string column; nothing here splits it into separate tags.
     */
    @DatabaseField(columnName = COLUMN_RELATED)
    private String relatedTags;

    /**
     * defaultValue gives the column a schema default of 0, which also matches the Java default for
     * a new object.
     */
    @DatabaseField(columnName = COLUMN_NOMBRE_PUBLICATIONS, defaultValue = "0")
    private int sizePublication;

    /**
     * A new trend starts marked new and not notified, and rows that are loaded take their stored
     * values.
     */
    @DatabaseField(columnName = COLUMN_TREND_IS_NEW)
    private boolean isNew = true;

    @DatabaseField(columnName = COLUMN_TREND_IS_NOTIFIED)
    private boolean isNotified = false;

    // Not persisted
    private List<Publication> listPubs = new ArrayList<>();

    public Trend() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String title) {
        this.tag = title;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRelatedTags() {
        return relatedTags;
    }

    public void setRelatedTags(String relatedTags) {
        this.relatedTags = relatedTags;
    }

    public int getSizePublication() {
        return sizePublication;
    }

    public void setSizePublication(int sizePublication) {
        this.sizePublication = sizePublication;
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

    public void setIsNotified(boolean isNotified) {
        this.isNotified = isNotified;
    }

    /**
     * Returns the live list rather than a copy, so callers that add to it change this trend. The
     * list starts empty, but setListPubs can replace it with null.
     */
    public List<Publication> getListPubs() {
        return listPubs;
    }

    public void setListPubs(List<Publication> listPubs) {
        this.listPubs = listPubs;
    }

}
