package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.ServiceMessageDAO;

/**
 * A service message already handled, kept so it is not handled again.
 *
 * @see ServiceMessageDAO
 */
@DatabaseTable(tableName = "service_message", daoClass = ServiceMessageDAO.class)
public class ServiceMessage {

    /**
     * The server's message id is the primary key.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String type;

    @DatabaseField
    private String label;

    @DatabaseField
    private String target;

    /**
     * Id of the publication, title or store the message is about.
     */
    @DatabaseField
    private long itemId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }
}
