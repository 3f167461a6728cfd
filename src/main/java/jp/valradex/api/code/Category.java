package jp.valradex.api.code;

/**
 * ユーザー情報取得のカテゴリ(category)。
 */
public class Category {
	/** ユーザー情報 */
	public static final Short USER_INFO = Short.valueOf((short)1);
}
