/*
 * Holder for a corporate service code and a MembershipAction result type. Values are stored and
 * returned unchanged.
 */
package jp.co.belnovan.android.watashimove2.model.request;

import jp.co.belnovan.android.watashimove2.type.MembershipAction;

public class ThirdPartyProvisionConsentApiRequestValue {

    /**
     * 法人サービスコード
     */
    private String mCode;

    /**
     * 結果種別
     */
    private MembershipAction mType;

	public String getCode() {
		return mCode;
	}

	/**
	 * Returns the value stored by setType; the getter and the setter use different names for the
	 * same field.
	 */
	public MembershipAction getResultType() {
		return mType;
	}

	public void setCode(String mCode) {
		this.mCode = mCode;
	}

	public void setType(MembershipAction mType) {
		this.mType = mType;
	}
}
