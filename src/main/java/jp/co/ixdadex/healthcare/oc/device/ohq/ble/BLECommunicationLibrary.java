package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * BLE communication library. <br>
 * <br>
 * <ul>
 *  <li>class of BLE communication library.</li>
 * </ul>
 */
public class BLECommunicationLibrary {

	/**
	 * communication library version.
	 */
	public static final String version = "003_000_00014";
}
