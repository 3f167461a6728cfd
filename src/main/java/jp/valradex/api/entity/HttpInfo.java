/*
 * Keeps a snapshot of one HTTP exchange: the URL, the request and response headers, and both
 * bodies. Each part is set separately, and any part not set stays null.
 */
package jp.valradex.api.entity;

import java.util.List;
import java.util.Map;

/**
 * 直前のHTTP通信の送受信内容。
 */
public class HttpInfo {

	/** リクエストURL */
	private String requestURL;

	/** リクエストヘッダー */
	private Map<String, List<String>> requestHeader;

	/** リクエストボディ */
	private String requestBody;

	/** レスポンスヘッダー */
	private Map<String, List<String>> responseHeader;

	/** レスポンスボディ */
	private String responseBody;

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public Map<String, List<String>> getRequestHeader() {
		return requestHeader;
	}

	/**
	 * Each header name maps to a list because HTTP allows a header to repeat. The map is stored as
	 * given, not copied.
	 */
	public void setRequestHeader(Map<String, List<String>> requestHeader) {
		this.requestHeader = requestHeader;
	}

	public String getRequestBody() {
		return requestBody;
	}

	/**
	 * Bodies are held whole as strings, so a large body stays in memory for as long as this object
	 * does.
	 */
	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public void setResponseHeader(Map<String, List<String>> responseHeader) {
		this.responseHeader = responseHeader;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
}
