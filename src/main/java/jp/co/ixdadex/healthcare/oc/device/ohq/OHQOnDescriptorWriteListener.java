package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * Callback when BLEDescriptor successful write<br>
 * <br>
 * </div>
 * <div lang="en">
 * Callback when BLEDescriptor successful write<br>
 * <br>
 * </div>
 */
public interface OHQOnDescriptorWriteListener extends EventListener {

	/**
	 * <div lang="ja">
	 * notify when the data is writed.<br>
	 * <br>
	 *
	 * @param descriptor：Class containing Descriptor Information<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 * <div lang="en">
	 * Notify when the data is writen.<br>
	 * <br>
	 *
	 * @param descriptor：Class containing Descriptor Information<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo have been.<br>
	 *
	 * </div>
	 */
	public void onDescriptorWriteListener(final BLEDescriptor descriptor, final OCLErrorInfo error);
}
