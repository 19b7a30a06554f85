/*
 * Records a favorite title in the favorite_titles_sso table through ORMLite. Unlike FavoriteTitle,
 * its primary key is a database-generated id and titleId is an ordinary column, so the same title
 * can be stored in several rows, each with its own userParentId and SSO flag. The COLUMN_
 * constants name the columns for queries.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.FavoriteTitleSSODAO;

import java.util.Date;

/**
 * Mapping between a "title" in data bases and a a favori "title".
 *
 * @see FavoriteTitleSSODAO
 */
@DatabaseTable(tableName = "favorite_titles_sso", daoClass = FavoriteTitleSSODAO.class)
public class FavoriteTitleSSO {

    public static final String TABLE_NAME = "favorite_titles";
    public static final String COLUMN_TITLE_ID = "titleId";
    public static final String COLUMN_PUBLICATION_ID = "publicationId";
    public static final String COLUMN_PARENT_USER_ID = "parentUser";
    public static final String COLUMN_IS_USER_SSO = "isUserSSO";

    /**
     * The database fills this in when the row is created, so a new instance holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * This column is not unique, so the code that writes the rows must itself avoid duplicate
     * favorites for a title.
     */
    @DatabaseField(columnName = COLUMN_TITLE_ID)
    private Long titleId;


    /**
     * Time when the title was marked as favorite
     */
    @DatabaseField(canBeNull = false)
    private Date creationDate;


    @DatabaseField(columnName = COLUMN_PUBLICATION_ID)
    private Long lastPublicationId;

    /**
     * Starts false, so a row is stored as not SSO unless setIsUserSSO is called.
     */
    @DatabaseField(columnName = COLUMN_IS_USER_SSO)
    private boolean isUserSSO = false;

    @DatabaseField(columnName = COLUMN_PARENT_USER_ID)
    private String userParentId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date addedDate) {
        this.creationDate = addedDate;
    }

    public Long getLastPublicationId() {
        return lastPublicationId;
    }

    public void setLastPublicationId(Long lastPublicationId) {
        this.lastPublicationId = lastPublicationId;
    }

    public boolean isUserSSO() {
        return isUserSSO;
    }

    public void setIsUserSSO(boolean isUserSSO) {
        this.isUserSSO = isUserSSO;
    }

    public String getUserParentId() {
        return userParentId;
    }

    public void setUserParentId(String userParentId) {
        this.userParentId = userParentId;
    }
}
