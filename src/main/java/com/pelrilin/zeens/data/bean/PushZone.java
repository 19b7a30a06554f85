/*
 * An ORMLite row for one home carousel banner. Its own generated id is kept apart from the
 * server's id in internalId.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PushZoneDAO;

/**
 * A banner of the home carousel: an image that opens a link.
 *
 * @see PushZoneDAO
 */
@DatabaseTable(tableName = "push_zone", daoClass = PushZoneDAO.class)
public class PushZone {

    /**
     * Local key generated on insert, unrelated to the server id.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * The server's id of the banner.
     */
    @DatabaseField
    private String internalId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String link;

    /**
     * The server id can be set but this class has no getter for it.
     */
    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
