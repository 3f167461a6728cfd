package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

/**
 * <div lang="ja">
 * Bluetooth状態通知インターフェース<br>
 * 
 * </div>
 * <div lang="en">
 * Bluetooth state notification interface<br>
 * </div>
 */
public interface OHQOnBluetoothStateChangeListener extends EventListener {

	/**
	 * <div lang="ja">
	 * Bluetooth状態変更通知<br>
	 *
	 * @param status Bluetooth status<br>
	 *               Status (OHQ_BT_STATE_UNKNOWN = 0x00) <br>
	 *               Status (OHQ_BT_STATE_OFF = 0x01) <br>
	 *               Status (OHQ_BT_STATE_ON = 0x02) <br>
	 *
	 * </div>
	 * <div lang="en">
	 * Bluetooth state change notification<br>
	 *
	 * @param status Bluetooth status<br>
	 *               State (OHQ_BT_STATE_UNKNOWN = 0x00) <br>
	 *               State (OHQ_BT_STATE_OFF = 0x01) <br>
	 *               State (OHQ_BT_STATE_ON = 0x02) <br>
	 *
	 * </div>
	 */
	public void onBluetoothStateChangeListener(final int status);
}
