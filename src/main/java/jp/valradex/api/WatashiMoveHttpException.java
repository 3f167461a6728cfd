/*
 * HTTP failure exception with two construction paths: a status code with a response body, or a
 * wrapped cause.
 */
package jp.valradex.api;

/**
 * HTTP通信のエラー。
 * サーバーが200以外のステータスを返した場合はそのステータスコードと応答本文を保持する。
 * 通信そのものが失敗した場合はステータスコードを持たない(null)。
 */
public class WatashiMoveHttpException extends WatashiMoveException {

	private static final long serialVersionUID = 1L;

	/** HTTPステータスコード */
	private Short statusCode;

	/** 応答本文 */
	private String responseMessage;

	public WatashiMoveHttpException(Short statusCode, String responseMessage) {
		super("HTTP status " + statusCode + ": " + responseMessage);
		this.statusCode = statusCode;
		this.responseMessage = responseMessage;
	}

	/**
	 * Leaves statusCode and responseMessage null, which is how a failed connection differs from an
	 * error status.
	 */
	public WatashiMoveHttpException(Throwable cause) {
		super(cause);
	}

	public Short getStatusCode() {
		return statusCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
