/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a series, in the order they were added. The chart reads them each time it draws.
 */
public class SimpleDataAdapter<X, Y> {

    private final List<DataPoint<X, Y>> points = new ArrayList<DataPoint<X, Y>>();

    public void add(DataPoint<X, Y> point) {
        points.add(point);
    }

    public DataPoint<X, Y> get(int index) {
        return points.get(index);
    }

    public int size() {
        return points.size();
    }
}
