/*
 * Holds one promotional offer as a row in the offer table through ORMLite. Besides its own fields,
 * a row points by foreign key to the Publication issue it appeared in and to a PublicationTitle,
 * and ORMLite loads both objects whenever an offer is read. The database assigns the local id on
 * insert, while offerId is a separate value set by the caller with no uniqueness rule, so the same
 * offerId can occur in more than one row. The COLUMN_ constants name the columns for queries made
 * through the DAO.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.OfferDAO;

import java.util.Date;

/**
 * Mapping between a "offers" in data bases and a single "Offer".
 *
 * @see OfferDAO
 */
@DatabaseTable(tableName = Offer.TABLE_NAME, daoClass = OfferDAO.class)
public class Offer {

    public static final String TABLE_NAME  = "offer";
    public static final String COLUMN_OFFER_ID = "offerId";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_START_DATE = "startDate";
    public static final String COLUMN_END_DATE = "endDate";
    public static final String COLUMN_ISSUE_ID = "issueId";
    public static final String COLUMN_BAR_CODE = "barCode";
    public static final String COLUMN_DISCOUNT_PRICE = "discountPrice";
    public static final String COLUMN_IMAGE_URL = "imageUrl";
    public static final String COLUMN_TITLE_ID = "titleId";
    public static final String COLUMN_NOTIFIED = "isNotified";
    public static final String COLUMN_NOTIFICATION = "notification";
    public static final String COLUMN_SHARE_MESSAGE = "shareMessage";
    public static final String COLUMN_DISCOUNT_RATIO = "discountRatio";
    public static final String COLUMN_ISFREE_OFFER = "isFree";
    public static final String COLUMN_CONDITION_MESSAGE = "conditionMessage";

    /**
     * (local) Unique local id of the offer
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Unique id of the offer
     */
    @DatabaseField(columnName = COLUMN_OFFER_ID)
    private long offerId;

    /**
     * Offer name
     */
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    /**
     * Start date of the promotion
     */
    @DatabaseField
    private Date startDate;

    /**
     * End date of the promotion
     */
    @DatabaseField
    private Date endDate;

    /**
     * The issue, where the offer was published
     */
    @DatabaseField(columnName = COLUMN_ISSUE_ID, foreign = true, foreignAutoRefresh = true)
    private Publication issue;

    /**
     * This is plain text, not a foreign key to the barcode table as Publication.barcode is, so no
     * BarCode object is loaded with the offer.
     */
    @DatabaseField(columnName = COLUMN_BAR_CODE)
    private String barCode;

    /**
     * A primitive double, so an offer whose discount was never set carries 0.0; nothing in this
     * class derives it from the issue's price.
     */
    @DatabaseField(columnDefinition = COLUMN_DISCOUNT_PRICE)
    private double discountPrice;

    @DatabaseField(columnName = COLUMN_IMAGE_URL)
    private String imageUrl;

    /**
     * Only the PublicationTitle's id is stored in the titleId column. This link is independent of
     * issue, so nothing here keeps it equal to the issue's own title.
     */
    @DatabaseField(columnName = COLUMN_TITLE_ID, foreign = true, foreignAutoRefresh = true)
    private PublicationTitle title;

    /**
     * column to know is offer was notified before
     */
    @DatabaseField(columnName = COLUMN_NOTIFIED)
    private boolean isNotified;

    @DatabaseField(columnName = COLUMN_NOTIFICATION)
    private String notification;

    @DatabaseField(columnName = COLUMN_SHARE_MESSAGE)
    private String shareMessage;

    /**
     * Stored as given, next to discountPrice; neither value is computed from the other in this
     * class.
     */
    @DatabaseField(columnDefinition = COLUMN_DISCOUNT_RATIO)
    private double discountRatio;

    /**
     * Separate from the isFree flag of the linked Publication; setting one does not change the
     * other.
     */
    @DatabaseField(columnName = COLUMN_ISFREE_OFFER)
    private boolean isFree;

    @DatabaseField(columnName = COLUMN_CONDITION_MESSAGE)
    private String conditionMessage;

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    /**
     * Returns the local database key, which is distinct from getOfferId and stays 0 on a new
     * instance until the DAO creates the row.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the Publication that ORMLite loaded along with the offer, or null when the issueId
     * column holds null.
     */
    public Publication getIssue() {
        return issue;
    }

    public void setIssue(Publication issue) {
        this.issue = issue;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public PublicationTitle getTitle() {
        return title;
    }

    public void setTitle(PublicationTitle title) {
        this.title = title;
    }

    public boolean isNotified() {
        return isNotified;
    }

    /**
     * Sets isNotified; this setter keeps the is prefix of the field, unlike setFree below.
     */
    public void setIsNotified(boolean notified) {
        isNotified = notified;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public double getDiscountRatio() {
        return discountRatio;
    }

    public void setDiscountRatio(double discountRatio) {
        this.discountRatio = discountRatio;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getConditionMessage() {
        return conditionMessage;
    }

    public void setConditionMessage(String conditionMessage) {
        this.conditionMessage = conditionMessage;
    }
}
