/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

/**
 * Told how Felica.activateFelica ended.
 */
public interface FelicaEventListener {

    /** Activation has finished and the chip may be opened. */
    void finished();

    /** Activation failed; appInfo names the application holding the chip, where that is the reason. */
    void errorOccurred(int errorCode, String message, AppInfo appInfo);
}
