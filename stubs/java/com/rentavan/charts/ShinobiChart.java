/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The chart of a {@link ChartView}: one x axis, one or more y axes (the first is the chart's own,
 * which series added without axes use) and the series drawn against them, in the order added.
 * <p>
 * The plot area is the view less the room the axes' labels and ticks take. Columns and candlesticks
 * share the x axis: each is as wide as the smallest distance between their x values allows, split
 * among the stacks and series that stand side by side.
 */
public class ShinobiChart {

    public interface OnAxisRangeChangeListener {
        /** The range an axis shows has changed, by a request of the app or by the user's drag. */
        void onAxisRangeChange(Axis<?, ?> axis);
    }

    public interface OnAxisMotionStateChangeListener {
        void onAxisMotionStateChange(Axis<?, ?> axis);
    }

    public interface OnInternalLayoutListener {
        /** The plot area has a new place or size. */
        void onInternalLayout(ShinobiChart chart);
    }

    public interface OnSeriesSelectionListener {
        /** Series are never selected as a whole here, so only point selection calls back. */
        void onSeriesSelectionStateChanged(Series<?> series);

        void onPointSelectionStateChanged(Series<?> series, int pointIndex);
    }

    private static final float MARGIN_DP = 8f;
    /** The part of the space between neighbouring x values that the columns fill. */
    private static final float BAR_FILL = 0.8f;
    private static final float TOUCH_RADIUS_DP = 24f;

    private final ChartView view;
    private final ChartStyle style = new ChartStyle();
    private Axis<?, ?> xAxis;
    private final List<Axis<?, ?>> yAxes = new ArrayList<Axis<?, ?>>();
    private final List<Series<?>> series = new ArrayList<Series<?>>();
    private final Rect plotArea = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnAxisRangeChangeListener rangeChangeListener;
    private OnAxisMotionStateChangeListener motionStateChangeListener;
    private OnInternalLayoutListener internalLayoutListener;
    private OnSeriesSelectionListener seriesSelectionListener;
    private boolean seriesSelectionSingle;

    private final List<Object> barGroups = new ArrayList<Object>();
    private float barSlot;
    private float barWidth;
    private float barPadding;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    ShinobiChart(ChartView view) {
        this.view = view;
    }

    public ChartStyle getStyle() {
        return style;
    }

    public Axis<?, ?> getXAxis() {
        return xAxis;
    }

    public void setXAxis(Axis<?, ?> axis) {
        if (xAxis != null) {
            xAxis.chart = null;
        }
        xAxis = axis;
        attach(axis);
    }

    /** The chart's own y axis: the first of its y axes, or null. */
    public Axis<?, ?> getYAxis() {
        return yAxes.isEmpty() ? null : yAxes.get(0);
    }

    public void setYAxis(Axis<?, ?> axis) {
        if (yAxes.isEmpty()) {
            yAxes.add(axis);
        } else {
            yAxes.set(0, axis).chart = null;
        }
        attach(axis);
    }

    public void addYAxis(Axis<?, ?> axis) {
        yAxes.add(axis);
        attach(axis);
    }

    public void removeYAxis(Axis<?, ?> axis) {
        if (yAxes.remove(axis)) {
            axis.chart = null;
            redrawChart();
        }
    }

    /** A copy: removing axes while walking it is safe. */
    public List<Axis<?, ?>> getAllYAxes() {
        return new ArrayList<Axis<?, ?>>(yAxes);
    }

    public List<Series<?>> getSeries() {
        return Collections.unmodifiableList(series);
    }

    /** Adds a series drawn against the chart's x axis and its own y axis. */
    public void addSeries(Series<?> s) {
        addSeries(s, null, null);
    }

    public void addSeries(Series<?> s, Axis<?, ?> x, Axis<?, ?> y) {
        if (s.chart != null) {
            s.chart.removeSeries(s);
        }
        s.chart = this;
        s.xAxis = x;
        s.yAxis = y;
        series.add(s);
        redrawChart();
    }

    public void removeSeries(Series<?> s) {
        if (series.remove(s)) {
            s.chart = null;
            redrawChart();
        }
    }

    public void redrawChart() {
        view.invalidate();
    }

    /** The plot area at the last layout, in the view's pixels. */
    public Rect getPlotAreaRect() {
        return new Rect(plotArea);
    }

    public void setOnAxisRangeChangeListener(OnAxisRangeChangeListener listener) {
        rangeChangeListener = listener;
    }

    public void setOnAxisMotionStateChangeListener(OnAxisMotionStateChangeListener listener) {
        motionStateChangeListener = listener;
    }

    public void setOnInternalLayoutListener(OnInternalLayoutListener listener) {
        internalLayoutListener = listener;
    }

    public void setOnSeriesSelectionListener(OnSeriesSelectionListener listener) {
        seriesSelectionListener = listener;
    }

    /** With this on, selecting a point unselects the points of the other series too. */
    public void setSeriesSelectionSingle(boolean single) {
        seriesSelectionSingle = single;
    }

