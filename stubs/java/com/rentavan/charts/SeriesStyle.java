/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * What all series styles share: the outline and whether the series' area is filled.
 */
public abstract class SeriesStyle {

    public enum FillStyle {
        NONE,
        FLAT
    }

    FillStyle fillStyle;
    boolean lineShown = true;
    int lineColor = Color.DKGRAY;

    SeriesStyle(FillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    public void setFillStyle(FillStyle style) {
        fillStyle = style;
    }

    public void setLineShown(boolean shown) {
        lineShown = shown;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }
}
