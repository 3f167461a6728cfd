package jp.co.ixdadex.healthcare.oc.device.ohq;

import java.util.EventListener;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * the callback that will be invoked on changes of the specified Descriptor.<br>
 * <br>
 * </div>
 * <div lang="en">
 * the callback that will be invoked on changes of the specified Descriptor.<br>
 * <br>
 * </div>
 */
public interface OHQOnDescriptorChangedListener extends EventListener{

	/**
	 * <div lang="ja">
	 * notify the value of response or notification from Service(Descriptor) where got the value<br>
	 * <br>
	 *
	 * @param descriptor：Class containing Descriptor Information<br>
	 * @param value：the value changed<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 * <div lang="en">
	 * Notify the read response or value of notification from the service (Descriptor) that got the value<br>
	 * <br>
	 *
	 * @param descriptor：Class containing Descriptor Information<br>
	 * @param value：the value changed<br>
	 * @param error Error information set<br>
	 *            For the application, please refer to OCLErrorInfo.have been.<br>
	 *
	 * </div>
	 */
	public void onDescriptorChangedListener(final BLEDescriptor descriptor, final byte[] value, final OCLErrorInfo errorInformation);
}
