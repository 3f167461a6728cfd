package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * デバイス状態通知インターフェース
 * </div>
 * <div lang="en">
 * Device state notification interface<br>
 * </div>
 */
public interface OHQOnDeviceStateChangeListener extends EventListener {

	/**
	 * <div lang="ja">
	 * デバイス状態変更通知
	 *
	 * </div>
	 * <div lang="en">
	 * Device State Change Notification<br>
     *
	 * </div>
	 */
	public void onDeviceStateChangeListener(final int connectionState, final int notifyType,
			final int responseCommand, final OCLErrorInfo error);

}
