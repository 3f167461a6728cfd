/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

import java.util.Date;

/**
 * A range of dates, for a {@link DateTimeAxis}.
 */
public class DateRange extends Range<Date> {

    public DateRange(Date minimum, Date maximum) {
        super(minimum, maximum);
    }
}
