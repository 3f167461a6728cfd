/*
 * Plain value holder for the delegating-service app code and token, a user-company service code
 * and a UUID string. Each setter stores its argument, and the paired getter returns it; nothing is
 * validated or derived.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class CorporateFunctionEntryInformationApiRequestValue {

    /**
     * 代行元サービスアプリコード
     */
    private String mEMDAppCode;

    /**
     * 代行元サービスアプリトークン
     */
    private String mEMDToken;

    /**
     * 利用企業サービスコード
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

	public void setCode(String mCode) {
		this.mCode = mCode;
	}

	public void setEMDAppCode(String mEMDAppCode) {
		this.mEMDAppCode = mEMDAppCode;
	}

	public void setEMDToken(String mEMDToken) {
		this.mEMDToken = mEMDToken;
	}

	/**
	 * The UUID is kept as an arbitrary String; no parsing or format check happens, so a malformed
	 * value passes through unchanged.
	 */
	public void setUUID(String mUUID) {
		this.mUUID = mUUID;
	}
}
