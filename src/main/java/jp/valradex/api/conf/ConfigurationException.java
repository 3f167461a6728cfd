/*
 * Unchecked configuration error, built either from a message or by wrapping another exception as
 * its cause.
 */
package jp.valradex.api.conf;

import jp.valradex.api.WatashiMoveException;

/**
 * SDKの設定ファイル(sdk.xml、各コンポーネントの設定XML、開発用シナリオ)の読み込み・内容の誤り。
 */
public class ConfigurationException extends WatashiMoveException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Exception cause) {
		super(cause);
	}
}
