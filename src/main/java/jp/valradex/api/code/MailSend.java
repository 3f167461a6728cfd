package jp.valradex.api.code;

/**
 * サイト運用者用のメールを送信するかどうかの判定状態。
 */
public class MailSend {
	/**
	 * 送信する。
	 */
	public static final Short MAIL_SEND = Short.valueOf((short)1);
	/**
	 * 送信しない。
	 */
	public static final Short NO_MAIL_SEND = Short.valueOf((short)2);
}
