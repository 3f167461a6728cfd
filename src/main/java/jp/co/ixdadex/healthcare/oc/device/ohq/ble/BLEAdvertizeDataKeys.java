/*
 * String keys under which advertisement entries are stored: raw data, parsed data, local name and
 * UUID.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * Advertize Data Keys<br>
 * <br>
 * Advertise Data Keys.
 */
public interface BLEAdvertizeDataKeys {
	public static final String KEY_ADVERTIZE_DATAS = "datas";
	public static final String KEY_ADVERTIZE_DATAS_PARSE = "parseDatas";
	public static final String KEY_ADVERTIZE_LOCALNAME = "localName";
	public static final String KEY_ADVERTIZE_UUID = "uuid";
}
