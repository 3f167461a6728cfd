package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * Bluetooth State.<br>
 * <br>
 * Bluetooth State.
 */
public class BLEBluetoothState {
	/**
	 * Unknown.
	 */
	public static final int BLELIB_BT_STATE_UNKNOWN = 0; // Bluetoothの状態が分からない
	/**
	 * Bluetooth is off.
	 */
	public static final int BLELIB_BT_STATE_OFF = 1; // Bluetoothの電源がOFF
	/**
	 * Bluetooth is on.
	 */
	public static final int BLELIB_BT_STATE_ON = 2; // Bluetoothの電源がON
}
