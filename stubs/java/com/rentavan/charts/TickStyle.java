/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * Tick marks and labels of an axis. Text size is in sp, lengths and widths in dp.
 */
public class TickStyle {

    float labelTextSize = 12f;
    int labelColor = Color.DKGRAY;
    boolean majorTicksShown = true;
    boolean minorTicksShown;
    float lineLength = 4f;
    int lineColor = Color.GRAY;
    float lineWidth = 1f;
    float tickGap = 2f;

    public void setLabelTextSize(float size) {
        labelTextSize = size;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setMajorTicksShown(boolean shown) {
        majorTicksShown = shown;
    }

    public void setMinorTicksShown(boolean shown) {
        minorTicksShown = shown;
    }

    public void setLineLength(float length) {
        lineLength = length;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Space between a tick mark and its label. */
    public void setTickGap(float gap) {
        tickGap = gap;
    }
}
