package jp.co.ixdadex.healthcare.oc.device.ohq;

import android.os.Bundle;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * the callback that will be invoked when the device details are acquired.<br>
 * <br>
 * </div>
 * <div lang="en">
 * the callback that will be invoked when the device details are acquired.<br>
 * <br>
 * </div>
 */
public interface OHQOnGetDeviceDetailsListener extends EventListener {

	/**
	 * <div lang="ja">
	 * 通知されたデバイス詳細情報(Bundle)を非同期callback通知<br>
	 *
	 * @param deviceDetail Requested details（with requested keys）<br>
	 * @param error 　Error Information Set<br>
	 *
	 * </div>
	 * <div lang="en">
	 *
	 * Notify asynchronous callback the requested device details (Bundle)<br>
	 *
	 * @param deviceDetail Requested details（with requested keys）<br>
	 * @param error 　Error Information Set<br>
	 *
	 * </div>
	 */
	public void onGetDeviceDetailsListener(final Bundle deviceDetail, final OCLErrorInfo error);
}
