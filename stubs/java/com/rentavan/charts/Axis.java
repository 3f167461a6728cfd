/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart: values of type T, with intervals (tick frequencies, range paddings) of type U.
 * <p>
 * The range it shows is, in this order: the range last requested, the default range, or the range
 * of the data of its series widened by the range paddings. The user can drag it when gesture panning
 * is on; a drag stops at the data's range (unless panning out of it is allowed) and at the default
 * range (when panning out of that is not allowed). Momentum and pinch zooming are not simulated.
 */
public abstract class Axis<T, U> {

    public enum Position {
        /** Left of the plot area for a y axis, below it for an x axis. */
        NORMAL,
        /** Right of the plot area for a y axis, above it for an x axis. */
        REVERSE
    }

    public enum MotionState {
        STOPPED,
        /** Moving with the user's finger. */
        GESTURE,
        /** Held at a limit of panning while the user drags past it. */
        BOUNCING
    }

    private static final int MAX_TICKS = 1000;

    private final AxisStyle style = new AxisStyle();
    Position position = Position.NORMAL;
    private Range<T> defaultRange;
    private Range<T> requestedRange;
    private U rangePaddingLow;
    private U rangePaddingHigh;
    private U majorTickFrequency;
    private U minorTickFrequency;
    private Format labelFormat;
    private TickMark.ClippingMode clippingModeHigh;
    private TickMark.ClippingMode clippingModeLow;
    boolean gesturePanning;
    private boolean panningOutOfDefaultRange = true;
    private boolean panningOutOfMaxRange;
    private boolean bouncingAtLimits = true;
    private MotionState motionState = MotionState.STOPPED;

    /** The chart this axis is on, or null. */
    ShinobiChart chart;

    // Set by prepare and place for each layout of the chart.
    boolean shown;
    double shownMin;
    double shownMax;
    private final List<Double> majorTicks = new ArrayList<Double>();
    private final List<Double> minorTicks = new ArrayList<Double>();
    private final List<String> labels = new ArrayList<String>();
    private float density = 1f;
    private float scaledDensity = 1f;
    boolean horizontal;
    float pixelMin;
    float pixelMax;
    private float lineCoordinate;

    /** The number for a value of this axis, or for an x or y value of a data point on it. */
    abstract double toDouble(Object value);

    abstract Range<T> createRange(double minimum, double maximum);

    abstract double intervalToDouble(U interval);

    /** A tick step for ticks across the given span when no major tick frequency is set. */
    abstract double autoStep(double span);

    /** Ticks fall on whole multiples of their step counted from minus this offset. */
    abstract double tickOrigin(double value);

    /** The smallest meaningful distance on this axis, used when the data gives none. */
    abstract double unit();

    abstract Object labelValue(double value);

    abstract Format defaultLabelFormat();

    public AxisStyle getStyle() {
        return style;
    }

    public void setPosition(Position position) {
        this.position = position;
        redraw();
    }

    public void setDefaultRange(Range<T> range) {
        Range<T> before = getCurrentDisplayedRange();
        defaultRange = range;
        rangeSet(before);
    }

    /**
     * Shows the given range. Nothing is animated here, so the animation flag has no effect.
     */
    public void requestCurrentDisplayedRange(T minimum, T maximum, boolean animate, boolean redraw) {
        Range<T> before = getCurrentDisplayedRange();
        requestedRange = createRange(toDouble(minimum), toDouble(maximum));
        rangeSet(before);
        if (redraw) {
            redraw();
        }
    }

    /** The range shown now; null when no range is set and the axis's series hold no data. */
    public Range<T> getCurrentDisplayedRange() {
        if (requestedRange != null) {
            return requestedRange;
        }
        if (defaultRange != null) {
            return defaultRange;
        }
        double[] data = paddedDataRange();
        return data == null ? null : createRange(data[0], data[1]);
    }

