/*
 * Plain value holder for four strings: the delegating-service app code, that service's token, an
 * API key and an application key. Each setter stores its argument, and the matching getter returns
 * it. Fields start null, and nothing here checks or combines them.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class CompanyJudgmentApiRequestValue {

	/**
	 * 	代行元サービスアプリコード
	 */
	private String mEMDAppCode;

	/**
	 * 	代行元サービスアプリトークン
	 */
	private String mEMDToken;

	/**
	 * Api Key
	 */
	private String mXAPIKey;

	/**
	 * アプリケーションキー
	 */
	private String mAppKey;

	public String getAppKey() {
		return mAppKey;
	}

	public String getEMDAppCode() {
		return mEMDAppCode;
	}

	public String getEMDToken() {
		return mEMDToken;
	}

	public String getXAPIKey() {
		return mXAPIKey;
	}

	/**
	 * Stores the reference as given; null or empty values are accepted unchanged, so callers must
	 * supply any required value.
	 */
	public void setAppKey(String mAppKey) {
		this.mAppKey = mAppKey;
	}

	public void setEMDAppCode(String mEMDAppCode) {
		this.mEMDAppCode = mEMDAppCode;
	}

	public void setEMDToken(String mEMDToken) {
		this.mEMDToken = mEMDToken;
	}

	public void setXAPIKey(String mXAPIKey) {
		this.mXAPIKey = mXAPIKey;
	}

}
