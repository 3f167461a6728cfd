package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.annotation.SuppressLint;

/**
 * This class converts the format of data.
 *
 */
@SuppressLint("DefaultLocale")
class WLUtilConvert
{
    /**
     * WLUtilConvert::toIntValue
     * Convert a part of a given string in Integer
     *
     * @param _data target
     * @param _off start of offset in byte array
     * @param _len length of byte array
     * @return -1 if failed. otherwise 0<= if success
     */
    public static int toIntValue(byte[] _data, int _off, int _len)
    {
        // The bytes are decoded with the default charset and parsed as decimal, so "0123" gives
        // 123. Non-digit text throws NumberFormatException instead of returning -1.
        byte[] fourDigits = new byte[_len];
        System.arraycopy(_data, _off, fourDigits, 0, _len);
        String fourDigitsStr =  new String(fourDigits);
        return Integer.parseInt(fourDigitsStr, 10);
    }

    /**
     * WLUtilConvert::bytes2int
     * Convert a big endian byte array to int
     *
     * @param _src target
     * @param _offset start of offset in the byte array
     * @param _length length of the itme
     * @return int result
     */
    public static int bytes2int(byte[] _src, int _offset, int _length)
    {
        // Lengths outside 0..4 or ranges past the end return -1. Length 0 gives 0. Big-endian, so
        // {0x01,0x02} gives 258. A 4-byte FF FF FF FF also gives -1.
        if((_length < 0) || (_src.length < _offset + _length) ||(4 < _length))
        {
            return -1;
        }
        int result = 0;
        for(int i = 0; i < _length; i++)
        {
            int shift = (_length - 1 - i) * 8;
            result  |= (_src[_offset + i] & 0xff) << shift;
        }
        return result;
    }

    /**
     * WLUtilConvert::int2bytes
     * Convert int to byte array
     *
     * @param _src target
     * @param _length length of the itme
     * @return byte array result
     */
    public static byte[] int2bytes(int _src, int _length)
    {
        byte[] dest = new byte[_length];
        for(int i = 0; i < _length; i++)
        {
            int shift = (_length - 1 - i) * 8;
            // Big-endian and keeps only the low _length bytes, so 0x10203 with length 2 gives
            // {0x02,0x03}.
            dest[i] = (byte)((0xff << shift & _src) >> shift);
        }
        return dest;
    }

    /**
     * WLUtilConvert::hexStrToByte
     * HexString to byte array
     *
     * @param _hexStr target
     * @return converted result
     */
    public static byte[] hexStrToByte(String _hexStr)
    {
        // An odd-length string drops its last character, and a non-hex pair throws
        // NumberFormatException.
        byte[] byteData = new byte[_hexStr.length() / 2];
        for (int i = 0; i < byteData.length; i++)
        {
            byteData[i] = (byte)Integer.parseInt(_hexStr.substring(i * 2, (i + 1) * 2), 16);
        }
        return byteData;
    }

    /**
     * WLUtilConvert::getBytes
     * Convert arbitrary ASCII charactor range (numeric) to byte array
     *
     * @param _aHexStr: arbitrary ASCII charactor range (ASCII 0-9, a,b,c,d,e,f,A,B,C,D,E,F)
     * @param _textLen: anticipated converted array size
     *
     * @return converted result
     */
    public static byte[] getBytes(String _aHexStr, int _textLen)
    {
        // _textLen -1 returns the decoded bytes unchanged, 0 gives an empty array, and values
        // below -1 give null.
        if((_aHexStr == null) || (_aHexStr.length() <= 0) || (_textLen < -1))
        {
            return null;
        }

        String aHexStr = _aHexStr;
        try
        {
            aHexStr  = new String(_aHexStr.getBytes(), "UTF-8");
        }
        catch(Exception e)
        {
            WLUtilLogUtils.outputLog(e.getMessage());
        }

        // An odd length gets a leading zero: "ABC" becomes "0ABC" and then {0x0A,0xBC}.
        int dataLen     = (aHexStr.length() % 2 != 0) ? (aHexStr.length() / 2 + 1) : (aHexStr.length() / 2);
        byte[] bytes    = new byte[dataLen];
        String tmpHexStr = (aHexStr.length() % 2 != 0) ? "0" +  aHexStr : aHexStr;

        for(int cnt = 0; cnt < bytes.length; cnt++)
        {
            try
            {
                int val = Integer.parseInt(tmpHexStr.substring(cnt * 2, (cnt + 1) * 2), 16);
                bytes[cnt] = (byte)(val & 0xff);
            }
            catch(Exception e)
            {
                //"Convert Exception";
                return null;
            }
        }

        if(_textLen == -1)
        {
            return bytes;
        }

        final byte[]  result = new byte[_textLen];

        // Shorter input is right-aligned after zero bytes, so {0x0A,0xBC} with _textLen 4 gives
        // {0,0,0x0A,0xBC}. Longer input keeps its leading bytes.
        if(bytes.length < _textLen)
        {
            // In the case where the length of the size of the byte array is less than text-array size,  padding with null-data.
            System.arraycopy(bytes, 0, result, _textLen - bytes.length, bytes.length);
        }
        else
        {
            // Otherwise cut and copy
            System.arraycopy(bytes, 0, result, 0, _textLen);
        }

        return result;
    }

    /**
     *WLUtilConvert::getUTF8Bytes
     * Convert arbitrary UTF-8 character string to byte array
     *
     * @param _utf8Str: arbitrary UTF-8 character string
     * @return converted result
     */
    public static byte[] getUTF8Bytes(String _utf8Str)
    {
        byte[] bytes = null;
        try
        {
            bytes = _utf8Str.getBytes("UTF-8");
        }
        catch(Exception e)
        {
            WLUtilLogUtils.outputLog(e.getMessage());
        }
        return bytes;
    }

    /**
     * WLUtilConvert::getHexStr
     * Byte array to Hex string
     *
     * @param _data target
     * @param _start start of offset in the byte array
     * @param _length length of the itme
     * @return String result
     */
    public static String getHexStr(byte[] _data, int _start, int _length)
    {
        // Null or empty input gives null. _length is capped by the array length but _start is not,
        // so reading past the end returns null.
        if((_data == null) || (_data.length == 0))
        {
            return null;
        }
        StringBuffer sBuf = new StringBuffer();
        for(int i = 0; i < _length && i < _data.length; i++)
        {
            String val = "";
            try
            {
                val = Integer.toHexString(_data[_start + i] & 0xff).toUpperCase();
                if(val.length() == 1)
                {
                    val = "0" + val;
                }
            }
            catch(Exception e)
            {
                return null;
            }
            sBuf.append(val);
        }
        return sBuf.toString();
    }
    
    /**
     * WLUtilConvert::getHexString
     * Byte array to Hex string
     *
     * @param _bytes target
     * @return String result
     */
    public static String getHexString(byte[] _bytes)
    {
        if(_bytes == null)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < _bytes.length; i++)
        {
            // Gives lowercase digits, while getHexStr gives uppercase. Null input gives "".
            sb.append(String.format("%02x", _bytes[i]));
        }
        return sb.toString();
    }

    /**
     * WLUtilConvert::isInteger
     * determine whether or not a number
     *
     * @param _str target
     * @return boolean result
     */
    public static boolean isInteger(String _str)
    {
        // Null and values outside int range both return false.
        try
        {
            Integer.parseInt(_str);
            return true;
        }
        catch(Throwable e)
        {
            return false;
        }
    }
}