    private void attach(Axis<?, ?> axis) {
        axis.chart = this;
        redrawChart();
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    Axis<?, ?> xAxisOf(Series<?> s) {
        Axis<?, ?> axis = s.xAxis != null ? s.xAxis : xAxis;
        return axis != null && axis.chart == this ? axis : null;
    }

    Axis<?, ?> yAxisOf(Series<?> s) {
        Axis<?, ?> axis = s.yAxis != null ? s.yAxis : getYAxis();
        return axis != null && axis.chart == this ? axis : null;
    }

    void axisRangeChanged(Axis<?, ?> axis) {
        if (rangeChangeListener != null) {
            rangeChangeListener.onAxisRangeChange(axis);
        }
        redrawChart();
    }

    void axisMotionStateChanged(Axis<?, ?> axis) {
        if (motionStateChangeListener != null) {
            motionStateChangeListener.onAxisMotionStateChange(axis);
        }
    }

    private void computeStacks() {
        Map<Object, Map<Double, Double>> tops = new HashMap<Object, Map<Double, Double>>();
        for (Series<?> s : series) {
            Axis<?, ?> x = xAxisOf(s);
            Axis<?, ?> y = yAxisOf(s);
            if (s instanceof ColumnSeries && x != null && y != null) {
                ((ColumnSeries) s).stack(x, y, tops);
            }
        }
    }

    /** The lowest and highest values of the data on an axis, or null when it has none. */
    double[] dataRange(Axis<?, ?> axis) {
        computeStacks();
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Series<?> s : series) {
            boolean onX = xAxisOf(s) == axis;
            boolean onY = yAxisOf(s) == axis;
            for (int i = 0; (onX || onY) && i < s.size(); i++) {
                if (onX) {
                    double x = axis.toDouble(s.getDataAdapter().get(i).getX());
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
                if (onY) {
                    double[] extent = s.yExtent(axis, i);
                    min = Math.min(min, extent[0]);
                    max = Math.max(max, extent[1]);
                }
            }
        }
        return min <= max ? new double[]{min, max} : null;
    }

    /**
     * Lays the chart out for a view of the given size.
     *
     * @return whether the plot area moved or changed size
     */
    boolean layout(int width, int height) {
        computeStacks();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        float margin = MARGIN_DP * metrics.density;
        float left = margin;
        float right = margin;
        float top = margin;
        float bottom = margin;
        List<Axis<?, ?>> axes = new ArrayList<Axis<?, ?>>(yAxes);
        if (xAxis != null) {
            axes.add(0, xAxis);
        }
        float[] bands = new float[axes.size()];
        float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, metrics);
        for (int i = 0; i < axes.size(); i++) {
            Axis<?, ?> axis = axes.get(i);
            axis.prepare(metrics.density, scaledDensity);
            if (!axis.shown) {
                continue;
            }
            boolean horizontal = axis == xAxis;
            bands[i] = axis.band(paint, horizontal);
            boolean normal = axis.position == Axis.Position.NORMAL;
            if (horizontal) {
                bottom += normal ? bands[i] : 0;
                top += normal ? 0 : bands[i];
            } else {
                left += normal ? bands[i] : 0;
                right += normal ? 0 : bands[i];
            }
        }
        Rect area = new Rect((int) left, (int) top, Math.max((int) left, width - (int) right),
                Math.max((int) top, height - (int) bottom));
        float leftLine = area.left;
        float rightLine = area.right;
        for (int i = 0; i < axes.size(); i++) {
            Axis<?, ?> axis = axes.get(i);
            boolean normal = axis.position == Axis.Position.NORMAL;
            if (axis == xAxis) {
                axis.place(true, area.left, area.right, normal ? area.bottom : area.top);
            } else if (normal) {
                axis.place(false, area.bottom, area.top, leftLine);
                leftLine -= bands[i];
            } else {
                axis.place(false, area.bottom, area.top, rightLine);
                rightLine += bands[i];
            }
        }
        layoutBars();
        boolean changed = !area.equals(plotArea);
        plotArea.set(area);
        return changed;
    }

    private static boolean isBar(Series<?> s) {
        return s instanceof ColumnSeries || s instanceof CandlestickSeries;
    }

    private Object barGroup(Series<?> s, Axis<?, ?> y) {
        return s instanceof ColumnSeries ? ((ColumnSeries) s).stackKey(y) : s;
    }

    private void layoutBars() {
        barGroups.clear();
        TreeSet<Double> xs = new TreeSet<Double>();
        for (Series<?> s : series) {
            Axis<?, ?> x = xAxisOf(s);
            Axis<?, ?> y = yAxisOf(s);
            if (!isBar(s) || x == null || y == null) {
                continue;
            }
            Object group = barGroup(s, y);
            if (!barGroups.contains(group)) {
                barGroups.add(group);
            }
            for (int i = 0; i < s.size(); i++) {
                xs.add(x.toDouble(s.getDataAdapter().get(i).getX()));
            }
        }
        if (barGroups.isEmpty() || xAxis == null || !xAxis.shown) {
            return;
        }
        double gap = Double.POSITIVE_INFINITY;
        Double previous = null;
        for (Double x : xs) {
            if (previous != null && x > previous) {
                gap = Math.min(gap, x - previous);
            }
            previous = x;
        }
        if (Double.isInfinite(gap)) {
            gap = xAxis.unit();
        }
        barSlot = Math.abs(xAxis.pixelOf(xAxis.shownMin + gap) - xAxis.pixelOf(xAxis.shownMin)) * BAR_FILL;
        barPadding = xAxis.getStyle().interSeriesPadding * density();
        int count = barGroups.size();
        barWidth = Math.max(1f, (barSlot - barPadding * (count - 1)) / count);
    }

