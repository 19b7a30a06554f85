/*
 * An ORMLite row that copies a favorite store's address, phone, coordinates, distance and closing
 * dates so it can be shown without the server. Its opening hours are not stored here. They come
 * from FavoriteStoreTimetable rows whose store_id holds this row's generated id, read through the
 * openingHours foreign collection.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.FavoriteStoreDAO;

import java.util.Date;

/**
 * A store the user marked as favorite, saved with what is needed to show it offline.
 *
 * @see FavoriteStoreDAO
 */
@DatabaseTable(tableName = FavoriteStore.TABLE_NAME, daoClass = FavoriteStoreDAO.class)
public class FavoriteStore {

    public static final String TABLE_NAME = "favorite_stores";
    /**
     * Queries by the server's store id go through this column, not through the local id.
     */
    public static final String COLUMN_STORE_ID = "storeId";
    public static final String COLUMN_OPENING_HOURS = "openingHours";

    /**
     * Local id, as FavoriteStoreDAO declares it: FavoriteStoreTimetable rows reference it in their
     * store_id column.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * The server's id for the store; the field sets no unique constraint, so nothing in this table
     * stops two rows with the same storeId.
     */
    @DatabaseField(columnName = COLUMN_STORE_ID)
    private String storeId;

    @DatabaseField
    private String type;

    @DatabaseField
    private String address1;

    @DatabaseField
    private String address2;

    @DatabaseField
    private String zip;

    @DatabaseField
    private String city;

    @DatabaseField
    private String country;

    @DatabaseField
    private String phone;

    /**
     * Boxed Double, so a store saved without coordinates keeps null here instead of 0.
     */
    @DatabaseField
    private Double latitude;

    @DatabaseField
    private Double longitude;

    /**
     * Distance in kilometres when the store was saved.
     */
    @DatabaseField
    private Double distance;

    /**
     * First day of the holiday closing, null when none is known.
     */
    @DatabaseField
    private Date closing;

    @DatabaseField
    private Date reopening;

    /**
     * Filled from FavoriteStoreTimetable rows that reference this store; not a column.
     */
    @ForeignCollectionField(columnName = COLUMN_OPENING_HOURS)
    private ForeignCollection<FavoriteStoreTimetable> openingHours;

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Date getClosing() {
        return closing;
    }

    public void setClosing(Date closing) {
        this.closing = closing;
    }

    public Date getReopening() {
        return reopening;
    }

    public void setReopening(Date reopening) {
        this.reopening = reopening;
    }

    /**
     * ORMLite sets this collection when the store is read through its DAO; left lazy by default,
     * it queries favorite_store_timetables for rows with this store's id each time it is iterated.
     */
    public ForeignCollection<FavoriteStoreTimetable> getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(ForeignCollection<FavoriteStoreTimetable> openingHours) {
        this.openingHours = openingHours;
    }
}
