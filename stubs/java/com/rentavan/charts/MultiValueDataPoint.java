/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

/**
 * A point with open, high, low and close values, for a {@link CandlestickSeries}. Its y value is
 * the close.
 */
public class MultiValueDataPoint<X, Y> extends DataPoint<X, Y> {

    final Y open;
    final Y high;
    final Y low;

    public MultiValueDataPoint(X x, Y open, Y high, Y low, Y close) {
        super(x, close);
        this.open = open;
        this.high = high;
        this.low = low;
    }
}
