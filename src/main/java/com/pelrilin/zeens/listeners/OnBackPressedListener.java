/*
 * Single-method listener for back presses that returns a boxed Boolean.
 */
package com.pelrilin.zeens.listeners;

public interface OnBackPressedListener
{
    /**
     * The return type is boxed, so an implementation may return null, and a caller that unboxes it
     * would then throw a NullPointerException.
     */
    Boolean onBackPressed();
}
