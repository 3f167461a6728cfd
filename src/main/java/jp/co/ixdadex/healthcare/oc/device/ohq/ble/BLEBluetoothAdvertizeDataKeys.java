package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * KEY_ADVERTIZE_LOCALNAME has the same string as BLEAdvertizeDataKeys, so the two constants work
 * interchangeably as map keys.
 */
public interface BLEBluetoothAdvertizeDataKeys {
	public static final String KEY_ADVERTIZE_MSD = "MSD";// Manufacturer Specific Data
	public static final String KEY_ADVERTIZE_LOCALNAME = "localName";// デバイス名 LOCAL NAME
}
