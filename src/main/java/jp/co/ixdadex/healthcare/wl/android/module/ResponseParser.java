/*
 * Checks device response frames and extracts their payload. extractData takes its payload offset
 * and checksum length from the DeviceSettings2 passed in, treats byte 0 as the frame length and
 * byte 1 as the response code, and maps a non-zero status byte to an error code. validateResponse
 * is static and instead checks a fixed 24-byte layout. A wrong response code is reported as 5 by
 * validateResponse but as 3 by extractData.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

final class ResponseParser {
    private final int codeIndex;
    private final int dataOffset;
    private final int lengthIndex;
    private final int checksumLength;
    private DeviceSettings2 source = null;

    ResponseParser(DeviceSettings2 deviceSettings2) {
        this.lengthIndex = 0;
        this.codeIndex = 1;
        this.source = deviceSettings2;
        this.dataOffset = deviceSettings2.getValue(5, 0);
        this.checksumLength = this.source.getValue(6, 0);
    }

    /**
     * XORs frame[start] through frame[end], both inclusive; a start above end gives 0.
     */
    private byte xorChecksum(byte[] frame, int start, int end) {
        byte checksum = 0;
        while (start <= end) {
            checksum = (byte) (checksum ^ frame[start]);
            start++;
        }
        return checksum;
    }

    public static void validateResponse(byte[] frame) throws ResponseException {
        // The checks run in this order and the first one that fails sets the code. A length under
        // 8 gives 8 and any other length but 24 gives 2; then byte 0 must be 24, byte 1 128, bytes
        // 2 to 4 zero, byte 5 16 and byte 22 zero.
        if (frame.length < 8) {
            throw new ResponseException(8, "response length is ilegal(" + frame.length + ")");
        } else if (frame.length != 24) {
            throw new ResponseException(2, "response length is ilegal(" + frame.length + ")");
        } else if ((frame[0] & 255) != 24) {
            throw new ResponseException(2, "frame byte length is ilegal(" + (frame[0] & 255) + ")");
        } else if ((frame[1] & 255) != 128) {
            throw new ResponseException(5, "invalid response code was received(" + (frame[1] & 255) + ")");
        } else if ((frame[2] & 255) != 0 || (frame[3] & 255) != 0 || (frame[4] & 255) != 0) {
            throw new ResponseException(4, "invalid status data was received(" + (frame[2] & 255) + "," + (frame[3] & 255) + "," + (frame[4] & 255) + ")");
        } else if ((frame[5] & 255) != 16) {
            throw new ResponseException(4, "data size is ilegal(" + (frame[5] & 255) + ")");
        } else if ((frame[22] & 255) != 0) {
            throw new ResponseException(7, "error response code was received(" + (frame[22] & 255) + ")");
        } else {
            // The BCC is the XOR of bytes 0 to 22 and must equal byte 23.
            byte checksum = 0;
            for (int i = 0; i <= 22; i++) {
                checksum = (byte) (checksum ^ frame[i]);
            }
            if ((checksum & 255) != (frame[frame.length - 1] & 255)) {
                throw new ResponseException(1, "bcc code is ilegal");
            }
        }
    }

    // Checks frame length, BCC and response code, then returns the payload or throws for a device error status.
    byte[] extractData(byte commandCode, byte[] frame) throws ResponseException {
        // At least 8 bytes are needed before bytes 0 and 1 and the frame tail are read.
        if (frame.length < 8) {
            throw new ResponseException(8, "response length is ilegal(" + frame.length + ")");
        }
        int frameLength = frame[this.lengthIndex] & 255;
        byte responseCode = frame[this.codeIndex];
        if (frameLength != frame.length) {
            throw new ResponseException(2, "frame byte is ilegal");
        }
        // The BCC covers byte 0 through the status byte and is tested before the response code, so
        // a corrupted frame reports 1. With a 24-byte frame and a checksum length of 2, bytes 0 to
        // 22 are compared with byte 23.
        if (xorChecksum(frame, 0, frameLength - this.checksumLength) != frame[frameLength - 1]) {
            throw new ResponseException(1, "bcc code is ilegal");
        }
        // A code byte of 0xFF reads as -1 because Java bytes are signed.
        if (responseCode == -1) {
            throw new ResponseException(7, "error response code was received");
        }
        // The reply code is the command code with its top bit set, so command 0x01 expects 0x81.
        if (((commandCode | 128) & 255) != (responseCode & 255)) {
            throw new ResponseException(3, "response not expected");
        }
        byte status = frame[frameLength - this.checksumLength];
        if (status == 0) {
            int offset = this.dataOffset;
            int checkLength = this.checksumLength;
            // The payload runs from dataOffset up to the status byte; a 24-byte frame with offset
            // 6 and checksum length 2 yields the 16 bytes at indexes 6 to 21.
            int dataLength = frameLength - (offset + checkLength);
            byte[] data = new byte[dataLength];
            System.arraycopy(frame, offset, data, 0, dataLength);
            return data;
        } else if (status != 121 && status != 122) {
            // Because bytes are signed, cases -32 to -27 are unsigned 224 to 229 and give code 11.
            // The listed positive values, and 121 or 122, give 10; any other status gives 5.
            switch (status) {
                case -32:
                case -31:
                case -30:
                case -29:
                case -28:
                case -27:
                    throw new ResponseException(11, null);
                case 80:
                case 81:
                case 82:
                case 112:
                case 113:
                case 114:
                case 124:
                case 125:
                case 126:
                case 127:
                    throw new ResponseException(10, null);
                default:
                    throw new ResponseException(5, "invalid error code was received");
            }
        } else {
            throw new ResponseException(10, null);
        }
    }
}
