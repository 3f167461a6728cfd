/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * The look of an axis: its line, its ticks and labels, its gridlines. Widths are in dp.
 */
public class AxisStyle {

    int lineColor = Color.GRAY;
    float lineWidth = 1f;
    float interSeriesPadding;
    private final TickStyle tickStyle = new TickStyle();
    private final GridlineStyle gridlineStyle = new GridlineStyle();

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Space between the columns of different series drawn side by side at one value of this axis. */
    public void setInterSeriesPadding(float padding) {
        interSeriesPadding = padding;
    }

    public TickStyle getTickStyle() {
        return tickStyle;
    }

    public GridlineStyle getGridlineStyle() {
        return gridlineStyle;
    }
}
