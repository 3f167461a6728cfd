/*
 * Converts between raw byte arrays and Java values for device data: signed and unsigned 8- and
 * 16-bit integers in either byte order, 16-bit values packed as mantissa and exponent, and
 * lowercase hex text. The public integer readers all pass through one signed and one unsigned
 * assembler, which shift bytes in from the most significant end. SFloat carries a decoded or
 * parsed mantissa and exponent without computing the final number. Every method is static and
 * keeps no state between calls.
 */
package jp.co.ixdadex.healthcare.oc.device.utility;

import android.nfc.FormatException;

public class DataConvert {
    private static final String TAG = "DataConvert";

    /**
     * Holds mantissa and exponent separately: byteToSFloat16 fills them from a 12-bit and a 4-bit
     * field, and stringToSFloat16 fills them from decimal text, with minus the count of fraction
     * digits as the exponent.
     */
    static public class SFloat {
        public long mantissa;
        public int exponent;

        public SFloat(long mantissa, int exponent) {
            this.mantissa = mantissa;
            this.exponent = exponent;
        }
    }

    public enum DataConvertByteOrder {
        LITTLE_ENDIAN,
        BIG_ENDIAN,
    };

    /**
     * Masking with 0xFF stops a negative byte from sign-extending, so -1 gives "ff" and not
     * "ffffffff"; a single digit such as "a" is padded to "0a".
     */
    public static String byteToHexString(byte data) {
        StringBuffer buffer = new StringBuffer();
        String tmp = Integer.toHexString(0xFF & data);
        if (tmp.length() == 1) {
            buffer.append("0");
        }
        buffer.append(tmp);
        return buffer.toString();
    }

