package com.pelrilin.zeens.data.model;

/**
 * Section header of an AlertForm: its adapter position and the alert keyword it shows. Sections
 * sort by position.
 */
public class AlertSection implements Comparable<AlertSection> {

    private int position;
    private String name;

    public AlertSection(int position, String name) {
        this.position = position;
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(AlertSection another) {
        return position < another.position ? -1 : (position == another.position ? 0 : 1);
    }
}