    /** The width of one column or candlestick. */
    float barWidth() {
        return barWidth;
    }

    /** Where the column or candlestick of a series starts, from its x value. */
    float barOffset(Series<?> s, Axis<?, ?> y) {
        int index = Math.max(0, barGroups.indexOf(barGroup(s, y)));
        return -barSlot / 2 + index * (barWidth + barPadding);
    }

    void draw(Canvas canvas, int width, int height) {
        if (layout(width, height)) {
            internalLayoutChanged();
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(style.plotAreaBackgroundColor);
        canvas.drawRect(plotArea, paint);

        List<Axis<?, ?>> axes = new ArrayList<Axis<?, ?>>(yAxes);
        if (xAxis != null) {
            axes.add(xAxis);
        }
        for (Axis<?, ?> axis : axes) {
            axis.drawGridlines(canvas, plotArea, paint);
        }
        canvas.save();
        canvas.clipRect(plotArea);
        for (Series<?> s : series) {
            Axis<?, ?> x = xAxisOf(s);
            Axis<?, ?> y = yAxisOf(s);
            if (x != null && y != null && x.shown && y.shown && s.getDataAdapter() != null) {
                s.draw(canvas, paint, x, y);
            }
        }
        canvas.restore();
        for (Axis<?, ?> axis : axes) {
            axis.draw(canvas, paint);
        }
    }

    void internalLayoutChanged() {
        // Posted: the listener may move views beside the chart, which asks for a new layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (internalLayoutListener != null) {
                    internalLayoutListener.onInternalLayout(ShinobiChart.this);
                }
            }
        });
    }

    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
                        return true;
                    }
                    dragging = true;
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                pan(xAxis, event.getX() - lastX);
                for (Axis<?, ?> y : new ArrayList<Axis<?, ?>>(yAxes)) {
                    pan(y, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    stopMotion();
                } else {
                    selectPointAt(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopMotion();
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private void pan(Axis<?, ?> axis, float pixels) {
        if (axis == null || !axis.gesturePanning || !axis.shown || pixels == 0
                || axis.pixelMax == axis.pixelMin) {
            return;
        }
        // Dragging moves the data with the finger, so the range moves the other way.
        axis.panBy(-pixels * (axis.shownMax - axis.shownMin) / (axis.pixelMax - axis.pixelMin));
    }

    void stopMotion() {
        if (xAxis != null) {
            xAxis.setMotionState(Axis.MotionState.STOPPED);
        }
        for (Axis<?, ?> y : new ArrayList<Axis<?, ?>>(yAxes)) {
            y.setMotionState(Axis.MotionState.STOPPED);
        }
    }

    /** A tap selects the nearest point of a selectable series, or unselects it when it was selected. */
    private void selectPointAt(float touchX, float touchY) {
        Series<?> nearest = null;
        int nearestIndex = -1;
        double best = TOUCH_RADIUS_DP * density();
        for (Series<?> s : series) {
            Axis<?, ?> x = xAxisOf(s);
            Axis<?, ?> y = yAxisOf(s);
            if (s.gestureSelectionMode != Series.GestureSelectionMode.POINT_SINGLE || x == null || y == null
                    || !x.shown || !y.shown) {
                continue;
            }
            for (int i = 0; i < s.size(); i++) {
                DataPoint<?, ?> point = s.getDataAdapter().get(i);
                float px = x.pixelOf(x.toDouble(point.getX()));
                float py = y.pixelOf(y.toDouble(point.getY()));
                double distance = Math.hypot(px - touchX, py - touchY);
                if (distance <= best && plotArea.contains((int) px, (int) py)) {
                    best = distance;
                    nearest = s;
                    nearestIndex = i;
                }
            }
        }
        if (nearest == null) {
            return;
        }
        if (nearest.isPointSelected(nearestIndex)) {
            nearest.selectedPoints.remove(nearestIndex);
            pointSelectionChanged(nearest, nearestIndex);
        } else {
            for (Series<?> s : new ArrayList<Series<?>>(series)) {
                if (s == nearest || seriesSelectionSingle) {
                    for (Integer index : new ArrayList<Integer>(s.selectedPoints)) {
                        s.selectedPoints.remove(index);
                        pointSelectionChanged(s, index);
                    }
                }
            }
            nearest.selectedPoints.add(nearestIndex);
            pointSelectionChanged(nearest, nearestIndex);
        }
        redrawChart();
    }

    private void pointSelectionChanged(Series<?> s, int index) {
        if (seriesSelectionListener != null) {
            seriesSelectionListener.onPointSelectionStateChanged(s, index);
        }
    }
}
