package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * Callback when the Notification of the Characteristic is set succeed.<br>
 * <br>
 * </div>
 * <div lang="en">
 * Callback when the Notification of the Characteristic is set succeed.<br>
 * <br>
 * </div>
 */
public interface OHQOnNotificationSetListener extends EventListener{

	/**
	 * <div lang="ja">
	 * Description in "enable" method of Characteristic<br>
	 * <br>
	 *
	 * @param characteristic：Class containing Characteristic Information<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 * <div lang="en">
	 * Description in "enable" method of Characteristic<br>
	 * <br>
	 *
	 * @param characteristic：Class containing Characteristic Information<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 */
	public void onNotificationSetListener(final BLECharacteristic characteristic, final OCLErrorInfo errorInformation);
}
