/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

/**
 * A length of time on a {@link DateTimeAxis}: tick intervals and range paddings.
 */
public class DateFrequency {

    public enum Denomination {
        HOURS(60L * 60L * 1000L),
        DAYS(24L * 60L * 60L * 1000L);

        final long millis;

        Denomination(long millis) {
            this.millis = millis;
        }
    }

    private final int amount;
    private final Denomination denomination;

    public DateFrequency(int amount, Denomination denomination) {
        this.amount = amount;
        this.denomination = denomination;
    }

    long toMillis() {
        return amount * denomination.millis;
    }
}
