/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.TimeZone;

/**
 * An axis of dates. Tick frequencies and range paddings are {@link DateFrequency}s; ticks fall on
 * whole hours or days of the default time zone.
 */
public class DateTimeAxis extends Axis<Date, DateFrequency> {

    private static final long HOUR = 60L * 60L * 1000L;
    private static final long DAY = 24L * HOUR;
    /** Without a major tick frequency the first of these steps that gives at most eight steps is used. */
    private static final long[] AUTO_STEPS = {HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR,
            DAY, 2 * DAY, 7 * DAY, 14 * DAY, 28 * DAY};
    private static final double AUTO_STEP_COUNT = 8;

    @Override
    double toDouble(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    Range<Date> createRange(double minimum, double maximum) {
        return new DateRange(new Date((long) minimum), new Date((long) maximum));
    }

    @Override
    double intervalToDouble(DateFrequency interval) {
        return interval.toMillis();
    }

    @Override
    double autoStep(double span) {
        double rough = span / AUTO_STEP_COUNT;
        for (long step : AUTO_STEPS) {
            if (step >= rough) {
                return step;
            }
        }
        long step = AUTO_STEPS[AUTO_STEPS.length - 1];
        while (step < rough) {
            step *= 2;
        }
        return step;
    }

    @Override
    double tickOrigin(double value) {
        return TimeZone.getDefault().getOffset((long) value);
    }

    @Override
    double unit() {
        return DAY;
    }

    @Override
    Object labelValue(double value) {
        return new Date((long) value);
    }

    @Override
    Format defaultLabelFormat() {
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }
}
