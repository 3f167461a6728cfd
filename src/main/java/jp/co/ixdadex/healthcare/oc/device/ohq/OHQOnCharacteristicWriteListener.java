package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * Callback when BLECharacteristic successful write<br>
 * <br>
 * </div>
 * <div lang="en">
 * Callback when BLECharacteristic successful write<br>
 * <br>
 * </div>
 */
public interface OHQOnCharacteristicWriteListener extends EventListener {

	/**
	 * <div lang="ja">
	 * notify when the data is writed.<br>
	 * <br>
	 *
	 * @param characteristic：Class containing Characteristic Information<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 * <div lang="en">
	 * Notify when the data is writen.<br>
	 * <br>
	 *
	 * @param characteristic：Class containing Characteristic Information<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo have been.<br>
	 *
	 * </div>
	 */
	public void onCharacteristicWriteListener(final BLECharacteristic characteristic, final OCLErrorInfo erro);
}
