package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.CampaignDAO;

import java.util.Date;

/**
 * Ad campaign received from the server, kept with a local flag telling whether its popup was
 * already answered.
 *
 * @see CampaignDAO
 */
@DatabaseTable(tableName = "campaign", daoClass = CampaignDAO.class)
public class Campaign {

    /**
     * The server's campaign id is the primary key, so a campaign sent again updates its row.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String message;

    @DatabaseField
    private String url;

    @DatabaseField
    private Date start;

    @DatabaseField
    private Date end;

    @DatabaseField
    private String type;

    /**
     * Only set locally: false for a new campaign, true once the user said yes or no.
     */
    @DatabaseField
    private boolean alreadySeen;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getAlreadySeen() {
        return alreadySeen;
    }

    public void setAlreadySeen(boolean alreadySeen) {
        this.alreadySeen = alreadySeen;
    }
}
