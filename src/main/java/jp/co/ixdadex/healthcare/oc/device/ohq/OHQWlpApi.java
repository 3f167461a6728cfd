package jp.co.ixdadex.healthcare.oc.device.ohq;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * WLPドライバー処理<br>
 * </div>
 * <div lang="en">
 * WLP driver processing: sends one WL command frame to the device and reports its response frame
 * through the receive listener.<br>
 * </div>
 */
public interface OHQWlpApi extends OHQDriverCommonApi {

	/**
	 * Sends the request frame held by the command. A successful return means the frame was
	 * written; the response, or the error that ended the exchange, comes later through the
	 * listener.
	 */
	public OCLErrorInfo sendWlCommand(final OHQWlCommand command);

	/**
	 * Registers the listener that receives each response (null removes it).
	 */
	public void setOnReceiveWlCommandListener(final OHQOnReceiveWlCommandListener listener);

	/**
	 * State of the exchange in progress: 0 idle, 1 sending, 2 sent and waiting, 3 receiving.
	 */
	public int getWlCommandState();
}
