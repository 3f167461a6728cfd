package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="en">
 * One WL command exchange: the request frame, the response frame, and how long to wait and how
 * often to resend.<br>
 * Both frames have the same layout: [0] frame length (all bytes, BCC included), [1] command code
 * (the response sets the high bit), [2..5] header fields, [6..n-3] data, [n-2] result code (0 is
 * success; 0 in a request), [n-1] BCC, the XOR of bytes 0..n-2.<br>
 * </div>
 */
public class OHQWlCommand implements Cloneable {

	/** Bytes before the data: length, code, and four header bytes. */
	private static final int HEADER_SIZE = 6;
	/** Bytes after the data: result code and BCC. */
	private static final int CHECK_SIZE = 2;

	private final int wlCommandSendingTimeout;
	private final int wlCommandRetryNum;
	private byte[] reqCommandPacketData = null;
	private byte[] resCommandPacketData = null;

	/**
	 * @param wlCommandSendingTimeout seconds to wait for the answer to one send (negative: the
	 *            driver's default)
	 * @param wlCommandRetryNum resends after a timeout (negative: the driver's default)
	 */
	public OHQWlCommand(final int wlCommandSendingTimeout, final int wlCommandRetryNum) {
		this.wlCommandSendingTimeout = wlCommandSendingTimeout;
		this.wlCommandRetryNum = wlCommandRetryNum;
	}

	public int getWlCommandSendingTimeout() {
		return wlCommandSendingTimeout;
	}

	public int getWlCommandRetryNum() {
		return wlCommandRetryNum;
	}

	public void setReqCommandPacketData(final byte[] packetData) {
		reqCommandPacketData = packetData;
	}

	public byte[] getReqCommandPacketData() {
		return reqCommandPacketData;
	}

	public void setResCommandPacketData(final byte[] packetData) {
		resCommandPacketData = packetData;
	}

	public byte[] getResCommandPacketData() {
		return resCommandPacketData;
	}

	/**
	 * Result code of the response, the byte before the BCC; 0xFF when there is no whole response.
	 */
	public byte getResultCodeFromResCommandPacketData() {
		if (resCommandPacketData == null || resCommandPacketData.length < HEADER_SIZE + CHECK_SIZE) {
			return (byte) 0xFF;
		}
		return resCommandPacketData[resCommandPacketData.length - CHECK_SIZE];
	}

	/**
	 * Data part of the response, between the header and the result code; null when there is no
	 * whole response.
	 */
	public byte[] getDataFromResCommandPacketData() {
		if (resCommandPacketData == null || resCommandPacketData.length < HEADER_SIZE + CHECK_SIZE) {
			return null;
		}
		byte[] data = new byte[resCommandPacketData.length - HEADER_SIZE - CHECK_SIZE];
		System.arraycopy(resCommandPacketData, HEADER_SIZE, data, 0, data.length);
		return data;
	}

	/**
	 * True when the last byte is the XOR of all bytes before it.
	 */
	public boolean verifyBcc(final byte[] packetData) {
		if (packetData == null || packetData.length < 2) {
			return false;
		}
		byte bcc = 0;
		for (int i = 0; i < packetData.length - 1; i++) {
			bcc ^= packetData[i];
		}
		return bcc == packetData[packetData.length - 1];
	}

	@Override
	public OHQWlCommand clone() {
		try {
			return (OHQWlCommand) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
