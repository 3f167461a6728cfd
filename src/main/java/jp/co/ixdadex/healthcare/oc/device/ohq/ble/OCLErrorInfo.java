/*
 * Holds one 64-bit result code and five ga_ fields, and turns them into short report strings. The
 * constructors and setErrorCode pass each incoming code through convertPlatformError, so a
 * platform-range code that is not in the supported list is stored as GATT_UNDEFINED. isSuccess
 * reads only the low 32 bits of the code. The ga_ fields are set directly or through copyGAInfo,
 * and getGAAction and getGALabel return null while ga_tryCount is 0.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.ixdadex.healthcare.oc.device.utility.DataConvert;
import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

public class OCLErrorInfo{

	private static final String TAG = OCLErrorInfo.class.getSimpleName();

	/**
	 * Keeps the low 32 bits, which drops the category bits, so a zero detail in any base counts as
	 * success: 0x300000000 & mask is 0.
	 */
	private static final long PREFIX_MASK = (long)0xffffffffL;
	private static final String gaKey_separate = ",";
	private long mErrorCode = 0l;
	private Object mError = null;
	/**
	 * Filled with ten entries by the static block below; only these platform codes survive
	 * convertPlatformError.
	 */
	private static ArrayList<Long> sSupportedPlatformError = new ArrayList<>();

	static {
		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_CONNECTION_CONGESTED);

		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_FAILURE);

		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_INSUFFICIENT_AUTHENTICAION);
		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_INSUFFICIENT_ENCRYPTION);
		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_INVALID_ATTRIBUTE_LENGTH);
		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_INVALID_OFFSET);
		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_READ_NOT_PERMITTED);
		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_REQUEST_NOT_SUPPORTED);

		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_SUCCESS);

		sSupportedPlatformError.add(OCLErrorInfoConst.GATT_WRITE_NOT_PERMITTED);
	}

	protected int ga_state;
	protected int ga_mode;
	protected int ga_bond;
	protected int ga_time;
	protected int ga_tryCount;

	/**
	 * Starts as success without conversion, and ga_tryCount 0 makes the GA string getters return
	 * null.
	 */
	public OCLErrorInfo(){
		mErrorCode = OCLErrorInfoConst.OGSCLIB_ERROR_SUCCESS;
		mError = null;

		ga_state = 0;
		ga_mode = 0;
		ga_bond = 0;
		ga_time = 0;
		ga_tryCount = 0;
	}

	public OCLErrorInfo(long errorCode){
		mError = null;

		errorCode = convertPlatformError(errorCode);
		mErrorCode = errorCode;

		ga_state = 0;
		ga_mode = 0;
		ga_bond = 0;
		ga_time = 0;
		ga_tryCount = 0;
	}

	public OCLErrorInfo(long errorCode, int error){
		this(errorCode | ((long)error));
	}

	// Platform errors that are not in the supported list are mapped to GATT_UNDEFINED
	private long convertPlatformError(long errorCode) {
		// True only when bit 36 is set; 0x1000000085 is not listed and becomes 0x10ffffffff, while
		// 0x1000000101 is kept.
		if(OCLErrorInfoConst.PLATFORM_ERROR_BASE_CODE == (errorCode & OCLErrorInfoConst.PLATFORM_ERROR_BASE_CODE)) {
			if( !sSupportedPlatformError.contains(errorCode)) {
				errorCode = OCLErrorInfoConst.GATT_UNDEFINED;
			}
		}
		DebugLog.v(TAG, "convertPlatformError = ["+ Long.toHexString(errorCode) +"]");

		return errorCode;
	}

	/**
	 * Copies only the five ga_ fields and leaves dst's error code as it is.
	 */
	public static void copyGAInfo(OCLErrorInfo src, OCLErrorInfo dst){
		dst.ga_state = src.ga_state;
		dst.ga_mode = src.ga_mode;
		dst.ga_bond = src.ga_bond;
		dst.ga_time = src.ga_time;
		dst.ga_tryCount = src.ga_tryCount;
	}

	public long getErrorCode(){
		DebugLog.v(TAG, "getErrorCode Start/End return ["+String.format(Locale.US, "0x%x", mErrorCode)+"]");
		return mErrorCode;
	}

	public String getGAAction(){
		if(ga_tryCount == 0){
			return null;
		}
		String action = new StringBuffer()
						.append(ga_mode)
						.append(gaKey_separate)
						.append(ga_bond)
						.toString();

		return action;
	}

	public String getGALabel(){
		if(ga_tryCount == 0){
			return null;
		}
		StringBuffer sb = new StringBuffer();

		if(isSuccess()){
			return "";
		}

		// Takes bits 32-39 and the lowest byte: GATT_FAILURE 0x1000000101 gives 0x10 and 0x01, so
		// detail bits above the first byte are not shown.
		byte[] errCode = new byte[2];
		errCode[0] = (byte)((mErrorCode >> 32) & 0xff);
		errCode[1] = (byte)((mErrorCode) & 0xff);
		String error  = DataConvert.byteToHexString(errCode);
		// Only the low 8 bits of ga_state appear.
		String status = DataConvert.byteToHexString((byte)ga_state);

		String label = sb.append("0x").append(error)
						 .append(gaKey_separate)
						 .append("0x").append(status)
						 .toString();

		return label;
	}

	/**
	 * Unlike the string getters, this does not check for a zero try count.
	 */
	public int getGAValue(){

		if(isSuccess()){
			return ga_time;
		}

		return ga_tryCount;
	}


	public boolean isSuccess(){
		DebugLog.v(TAG, "isSuccess Start");

		boolean result = false;

		if(((mErrorCode & PREFIX_MASK)) == OCLErrorInfoConst.OGSCLIB_ERROR_SUCCESS){
			result = true;
		}

		DebugLog.v(TAG, "isSuccess End return ["+result+"]");
		return result;
	}

	public void setErrorCode(long errorCode){
		DebugLog.v(TAG, "setErrorCode Start/End");
		errorCode = convertPlatformError(errorCode);
		mErrorCode = errorCode;
	}

	public void setErrorCode(long errorCode, int error){
		DebugLog.v(TAG, "getErrorCode Start/End");
		// The int is widened and ORed in, as in the two-argument constructor, before conversion.
		errorCode = convertPlatformError(errorCode | error);
		mErrorCode = errorCode;
	}

	@Override
	public String toString(){
		return String.format(Locale.US, "0x%x", mErrorCode);
	}

}
