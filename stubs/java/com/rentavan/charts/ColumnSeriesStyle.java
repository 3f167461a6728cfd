/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * The look of a column series: the colour its columns are filled with, and their outline.
 */
public class ColumnSeriesStyle extends SeriesStyle {

    int areaColor = Color.GRAY;

    ColumnSeriesStyle() {
        super(FillStyle.FLAT);
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }
}
