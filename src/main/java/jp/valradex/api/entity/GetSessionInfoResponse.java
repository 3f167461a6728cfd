package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * セッション情報取得のレスポンスEntityです。
 */
public class GetSessionInfoResponse extends BaseResponse {

	/** セッションキー */
	@JsonProperty("session_key")
	private String sessionKey;

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
