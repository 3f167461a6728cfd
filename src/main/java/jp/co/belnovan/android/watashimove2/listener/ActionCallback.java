/*
 * Declares a single callback, onDone, that takes no arguments and returns nothing.
 */
package jp.co.belnovan.android.watashimove2.listener;

public interface ActionCallback {
	void onDone();
}
