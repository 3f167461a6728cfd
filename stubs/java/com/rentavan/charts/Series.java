/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashSet;
import java.util.Set;

/**
 * A series of a chart: points read from its data adapter, drawn against an x axis and a y axis in
 * the look of its style S.
 */
public abstract class Series<S extends SeriesStyle> {

    public enum GestureSelectionMode {
        /** A tap on a point selects it, and unselects any other point of the series. */
        POINT_SINGLE
    }

    private final S style;
    private SimpleDataAdapter<?, ?> dataAdapter;
    GestureSelectionMode gestureSelectionMode;
    final Set<Integer> selectedPoints = new HashSet<Integer>();

    /** The chart this series is on, and the axes it was given there (null for the chart's own). */
    ShinobiChart chart;
    Axis<?, ?> xAxis;
    Axis<?, ?> yAxis;

    Series(S style) {
        this.style = style;
    }

    public S getStyle() {
        return style;
    }

    public void setDataAdapter(SimpleDataAdapter<?, ?> adapter) {
        dataAdapter = adapter;
        selectedPoints.clear();
        if (chart != null) {
            chart.redrawChart();
        }
    }

    public SimpleDataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    /** No legend is drawn here, so the title is not kept. */
    public void setTitle(String title) {
    }

    public void setGestureSelectionMode(GestureSelectionMode mode) {
        gestureSelectionMode = mode;
    }

    public boolean isPointSelected(int pointIndex) {
        return selectedPoints.contains(pointIndex);
    }

    int size() {
        return dataAdapter == null ? 0 : dataAdapter.size();
    }

    /** The lowest and highest y of point i, as numbers of the y axis. */
    double[] yExtent(Axis<?, ?> y, int i) {
        double value = y.toDouble(dataAdapter.get(i).getY());
        return new double[]{value, value};
    }

    abstract void draw(Canvas canvas, Paint paint, Axis<?, ?> x, Axis<?, ?> y);
}
