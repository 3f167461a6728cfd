package jp.co.ixdadex.healthcare.oc.device.ohq;

import android.os.Bundle;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * 機器検索結果通知コールバック
 * 
 * </div>
 * <div lang="en">
 * Equipment search result notification callback<br>
 * </div>
 */
public interface OHQOnScanListener extends EventListener {

	/**
	 * <div lang="ja">
	 * 結果通知<br>
	 * <br>
	 * @param device 　ドライバー
	 * @param rssi 　RSSI
	 * @param record 　scan record
	 * @param errorinfo エラー情報
	 * </div>
	 * <div lang="en">
	 * Result notification<br>
	 * <br>
	 * @param device  driver
	 * @param rssi  RSSI
	 * @param record  scan record
	 * @param errorinfo error information
	 * </div>
	 */
	public void onScanListener(final OHQDriverCommonApi device, final int rssi,
			final Bundle record, final OCLErrorInfo errorinfo);
}
