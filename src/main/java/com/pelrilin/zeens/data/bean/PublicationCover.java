/*
 * Holds one publication cover with a required remote URL and an optional local copy. getCoverUrl
 * returns the local copy whenever it is set to a non-empty string and falls back to the remote URL
 * otherwise, while getPrimaryCoverUrl always returns the remote URL.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationCoverDAO;

@DatabaseTable(tableName = PublicationCover.TABLE_NAME, daoClass = PublicationCoverDAO.class)
public class PublicationCover {

    public static final String TABLE_NAME = "publication_covers";
    public static final String COLUMN_NAME_COVER_URL = "coverUrl";
    public static final String COLUMN_NAME_COVER_LOCAL_URL = "coverLocalUrl";

    /**
     * Null and empty both count as having no local copy, both here and in hasLocalUrlCover.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_COVER_LOCAL_URL)
    private String coverLocalUrl;

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_COVER_URL)
    private String coverUrl;

    public String getCoverLocalUrl() {
        return coverLocalUrl;
    }

    public void setCoverLocalUrl(String coverLocalUrl) {
        this.coverLocalUrl = coverLocalUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * For example, local "" with remote "a" yields "a", and local "b" yields "b". This uses the
     * same test as hasLocalUrlCover, so change both together.
     */
    public String getCoverUrl() {
        if(getCoverLocalUrl() != null && !getCoverLocalUrl().equalsIgnoreCase("")) {
            return coverLocalUrl;
        } else {
            return coverUrl;
        }
    }

    public String getPrimaryCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean hasLocalUrlCover() {
        return getCoverLocalUrl() != null && !getCoverLocalUrl().equalsIgnoreCase("");
    }

}
