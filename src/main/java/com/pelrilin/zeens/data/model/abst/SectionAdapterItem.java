package com.pelrilin.zeens.data.model.abst;

import java.util.ArrayList;
import java.util.List;

/**
 *Factorisation de la notion de Row
 *
 * L'implementation du DataSource pour les SectionAdapters
 * Ici cela fait reference a une section, donnée par son Name
 * Elle contient une liste de lignes, de type générique T
 * Exemple : SectionAdapterItem<T> ==> une liste de "T"
 *
 */

public class SectionAdapterItem<T> {

    /**
     * Rows keep insertion order, which is the order they appear under the section header.
     */
    private List<T> rows;
    private String sectionName;

    public SectionAdapterItem(String sectionName) {
        rows = new ArrayList<T>();
        this.sectionName = sectionName;
    }

    public void addRow(T row) {
        rows.add(row);
    }

    public void addRows(List<T> rows) {
        // Appends a copy of the references; a null list throws.
        this.rows.addAll(rows);
    }

    public List<T> getRows() {
        return rows;
    }

    public String getSectionName() {
        return sectionName;
    }

    public int numberOfRows() {
        return rows.size();
    }

}
