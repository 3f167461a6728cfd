package jp.co.ixdadex.healthcare.oc.device.ohq;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * <div lang="ja">
 * エラーコード<br>
 * 
 * </div>
 * <div lang="en">
 * Error code<br>
 * </div>
 */
public class OHQErrorCode {
	/**
	 * <div lang="ja">
	 * 正常
	 * </div>
	 * <div lang="en">
	 * Normal<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_SUCCESS = 0;
	
	/**
	 * <div lang="ja">
	 * データサイズオーバー
	 * </div>
	 * <div lang="en">
	 * Data size over<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_DATA_SIZE_TOO_LONG = 1;
	/**
	 * <div lang="ja">
	 * 受信時BCC不一致
	 * </div>
	 * <div lang="en">
	 * Reception BCC mismatch<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_INVALID_BCC = 2;
	
	/**
	 * <div lang="ja">
	 * フレーム長不正
	 * </div>
	 * <div lang="en">
	 * Bad frame length<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_FRAME_LENGTH = 4;
	
	/**
	 * <div lang="ja">
	 * 通信ビジー中
	 * </div>
	 * <div lang="en">
	 * Busy communication<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_COMMUNICATION_BUSY = 6;
	
	/**
	 * <div lang="ja">
	 * 不当な引数<br>
	 * </div>
	 * <div lang="en">
	 * Unjustifiable argument<br>
	 * </div>
	 */
	public final static int OHQLIB_ERROR_ILLEGAL_ARGUMENT = 8;

	/**
	 * <div lang="ja">
	 * 機器エラー
	 * </div>
	 * <div lang="en">
	 * Device error<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_EQUIPMENT_FAULT = 9;

	/**
	 * <div lang="ja">
	 * 通信エラー
	 * </div>
	 * <div lang="en">
	 * Communication error<br>
	 * 
	 * </div>
	 */
	public final static int OHQLIB_ERROR_COMMUNICATION_FAULT = 10;

	/**
	 * <div lang="ja">
	 * 内部エラー
	 * </div>
	 * <div lang="en">
	 * Internal error<br>
	 * </div>
	 */
	public final static int OHQLIB_ERROR_INTERNAL = 11;

	/**
	 * <div lang="ja">
	 * OCLErrorInfoインスタンスを生成する。<br>
	 * 
	 * </div>
	 * <div lang="en">
	 * An OCLErrorInfo instance is created.<br>
	 * </div>
	 */
	public static OCLErrorInfo makeError(int errCode) {
		
		// The first argument is always 4294967296 (2^32), just past the 32-bit unsigned range.
		// Every error built here shares it, so only errCode distinguishes them.
		return new OCLErrorInfo(4294967296L, errCode);
	}

}
