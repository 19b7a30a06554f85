/*
 * Callback contract that a page view uses to report single taps, double taps and long presses.
 * Each report carries the page number, a percentage, the focus coordinates and the scroll
 * position. A separate string-based error report sits alongside two declared error constants.
 */
package com.artifex.utils;

/**
 * Callback to items clicked on the displayed page
 *
 */
public interface DigitalizedEventCallback {
    public static final String ERROR_OUTSIDE_HORIZONTAL = "ERROR_OUTSIDE_HORIZONTAL";
    public static final String ERROR_OUTSIDE_VERTICAL = "ERROR_OUTSIDE_VERTICAL";

    public void singleTapOnPdfPosition(int numPage, float healthPercent, float focusX, float focusY, float positionScroll);

    public void doubleTapOnPdfPosition(int numPage, float healthPercent, float focusX, float focusY, float positionScroll);

    public void longPressOnPdfPosition(int numPage, float healthPercent, float focusX, float focusY, float positionScroll);

    public void error(String action);
}
