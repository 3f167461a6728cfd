package jp.valradex.api.code;

/**
 * 健康区分(healthid)。
 */
public class HealthId {
	/** 健康診断 */
	public static final Short HEALTH_CHECK = Short.valueOf((short)1);
	/** 生活習慣 */
	public static final Short LIFE_STYLE = Short.valueOf((short)2);
}
