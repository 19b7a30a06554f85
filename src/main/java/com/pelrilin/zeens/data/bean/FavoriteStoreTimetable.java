/*
 * An ORMLite row holding one weekday's opening, pause and closing times for a favorite store. It
 * points back to its FavoriteStore through the store_id foreign column, which is what fills that
 * store's openingHours collection.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.FavoriteStoreTimetableDAO;

import java.util.Date;

/**
 * Opening hours of a favorite store for one weekday (1 = Monday); only the time part of the dates
 * is meaningful, and a missing time is null.
 *
 * @see FavoriteStoreTimetableDAO
 */
@DatabaseTable(tableName = "favorite_store_timetables", daoClass = FavoriteStoreTimetableDAO.class)
public class FavoriteStoreTimetable {

    public static final String COLUMN_STORE = "store_id";

    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Only the store's generated id is written to store_id; because canBeNull is false, setStore
     * must be called with a store that was already created before this row is inserted.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_STORE, foreign = true)
    private FavoriteStore store;

    /**
     * Boxed Integer, so a row can be saved without a weekday.
     */
    @DatabaseField
    private Integer weekday;

    @DatabaseField
    private Date opening;

    @DatabaseField
    private Date pauseFrom;

    @DatabaseField
    private Date pauseTo;

    @DatabaseField
    private Date closing;

    public void setStore(FavoriteStore store) {
        this.store = store;
    }

    public Integer getWeekday() {
        return weekday;
    }

    public void setWeekday(Integer weekday) {
        this.weekday = weekday;
    }

    public Date getOpening() {
        return opening;
    }

    public void setOpening(Date opening) {
        this.opening = opening;
    }

    public Date getPauseFrom() {
        return pauseFrom;
    }

    public void setPauseFrom(Date pauseFrom) {
        this.pauseFrom = pauseFrom;
    }

    public Date getPauseTo() {
        return pauseTo;
    }

    public void setPauseTo(Date pauseTo) {
        this.pauseTo = pauseTo;
    }

    public Date getClosing() {
        return closing;
    }

    public void setClosing(Date closing) {
        this.closing = closing;
    }
}
