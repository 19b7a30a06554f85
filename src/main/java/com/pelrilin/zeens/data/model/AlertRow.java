/*
 * One grid row of the alert form: the flat adapter position it occupies and the publications shown
 * in its cells, up to NUM_COLUMNS when filled by AlertForm.
 */
package com.pelrilin.zeens.data.model;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.ArrayList;
import java.util.List;

public class AlertRow {

    private int position;
    private List<Publication> publications;

    public AlertRow(int position) {
        this.position = position;
        publications = new ArrayList<Publication>();
    }

    /**
     * Keeps the given list itself, so later addPublication calls write into the caller's list; a
     * null list makes adding a no-op.
     */
    public AlertRow(int position, List<Publication> publications) {
        this.position = position;
        this.publications = publications;
    }

    public void setPublications(List<Publication> publications) {
        this.publications = publications;
    }

    public List<Publication> getPublications() {
        return publications;
    }

    /**
     * Returns null for a cell past the end of the list, so a short last row yields empty cells.
     */
    public Publication getPublicationAtIndex(int index){
        if(publications!=null && publications.size() > index){
            return publications.get(index);
        }
        return null;
    }

    public void addPublication(Publication publication) {
        if (publications != null) {
            publications.add(publication);
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
