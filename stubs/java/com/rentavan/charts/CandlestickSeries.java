/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * A series of candlesticks, one at each {@link MultiValueDataPoint} of its adapter: a stick from low
 * to high, and a body from open to close. Other points are skipped.
 */
public class CandlestickSeries extends Series<CandlestickSeriesStyle> {

    public CandlestickSeries() {
        super(new CandlestickSeriesStyle());
    }

    @Override
    double[] yExtent(Axis<?, ?> y, int i) {
        DataPoint<?, ?> point = getDataAdapter().get(i);
        if (!(point instanceof MultiValueDataPoint)) {
            return super.yExtent(y, i);
        }
        MultiValueDataPoint<?, ?> candle = (MultiValueDataPoint<?, ?>) point;
        double low = Math.min(y.toDouble(candle.low), Math.min(y.toDouble(candle.open), y.toDouble(candle.getY())));
        double high = Math.max(y.toDouble(candle.high), Math.max(y.toDouble(candle.open), y.toDouble(candle.getY())));
        return new double[]{low, high};
    }

    @Override
    void draw(Canvas canvas, Paint paint, Axis<?, ?> x, Axis<?, ?> y) {
        CandlestickSeriesStyle style = getStyle();
        float offset = chart.barOffset(this, y);
        float width = chart.barWidth();
        float density = chart.density();
        for (int i = 0; i < size(); i++) {
            DataPoint<?, ?> point = getDataAdapter().get(i);
            if (!(point instanceof MultiValueDataPoint)) {
                continue;
            }
            MultiValueDataPoint<?, ?> candle = (MultiValueDataPoint<?, ?>) point;
            float left = x.pixelOf(x.toDouble(candle.getX())) + offset;
            float centre = left + width / 2;
            float open = y.pixelOf(y.toDouble(candle.open));
            float close = y.pixelOf(y.toDouble(candle.getY()));
            float top = Math.min(open, close);
            float bottom = Math.max(open, close);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(style.stickColor);
            canvas.drawLine(centre, y.pixelOf(y.toDouble(candle.low)), centre, y.pixelOf(y.toDouble(candle.high)), paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.risingColor); // opaque, as the paint's alpha also applies to the shader
            paint.setShader(new LinearGradient(0, top, 0, bottom, style.risingColor, style.risingColorGradient,
                    Shader.TileMode.CLAMP));
            canvas.drawRect(left, top, left + width, bottom, paint);
            paint.setShader(null);

            if (style.outlineWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.outlineWidth * density);
                paint.setColor(style.outlineColor);
                canvas.drawRect(left, top, left + width, bottom, paint);
            }
        }
    }
}
