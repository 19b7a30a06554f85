/*
 * Maps a publication title row whose primary key is supplied by the caller rather than generated
 * by the database, along with brand and parent title ids, a required name and a new flag.
 * getIdString passes the numeric id to a shared formatter in CommonCode.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationTitleDAO;
import com.pelrilin.zeens.utils.CommonCode;

@DatabaseTable(tableName = PublicationTitle.TABLE_NAME, daoClass = PublicationTitleDAO.class)
public class PublicationTitle {

    public static final String TABLE_NAME = "publication_title";
    public static final String COLUMN_PUBLICATION_IS_NEW = "isnew";
    public static final String COLUMN_TITLE_ID = "titleId";

    /**
     * Because id = true, the caller must set a unique value before create. The column is called
     * titleId, not id.
     */
    @DatabaseField(columnName = COLUMN_TITLE_ID, id = true)
    private long id;

    @DatabaseField
    private long brandId;

    @DatabaseField
    private long parentTitleId;

    /**
     * Creating a row with a null name fails at the database.
     */
    @DatabaseField(canBeNull = false)
    private String name;

    /**
     * Stored in a column named isnew; the trend and trend-join tables use a column of the same
     * name in their own tables.
     */
    @DatabaseField(columnName = COLUMN_PUBLICATION_IS_NEW)
    private boolean isNew;


    public PublicationTitle() {

    }

    /**
     * Leaves isNew at its Java default of false.
     */
    public PublicationTitle(final long id, final long brandId, final long parentTitleId, final String name) {
        this.id = id;
        this.brandId = brandId;
        this.parentTitleId = parentTitleId;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    /**
     * The result depends entirely on how CommonCode formats the id.
     */
    public String getIdString() {
        return CommonCode.getNombreFormatterForTitleId(id);
    }

    public void setId(final long id) {
        this.id = id;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(final long brandId) {
        this.brandId = brandId;
    }

    public long getParentTitleId() {
        return parentTitleId;
    }

    public void setParentTitleId(final long parentTitleId) {
        this.parentTitleId = parentTitleId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

}
