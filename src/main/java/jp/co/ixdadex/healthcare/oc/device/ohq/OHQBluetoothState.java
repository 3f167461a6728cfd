package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="ja">
 * Bluetooth状態
 * </div>
 * <div lang="en">
 * Bluetooth state<br>
 * </div>
 */
public class OHQBluetoothState {
	
	/**
	 * <div lang="ja">
	 * Bluetooth不明
	 * </div>
	 * <div lang="en">
	 * Bluetooth unknown<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_BT_STATE_UNKNOWN = 0;
	
	/**
	 * <div lang="ja">
	 * Bluetooth無効
	 * </div>
	 * <div lang="en">
	 * Bluetooth invalid<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_BT_STATE_OFF = 1;
	
	/**
	 * <div lang="ja">
	 * Bluetooth有効
	 * </div>
	 * <div lang="en">
	 * Bluetooth validity<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_BT_STATE_ON = 2;
	
	
}
