/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A series drawn as a line through its points in the order of its adapter, with marks at the points
 * when its point style shows them. X and Y name the types of its points' values.
 */
public class LineSeries<X, Y> extends Series<LineSeriesStyle> {

    public LineSeries() {
        super(new LineSeriesStyle());
    }

    @Override
    public LineSeriesStyle getStyle() {
        return super.getStyle();
    }

    @Override
    void draw(Canvas canvas, Paint paint, Axis<?, ?> x, Axis<?, ?> y) {
        LineSeriesStyle style = getStyle();
        float density = chart.density();
        int count = size();
        float[] px = new float[count];
        float[] py = new float[count];
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            DataPoint<?, ?> point = getDataAdapter().get(i);
            px[i] = x.pixelOf(x.toDouble(point.getX()));
            py[i] = y.pixelOf(y.toDouble(point.getY()));
            if (i == 0) {
                path.moveTo(px[i], py[i]);
            } else {
                path.lineTo(px[i], py[i]);
            }
        }
        if (style.lineShown && count > 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.lineColor);
            paint.setStrokeWidth(style.lineWidth * density);
            canvas.drawPath(path, paint);
        }
        for (int i = 0; i < count; i++) {
            PointStyle pointStyle = isPointSelected(i) ? style.getSelectedPointStyle() : style.getPointStyle();
            if (!pointStyle.pointsShown) {
                continue;
            }
            paint.setColor(pointStyle.color);
            float radius = pointStyle.radius * density;
            float inner = pointStyle.innerRadius * density;
            if (inner > 0 && inner < radius) {
                // A ring from the inner radius to the outer one.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius - inner);
                canvas.drawCircle(px[i], py[i], (radius + inner) / 2, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px[i], py[i], radius, paint);
            }
        }
    }
}
