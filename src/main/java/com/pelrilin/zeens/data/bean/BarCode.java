package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.BarCodeDAO;

import org.json.JSONObject;

/**
 * Mapping between a barcode stored in data bases and a single barcode
 *
 * @see BarCodeDAO
 */
@DatabaseTable(tableName = BarCode.TABLE_NAME, daoClass = BarCodeDAO.class)
public class BarCode {

    public static final String TABLE_NAME  = "barcode";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_EAN_13 = "ean13";
    public static final String COLUMN_EAN_5 = "ean5";
    public static final String COLUMN_PROVIDER = "providerChar";

    /**
     * The returned id is always rebuilt from ean13 and ean5, so a value set through setId is
     * stored but never returned here.
     */
    public String getId() {
        return getBarCodeId();
    }
    public void setId(String id) {
        this.id = id;
    }

    @DatabaseField(columnName = COLUMN_ID, id = true)
    private String id;

    @DatabaseField(columnName = COLUMN_EAN_13)
    private String ean13;

    @DatabaseField(columnName = COLUMN_EAN_5)
    private String ean5;

    @DatabaseField(columnName = COLUMN_PROVIDER)
    private String providerChar;

    public BarCode(String ean13, String ean5, String providerChar){
        this.ean13 = ean13;
        this.ean5 = ean5;
        this.providerChar = providerChar;
    }
    public String getEan13() {
        return ean13;
    }

    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public String getEan5() {
        return ean5;
    }

    public void setEan5(String ean5) {
        this.ean5 = ean5;
    }

    public String getProviderChar() {
        return providerChar;
    }

    public void setProviderChar(String providerChar) {
        this.providerChar = providerChar;
    }

    public BarCode() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    public BarCode(JSONObject jsonObject){
        try {
            ean13 = jsonObject.getString(COLUMN_EAN_13);
            ean5 = jsonObject.getString(COLUMN_EAN_5);
            providerChar = jsonObject.getString(COLUMN_PROVIDER);
            // The id is derived only after all three keys have been read. If any key is missing,
            // the constructor throws IllegalArgumentException.
            this.id = getBarCodeId();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid barcode JSON", e);
        }
    }

    private String getBarCodeId(){
        // The id is ean13 followed by ean5, so "1234567890123" and "12345" give
        // "123456789012312345". A null ean13 gives "". A null ean5 with a non-null ean13 makes
        // concat throw a NullPointerException.
        return getEan13()!=null?getEan13().concat(getEan5()):"";
    }
}
