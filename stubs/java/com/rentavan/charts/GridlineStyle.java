/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * Gridlines across the plot area at an axis's major ticks. Widths and dashes are in dp.
 */
public class GridlineStyle {

    int lineColor = Color.LTGRAY;
    boolean gridlinesShown;
    boolean gridlinesDashed;
    float lineWidth = 1f;
    float[] dashStyle = {3f, 3f};

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setGridlinesShown(boolean shown) {
        gridlinesShown = shown;
    }

    public void setGridlinesDashed(boolean dashed) {
        gridlinesDashed = dashed;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Lengths of dashes and gaps, in turn. */
    public void setDashStyle(float[] dashes) {
        dashStyle = dashes;
    }
}
