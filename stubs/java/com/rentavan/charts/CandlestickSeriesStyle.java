/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * The look of a candlestick series: the body is filled from the rising colour at its top to the
 * rising gradient colour at its bottom, the stick from low to high in the stick colour, and the body
 * outlined when the outline width (dp) is above zero. The app sets no falling colours, so every body
 * takes the rising colours.
 */
public class CandlestickSeriesStyle extends SeriesStyle {

    float outlineWidth = 1f;
    int outlineColor = Color.DKGRAY;
    int risingColor = Color.GRAY;
    int risingColorGradient = Color.GRAY;
    int stickColor = Color.DKGRAY;

    CandlestickSeriesStyle() {
        super(FillStyle.FLAT);
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    public void setRisingColor(int color) {
        risingColor = color;
    }

    public void setRisingColorGradient(int color) {
        risingColorGradient = color;
    }

    public void setStickColor(int color) {
        stickColor = color;
    }
}
