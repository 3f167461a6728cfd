package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="ja">
 * Bundleに情報が付加されている場合のキー<br>
 * 
 * </div>
 * <div lang="en">
 * The key if the information is added to the Bundle<br>
 * </div>
 */
public class OHQDeviceDetailsKey {
	
	/**
	 * Key for System ID
	 */
	public static String SYSTEM_ID = "SYSTEM_ID";
}
