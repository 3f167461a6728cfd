package jp.valradex.api.code.opal;

/**
 * 運動タイプ。
 */
public class Exercise {
	/**
	 * 休憩
	 */
	public static final Short BREAK = Short.valueOf((short)1);
	/**
	 * 歩く
	 */
	public static final Short WALKING = Short.valueOf((short)2);
	/**
	 * 荷物を持って歩く
	 */
	public static final Short WALKING_WITH_PARCEL = Short.valueOf((short)3);
	/**
	 * 走る
	 */
	public static final Short RUNNING = Short.valueOf((short)4);
	/**
	 * 軽めのスポーツ
	 */
	public static final Short LIGHT_SPORTS = Short.valueOf((short)5);
	/**
	 * 激しいスポーツ
	 */
	public static final Short HEAVY_SPORTS = Short.valueOf((short)6);
	/**
	 * 軽い仕事
	 */
	public static final Short LIGHT_WORK = Short.valueOf((short)7);
}
