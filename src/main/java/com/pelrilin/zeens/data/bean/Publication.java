/*
 * Holds one issue of a publication as a row in the publication table through ORMLite. Each row is
 * linked by foreign keys to its PublicationTitle, which is required, and optionally to a
 * PublicationCover and a BarCode, and ORMLite loads all of these along with the row. Besides plain
 * accessors, the class derives a few values: a reduction percentage from price and reference
 * price, a boolean promo flag from a string, a locked flag that treats null as false, and an
 * IssueType from the one-letter issueType string. IssueTypeName maps each IssueType back to that
 * letter, so the two conversions are inverse for all three constants.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationDAO;

import java.util.Date;

/**
 * Mapping between a "publication" in data bases and a single "Publication".
 *
 * @see PublicationDAO
 */
@DatabaseTable(tableName = Publication.TABLE_NAME, daoClass = PublicationDAO.class)
public class Publication {

    /**
     * These column names are used in the annotations below and are also available to queries
     * elsewhere; where a field has no columnName, ORMLite names the column after the field.
     */
    public static final String TABLE_NAME = "publication";
    public static final String COLUMN_TITLE_ID = "titleId";
    public static final String COLUMN_TITLE_TYPE = "titleType";
    public static final String COLUMN_PUBLICATION_ID = "publicationId";
    public static final String COLUMN_ADDITIONAL_COVERS = "additionalCovers";
    public static final String COLUMN_PUT_FORWARD_TYPE = "putForwardType";
    public static final String COLUMN_RELEASED_TODAY = "releasedToday";
    public static final String COLUMN_PRICE_REF = "priceReference";
    public static final String COLUMN_NOTE_PARUT = "noteParut";
    public static final String COLUMN_PROMO_FLAG = "promoFlag";
    public static final String COLUMN_LIB_SOUS_THEME = "libSousTheme";
    public static final String COLUMN_CLE_REGROUPEMENT = "cleRegroupement";
    public static final String COLUMN_ISSUE_TYPE = "issueType";
    public static final String COLUMN_ISSUE_NUMBER = "issueNumber";
    public static final String COLUMN_BARCODE = "barcodeId";
    public static final String COLUMN_ISFREE = "isFree";
    public static final String COLUMN_FORM_FACTOR = "formFactor";
    public static final String COLUMN_AVAILABLE_FORBID = "availableForBid";
    public static final String COLUMN_SHARE_MESSAGE = "shareMessage";
    public static final String COLUMN_LIKES_COUNT = "likesCount";
    public static final String COLUMN_PUBLICATION_ID_STRING = "publicationIdString";
    public static final String COLUMN_CONTEST = "contest";
    public static final String COLUMN_GUID_ISSUE_ID = "guidIssueID";
    public static final String COLUMN_IS_LOCKED = "isLocked";
    public static final String COLUMN_CODIF = "codif";



    public enum PublicationsPutForwardType {
        PublicationsPutForwardTypeSuggested,
        PublicationsPutForwardTypeDiscovery,
        PublicationsPutForwardTypePromod
    }

    /**
     * Each constant carries an explicit numeric code, so Regular, HS and Special map to 0, 5 and 6
     * rather than to their ordinals 0, 1 and 2.
     */
    public enum IssueType {
        Regular(0),
        HS(5),
        Special(6);

        /**
         * The constructor sets this once, and every constant passes its own code, so the zero
         * initializer is always replaced.
         */
        int value = 0;

        IssueType(int type) {
            value = type;
        }

        /**
         * Returns the explicit code, for example 5 for HS, not the enum ordinal.
         */
        public int IssueTypeValue() {
            return value;
        }

        /**
         * Turns the code back into the one-letter form stored in issueType: 5 gives "H", 6 gives
         * "S", and Regular's 0, like any other code, falls through to the empty string.
         * getIssueTypeEnum reads these same letters, so a round trip keeps each constant.
         */
        public String IssueTypeName() {
            switch (value) {
                case 5:
                    return "H";
                case 6:
                    return "S";
            }
            return "";
        }
    }

    /**
     * (local) Unique local id of the publication
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Unique id of the publication
     */
    @DatabaseField(columnName = COLUMN_PUBLICATION_ID)
    private long publicationId;

    /**
     * A string form of the publication id, kept in its own column; nothing here converts between
     * it and the long publicationId, so both must be set where they are needed.
     */
    @DatabaseField(columnName = COLUMN_PUBLICATION_ID_STRING)
    private String publicationIdString;

    /**
     * Declared NOT NULL, so creating a row with a null timestamp fails at the database.
     */
    @DatabaseField(canBeNull = false)
    private Date timestamp;

    /**
     * Only the cover's id is stored. foreignAutoRefresh makes ORMLite load the full
     * PublicationCover whenever a publication is read, and the column may hold null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private PublicationCover cover;

    /**
     * A required foreign key stored in the titleId column. ORMLite loads the PublicationTitle with
     * each read, and Offer links to the same table through its own title field.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = COLUMN_TITLE_ID)
    private PublicationTitle title;

    @DatabaseField
    private String headerType;
    @DatabaseField
    private String headerLabel;
    @DatabaseField
    private String moreInfo;
    /**
     * This field is read and written through getReleaseToday and setReleaseToday rather than an
     * isReleasedToday pair.
     */
    @DatabaseField(columnName = COLUMN_RELEASED_TODAY)
    private boolean releasedToday;

