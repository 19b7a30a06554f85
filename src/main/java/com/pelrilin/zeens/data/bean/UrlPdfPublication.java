/*
 * One PDF URL row belonging to a publication reader, with an optional local URI for a local copy.
 * Its publication_reader_id column ties it into PublicationReader's PDF collection; it has the
 * same layout as the page-image row but lives in its own table.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.UrlPdfPublicationDAO;

@DatabaseTable(tableName = UrlPdfPublication.TABLE_NAME, daoClass = UrlPdfPublicationDAO.class)
public class UrlPdfPublication {

    public static final String TABLE_NAME = "url_pdf_publication";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_URL_LOCAL = "uriLocal";
    public static final String COLUMN_NAME_PUBLICATION_READER_ID = "publication_reader_id";

    /**
     * The boxed Long stays null until the database generates it on create.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = COLUMN_NAME_URL)
    private String url;

    /**
     * Left null until a local copy is recorded through setUriLocal.
     */
    @DatabaseField(columnName = COLUMN_NAME_URL_LOCAL)
    private String uriLocal;

    /**
     * Optional here. Loading this row also loads the reader, which is itself set to auto-load its
     * publication.
     */
    @DatabaseField(columnName = COLUMN_NAME_PUBLICATION_READER_ID, foreign = true, foreignAutoRefresh = true)
    private PublicationReader publicationReader;


    public UrlPdfPublication() {

    }

    /**
     * Leaves id and uriLocal null. The foreign column stores the reader's id, so create the reader
     * first.
     */
    public UrlPdfPublication(String url, PublicationReader publicationReader) {
        this.url = url;
        this.publicationReader = publicationReader;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PublicationReader getPublicationReader() {
        return publicationReader;
    }

    public void setPublicationReader(PublicationReader publicationReader) {
        this.publicationReader = publicationReader;
    }

    public String getUriLocal() {
        return uriLocal;
    }

    public void setUriLocal(String uriLocal) {
        this.uriLocal = uriLocal;
    }
}
