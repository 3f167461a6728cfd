/*
 * Converts between byte arrays, big-endian integers and upper-case hex strings with stateless
 * static helpers. hexToBytes and toHexString roughly invert each other, and intToBytes and
 * bytesToInt pack and unpack big-endian values.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * バイト列変換
 */
class ByteUtils {

    /**
     * HexString 変換
     * @param b
     * @param offset
     * @param length
     * @return
     */
    public static String toHexString(byte[] b, int offset, int length) {
        // Each byte is masked with 0xFF and left-padded to two digits, so -1 becomes "FF" and 0x0A
        // becomes "0A". The loop stops once i reaches b.length, and any exception while reading
        // b[offset + i] returns null rather than a partial string.
        String ret = "";
        String tmp = "";
        for (int i=0; i<length; i++) {
            if (i >= b.length) {
                break;
            }

            try {
                tmp = Integer.toHexString(b[offset + i] & 0xFF).toUpperCase();
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                ret += tmp;
            } catch (Exception e) {
                return null;
            }
        }
        return ret;
    }

    /**
     * Writes big-endian, most significant byte first: v=0x012345 with bytes=3 gives {0x01, 0x23,
     * 0x45}. Bits of v above the requested byte count are dropped.
     */
    public static byte[] intToBytes(int v, int bytes) {
        byte[] dest = new byte[bytes];
        for(int i=0; i < bytes; i++) {
            int mask = 0xff << (8 * (bytes - 1 - i));
            int shift = 8 * (bytes - 1 - i);
            dest[i] = (byte)((v & mask) >> shift);
        }
        return dest;
    }

    public static byte[] utf8Bytes(String s) {
		byte[] b=null;
		try {
			// On an encoding failure the stack trace is printed and null is returned.
			b = s.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return b;
    }
    
    /**
     * Hex String から byte 配列変換
     * @param b 変換元
     * @return 変換後 変換エラー：null
     */
    public static byte[] hexToBytes(String b, int length) {
        byte[] ret = null;

        // Null, empty input, or a length below -1 returns null. A length of -1 means the decoded
        // bytes are returned at their natural length.
        if (b == null || b.length() <= 0 || length < -1) return ret;

        try {
			b = new String(b.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

        // tmp: 変換バイト数 (端数切り上げ)
        int tmp;
        // Odd-length input gets a leading "0" and its byte count rounded up, so "ABC" becomes
        // "0ABC" and decodes to {0x0A, 0xBC}.
        if (b.length()%2 != 0) {
            tmp = b.length() / 2 + 1;
            b = "0" + b;
        } else {
            tmp = b.length() / 2;
        }
        byte[] b_ = new byte[tmp];

        // bytes 変換
        for(int i=0; i<b_.length; i++) {
            // A single non-hex pair makes the whole result null.
            try {
            	b_[i] = (byte) ((Integer.parseInt(b.substring(i*2, i*2+2), 16)) &(byte)0xFF);
            } catch (Exception e) {
                return null;
            }
        }

        if (length == -1) {
            return b_;
        }
        ret = new byte[length];
        // A shorter result is right-aligned behind zero bytes, so "ABC" with length 4 gives {0x00,
        // 0x00, 0x0A, 0xBC}. A longer result keeps only its first length bytes.
        if (b_.length < length) {
            System.arraycopy(b_, 0, ret, length - b_.length, b_.length);
        } else {
            System.arraycopy(b_, 0, ret, 0, length);
        }
        return ret;
    }

    /**
     * 4byte 以下限定
     * @param data
     * @param start
     * @param length
     * @return
     */
    public static int bytesToInt(byte[] data, int start, int length) {
        // Returns -1 for a negative length, a length above four, or a range that runs past the end
        // of data.
        if (length < 0 || data.length < start + length || 4 < length) {
            return -1;
        }
        int ret = 0;
        for (int i=0 ; i < length ; i++){
            // Big-endian: {0x01, 0x02} with start 0 and length 2 gives 0x0102 = 258.
            ret = ret | ( (data[start + i] & 0xFF) << (8 * (length - i - 1)) );
        }
        return ret;
    }
}
