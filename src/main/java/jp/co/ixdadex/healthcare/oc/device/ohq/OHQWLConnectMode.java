package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="ja">
 * 無線接続モード
 * </div>
 * <div lang="en">
 * Wireless connection mode<br>
 * </div>
 */
public class OHQWLConnectMode {
	
	/**
	 * <div lang="ja">
	 * ペアリングモード（新規接続時・認証解除時のみこのモードを使用ください）
	 * </div>
	 * <div lang="en">
	 * Pairing mode (use this mode only for new connection / authentication cancellation)<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_WL_CONNECT_MODE_PAIRING = 0;
	
	/**
	 * <div lang="ja">
	 * ノーマルモード（SID取得済のデバイスはこのモードで通信ください）
	 * </div>
	 * <div lang="en">
	 * Normal mode (devices that have acquired SID should communicate in this mode)<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_WL_CONNECT_MODE_NORMAL = 1;
}
