/*
 * Holds the two version numbers that a version check sends, on top of BaseRequest's data. The JSON
 * keys come from the field annotations, not from the Java names.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * バージョンチェックのリクエストEntityです。
 */
public class GetVersionCheckRequest extends BaseRequest {

	/** アプリのAPIバージョン */
	@JsonProperty("app_version")
	private Float appVersion;

	/** 端末に入っているアプリのバージョン */
	@JsonProperty("original_app_version")
	private Float originalAppVersion;

	public Float getAppVersion() {
		return appVersion;
	}

	/**
	 * The version is a Float, so 1.10 and 1.1 are the same value, and versions differ only
	 * numerically, not by dotted parts.
	 */
	public void setAppVersion(Float appVersion) {
		this.appVersion = appVersion;
	}

	public Float getOriginalAppVersion() {
		return originalAppVersion;
	}

	public void setOriginalAppVersion(Float originalAppVersion) {
		this.originalAppVersion = originalAppVersion;
	}
}
