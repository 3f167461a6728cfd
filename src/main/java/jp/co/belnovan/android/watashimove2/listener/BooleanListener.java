/*
 * Declares a single callback that receives one boolean value.
 */
package jp.co.belnovan.android.watashimove2.listener;

public interface BooleanListener {
	void onFlagChanged(boolean flag);
}
