/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks.
 * Plain replacement written from the callers in jp.co.ixdadex.healthcare.wl.android.module; see Felica.
 */
package com.felicanetworks.mfc;

/**
 * Error of the chip service: an id (the kind of operation or state) and a type (the reason), in the
 * numbering WLFelicaDevImpl.handleFelicaException reads.
 */
public class FelicaException extends Exception {

    /** Id: the service is in the wrong state for the call. */
    public static final int ID_ILLEGAL_STATE_ERROR = 2;
    /** Id: talking to the card failed. */
    public static final int ID_IO_ERROR = 3;
    /** Id: a read failed. */
    public static final int ID_READ_ERROR = 5;
    /** Id: a write failed. */
    public static final int ID_WRITE_ERROR = 6;

    /** Type (state): the chip is not opened. */
    public static final int TYPE_NOT_OPENED = 1;
    /** Type (state): no card is selected. */
    public static final int TYPE_NOT_SELECTED = 3;
    /** Type (state): the service is not activated. */
    public static final int TYPE_NOT_ACTIVATED = 5;
    /** Type (I/O): no card answered in time. */
    public static final int TYPE_TIMEOUT_OCCURRED = 7;
    /** Type (read/write): the card has no such service. */
    public static final int TYPE_SERVICE_NOT_FOUND = 11;
    /** Type (read/write): the card has no such block. */
    public static final int TYPE_BLOCK_NOT_FOUND = 12;

    private final int id;
    private final int type;

    public FelicaException(int id, int type, String message) {
        super(message);
        this.id = id;
        this.type = type;
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** Status flag 1 of the card's answer; the in-memory card never sets one. */
    public int getStatusFlag1() {
        return 0;
    }

    /** Status flag 2 of the card's answer; the in-memory card never sets one. */
    public int getStatusFlag2() {
        return 0;
    }
}
