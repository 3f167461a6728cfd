package jp.valradex.api.code.opal;

/**
 * 人の状態。
 */
public class HumanStatus {
	/**
	 * 覚醒状態
	 */
	public static final Short AWAKENING = Short.valueOf((short)1);
	/**
	 * レム睡眠
	 */
	public static final Short LIGHT_SLEEP = Short.valueOf((short)2);
	/**
	 * ノンレム睡眠
	 */
	public static final Short HEAVY_SLEEP = Short.valueOf((short)3);
}
