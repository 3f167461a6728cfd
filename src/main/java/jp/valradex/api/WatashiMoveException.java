/*
 * Unchecked base exception, so callers need not declare SDK failures; the four constructors mirror
 * RuntimeException's message and cause forms.
 */
package jp.valradex.api;

/**
 * SDKの処理で発生した例外の基底クラス。
 * 通信、API、設定の各エラーはこのクラスを継承する。
 */
public class WatashiMoveException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WatashiMoveException() {
		super();
	}

	public WatashiMoveException(String message) {
		super(message);
	}

	public WatashiMoveException(Throwable cause) {
		super(cause);
	}

	public WatashiMoveException(String message, Throwable cause) {
		super(message, cause);
	}
}