    @DatabaseField
    private long popularity;

    /**
     * An optional link to a BarCode row, stored in the barcodeId column. BarCode's key is its
     * string id, so this column holds that string.
     */
    @DatabaseField(columnName = COLUMN_BARCODE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private BarCode barcode;

    /**
     * The current price; together with priceReference it drives getReductionPercentage.
     */
    @DatabaseField
    private double price;

    @DatabaseField
    private Date releaseDate;

    @DatabaseField
    private Date returnDate;

    @DatabaseField
    private long restricted;

    @DatabaseField(columnName = COLUMN_TITLE_TYPE)
    private String titleType;
    /*
     number of additional covers
     */
    @DatabaseField(columnName = COLUMN_ADDITIONAL_COVERS)
    private long additionalCovers;
    /**
     * 0-> suggested (S)
     * 1-> discovery (L)
     * 2-> promod (P)
     */
    @DatabaseField(columnName = COLUMN_PUT_FORWARD_TYPE)
    private long putForwardType;

    /**
     * The reference price that price is compared with; a value of zero makes
     * getReductionPercentage return 0.
     */
    @DatabaseField(columnDefinition = COLUMN_PRICE_REF)
    private double priceReference;

    @DatabaseField(columnName = COLUMN_NOTE_PARUT)
    private int noteParut;

    /**
     * Kept as the raw string; callers see only the boolean from getPromoFlag, while toString
     * prints the string itself.
     */
    @DatabaseField(columnName = COLUMN_PROMO_FLAG)
    private String promoFlag;

    @DatabaseField(columnName = COLUMN_LIB_SOUS_THEME)
    private String libSousTheme;

    @DatabaseField(columnName = COLUMN_CLE_REGROUPEMENT)
    private String cleRegroupement;

    @DatabaseField(columnName = COLUMN_ISSUE_NUMBER)
    private String issueNumber;

    /**
     * The raw issue-type letter. getIssueTypeEnum reads "H" and "S" as the special kinds and
     * treats anything else as Regular.
     */
    @DatabaseField(columnName = COLUMN_ISSUE_TYPE)
    private String issueType;

    @DatabaseField(columnName = COLUMN_ISFREE)
    private boolean isFree;

    @DatabaseField(columnDefinition = COLUMN_FORM_FACTOR)
    private double formFactor;

    /**
     * Boxed, so it can be null; getAvailableForBid returns null as is, unlike getIsLocked.
     */
    @DatabaseField(columnName = COLUMN_AVAILABLE_FORBID)
    private Boolean availableForBid;

    @DatabaseField(columnName = COLUMN_SHARE_MESSAGE)
    private String shareMessage;

    @DatabaseField(columnName = COLUMN_LIKES_COUNT)
    private int likesCount;

    @DatabaseField(columnName = COLUMN_CONTEST)
    private String contest;

    @DatabaseField(columnName = COLUMN_CODIF)
    private String codif;

    @DatabaseField(columnName = COLUMN_GUID_ISSUE_ID)
    private String guidIssueId;

    /**
     * Boxed and nullable in the column; getIsLocked turns null into false.
     */
    @DatabaseField(columnName = COLUMN_IS_LOCKED)
    private Boolean isLocked;

    public String getGuidIssueId() {
        return guidIssueId;
    }

    public void setGuidIssueId(String guidIssueId) {
        this.guidIssueId = guidIssueId;
    }

    /**
     * Maps a missing value to false, so callers can unbox the result without a null check.
     */
    public Boolean getIsLocked() {
        if (isLocked == null) {
            return false;
        } else {
            return isLocked;
        }
    }

    public void setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
    }

    public double getFormFactor() {
        return formFactor;
    }

    public void setFormFactor(double formFactor) {
        this.formFactor = formFactor;
    }

    public Boolean getAvailableForBid() {
        return availableForBid;
    }

    public void setAvailableForBid(Boolean availableForBid) {
        this.availableForBid = availableForBid;
    }

    public String getPublicationIdString() {
        return publicationIdString;
    }

    public void setPublicationIdString(String publicationIdString) {
        this.publicationIdString = publicationIdString;
    }

    public String getContest() {
        return contest;
    }

    public void setContest(String contest) {
        this.contest = contest;
    }

    public String getCodif() {
        return codif;
    }

    public void setCodif(String codif) {
        this.codif = codif;
    }

    public BarCode getBarcode() {
        return barcode;
    }

