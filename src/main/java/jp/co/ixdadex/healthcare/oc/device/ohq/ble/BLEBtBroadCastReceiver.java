package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * Bluetooth BroadcastReceiver. Passes received broadcasts
 * to the registered callbacks.
 */
public class BLEBtBroadCastReceiver extends BroadcastReceiver {
	private final static String TAG = BLEBtBroadCastReceiver.class.getSimpleName();

	/**
	 * Called when the BroadcastReceiver is receiving an Intent broadcast.
	 * @param context context
	 * @param intent intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.v(TAG, "onReceive Start");

		// 引数チェック
		if (intent == null) {
			DebugLog.e(TAG, "illegal argument");
			return;
		}

		// Callbackリストを取得
		Map<Object, BLEBtBroadCastReceiveCallback.BroadCastCallBack> callbackList = BLEBtBroadCastReceiveCallback
				.getInstance().getCallbackList();

		// Callbackリストが0件の場合は破棄する
		if (callbackList.size() <= 0) {
			DebugLog.i(TAG, "empty list");
			return;
		}
		// The action may be null. It is passed to every callback as is.
		String action = intent.getAction();
		DebugLog.i(TAG, "BroadCast : " + action);
		BLEBtBroadCastReceiveCallback.BroadCastCallBack cb;

		// コールバック呼び出し
		for (Object key : callbackList.values()) {
			// Iteration over a concurrent map is weakly consistent: callbacks added or removed
			// during dispatch may or may not be called. Callbacks run synchronously, one after
			// another, in no fixed order.
			cb = (BLEBtBroadCastReceiveCallback.BroadCastCallBack) key;
			if (cb != null) {
				cb.callback(action, intent);
			}
		}
		DebugLog.v(TAG, "onReceive End");
	}

}
