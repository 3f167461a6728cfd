package jp.valradex.api.code.opal;

/**
 * データの単位。
 */
public class DataUnit {
	/**
	 * 分単位
	 */
	public static final Short PER_MINUTES = Short.valueOf((short)0);
	/**
	 * 時間単位
	 */
	public static final Short PER_HOUR = Short.valueOf((short)1);
	/**
	 * 日単位
	 */
	public static final Short PER_DAY = Short.valueOf((short)2);
}
