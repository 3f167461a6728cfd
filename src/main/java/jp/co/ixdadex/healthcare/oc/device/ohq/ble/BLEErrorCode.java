package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * Special Error information class.<br>
 * <br>
 * Special Error Class for BLELib.
 */
public class BLEErrorCode {
	// Error code
	/**
	 * Success.
	 */
	public static final int BLELIB_ERROR_SUCCESS = 0;

	/**
	 * Bluetooth Not supported.
	 */
	public static final int BLELIB_ERROR_NONE_BLUETOOTH = 0x0001; // Bluetoothが存在しなかった
	/**
	 * Bluetooth Not on.
	 */
	public static final int BLELIB_ERROR_BLUETOOTH_OFF = 0x0002; // Bluetoothの電源がOFF
	/**
	 * Illegal Called error.
	 */
	public static final int BLELIB_ERROR_ILLEGAL_CALL = 0x0003; // 呼び出すことができないタイミングでAPIが呼び出された(connect()が発行できない時に接続要求された等）
	/**
	 * ERROR_ILLEGAL_ARGUMENT.
	 */
	public static final int BLELIB_ERROR_ILLEGAL_ARGUMENT = 0x0004; // 引数が異常なためAPI実行が異常終了した(connectの時にアドレスが異常で使用できる状態ではない時に次の処理に移行できない)
	/**
	 * ERROR_DISCONNECT
	 */
	public static final int BLELIB_ERROR_DISCONNECTED = 0x0006;
	/**
	 * ERROR_CONNECT_DUPLICATION
	 */
	public static final int BLELIB_ERROR_CONNECT_DUPLICATION = 0x0007; // 接続状態に多重接続を望む接続が要求された
	/**
	 * WL Authentication failed.
	 */
	public static final int BLELIB_ERROR_WL_AUTHENTICATION_FAILED = 0x0008;
	/**
	 * WL Authentication Rejected.
	 */
	public static final int BLELIB_ERROR_WL_AUTHENTICATION_REJECTED = 0x0009;// 認証結果 Rejected
	/**
	 * WL Authentication result hard error.
	 */
	public static final int BLELIB_ERROR_WL_AUTHENTICATION_HARD_ERROR = 0x000A; // 認証結果 HardError
	/**
	 * Encription start cancelled.
	 */
	public static final int BLELIB_ERROR_WL_ENCRYPTION_USER_CANSELLED = 0x000B;// 暗号化の被開始がユーザによってキャンセルされた
	/**
	 * Notified plain data.
	 */
	public static final int BLELIB_ERROR_WL_PLAIN_DATA_COMMUNICATION = 0x000D;// 通信面でPlainデータを検出した（接続をいったん失敗とする）
	/**
	 * Client call StopScan within connect().
	 */
	public static final int BLELIB_ERROR_STOP_SCAN = 0x000E;
	/**
	 * internal error.
	 */
	public static final int BLELIB_ERROR_INTERNAL = 0x000F;
	/**
	 * connect() Timeout.
	 */
	public static final int BLELIB_ERROR_CONNECT_TIMEOUT = 0x0012;
	/**
	 * ERROR_PREPARE_COMMUNICATION_TIMEOUT
	 */
	public static final int BLELIB_ERROR_PREPARE_COMMUNICATION_TIMEOUT = 0x0013;
	/**
	 * ERROR_SYSTEM_COMMUNICATION_TIMEOUT
	 */
	public static final int BLELIB_ERROR_SYSTEM_COMMUNICATION_TIMEOUT = 0x0014;

	/**
	 * Make Bluetooth error information.
	 * @param i original error cd.
	 * @return OCLErrorInfo converted Bluetooth Errorcode.
	 */
	public static OCLErrorInfo makeError( int i ) {
		// Every error built here carries the same first constructor value; only the code passed in
		// differs. Any int is accepted unchecked, so pass one of the BLELIB_ERROR_ constants.
		// Those codes skip 0x0005, 0x000C, 0x0010 and 0x0011.
		return new OCLErrorInfo(8589934592L,
		        i);
	}
}
