package jp.valradex.api.code.opal;

/**
 * デバイスのステータス。
 */
public class DeviceStatus {
	/**
	 * なし
	 */
	public static final Short NONE = Short.valueOf((short)0);
	/**
	 * 自分
	 */
	public static final Short OWNER = Short.valueOf((short)1);
	/**
	 * 他人
	 */
	public static final Short OTHER = Short.valueOf((short)2);
	/**
	 * 自分と他人
	 */
	public static final Short OWNER_OTHER = Short.valueOf((short)3);
}
