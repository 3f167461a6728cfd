/*
 * Builds a crash report from values passed to its constructor and turns it into JSON with a fresh
 * Gson instance. Each public field is written under its SerializedName key.
 */
package jp.co.belnovan.android.watashimove2.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * クラッシュ情報
 */
public class CrashReport {

	/**
	 * Marked transient, so Gson leaves it out of the JSON that toJson produces.
	 */
	transient int applicationId;

	@SerializedName("application_type")
	public int applicationType;

	@SerializedName("free_message")
	public String freeMessage;

	/**
	 * エラー発生日
	 */
	@SerializedName("occur_date")
	public String occurDate;

	/**
	 * エラーコード
	 */
	@SerializedName("err_code")
	public String errCode;

	/**
	 * エラーメッセージ
	 */
	@SerializedName("err_message")
	public String errMessage;

	/**
	 * アプリバージョン
	 */
	@SerializedName("app_version")
	public String applicationVersion;

	public CrashReport(String freeMessage, int applicationId, int applicationType, String applicationVersion, String occurDate, String errCode, String errMessage, String dialogId) {
		this.applicationId = applicationId;
		this.applicationType = applicationType;
		this.applicationVersion = applicationVersion;
		this.occurDate = occurDate;
		this.errCode = errCode;
		// TextUtils.isEmpty is true for both null and "", so either one becomes the fixed text
		// System Error!! in the report.
		this.errMessage = TextUtils.isEmpty(errMessage) ? "System Error!!" : errMessage;
		this.freeMessage = dialogId;
	}

	/**
	 * Creates a new default Gson on each call, and default Gson omits null fields, so a null
	 * occurDate, errCode or version is simply absent from the output.
	 */
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