    public void setBarcode(BarCode barcode) {
        this.barcode = barcode;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(long publicationId) {
        this.publicationId = publicationId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public PublicationTitle getTitle() {
        return title;
    }

    public void setTitle(PublicationTitle title) {
        this.title = title;
    }

    public PublicationCover getCover() {
        return cover;
    }

    public void setCover(PublicationCover cover) {
        this.cover = cover;
    }

    public String getHeaderType() {
        return headerType;
    }

    public void setHeaderType(String headerType) {
        this.headerType = headerType;
    }

    public String getHeaderLabel() {
        return headerLabel;
    }

    public void setHeaderLabel(String headerLabel) {
        this.headerLabel = headerLabel;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public boolean getReleaseToday() {
        return releasedToday;
    }

    public void setReleaseToday(boolean releasedToday) {
        this.releasedToday = releasedToday;
    }

    public long getPopularity() {
        return popularity;
    }

    public void setPopularity(long popularity) {
        this.popularity = popularity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public long getRestricted() {
        return restricted;
    }

    public void setRestricted(long restricted) {
        this.restricted = restricted;
    }

    public String getTitleType() {
        return titleType;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    public long getAdditionalCovers() {
        return additionalCovers;
    }

    public void setAdditionalCovers(long additionalCovers) {
        this.additionalCovers = additionalCovers;
    }

    public long getPutForwardType() {
        return putForwardType;
    }

    public void setPutForwardType(long putForwardType) {
        this.putForwardType = putForwardType;
    }

    public double getPriceReference() {
        return priceReference;
    }

    public void setPriceReference(double priceReference) {
        this.priceReference = priceReference;
    }

    /**
     * Gives the percentage saved against the reference price, truncated toward zero by the int
     * cast: a reference of 4.00 and a price of 2.99 give (1.01 × 100) / 4 = 25.25, so 25. A price
     * above the reference gives a negative value, for example 4.00 and 5.00 give -25.
     */
    public int getReductionPercentage() {
        // Without this guard, dividing by zero would give Infinity, and the cast would turn it
        // into Integer.MAX_VALUE (or NaN, cast to 0, when price is also 0); a zero reference
        // yields 0 instead.
        if (getPriceReference() == 0)
            return 0;

        return (int) (((getPriceReference() - getPrice()) * 100) / getPriceReference());
    }

    public int getNoteParut() {
        return noteParut;
    }

    public void setNoteParut(int noteParut) {
        this.noteParut = noteParut;
    }

    /**
     * True for any non-empty string, even "0" or "false"; null and "" give false.
     */
    public boolean getPromoFlag() {
        return promoFlag != null && promoFlag.length() != 0;
    }

    public void setPromoFlag(String promoFlag) {
        this.promoFlag = promoFlag;
    }

    public String getLibSousTheme() {
        return libSousTheme;
    }

    public void setLibSousTheme(String libSousTheme) {
        this.libSousTheme = libSousTheme;
    }

    public String getCleRegroupement() {
        return cleRegroupement;
    }

    public void setCleRegroupement(String cleRegroupement) {
        this.cleRegroupement = cleRegroupement;
    }

    public String getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
    }

    /**
     * Stores the letter as given, with no check against the IssueType codes.
     */
    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueType() {
        return this.issueType;
    }

    /**
     * Matching is exact and case-sensitive: "h", " H", null or an empty string all give Regular.
     */
    public IssueType getIssueTypeEnum() {
        if ("H".equals(this.issueType))
            return IssueType.HS;
        if ("S".equals(this.issueType))
            return IssueType.Special;
        return IssueType.Regular;
    }

    /**
     * Builds a newline-separated dump of most fields. It leaves out barcode, issueNumber, isFree,
     * formFactor, availableForBid, shareMessage, likesCount, contest, codif, guidIssueId, isLocked
     * and publicationIdString, and it shows promoFlag as its raw string.
     */
    @Override
    public String toString() {
        // This dereferences title, so it throws when the title is null. The cover field,
        // unlike the title, may be null in the database, so it is checked first.
        return "id = " + id + "\n" +
                "publicationId = " + publicationId + "\n" +
                "timestamp = " + timestamp + "\n" +
                "titleName = " + title.getName() + "\n" +
                "titleBrandId = " + title.getBrandId() + "\n" +
                "titleId = " + title.getId() + "\n" +
                "titleParentId = " + title.getParentTitleId() + "\n" +
                "cover = " + (cover == null ? null : cover.getCoverUrl()) + "\n" +
                "headerType = " + headerType + "\n" +
                "headerLabel = " + headerLabel + "\n" +
                "moreInfo = " + moreInfo + "\n" +
                "putForwardType = " + putForwardType + "\n" +
                "popularity = " + popularity + "\n" +
                "price = " + price + "\n" +
                "releaseDate = " + releaseDate + "\n" +
                "returnDate = " + returnDate + "\n" +
                "restricted = " + restricted + "\n" +
                "releasedToday = " + releasedToday + "\n" +
                "titleType = " + titleType + "\n" +
                "additionalCovers = " + additionalCovers + "\n" +
                "priceReference = " + priceReference + "\n" +
                "noteParut = " + noteParut + "\n" +
                "promoFlag = " + promoFlag + "\n" +
                "libSousTheme = " + libSousTheme + "\n" +
                "issueType = " + issueType + "\n" +
                "cleRegroupement = " + cleRegroupement;
    }
}