    /** The span shown now against the span of the default range: below 1 when zoomed in. */
    public double getZoomLevel() {
        Range<T> current = getCurrentDisplayedRange();
        Range<T> reference = defaultRange;
        if (reference == null) {
            double[] data = paddedDataRange();
            reference = data == null ? null : createRange(data[0], data[1]);
        }
        if (current == null || reference == null) {
            return 1.0;
        }
        double referenceSpan = span(reference);
        return referenceSpan == 0 ? 1.0 : span(current) / referenceSpan;
    }

    public MotionState getMotionState() {
        return motionState;
    }

    public void setRangePaddingLow(U padding) {
        rangePaddingLow = padding;
        redraw();
    }

    public void setRangePaddingHigh(U padding) {
        rangePaddingHigh = padding;
        redraw();
    }

    public void setMajorTickFrequency(U frequency) {
        majorTickFrequency = frequency;
        redraw();
    }

    public void setMinorTickFrequency(U frequency) {
        minorTickFrequency = frequency;
        redraw();
    }

    /** The format of the labels at the major ticks: a date format or a number format. */
    public void setLabelFormat(Format format) {
        labelFormat = format;
        redraw();
    }

    public void setTickMarkClippingModeHigh(TickMark.ClippingMode mode) {
        clippingModeHigh = mode;
        redraw();
    }

    public void setTickMarkClippingModeLow(TickMark.ClippingMode mode) {
        clippingModeLow = mode;
        redraw();
    }

    public void enableGesturePanning(boolean enable) {
        gesturePanning = enable;
    }

    /** Momentum is not simulated here: a drag stops where the finger leaves. */
    public void enableMomentumPanning(boolean enable) {
    }

    /** Pinch zooming is not simulated here. */
    public void enableGestureZooming(boolean enable) {
    }

    /** Pinch zooming is not simulated here. */
    public void enableMomentumZooming(boolean enable) {
    }

    public void allowPanningOutOfDefaultRange(boolean allow) {
        panningOutOfDefaultRange = allow;
    }

    /** The max range is the range of the data widened by the paddings, joined with the default range. */
    public void allowPanningOutOfMaxRange(boolean allow) {
        panningOutOfMaxRange = allow;
    }

    /** With bouncing off, a drag held at a limit stays in the GESTURE state instead of BOUNCING. */
    public void enableBouncingAtLimits(boolean enable) {
        bouncingAtLimits = enable;
    }

    /** The shown range is always kept when the data changes, which is what the app asks for. */
    public void setCurrentDisplayedRangePreservedOnUpdate(boolean preserved) {
    }

    private double span(Range<T> range) {
        return toDouble(range.getMaximum()) - toDouble(range.getMinimum());
    }

    private void redraw() {
        if (chart != null) {
            chart.redrawChart();
        }
    }

    private void rangeSet(Range<T> before) {
        Range<T> after = getCurrentDisplayedRange();
        boolean changed = before == null ? after != null
                : after == null || toDouble(before.getMinimum()) != toDouble(after.getMinimum())
                || toDouble(before.getMaximum()) != toDouble(after.getMaximum());
        if (changed && chart != null) {
            chart.axisRangeChanged(this);
        }
    }

    private double[] paddedDataRange() {
        double[] data = chart == null ? null : chart.dataRange(this);
        if (data == null) {
            return null;
        }
        double low = rangePaddingLow == null ? 0 : intervalToDouble(rangePaddingLow);
        double high = rangePaddingHigh == null ? 0 : intervalToDouble(rangePaddingHigh);
        return new double[]{data[0] - low, data[1] + high};
    }

    void setMotionState(MotionState state) {
        if (motionState != state) {
            motionState = state;
            if (chart != null) {
                chart.axisMotionStateChanged(this);
            }
        }
    }

