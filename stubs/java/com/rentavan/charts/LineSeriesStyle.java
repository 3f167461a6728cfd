/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

/**
 * The look of a line series: its line (width in dp) and the marks at its points, normal and selected.
 */
public class LineSeriesStyle extends SeriesStyle {

    float lineWidth = 1f;
    private final PointStyle pointStyle = new PointStyle();
    private final PointStyle selectedPointStyle = new PointStyle();

    LineSeriesStyle() {
        super(FillStyle.NONE);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public PointStyle getSelectedPointStyle() {
        return selectedPointStyle;
    }
}
