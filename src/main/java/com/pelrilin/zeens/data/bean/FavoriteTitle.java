/*
 * Records a title the user marked as favorite in the favorite_titles table through ORMLite. The
 * title id is the primary key, so there is at most one row per title. Each row also keeps the date
 * it was added, a publication id, an SSO flag and a parent user id, and the COLUMN_ constants name
 * these columns for queries.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.FavoriteTitleDAO;

import java.util.Date;

/**
 * Mapping between a "title" in data bases and a a favori "title".
 *
 * @see FavoriteTitleDAO
 */
@DatabaseTable(tableName = FavoriteTitle.TABLE_NAME, daoClass = FavoriteTitleDAO.class)
public class FavoriteTitle {

    public static final String TABLE_NAME = "favorite_titles";
    public static final String COLUMN_TITLE_ID = "titleId";
    public static final String COLUMN_PUBLICATION_ID = "publicationId";
    public static final String COLUMN_PARENT_USER_ID = "parentUser";
    public static final String COLUMN_IS_USER_SSO = "isUserSSO";

    /**
     * The caller supplies this key; it is not generated, so it must be set before the row is
     * created, and saving another favorite with the same title id targets the existing row.
     */
    @DatabaseField(id = true)
    private Long titleId;


    /**
     * Time when the title was marked as favorite
     */
    @DatabaseField(canBeNull = false)
    private Date creationDate;


    @DatabaseField(columnName = COLUMN_PUBLICATION_ID)
    private Long lastPublicationId;

    /**
     * Starts false, so a favorite built without calling setIsUserSSO is stored as not SSO.
     */
    @DatabaseField(columnName = COLUMN_IS_USER_SSO)
    private boolean isUserSSO = false;

    @DatabaseField(columnName = COLUMN_PARENT_USER_ID)
    private String userParentId;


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
