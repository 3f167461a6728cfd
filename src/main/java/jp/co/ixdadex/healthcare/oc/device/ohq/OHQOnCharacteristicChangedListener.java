package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * the callback that will be invoked on changes of the specified Characteristic.<br>
 * <br>
 * </div>
 * <div lang="en">
 * The callback that will be invoked on changes of the specified Characteristic.<br>
 * <br>
 * </div>
 */
public interface OHQOnCharacteristicChangedListener extends EventListener{

	/**
	 * <div lang="ja">
	 * notify the value of response or notification from Service(Characteristic) where got the value<br>
	 * <br>
	 *
	 * @param characteristic：Class containing Characteristic Information<br>
	 * @param value：the value changed<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 * <div lang="en">
	 * Notify the read response or value of notification from the service (Characteristic) that got the value<br>
	 * <br>
	 *
	 * @param characteristic：Class containing Characteristic Information<br>
	 * @param value：the value changed<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 */
	public void onCharacteristicChangedListener(final BLECharacteristic characteristic, final byte[] value, final OCLErrorInfo errorInformation);
}
