package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.CatalogItemDAO;

import java.util.Date;
import java.util.List;

/**
 * One family of the catalog navigation; a family without parent is a root family, and an order of
 * -1 marks a free-catalog entry.
 *
 * @see CatalogItemDAO
 */
@DatabaseTable(tableName = "catalog_items", daoClass = CatalogItemDAO.class)
public class CatalogItem {

    public static final String COLUMN_FAMILY_ID = "familyId";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_ORDER = "order";

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = COLUMN_FAMILY_ID)
    private String familyId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String icon;

    @DatabaseField(columnName = COLUMN_ORDER)
    private int order;

    @DatabaseField
    private String coverUrl;

    /**
     * Family id of the parent, null for a root family.
     */
    @DatabaseField(columnName = COLUMN_PARENT_ID)
    private String parentId;

    /**
     * Time the item was built from the server answer.
     */
    @DatabaseField
    private Date record;

    /**
     * Issues sent with the family; kept in memory only, not a column.
     */
    private List<Publication> publications;

    public Long getId() {
        return id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRecord(Date record) {
        this.record = record;
    }

    public List<Publication> getPublications() {
        return publications;
    }

    public void setPublications(List<Publication> publications) {
        this.publications = publications;
    }
}
