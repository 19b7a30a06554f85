/*
 * Stores the reading data for one publication: a page count, plus two child collections of PDF URL
 * rows and page-image URL rows. Each child row points back to this reader through its own foreign
 * field, and ORMLite fills the two collections from those rows. A reader must therefore be
 * created, and have its generated id, before its children can reference it.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.PublicationReaderDAO;

@DatabaseTable(tableName = PublicationReader.TABLE_NAME,daoClass = PublicationReaderDAO.class)
public class PublicationReader {

    public static final String TABLE_NAME = "publicationReader";
    public static final String COLUMN_ISSUE_PAGES_COUNT = "issuePagesCount";
    public static final String COLUMN_ISSUE_PDF_URLS = "issuePdfUrls";
    public static final String COLUMN_ISSUE_IMAGES_URLS = "issuePagesUrlImage";
    public static final String COLUMN_PUBLICATION_ID = "publicationId";


    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Stored on its own and not computed from the size of the page-image collection.
     */
    @DatabaseField(columnName = COLUMN_ISSUE_PAGES_COUNT)
    private int issuePagesCount;

    /**
     * The column name only names the collection, because the URLs live in the url_pdf_publication
     * table. The field is null on an instance built with the constructor until ORMLite or a setter
     * assigns it.
     */
    @ForeignCollectionField(columnName = COLUMN_ISSUE_PDF_URLS)
    private ForeignCollection<UrlPdfPublication> issuePdfUrls;

    /**
     * Filled in the same way from url_image_publication rows whose reader column holds this
     * reader's id.
     */
    @ForeignCollectionField(columnName = COLUMN_ISSUE_IMAGES_URLS)
    private ForeignCollection<UrlImagePublication> issuePagesUrlImage;

    /**
     * Required, so the row can't be created without a publication. Loading a reader also loads all
     * fields of the linked publication.
     */
    @DatabaseField(columnName = COLUMN_PUBLICATION_ID, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Publication publication;

    public PublicationReader() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIssuePagesCount() {
        return issuePagesCount;
    }

    public void setIssuePagesCount(int issuePagesCount) {
        this.issuePagesCount = issuePagesCount;
    }

    public Publication getPublication() {
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    public ForeignCollection<UrlPdfPublication> getIssuePdfUrls() {
        return issuePdfUrls;
    }

    public void setIssuePdfUrls(ForeignCollection<UrlPdfPublication> issuePdfUrls) {
        this.issuePdfUrls = issuePdfUrls;
    }

    public ForeignCollection<UrlImagePublication> getIssuePagesUrlImage() {
        return issuePagesUrlImage;
    }

    public void setIssuePagesUrlImage(ForeignCollection<UrlImagePublication> issuePagesUrlImage) {
        this.issuePagesUrlImage = issuePagesUrlImage;
    }
}
