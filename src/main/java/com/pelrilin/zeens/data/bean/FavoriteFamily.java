package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.FavoriteFamilyDAO;

import java.util.Date;

/**
 * Mapping between a "Constructeur" in data bases and a a favori "Constructeur".
 *
 * @see FavoriteFamilyDAO
 */
@DatabaseTable(tableName = "favorite_families", daoClass = FavoriteFamilyDAO.class)
public class FavoriteFamily {

    public static final String COLUMN_FAMILY_ID = "familyId";

    /**
     * The family id itself is the primary key, so marking the same family twice targets the same
     * row.
     */
    @DatabaseField(id = true)
    private String familyId;

    /**
     * Time when the family was marked as favorite
     */
    @DatabaseField(canBeNull = false)
    private Date creationDate;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date addedDate) {
        this.creationDate = addedDate;
    }
}