    /**
     * Moves the shown range by delta, within the limits of panning.
     *
     * @return whether a limit held the range back
     */
    boolean panBy(double delta) {
        Range<T> current = getCurrentDisplayedRange();
        if (current == null) {
            return false;
        }
        double min = toDouble(current.getMinimum()) + delta;
        double max = toDouble(current.getMaximum()) + delta;
        double lowLimit = Double.NEGATIVE_INFINITY;
        double highLimit = Double.POSITIVE_INFINITY;
        if (!panningOutOfMaxRange) {
            double[] data = paddedDataRange();
            if (data != null) {
                lowLimit = data[0];
                highLimit = data[1];
            }
            if (defaultRange != null) {
                lowLimit = Math.min(lowLimit, toDouble(defaultRange.getMinimum()));
                highLimit = Math.max(highLimit, toDouble(defaultRange.getMaximum()));
            }
        }
        if (!panningOutOfDefaultRange && defaultRange != null) {
            lowLimit = Math.max(lowLimit, toDouble(defaultRange.getMinimum()));
            highLimit = Math.min(highLimit, toDouble(defaultRange.getMaximum()));
        }
        boolean held = false;
        if (max > highLimit) {
            min -= max - highLimit;
            max = highLimit;
            held = true;
        }
        if (min < lowLimit) {
            max += lowLimit - min;
            min = lowLimit;
            held = true;
        }
        Range<T> before = current;
        requestedRange = createRange(min, max);
        rangeSet(before);
        setMotionState(held && bouncingAtLimits ? MotionState.BOUNCING : MotionState.GESTURE);
        return held;
    }

    /** Works out the shown range, the ticks and their labels. */
    void prepare(float density, float scaledDensity) {
        this.density = density;
        this.scaledDensity = scaledDensity;
        majorTicks.clear();
        minorTicks.clear();
        labels.clear();
        Range<T> range = getCurrentDisplayedRange();
        shown = range != null;
        if (!shown) {
            return;
        }
        shownMin = toDouble(range.getMinimum());
        shownMax = toDouble(range.getMaximum());
        if (shownMax < shownMin) {
            double swap = shownMin;
            shownMin = shownMax;
            shownMax = swap;
        }
        if (shownMax == shownMin) {
            shownMin -= unit() / 2;
            shownMax += unit() / 2;
        }
        double major = majorTickFrequency != null ? intervalToDouble(majorTickFrequency)
                : autoStep(shownMax - shownMin);
        addTicks(majorTicks, major);
        if (minorTickFrequency != null) {
            addTicks(minorTicks, intervalToDouble(minorTickFrequency));
            minorTicks.removeAll(majorTicks);
        }
        Format format = labelFormat != null ? labelFormat : defaultLabelFormat();
        for (Double tick : majorTicks) {
            labels.add(format.format(labelValue(tick)));
        }
    }

    private void addTicks(List<Double> ticks, double step) {
        if (step <= 0) {
            return;
        }
        double origin = tickOrigin(shownMin);
        double first = Math.ceil((shownMin + origin) / step) * step - origin;
        for (int i = 0; i < MAX_TICKS; i++) {
            double tick = first + i * step;
            if (tick > shownMax) {
                break;
            }
            ticks.add(tick);
        }
    }

    private void setTextSize(Paint paint) {
        paint.setTextSize(style.getTickStyle().labelTextSize * scaledDensity);
    }

    /** The room the labels and ticks take beside the plot area, across the axis. */
    float band(Paint paint, boolean horizontal) {
        TickStyle tickStyle = style.getTickStyle();
        setTextSize(paint);
        float labelSize = 0;
        if (horizontal) {
            labelSize = paint.getFontSpacing();
        } else {
            for (String label : labels) {
                labelSize = Math.max(labelSize, paint.measureText(label));
            }
        }
        return (tickStyle.lineLength + tickStyle.tickGap) * density + labelSize;
    }

    /** Places the axis: where its minimum and maximum fall, and where its line is drawn. */
    void place(boolean horizontal, float pixelMin, float pixelMax, float lineCoordinate) {
        this.horizontal = horizontal;
        this.pixelMin = pixelMin;
        this.pixelMax = pixelMax;
        this.lineCoordinate = lineCoordinate;
    }

