package jp.valradex.api.code;

/**
 * 測定データの入力種別(data_type)。
 */
public class DataType {
	/** すべて(取得時の指定) */
	public static final Short ALL = Short.valueOf((short)0);
	/** 機器からの自動入力 */
	public static final Short AUTOMATIC = Short.valueOf((short)1);
	/** 手入力 */
	public static final Short MANUAL = Short.valueOf((short)2);
}
