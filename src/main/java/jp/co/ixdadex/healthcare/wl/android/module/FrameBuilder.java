/*
 * Builds request frames for a mode, either from up to two MemoryRequest entries or from fixed
 * presets. A built frame is laid out as a length byte, the mode, each request's 3-byte address
 * plus size byte, then the write payloads, a 0x00, and an XOR checksum over everything before it.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.Vector;

/**
 * フレーミング
 */
final class FrameBuilder {
	
	/**
	 * The whole built frame has to fit in this 192-byte working buffer, or the copies into it
	 * throw.
	 */
	private final int frameSize = 192;

	/** プリセット */
	private final byte presetDefault[] = {0x08, 0x00, 0x00, 0x00, 0x00, (byte)0x10, 0x00, (byte)0x18};
	private final byte presetSelect[] = {0x08, 0x0f, 0x00, 0x00, 0x00, 0x00, 0x00, 0x07};
	private final byte presetMask[] = {0x08, 0x0f, (byte)0xff, (byte)0xff, (byte)0xff, 0x00, 0x00, (byte)0xf8};

	private final int modeOff = 0x00;

	private final int modeOn = 0x01;
	
	/**
	 * 0xff matches no branch in getPreset, so getPreset returns null until a mode is set.
	 */
	private byte mode = (byte)0xff;
	
	/** 要求フレーム */
	private Vector frames = null;

	/**
	 * コンストラクタ
	 */
	FrameBuilder() {
	}
	
	/**
	 * コンストラクタ
	 * @param mode
	 */
	FrameBuilder(byte mode) {
		this();
		this.mode = mode;
	}
	
	/**
	 * XOR チェックサム計算
	 * @param frame
	 * @param start
	 * @param stop
	 * @return
	 */
	private byte xorChecksum(byte[] frame, int start, int stop) {
        byte sum = 0;
		for (int i=start; i<=stop; i++) {
			sum ^= frame[i];
		}
		return sum;
	}
		
	/**
	 * フレーム作成
	 * @return
	 */
	private byte[] buildFrame() {
		byte[] dg = new byte[frameSize];
		// There is one payload slot per request index, matching the two entries addFrame keeps.
		byte[][] blocks = new byte[2][]; 

		// mode
		byte m = this.mode;
		dg[1] = m;
		
		// address setting && blocks
		int start = 2;
		int next = start;
		if (frames == null) {
			return null;
		}
		int size = frames.size();
		if (size < 0) {
			return null;
		}

		for (int i=0; i<size; i++) {
			MemoryRequest req = (MemoryRequest)frames.elementAt(i);
			int type = req.getType();
			// A read request contributes its address followed by the requested size byte.
			if (type == 1) {
				byte[] addr = req.getAddress();
				System.arraycopy(addr, 0, dg, next, addr.length);
				next += addr.length;
				dg[next] = req.getSize();
			} else if (type == 2) {
				byte[] addr = req.getAddress();
				System.arraycopy(addr, 0, dg, next, addr.length);
				next += addr.length;
				blocks[i] = req.getData();
				dg[next] = (byte)(blocks[i].length & 0xff);
			} else {
				// A request whose type is neither 1 nor 2, such as one never set up, makes the
				// whole build return null.
				return null;
			}
			next += 1;
		}
		// Write payloads follow the headers in request order.
		for (int i=0; i<2; i++) {
			byte[] data = blocks[i];
			if (data != null) {
				System.arraycopy(data, 0, dg, next, data.length);
				next += data.length;
			}
		}

        // 0x00 とチェックサムを付加
        dg[next++] = (byte)0x00;
		// フレーム長 (チェックサム込み)
		dg[0] = (byte)((next + 1) & 0xff);

		// The checksum covers everything from the length byte through the 0x00. For one read
		// request the frame is: length, mode, 3 address bytes, size, 0x00, checksum. That is 8
		// bytes, with the length byte set to 8 and the checksum taken over the first 7.
		dg[next] = xorChecksum(dg, 0, next-1);
		next += 1;

		// 送信フレーム
		byte f[] = new byte[next];
		System.arraycopy(dg, 0, f, 0, next);
		
		return f;
	}
	
	/**
	 * 読み取り/書き込み
	 */
	byte getMode() {
		return mode;
	}
	
	/**
	 * 読み取り/書き込み
	 */
	void setMode(byte m) {
		mode = m;
	}

	/**
	 * 追加
	 * @param r
	 */
	void addFrame(MemoryRequest r) {
		// The list is created on the first add.
		if(frames == null) {
			frames = new Vector();
		}
		// A third or later request replaces the second slot, so the first request stays and only
		// the newest of the rest survives.
		if(frames.size() < 2) {
			frames.addElement(r);
		} else {
	        frames.setElementAt(r, 1);
		}
	}
	
	/**
	 * プリセットコマンド取得
	 * @param data_size
	 * @return
	 */
	byte[] getPreset(int data_size) {
		byte m = mode;
		// Mode 0 gives the default preset and modes 1 or 2 build a frame. Mode 15 with data_size 0
		// or 1 gives the select or mask preset. Anything else gives null. Presets are returned as
		// the internal arrays, so a caller changing one changes later results.
		if (m == 0) {
			return presetDefault;
		} else if (m == 1 || m == 2) {
			return buildFrame();
		} else if (m == 15) {
			if (data_size == 0) {
				return presetSelect;
			} else if (data_size == 1) {
				return presetMask;
			}
		}
		return null;
	}
}
