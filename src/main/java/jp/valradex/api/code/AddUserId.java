package jp.valradex.api.code;

/**
 * 会員のユーザIDを加えるかどうかの設定値
 */
public class AddUserId {
	/**
	 * 加える
	 */
	public static final Short ADD_USER_ID = Short.valueOf((short)1);
	/**
	 * 加えない
	 */
	public static final Short NO_ADD_USER_ID = Short.valueOf((short)2);
}