    float pixelOf(double value) {
        return (float) (pixelMin + (value - shownMin) / (shownMax - shownMin) * (pixelMax - pixelMin));
    }

    void drawGridlines(Canvas canvas, Rect plotArea, Paint paint) {
        GridlineStyle grid = style.getGridlineStyle();
        if (!shown || !grid.gridlinesShown) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(grid.lineColor);
        paint.setStrokeWidth(grid.lineWidth * density);
        if (grid.gridlinesDashed && grid.dashStyle != null && grid.dashStyle.length >= 2) {
            float[] dashes = new float[grid.dashStyle.length / 2 * 2];
            for (int i = 0; i < dashes.length; i++) {
                dashes[i] = grid.dashStyle[i] * density;
            }
            paint.setPathEffect(new DashPathEffect(dashes, 0));
        }
        for (Double tick : majorTicks) {
            float p = pixelOf(tick);
            if (horizontal) {
                canvas.drawLine(p, plotArea.top, p, plotArea.bottom, paint);
            } else {
                canvas.drawLine(plotArea.left, p, plotArea.right, p, paint);
            }
        }
        paint.setPathEffect(null);
    }

    /** Draws the axis line, the tick marks and the labels, on the outer side of the line. */
    void draw(Canvas canvas, Paint paint) {
        if (!shown) {
            return;
        }
        TickStyle tickStyle = style.getTickStyle();
        // Ticks and labels go away from the plot area: down or left for NORMAL, up or right for REVERSE.
        float outward = horizontal == (position == Position.NORMAL) ? 1f : -1f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.lineColor);
        paint.setStrokeWidth(style.lineWidth * density);
        if (horizontal) {
            canvas.drawLine(pixelMin, lineCoordinate, pixelMax, lineCoordinate, paint);
        } else {
            canvas.drawLine(lineCoordinate, pixelMin, lineCoordinate, pixelMax, paint);
        }

        float tickLength = tickStyle.lineLength * density;
        paint.setColor(tickStyle.lineColor);
        paint.setStrokeWidth(tickStyle.lineWidth * density);
        if (tickStyle.minorTicksShown) {
            for (Double tick : minorTicks) {
                drawTick(canvas, paint, pixelOf(tick), tickLength * outward);
            }
        }

        setTextSize(paint);
        float labelOffset = (tickStyle.lineLength + tickStyle.tickGap) * density;
        for (int i = 0; i < majorTicks.size(); i++) {
            float p = pixelOf(majorTicks.get(i));
            String label = labels.get(i);
            float half = (horizontal ? paint.measureText(label) : paint.getTextSize()) / 2;
            TickMark.ClippingMode mode = null;
            if (Math.abs(pixelMax - p) < half) {
                mode = clippingModeHigh;
            } else if (Math.abs(p - pixelMin) < half) {
                mode = clippingModeLow;
            }
            if (mode == TickMark.ClippingMode.NEITHER_PERSIST) {
                continue;
            }
            if (tickStyle.majorTicksShown) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(tickStyle.lineColor);
                drawTick(canvas, paint, p, tickLength * outward);
            }
            if (mode == TickMark.ClippingMode.TICKS_PERSIST) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(tickStyle.labelColor);
            if (horizontal) {
                paint.setTextAlign(Paint.Align.CENTER);
                float baseline = outward > 0 ? lineCoordinate + labelOffset - paint.ascent()
                        : lineCoordinate - labelOffset - paint.descent();
                canvas.drawText(label, p, baseline, paint);
            } else {
                paint.setTextAlign(outward < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float baseline = p - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(label, lineCoordinate + labelOffset * outward, baseline, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawTick(Canvas canvas, Paint paint, float p, float length) {
        if (horizontal) {
            canvas.drawLine(p, lineCoordinate, p, lineCoordinate + length, paint);
        } else {
            canvas.drawLine(lineCoordinate, p, lineCoordinate + length, p, paint);
        }
    }
}
