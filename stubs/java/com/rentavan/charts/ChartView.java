/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The view that shows a {@link ShinobiChart}: it draws the chart on its canvas and hands it the
 * user's touches. The app inflates it from its layouts.
 */
public class ChartView extends View {

    private final ShinobiChart chart;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chart = new ShinobiChart(this);
    }

    public ShinobiChart getShinobiChart() {
        return chart;
    }

    /** To be called from the host's onPause: a drag in progress ends there. */
    public void onPause() {
        chart.stopMotion();
    }

    /** To be called from the host's onResume: the chart is drawn again. */
    public void onResume() {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (chart.layout(right - left, bottom - top)) {
            chart.internalLayoutChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return chart.onTouch(event) || super.onTouchEvent(event);
    }
}
