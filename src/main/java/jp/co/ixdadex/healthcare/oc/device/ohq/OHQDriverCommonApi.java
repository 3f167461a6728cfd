package jp.co.ixdadex.healthcare.oc.device.ohq;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * プロトコル共通処理<br>
 * 
 * </div>
 * <div lang="en">
 * Protocol common processing<br>
 * </div>
 */
public interface OHQDriverCommonApi {
	
	/**
	 * <div lang="ja">
	 * デバイス状態取得ドライバー接続<br>
	 *
	 * @return デバイス状態（OHQ_DEVICE_STATE_CONNECT、OHQ_DEVICE_STATE_CONNECTING、OHQ_DEVICE_STATE_DISCONNECT）
	 *
	 * </div>
	 * <div lang="en">
	 *
	 * Get Device Connection Status<br>
	 *
	 * @return Returns connection state<br>
     *         Connection state (OHQ_DEVICE_STATE_CONNECT, OHQ_DEVICE_STATE_CONNECTING, OHQ_DEVICE_STATE_DISCONNECT)<br>
	 *
	 * </div>
	 */
	public int getDeviceState();
	
	/**
	 * <div lang="ja">
	 * デバイス状態通知コールバック登録
	 * </div>
	 * <div lang="en">
	 * Register Device State Notification Callback<br>
     *
	 * </div>
	 */
	public void setOnDeviceStateChangeListener(OHQOnDeviceStateChangeListener listener);

	/**
	 * <div lang="ja">
	 * 無線接続要求
	 * </div>
	 * <div lang="en">
	 * Wireless Connection Request<br>
     *
	 * @param protocol Wireless protocol to which it is connected<br>
	 * @param systemId System ID (Get Use System ID method after device search to get information)
	 * @param connectMode WL connection mode<br>
	 * @param connectWaitPeriodMSec Connection process wait time to wireless connection request success
	 *            (in milliseconds. Wait for STP / WLP protocol flow session to time out
	 *             = Maximum timeout 1 minute if less than 1 minute response command timeout 1 minute
	 *             Others can be set for a time window. 0 specification is 30 seconds)
	 * @return Synchronous Error Information<br>
	 *
	 * </div>
	 */
	public OCLErrorInfo connect(int protocol, byte[] systemId, int connectMode, int connectWaitPeriodMSec);
	
	/**
	 * <div lang="ja">
	 * 無線接続要求
	 * </div>
	 * <div lang="en">
	 * Wireless Connection Request<br>
	 *
	 * @param protocol Wireless protocol to which it is connected<br>
	 * @param connectMode WL connection mode<br>
	 * @param connectWaitPeriodMSec Connection process wait time to wireless connection request success
	 *            (in milliseconds. Wait for STP / WLP protocol flow session to time out
	 *             = Maximum timeout 1 minute if less than 1 minute response command timeout 1 minute
	 *             Others can be set for a time window. 0 specification is 30 seconds)
	 * @return Synchronous Error Information<br>
	 *
	 * </div>
	 */
	public OCLErrorInfo connect(int protocol, int connectMode, final int connectWaitPeriodMSec);
	
	/**
	 * <div lang="ja">
	 * 無線接続キャンセル<br>
     *
	 * @param errorReason　OCL_ERROR_TIMEOUT：connection timeout,　OECL_ERROR_SUCCESS:user cancel
     *
	 * @return Synchronous Error Information<br>
	 *
	 * </div>
	 * <div lang="en">
	 *
	 * Wireless Connection Cancel<br>
     *
	 * @param errorReason　OCL_ERROR_TIMEOUT：connection timeout,　OECL_ERROR_SUCCESS:user cancel
     *
	 * @return Synchronous Error Information<br>
	 *
	 * </div>
	 */
	public OCLErrorInfo connectCancel(OCLErrorInfo errorReason);
	
	/**
	 * <div lang="ja">
	 * デバイス詳細情報取得<br>
	 * </div>
	 * <div lang="en">
	 * Get device details<br>
     *
	 * </div>
	 */
	public void getDeviceDetails(OHQOnGetDeviceDetailsListener listener);
	
	/**
	 * <div lang="ja">
	 * STP処理インターフェース取得
	 * </div>
	 * <div lang="en">
	 * Get the STP interface<br>
	 * </div>
	 */
	public OHQStpApi getStpApi();
	
	/**
	 * <div lang="ja">
	 * WLP処理インターフェース取得
	 * </div>
	 * <div lang="en">
	 * Get the WLP interface<br>
	 * </div>
	 */
	public OHQWlpApi getWlpApi();
	
	/**
	 * <div lang="ja">
	 * デバイス設定
	 * </div>
	 * <div lang="en">
	 * Device settings<br>
     *
	 * @param param 設定内容<br>
     *
	 * @return エラー情報<br>
	 *
	 * </div>
	 */
	public OCLErrorInfo setDeviceParameter(final Bundle param);
	
}
