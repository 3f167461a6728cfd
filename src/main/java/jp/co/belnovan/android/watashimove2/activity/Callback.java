/*
 * Declares a one-method callback, onDone, that takes no arguments and returns nothing.
 */
package jp.co.belnovan.android.watashimove2.activity;

public interface Callback {
    void onDone();
}
