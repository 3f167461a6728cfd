/*
 * Plain value holder for the delegating-service app code and token, a code and a UUID string. Each
 * setter stores its argument and each getter returns it, with no validation.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class RankingApiRequestValue {

    /**
     * 代行元サービスアプリコード
     */
    private String mEMDAppCode;

    /**
     * 代行元サービスアプリトークン
     */
    private String mEMDToken;

    /**
     * コード
     */
    private String mCode;

    /**
     * UUID
     */
    private String mUUID;

	public String getCode() {
		return mCode;
	}

	public String getEMDAppCode() {
		return mEMDAppCode;
	}

	public String getEMDToken() {
		return mEMDToken;
	}

	public String getUUID() {
		return mUUID;
	}

	/**
	 * Stored as given; null or empty strings are not rejected.
	 */
	public void setCode(String mCode) {
		this.mCode = mCode;
	}

	public void setEMDAppCode(String mEMDAppCode) {
		this.mEMDAppCode = mEMDAppCode;
	}

	public void setEMDToken(String mEMDToken) {
		this.mEMDToken = mEMDToken;
	}

	public void setUUID(String mUUID) {
		this.mUUID = mUUID;
	}
}
