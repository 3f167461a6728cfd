/*
 * onNotify takes its type per call, so an implementer must accept any result type.
 */
package jp.co.belnovan.android.watashimove2.listener;

import java.util.EventListener;

public interface GenericListener extends EventListener {
	<T> void onNotify(T result);
}
