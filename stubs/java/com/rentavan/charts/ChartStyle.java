/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * Colours of the whole chart and of its plot area.
 */
public class ChartStyle {

    int backgroundColor = Color.WHITE;
    int plotAreaBackgroundColor = Color.WHITE;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setPlotAreaBackgroundColor(int color) {
        plotAreaBackgroundColor = color;
    }
}
