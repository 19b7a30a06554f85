/*
 * Maps one notification row to the ORMLite table "userNotification" through UserNotificationDAO. A
 * row holds a label, a reputation kept as text, a creation date, a notified flag and a string
 * identifier beside the generated numeric id. The class holds plain getters and setters with no
 * logic between them.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.UserNotificationDAO;

import java.util.Date;

@DatabaseTable(daoClass = UserNotificationDAO.class, tableName = UserNotification.TABLE_NAME)
public class UserNotification {

    // user notification table
    public final static String TABLE_NAME = "userNotification";
    public final static String COLUMN_CREATION_DATE = "creationDate";
    public final static String COLUMN_LABEL = "label";
    public final static String COLUMN_REPUTATION = "reputation";
    public final static String COLUMN_IS_NOTIFIED = "isNotified";
    public final static String COLUMN_ID_USER_NOTIF = "idUserNotification";

    /**
     * Filled by ORMLite on insert and independent of idUserNotification, which is set by callers.
     */
    @DatabaseField(generatedId = true)
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @DatabaseField(columnName = COLUMN_LABEL)
    private String label;

    @DatabaseField(columnName = COLUMN_REPUTATION)
    private String reputation;

    @DatabaseField(columnName = COLUMN_CREATION_DATE)
    private Date creationDate;

    /**
     * New objects start unnotified; unlike the User flags, this column declares no defaultValue,
     * so rows written without it rely on the database's own default.
     */
    @DatabaseField(columnName = COLUMN_IS_NOTIFIED)
    private boolean isNotified = false;

    @DatabaseField(columnName = COLUMN_ID_USER_NOTIF)
    private String idUserNotification;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getReputation() {
        return reputation;
    }

    public void setReputation(String reputation) {
        this.reputation = reputation;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isNotified() {
        return isNotified;
    }

    public void setNotified(boolean isNotified) {
        this.isNotified = isNotified;
    }

    public String getIdUserNotification() {
        return idUserNotification;
    }

    public void setIdUserNotification(String idUserNotification) {
        this.idUserNotification = idUserNotification;
    }
}
