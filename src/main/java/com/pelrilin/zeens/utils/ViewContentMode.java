/*
 * Declares nine plain layout mode constants with no fields or methods, so each value carries only
 * its name and ordinal.
 */
package com.pelrilin.zeens.utils;

public enum ViewContentMode {
    ViewContentModeDefault,
    ViewContentModeBottom,
    ViewContentModeTop,
    ViewContentModeBottomClipReverse,
    ViewContentModeTopClipReverse,
    ViewContentModeBottomAdjustToBundle,
    ViewContentModeTopAdjustToBundle,
    ViewContentModeTopClipReverseAdjustToBundle,
    ViewContentModeBottomClipReverseAdjustToBundle
}
