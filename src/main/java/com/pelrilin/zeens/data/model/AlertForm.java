/*
 * Builds the flat item list for a grid-style adapter made of section headers and rows of up to
 * three publications. Sections and rows share one position space: each new section takes the next
 * free position, counted by adapterCount, and its rows take the positions right after it. The
 * lookup methods then scan both lists by position to tell the adapter which view type and element
 * sit at any index.
 */
package com.pelrilin.zeens.data.model;

import com.pelrilin.zeens.data.bean.Publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertForm {

    public static final int TYPE_ROW = 0;
    public static final int TYPE_SECTION = 1;
    private static final int TYPE_MAX_COUNT = 2;
    /**
     * Publications per row; fillFormWithSection splits each section's list into rows of this size.
     */
    public static final int NUM_COLUMNS = 3;

    private List<AlertSection> sections;
    private List<AlertRow> rows;

    public AlertForm() {
        sections = new ArrayList<AlertSection>();
        rows = new ArrayList<AlertRow>();
    }

    public void addSection(AlertSection alertSection) {
        if (sections != null) {
            sections.add(alertSection);
            // Keeps sections in AlertSection's natural order after every insert; positions are
            // stored in each section, so sorting does not move them.
            Collections.sort(sections);
        }
    }

    private void addRow(AlertRow alertRow) {
        if (rows != null) {
            rows.add(alertRow);
        }
    }

    /**
     * Must be called section by section, since positions are taken from the current count.
     * Example: 7 publications on an empty form give a section at 0, then numberOfRows = (6 / 3) +
     * 1 = 3 rows at 1, 2 and 3 holding 3, 3 and 1 publications; a later empty section lands at 4
     * with its blank row at 5.
     */
    public void fillFormWithSection(String sectionName, List<Publication> listPublication) {

        // An empty or null list still gets one row with no publications, so the section shows a
        // placeholder row.
        if (listPublication == null || listPublication.size() <= 0) {
            // EMPTY
            AlertSection alertSection = new AlertSection(adapterCount(),sectionName);
            addSection(alertSection);

            // ROW EMPTY
            AlertRow alertRowEmpty = new AlertRow(this.adapterCount());
            addRow(alertRowEmpty);
        } else {
            // Ceiling division: 3 items give 1 row, 4 give 2.
            int numberOfRows = ((listPublication.size() - 1) / NUM_COLUMNS) + 1;
            AlertSection alertSection = new AlertSection(adapterCount(), sectionName);
            addSection(alertSection);

            int startPosition = adapterCount();

            for (int i = 0; i < numberOfRows; i++) {
                AlertRow alertRow = new AlertRow(startPosition + i);
                for (int j = 0; j < NUM_COLUMNS; j++) {
                    int position = i * NUM_COLUMNS + j;
                    if (position < listPublication.size()) {
                        alertRow.addPublication(listPublication.get(position));
                    }
                }
                addRow(alertRow);
            }
        }


    }

    public int adapterCount() {
        return (sections.size()) + (rows.size());
    }

    public int adapterViewType(int position) {
        return (getSectionAtPosition(position) != null) ? TYPE_SECTION : TYPE_ROW;
    }

    public AlertSection getSectionAtPosition(int position) {
        for (AlertSection alertSection : sections) {
            if (alertSection.getPosition() == position) {
                return alertSection;
            }
        }

        return null;
    }

    /**
     * Returns the first matching section's position, or -1 when no section has that name.
     */
    public int getPositionOfSection(String sectionName) {
        for (AlertSection alertSection : sections) {
            if (alertSection.getName().equals(sectionName)) {
                return alertSection.getPosition();
            }
        }
        return -1;
    }

    public boolean isSectionExist(String sectionName){
        for (AlertSection alertSection : sections) {
            if (alertSection.getName().equals(sectionName)) {
                return true;
            }
        }
        return false;
    }

    public AlertRow getRowAtPosition(int position) {
        for (AlertRow alertRow : rows) {
            if (alertRow.getPosition() == position) {
                return alertRow;
            }
        }
        return null;
    }

    /**
     * Returns null when the position is neither a section nor a row, for example past
     * adapterCount.
     */
    public Object getElementAtPosition(int position) {
        return (adapterViewType(position) == TYPE_SECTION) ? getSectionAtPosition(position) : getRowAtPosition(position);
    }

    /**
     * Returns the internal list itself, so changes made through it affect the form's positions and
     * counts.
     */
    public List<AlertSection> getSections(){
        return sections;
    }

    public List<AlertRow> getRows(){
        return rows;
    }

    public int adapterViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

}
