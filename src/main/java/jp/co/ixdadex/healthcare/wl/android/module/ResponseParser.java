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
     * Both bounds are inclusive.
     */
    private byte xorChecksum(byte[] bArr, int i, int i2) {
        byte b = 0;
        while (i <= i2) {
            b = (byte) (b ^ bArr[i]);
            i++;
        }
        return b;
    }

    /**
     * Checks a fixed 24-byte frame: length byte 24, code 0x80, three zero status bytes, size 16
     * (data in bytes 6 to 21), byte 22 zero, byte 23 the XOR of bytes 0 to 22.
     */
    public static void validateResponse(byte[] bArr) throws ResponseException {
        // Frames under 8 bytes get code 8 before the exact-length check gives code 2.
        if (bArr.length < 8) {
            throw new ResponseException(8, "response length is ilegal(" + bArr.length + ")");
        } else if (bArr.length != 24) {
            throw new ResponseException(2, "response length is ilegal(" + bArr.length + ")");
        } else if ((bArr[0] & 255) != 24) {
            throw new ResponseException(2, "frame byte length is ilegal(" + (bArr[0] & 255) + ")");
        } else if ((bArr[1] & 255) != 128) {
            throw new ResponseException(5, "invalid response code was received(" + (bArr[1] & 255) + ")");
        } else if ((bArr[2] & 255) != 0 || (bArr[3] & 255) != 0 || (bArr[4] & 255) != 0) {
            throw new ResponseException(4, "invalid status data was received(" + (bArr[2] & 255) + "," + (bArr[3] & 255) + "," + (bArr[4] & 255) + ")");
        } else if ((bArr[5] & 255) != 16) {
            throw new ResponseException(4, "data size is ilegal(" + (bArr[5] & 255) + ")");
        } else if ((bArr[22] & 255) != 0) {
            throw new ResponseException(7, "error response code was received(" + (bArr[22] & 255) + ")");
        } else {
            byte b = 0;
            for (int i = 0; i <= 22; i++) {
                b = (byte) (b ^ bArr[i]);
            }
            if ((b & 255) != (bArr[bArr.length - 1] & 255)) {
                throw new ResponseException(1, "bcc code is ilegal");
            }
        }
    }

    // Checks frame length, BCC and response code, then returns the payload or throws for a device error status.
    byte[] extractData(byte b, byte[] bArr) throws ResponseException {
        if (bArr.length < 8) {
            throw new ResponseException(8, "response length is ilegal(" + bArr.length + ")");
        }
        // The first byte must equal the whole frame length.
        int i = bArr[0] & 255;
        byte b2 = bArr[1];
        if (i != bArr.length) {
            throw new ResponseException(2, "frame byte is ilegal");
        }
        // With a 24-byte frame and checksumLength 2, bytes 0 to 22 are XORed and compared with
        // byte 23.
        if (xorChecksum(bArr, 0, i - this.checksumLength) != bArr[i - 1]) {
            throw new ResponseException(1, "bcc code is ilegal");
        }
        // Code byte 0xFF is an error reply and is checked before matching the command.
        if (b2 == -1) {
            throw new ResponseException(7, "error response code was received");
        }
        // The reply code is the command code with the high bit set: command 0x01 expects 0x81.
        if (((b | 128) & 255) != (b2 & 255)) {
            throw new ResponseException(3, "response not expected");
        }
        // The status byte sits just before the checksum and is covered by it.
        byte b3 = bArr[i - this.checksumLength];
        if (b3 == 0) {
            int i2 = this.dataOffset;
            int i3 = this.checksumLength;
            // Payload runs from dataOffset up to the status byte: length 24, offset 6, checksum 2
            // give 16 bytes.
            int i4 = i - (i2 + i3);
            byte[] bArr2 = new byte[i4];
            System.arraycopy(bArr, i2, bArr2, 0, i4);
            return bArr2;
        } else if (b3 != 121 && b3 != 122) {
            // Status 0xE0 to 0xE5 maps to code 11; 0x50 to 0x52, 0x70 to 0x72 and 0x7C to 0x7F map
            // to code 10, like 0x79 and 0x7A.
            switch (b3) {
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
