/*
 * Plain value holder for a corporate service code plus the delegating-service app code and token.
 * Setters store values and getters return them unchanged, with nulls until set.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class CompanyUsageServiceGetApiRequestValue {

    /**
     * 法人サービスコード
     */
    private String mCode;

    /**
     * 代行元サービスアプリコード
     */
    private String mEMDAppCode;

    /**
     * 代行元サービストークン
     */
    private String mEMDToken;

	public String getCode() {
		return mCode;
	}

	public String getEMDAppCode() {
		return mEMDAppCode;
	}

	public String getEMDToken() {
		return mEMDToken;
	}

	/**
	 * No trimming or format check is done; the code is kept exactly as passed.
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
}