    /**
     * Null yields null; {0x0A, (byte)0xFF} gives "0aff".
     */
    public static String byteToHexString(byte[] rawData) {
        DebugLog.v(TAG, "byteToHexString Start");
        if (rawData == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (byte data : rawData) {
            buffer.append(DataConvert.byteToHexString(data));
        }
        DebugLog.v(TAG, "byteToHexString End");
        return buffer.toString();
    }

    /**
     * Assembles the first byteLen bytes as a signed value, ignoring any extra bytes, and throws
     * IllegalArgumentException when fewer are given. Seeding with all ones when the most
     * significant byte is negative makes the shifts sign-extend: little-endian {0xFE, 0xFF} starts
     * at -1, then (-1<<8)+0xFF = -1, then (-1<<8)+0xFE = -2.
     */
    private static int byteToInt(byte[] bytes, int byteLen, DataConvertByteOrder order) {
        if (bytes.length < byteLen) {
            throw new IllegalArgumentException("byte length is illegal");
        }

        int int32 = 0xffffffff;
        if (order == DataConvertByteOrder.LITTLE_ENDIAN) {
            int index = byteLen - 1;
            int32 = (0 <= bytes[index]) ? 0x0 : 0xffffffff;
            for (int i = index; 0 <= i; i--) {
                int32 = (int32 << 8) + (0xff & bytes[i]);
            }
        }
        else {
            int32 = (0 <= bytes[0]) ? 0x0 : 0xffffffff;
            for (int i = 0; i < byteLen; i++) {
                int32 = (int32 << 8) + (0xff & bytes[i]);
            }
        }
        return int32;
    }

    public static int byteToInt16(byte[] rawData, DataConvertByteOrder order) {
        DebugLog.v(TAG, "convertBytToInt16 Start");
        int int16 = 0;
        int16 = DataConvert.byteToInt(rawData, 2, order);
        DebugLog.v(TAG, "convertBytToInt16 End");
        return int16;
    }

    /**
     * A lone byte reads as -128..127, so 0x80 gives -128; byte order makes no difference for one
     * byte.
     */
    public static int byteToInt8(byte rawData) {
        DebugLog.v(TAG, "convertBytToInt8 Start");
        int int8 = 0;
        byte[] byteArray = new byte[1];
        byteArray[0] = rawData;
        int8 = DataConvert.byteToInt(byteArray, 1, DataConvertByteOrder.LITTLE_ENDIAN);
        DebugLog.v(TAG, "convertBytToInt8 End");
        return int8;
    }

    /**
     * Reads 16 bits, then splits them: the low 12 bits are the mantissa and the top 4 bits the
     * exponent, each made negative by subtracting its range when its top bit is set. Little-endian
     * {0x72, 0xF0} is 0xF072, giving mantissa 114 and exponent 15 - 16 = -1. The masks discard the
     * sign extension from byteToInt16.
     */
    public static SFloat byteToSFloat16(byte[] rawData, DataConvertByteOrder order) {
        DebugLog.v(TAG, "convertByteToSFloat16 Start");
        int int16 = DataConvert.byteToInt16(rawData, order);
        int mantissa = int16 & 0xFFF;
        int exp = (int16 >> 12) & 0xF;
        int mantissaValue = 0;
        int exponentValue = 0;

        if ((exp & 0x8) != 0) {
            exponentValue = -(16 - exp);
        } else {
            exponentValue = exp;
        }
        if ((mantissa & 0x800) != 0) {
            mantissaValue = -(4096 - mantissa);
        }
        else {
            mantissaValue = mantissa;
        }
        DebugLog.v(TAG, "convertByteToSFloat16 End");
        return new SFloat(mantissaValue, exponentValue);
    }

    public static String byteToString(byte[] rawData) {
        DebugLog.v(TAG, "convertBinToString Start");
        if (rawData == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (byte data : rawData) {
            String tmp = Integer.toHexString(0xFF & data);
            if (tmp.length() == 1) {
                buffer.append("0");
            }
            buffer.append(tmp);
        }
        DebugLog.v(TAG, "convertBinToString End");
        return buffer.toString();
    }

    /**
     * Unsigned counterpart of byteToInt: starting from zero carries no sign, so big-endian {0x01,
     * 0x02} gives 258 and {0xFF, 0xFF} gives 65535.
     */
    private static int byteToUint(byte[] bytes, int byteLen, DataConvertByteOrder order) {
        if (bytes.length < byteLen) {
            throw new IllegalArgumentException("byte length is illegal");
        }

        int uint32 = 0;
        if (order == DataConvertByteOrder.LITTLE_ENDIAN) {
            for (int i = byteLen - 1; 0 <= i; i--) {
                uint32 = (uint32 << 8) + (0xff & bytes[i]);
            }
        }
        else {
            for (int i = 0; i < byteLen; i++) {
                uint32 = (uint32 << 8) + (0xff & bytes[i]);
            }
        }

        return uint32;
    }

    public static int byteToUint16(byte[] rawData, DataConvertByteOrder order) {
        DebugLog.v(TAG, "convertBytToUint16 Start");
        int uint16 = 0;
        uint16 = DataConvert.byteToUint(rawData, 2, order);
        DebugLog.v(TAG, "convertBytToUint16 End");
        return uint16;
    }

    public static int byteToUint8(byte rawData) {
        DebugLog.v(TAG, "convertBytToUint8 Start");

        int uint8 = 0;
        byte[] byteArray = new byte[1];
        byteArray[0] = rawData;
        uint8 = DataConvert.byteToUint(byteArray, 1, DataConvertByteOrder.LITTLE_ENDIAN);
        DebugLog.v(TAG, "convertBytToUint8 End");

        return uint8;
    }

    /**
     * Parses pairs of hex digits in either case: "0aFF" gives {0x0A, (byte)0xFF}. Null yields an
     * empty array, an odd final character is dropped by the halving, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexStringToByte(String str){
        DebugLog.v(TAG, "hexStringToByte Start");
        if (str == null) {
            return new byte[]{};
        }

        byte[] bArr = new byte[str.length()/2];

        for (int i = 0; i < bArr.length; i++) {
            bArr[i] = (byte)Integer.parseInt(str.substring(i * 2, (i + 1) * 2), 16);
        }
        DebugLog.v(TAG, "hexStringToByte End");
        return bArr;
    }

    /**
     * Returns a new reversed array and leaves the input unchanged; null is logged as an error and
     * yields null.
     */
    public static byte[] reverseByteArray(byte[] ba) {
        if (ba == null) {
            DebugLog.e(TAG, "data is null");
            return null;
        }

        byte[] baRet = new byte[ba.length];
        System.arraycopy(ba, 0, baRet, 0, ba.length);

        for (int i = 0; i < ba.length; i++) {
            baRet[i] = ba[ba.length -1 - i];
        }

        return baRet;
    }

    /**
     * Rounds to the nearest multiple of rate, with halves going up. With rate 10, 1234 becomes
     * 1239/10 = 123.9, which is cut to 123 and then gives 1230, while 1235 gives 1240. The cast
     * applies to the quotient before it is multiplied back.
     */
    public static long round(double val, long rate) {
        double valm = (val + rate/2.0);
        long value = (long) (valm/rate)*rate;
        return value;
    }

    /**
     * Parses decimal text with at most one point into an exact mantissa and exponent: "12.34"
     * gives 1234 and -2, "500" gives 500 and 0, and "-1.5" gives -15 and -1. Null throws
     * NullPointerException; every other rejection is a FormatException.
     */
    public static SFloat stringToSFloat16(String stringValue) throws FormatException {
        final int E = 1;
        final int M = 0;

        if (stringValue == null) {
            throw new NullPointerException("stringValue is null");
        }

        // String.split drops trailing empty pieces, so "5." would split to just "5"; only this
        // check rejects a trailing point.
        if (
                (stringValue.length() == 0) ||
                        (stringValue.charAt(stringValue.length()-1) == '.' ) ) {

            throw new FormatException("String can not convert sfloat, because of format error.");
        }

        // Splits on a literal point. A leading point leaves an empty first piece and two points
        // leave three pieces; both are rejected below.
        String[] sMantissaExponent = stringValue.split("\\\u002E");

        if ((sMantissaExponent.length != 1) && (sMantissaExponent.length != 2 )) {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }

        try {
            // Each piece must parse on its own as a long. The FormatException for an empty piece
            // is not a NumberFormatException, so it passes through the catch unchanged.
            for (int i = M; i < sMantissaExponent.length; ++i) {
                if (sMantissaExponent[i].length() == 0) {
                    throw new FormatException(
                            "String can not convert sfloat, because of format error.");
                }

                Long.parseLong(sMantissaExponent[i]);
            }
        }
        catch (NumberFormatException e) {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }

        String mantissa = sMantissaExponent[M];
        int exponent = 0;

        // Joining the digits and counting the fraction length keeps the value exact. The second
        // parse still rejects "1.-5", whose joined text "1-5" is not a number, and any joined
        // value beyond the long range.
        if (sMantissaExponent.length == E+1) {
            mantissa = mantissa + sMantissaExponent[E];
            exponent = sMantissaExponent[E].length() * -1;
        }

        long lMantissa;
        try {
            lMantissa = Long.parseLong(mantissa);
        }
        catch (NumberFormatException e) {
            throw new FormatException("String can not convert sfloat, because of format error.");
        }

        return new SFloat(lMantissa, exponent);
    }

    /**
     * Writes only the low 16 bits, so higher bits are dropped: 0x1234 gives {0x34, 0x12}
     * little-endian and {0x12, 0x34} big-endian.
     */
    public static byte[] uint16ToByte(int data, DataConvertByteOrder order) {
        DebugLog.v(TAG, "convertUint16ToByte Start");
        byte[] bytes = new byte[2];
        if (order == DataConvertByteOrder.LITTLE_ENDIAN) {
            bytes[1] = (byte)((data & 0xff00) >> 8);
            bytes[0] = (byte)(data & 0xff);
        }
        else {
            bytes[0] = (byte)((data & 0xff00) >> 8);
            bytes[1] = (byte)(data & 0xff);
        }
        DebugLog.v(TAG, "convertUint16ToByte End");
        return bytes;
    }

}
