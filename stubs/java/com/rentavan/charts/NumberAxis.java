/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import java.text.Format;
import java.text.NumberFormat;

/**
 * An axis of numbers. Tick frequencies and range paddings are numbers too.
 */
public class NumberAxis extends Axis<Double, Double> {

    /** Without a major tick frequency the step is 1, 2 or 5 times a power of ten, for about five steps. */
    private static final double AUTO_STEPS = 5;

    /** Takes a plain number, as the app passes 0. */
    public void setRangePaddingLow(double padding) {
        setRangePaddingLow(Double.valueOf(padding));
    }

    /** Takes a plain number, as the app passes 0. */
    public void setRangePaddingHigh(double padding) {
        setRangePaddingHigh(Double.valueOf(padding));
    }

    @Override
    double toDouble(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    Range<Double> createRange(double minimum, double maximum) {
        return new NumberRange(minimum, maximum);
    }

    @Override
    double intervalToDouble(Double interval) {
        return interval;
    }

    @Override
    double autoStep(double span) {
        double rough = span / AUTO_STEPS;
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        for (double factor : new double[]{1, 2, 5}) {
            if (factor * power >= rough) {
                return factor * power;
            }
        }
        return 10 * power;
    }

    @Override
    double tickOrigin(double value) {
        return 0;
    }

    @Override
    double unit() {
        return 1;
    }

    @Override
    Object labelValue(double value) {
        return value;
    }

    @Override
    Format defaultLabelFormat() {
        return NumberFormat.getInstance();
    }
}
