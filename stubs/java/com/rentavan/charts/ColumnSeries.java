/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A series drawn as a column from zero to each point. Series with the same stack id on the same y
 * axis stack: a column starts where the one added before it at the same x ends. Columns of different
 * stacks (and of series without one) stand side by side.
 */
public class ColumnSeries extends Series<ColumnSeriesStyle> {

    private Integer stackId;
    /** Where each point's column starts, worked out by the chart before each layout. */
    private double[] bases = new double[0];

    public ColumnSeries() {
        super(new ColumnSeriesStyle());
    }

    public void setStackId(int stackId) {
        this.stackId = stackId;
        if (chart != null) {
            chart.redrawChart();
        }
    }

    Object stackKey(Axis<?, ?> y) {
        return stackId == null ? this : Arrays.asList(y, stackId);
    }

    /**
     * Sets the bases of this series' columns from the tops of the columns stacked so far, and raises
     * those tops.
     */
    void stack(Axis<?, ?> x, Axis<?, ?> y, Map<Object, Map<Double, Double>> tops) {
        Map<Double, Double> stackTops = null;
        if (stackId != null) {
            Object key = stackKey(y);
            stackTops = tops.get(key);
            if (stackTops == null) {
                stackTops = new HashMap<Double, Double>();
                tops.put(key, stackTops);
            }
        }
        bases = new double[size()];
        for (int i = 0; i < bases.length; i++) {
            DataPoint<?, ?> point = getDataAdapter().get(i);
            double xValue = x.toDouble(point.getX());
            Double top = stackTops == null ? null : stackTops.get(xValue);
            bases[i] = top == null ? 0 : top;
            if (stackTops != null) {
                stackTops.put(xValue, bases[i] + y.toDouble(point.getY()));
            }
        }
    }

    @Override
    double[] yExtent(Axis<?, ?> y, int i) {
        double base = i < bases.length ? bases[i] : 0;
        double top = base + y.toDouble(getDataAdapter().get(i).getY());
        return new double[]{Math.min(base, top), Math.max(base, top)};
    }

    @Override
    void draw(Canvas canvas, Paint paint, Axis<?, ?> x, Axis<?, ?> y) {
        ColumnSeriesStyle style = getStyle();
        float offset = chart.barOffset(this, y);
        float width = chart.barWidth();
        for (int i = 0; i < size() && i < bases.length; i++) {
            DataPoint<?, ?> point = getDataAdapter().get(i);
            float left = x.pixelOf(x.toDouble(point.getX())) + offset;
            double[] extent = yExtent(y, i);
            float top = y.pixelOf(extent[1]);
            float bottom = y.pixelOf(extent[0]);
            if (style.fillStyle == SeriesStyle.FillStyle.FLAT) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.areaColor);
                canvas.drawRect(left, top, left + width, bottom, paint);
            }
            if (style.lineShown) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(style.lineColor);
                paint.setStrokeWidth(chart.density());
                canvas.drawRect(left, top, left + width, bottom, paint);
            }
        }
    }
}
