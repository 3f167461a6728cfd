package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * Connection State.<br>
 * <br>
 * Connection State.
 */
public class BLEConnectionState {
	// Connection State
	/**
	 * Unknown.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_UNKNOWN = 0x0000;// 予備
	// 切断状態
	/**
	 * Disconnected.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_DISCONNECT = 0x0001;
	// 接続処理中
	/**
	 * Connect sequence of disctinct state.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTING = 0x0002;
	/**
	 * Connected.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED = 0x0003;
	// 切断処理中
	/**
	 * Disconnect sequence of disctinct state.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_DISCONNECTING = 0x0004;

	// Sub State
	/**
	 * Preparing communication for connection established sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM = 0x0005; // 接続直後の初期処理中
	/**
	 * Available communication status.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_AVAILABLE_COM = 0x0006; // 通信可能状態
	/**
	 * Disconnectted after connection established.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_INSTABILITY = 0x0007; // 接続後の不安定切断中

	/**
	 * State where both devices are satisfied.<br>
	 * <br>
	 * This state is used to judge communicatable state.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_STABILITY = 0x0008; // 安定状態

	// Sub Sub State 接続直後の初期処理中のさらに詳細
	/**
	 * Pairing sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_PAIRING = 0x0009; // ペアリングシーケンス
	/**
	 * Discover Service sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_DISCOVER_SERVICE = 0x000B; // Service Discovery 発行から完了までの間
	/**
	 * Encription sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_ENCRYPTING = 0x000C; // 暗号化状態
	/**
	 * Authenticatin sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_AUTHENTICATING_USER = 0x000D; // 認証状態
	/**
	 * Registion sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_REGISTERING_USER = 0x000E; // 登録状態
	/**
	 * Wait for connection stability.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_WAIT_STABILITY = 0x000F;
	/**
	 * Communication setup sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_CONFIGURING = 0x0012;
	/**
	 * No response sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTED_PREPARE_COM_FIRST_COM_WAIT_TIMEOUT = 0x000A; // システム通信開始まで無応答のシーケンス

	// connect sub sub State 接続処理中のさらに詳細
	/**
	 * Connect sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTING_CONNECT = 0x0010; // 接続試行からConnected状態までの間
	/**
	 * Wait for retry cennection sequence.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_CONNECTING_WAIT_RETRY = 0x0011; // 接続待ち状態(connect発行を遅延させる)

	// disconnect sub sub State 切断処理中のさらに詳細
	/**
	 * Device return Canceling request.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_DISCONNECTING_WAIT_DISCONNECT_RECEIVED = 0x0013; // 切断受信後処理中
	/**
	 * After call disconnect method,Wait to disconnect.
	 */
	public static final int BLELIB_DRIVER_CON_STATE_DISCONNECTING_DELAY_DISCONNECTED = 0x0014; // 切断発行後処理中

	// Driver Event
	public static final int BLE_DRIVER_EVENT_INITIALIZED = 0;
	/**
	 * Together with INITIALIZED above, events are numbered 0 to 27 with no gaps. This is a
	 * separate space from the state codes above, which use every value from 0 to 0x14 (20). So a
	 * value such as 12 is a state or an event only by context; never compare one against the other
	 * set.
	 */
	public static final int BLE_DRIVER_EVENT_CONNECT_CALLED = 1;
	public static final int BLE_DRIVER_EVENT_CONNECT_CANNCEL_CALLED = 2;
	public static final int BLE_DRIVER_EVENT_CONNECT_SUCCESS = 3;
	public static final int BLE_DRIVER_EVENT_CONNECT_ERROR = 4;
	public static final int BLE_DRIVER_EVENT_CONNECT_TIMEOUT = 5;
	/**
	 * State values are not grouped by phase. FIRST_COM_WAIT_TIMEOUT is 0x000A among the prepare
	 * codes, and CONFIGURING is 0x0012 after the connecting codes, so numeric ranges cannot tell
	 * which group a state belongs to.
	 */
	public static final int BLE_DRIVER_EVENT_DISCONNECT_RECEIVED = 6;
	public static final int BLE_DRIVER_EVENT_FIRST_COM_WAIT_TIMEOUT = 7;
	public static final int BLE_DRIVER_EVENT_DISCOVER_SERVICE_SUCCESS = 8;
	public static final int BLE_DRIVER_EVENT_ENCRIPTION_RESPONSE_RECEIVED = 9;
	public static final int BLE_DRIVER_EVENT_SYSTEM_COM_TIMEOUT = 10;
	public static final int BLE_DRIVER_EVENT_AUTHENTICATION_RESPONSE_SUCCESS = 11;
	public static final int BLE_DRIVER_EVENT_REGISTRATION_RESPONSE_SUCCESS = 12;
	public static final int BLE_DRIVER_EVENT_INSTABILITY_CONNTCT_TIMEOUT = 13;
	public static final int BLE_DRIVER_EVENT_PREPARE_COM_TIMEOUT = 14;
	public static final int BLE_DRIVER_EVENT_OTHER_ERROR = 15;
	public static final int BLE_DRIVER_EVENT_BONDED = 16;
	public static final int BLE_DRIVER_EVENT_AUTHENTICATION_RESPONSE_FAIL = 17;
	public static final int BLE_DRIVER_EVENT_REGISTRATION_RESPONSE_FAIL = 18;
	public static final int BLE_DRIVER_EVENT_PREPARE_COMMUNICATION_ERROR = 19;
	public static final int BLE_DRIVER_EVENT_ENCRIPTION_RESPONSE_FAIL = 20;
	public static final int BLE_DRIVER_EVENT_DISCOVER_SERVICE_TIMEOUT = 21;
	/**
	 * A separate code from DISCONNECT_RECEIVED (6); the two are distinct events.
	 */
	public static final int BLE_DRIVER_EVENT_DISCONNECT_BROADCAST_RECEIVED = 22;
	public static final int BLE_DRIVER_EVENT_CONFIGURATION_WAIT_TIMEOUT = 23;
	public static final int BLE_DRIVER_EVENT_CONFIGURED = 24;
	public static final int BLE_DRIVER_EVENT_CONFIGURATION_FAILED = 25;
	public static final int BLE_DRIVER_EVENT_DELAY_DISCONNECTED_TIMEOUT = 26;
	/**
	 * Highest event code. A new event takes 28 to keep the sequence contiguous.
	 */
	public static final int BLE_DRIVER_EVENT_CONNECT_GATT_TIMEOUT = 27;
}
