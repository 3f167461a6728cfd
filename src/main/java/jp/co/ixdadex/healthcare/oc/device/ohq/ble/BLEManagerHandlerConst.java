/*
 * Handler message codes, a connect-optimize interval and the key names of message parameters.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * Handler processing constants interface.
 */
public interface BLEManagerHandlerConst {
	int EVT_CONNECT = 1;
	int EVT_CONNECT_TIMEOUT = 2;
	int EVT_CONNECTED = 3;
	int EVT_DISCONNECTED = 4;
	int EVT_CONNECT_CANCEL = 5;
	int EVT_CONNECT_OPTIMIZE = 6;
	int EVT_CANCEL_OPTIMIZE = 7;
	int EVT_CLEANUP_CONNECTION = 8;
	int EVT_RECONNECT = 9;

	/**
	 * 5 * 1000 evaluates to 5000.
	 */
	int CONNECT_OPTIMIZE_INTERVAL_TIME = 5 * 1000;

	// Message Parameter Key
	String PARAMETER_MODE = "mode";
	String PARAMETER_TIMEOUT = "timeout";
	String PARAMETER_USERHASHID = "userhashid";
}
