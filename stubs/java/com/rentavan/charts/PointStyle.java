/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import android.graphics.Color;

/**
 * The marks drawn at the points of a line series. Radii are in dp; an inner radius above zero leaves
 * the middle of the mark open.
 */
public class PointStyle {

    int color = Color.DKGRAY;
    boolean pointsShown;
    float radius = 3f;
    float innerRadius;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointsShown(boolean shown) {
        pointsShown = shown;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
    }
}
