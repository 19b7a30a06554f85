/*
 * Mutable pixel size with public fields; the setters only assign them, and the no-argument
 * constructor leaves both at zero.
 */
package com.pelrilin.zeens.utils;

/**
 * A width and a height in pixels.
 */
public class Size {

    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
