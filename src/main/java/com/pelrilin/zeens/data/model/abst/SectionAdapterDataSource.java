package com.pelrilin.zeens.data.model.abst;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe sert à implémenter le DataSource pour les SectionAdapters.
 * Le DataSource est une structure définie génériquement de la manière suiante
 * SectionAdapterDataSource<T> ==> SectionAdapterItem<T> ==> T
 * C'est une structure arborescente a plusieurs niveaux de code
 */

public class SectionAdapterDataSource<T> {

    public static final int TYPE_ROW = 0;
    public static final int TYPE_SECTION = 1;

    private static final int TYPE_MAX_COUNT = 2;

    private List<SectionAdapterItem> sectionAdapterItems;


    public SectionAdapterDataSource() {
        sectionAdapterItems = new ArrayList<SectionAdapterItem>();
    }

    /**
     * Pour ajouter une section vide à la fin du dataSource
     */
    public void addSection(String sectionName) {
        SectionAdapterItem sectionAdapterItem = new SectionAdapterItem(sectionName);
        sectionAdapterItems.add(sectionAdapterItem);
    }
    /**
     * Pour ajouter une section vide à un index déterminé du dataSource
     */
    public void addSectionAtIndex(String sectionName, int index) {
        SectionAdapterItem sectionAdapterItem = new SectionAdapterItem(sectionName);
        sectionAdapterItems.add(index,sectionAdapterItem);
    }
    /**
     * Pour supprimer une section à un index déterminé du dataSource
     */
    public void removeSectionAtIndex(int index) {
        sectionAdapterItems.remove(index);
    }
    /**
     * Pour ajouter un élément dans une section à un index donne
     */
    public void addRowForSectionAtIndex(T row, int section) {
        if(getSectionAtIndex(section)!=null){
            getSectionAtIndex(section).addRow(row);
        }
    }
    /**
     * Pour ajouter des éléments dans une section à un index donne
     */
    public void addRowsForSectionAtIndex(List<T> rows, int section) {
        if(section<sectionAdapterItems.size()){
            // Rows for a missing section are silently dropped.
            getSectionAtIndex(section).addRows(rows);
        }
    }
    /**
     * Pour retourner une section à un index donne
     */
    public SectionAdapterItem getSectionAtIndex(int index) {
        // Only the upper bound is checked; a negative index still throws.
        if(index<sectionAdapterItems.size())
        return sectionAdapterItems.get(index);
        else return null;
    }

    /**
     * Each section counts once for its header plus once per row: sections of 2 and 0 rows give
     * 1+2+1 = 4.
     */
    public int adapterCount() {
        int count = 0;
        for (SectionAdapterItem sectionAdapterItem : sectionAdapterItems) {
            count++;
            count += sectionAdapterItem.getRows().size();
        }

        return count;
    }

    /**
     * Positions follow the same layout as adapterCount: header, then its rows, then the next
     * header. Example: with sections of 2 and 0 rows, position 3 is the second header. Past the
     * end returns null.
     */
    public Object getItemAtPosition(int position) {
        int offset = 0;
        for (int i = 0; i < sectionAdapterItems.size(); i++) {
            SectionAdapterItem sectionAdapterItem = sectionAdapterItems.get(i);
            if (offset == position) {
                return sectionAdapterItem;
            }
            offset++;
            for (int j = 0; j < sectionAdapterItem.numberOfRows(); j++) {
                if (offset == position) {
                    return sectionAdapterItem.getRows().get(j);
                }
                offset++;
            }
        }

        return null;
    }

    public int adapterViewType(int i) {
        // A null from an out-of-range position is reported as a row.
        return (getItemAtPosition(i) instanceof SectionAdapterItem) ? TYPE_SECTION : TYPE_ROW;
    }

    public int adapterViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

}
