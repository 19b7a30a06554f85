/*
 * An ORMLite row for one saved keyword search, with when it was saved and last used and the id of
 * the user it belongs to. FavoriteSearchItemDAO maps it to the favorite_search table, and the
 * public column constants let queries name the keyword and user columns without repeating the
 * strings.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.FavoriteSearchItemDAO;

import java.util.Date;

/**
 * A saved search (alert keyword), optionally owned by a signed-in user. Items sort by their
 * keywords, ignoring case.
 *
 * @see FavoriteSearchItemDAO
 */
@DatabaseTable(tableName = FavoriteSearchItem.TABLE_NAME, daoClass = FavoriteSearchItemDAO.class)
public class FavoriteSearchItem implements Comparable<FavoriteSearchItem> {

    public static final String TABLE_NAME = "favorite_search";
    public static final String COLUMN_KEYWORDS = "keywords";
    public static final String COLUMN_PARENT_USER_ID = "parentUser";

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = COLUMN_KEYWORDS)
    private String keywords;

    /**
     * Time when the search was marked as favorite
     */
    @DatabaseField
    private Date creationDate;

    @DatabaseField
    private Date useDate;

    /**
     * Stored in the column "parentUser", not under the field's name, so queries must use
     * COLUMN_PARENT_USER_ID.
     */
    @DatabaseField(columnName = COLUMN_PARENT_USER_ID)
    private String userParentId;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public void setUserParentId(String userParentId) {
        this.userParentId = userParentId;
    }

    @Override
    public int compareTo(FavoriteSearchItem another) {
        // Both items need non-null keywords, as this comparator throws on null; for example "News"
        // and "news" compare as 0.
        return String.CASE_INSENSITIVE_ORDER.compare(keywords, another.keywords);
    }
}
