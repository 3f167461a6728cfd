package jp.valradex.api.code;

/**
 * サイトの形態がどのようなものかを表す。
 */
public class ApplicationType {
	/**
	 * AndroidOS端末用のWebアプリケーション。
	 */
	public static final Short WEB_APPLICATION_ANDROID = Short.valueOf((short)1);
	/**
	 * iPhone用のWebアプリケーション。
	 */
	public static final Short WEB_APPLICATION_IPHONE = Short.valueOf((short)2);
	/**
	 * AndroidOS端末用のネイティブアプリケーション。
	 */
	public static final Short NATIVE_APPLICATION_ANDROID = Short.valueOf((short)3);
	/**
	 * iPhone用のネイティブアプリケーション。
	 */
	public static final Short NATIVE_APPLICATION_IPHONE = Short.valueOf((short)4);
}
