package jp.valradex.api.code;

/**
 * ダミーユーザデータを表す。
 */
public class DummyFlag {
	/**
	 * ダミーデータ。
	 */
	public static final Short DUMMY_DATA_SET = Short.valueOf((short)1);
	/**
	 * 本データ。
	 */
	public static final Short DUMMY_DATA_NOT_SET = Short.valueOf((short)2);
}
