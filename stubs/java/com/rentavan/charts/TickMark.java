/*
 * Stand-in for the outside charts library com.rentavan.charts (not served by any registry): a small
 * working replacement written from the app's calls, holding only the members the app uses.
 */
package com.rentavan.charts;

/**
 * Tick marks of an axis. Only the clipping modes are used: what is kept of a tick whose label
 * would reach past the end of its axis.
 */
public final class TickMark {

    public enum ClippingMode {
        /** Neither the tick nor its label is drawn. */
        NEITHER_PERSIST,
        /** The tick is drawn, its label is not. */
        TICKS_PERSIST
    }

    private TickMark() {
    }
}
