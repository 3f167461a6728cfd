package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="ja">
 * 接続状態
 * </div>
 * <div lang="en">
 * Connection state<br>
 * </div>
 */
public class OHQConnectionState {
	/**
	 * <div lang="ja">
	 * 不明
	 * </div>
	 * <div lang="en">
	 * Unknown<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_DRIVER_CON_STATE_UNKNOWN = 0;
	
	/**
	 * <div lang="ja">
	 * 切断
	 * </div>
	 * <div lang="en">
	 * Cut<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_DRIVER_CON_STATE_DISCONNECT =1;
	/**
	 * <div lang="ja">
	 * 接続中
	 * </div>
	 * <div lang="en">
	 * Connecting<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_DRIVER_CON_STATE_CONNECTING =2;
	/**
	 * <div lang="ja">
	 * 接続
	 * </div>
	 * <div lang="en">
	 * Connection<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_DRIVER_CON_STATE_CONNECT =3;
	/**
	 * <div lang="ja">
	 * 切断中
	 * </div>
	 * <div lang="en">
	 * Disconnecting<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_DRIVER_CON_STATE_DISCONNECTING =4;
	
	/**
	 * <div lang="ja">
	 * 接続状態変更イベント
	 * </div>
	 * <div lang="en">
	 * Connection state change event<br>
	 * 
	 * </div>
	 */
	/// WLデバイス接続状態変更疑似イベント<br>
	public final static int OHQ_DRIVER_EVENT_BLE_DRIVER_STATE_NOTIFY = 0x01;
	/// OS:WLP要求完了<br>
	public final static int OHQ_DRIVER_EVENT_WLP_PREPARE_COMPLETED = 0x02; 
	/// OS:WLコマンド送信完了<br>
	public final static int OHQ_DRIVER_EVENT_WL_COMMAND_SEND = 0x03;
	/// STP：応答系コマンド タイムアウト発生<br>
	public final static int OHQ_DRIVER_EVENT_RECEIVE_TIMEOUT = 0x04;
	/// STP：WLコマンド受信完了<br>
	public final static int OHQ_DRIVER_EVENT_WL_COMMAND_RECEIVED = 0x05;
	/// OS:OBTからSTPへの連携データ送信失敗（mMainStateがOBJ_STATE_IDLE以外）<br>
	public final static int OHQ_DRIVER_EVENT_COMMUNICATION_UNAVAILABLE = 0x06;
}
