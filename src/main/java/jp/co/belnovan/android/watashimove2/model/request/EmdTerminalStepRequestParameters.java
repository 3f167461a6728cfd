/*
 * Mutable holder for a step query filtered by measurement-date and update-date ranges, an app
 * identification id and a terminal division. Dates are kept as strings, so their format is
 * whatever the caller sets. Setters store arguments unchecked, and toString prints all six fields
 * for logging.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdTerminalStepRequestParameters extends EmdBaseRequestParameters {
	/** 測定日FROM */
	private String mMesuredateFrom;
	/** 測定日TO */
	private String mMesuredateTo;
	/** 更新日FROM */
	private String mUpdFrom;
	/** 更新日TO */
	private String mUpdTo;
	/** アプリ識別ID */
	private String mAppliIdentificationId;
	/** 端末判別区分 */
	private Integer mTerminalDiv;




	public String getMesuredateFrom() {
		return mMesuredateFrom;
	}
	/**
	 * No check ties From to To; a From later than To is stored as given.
	 */
	public void setMesuredateFrom(String mesuredateFrom) {
		mMesuredateFrom = mesuredateFrom;
	}
	public String getMesuredateTo() {
		return mMesuredateTo;
	}
	public void setMesuredateTo(String mesuredateTo) {
		mMesuredateTo = mesuredateTo;
	}
	public String getUpdFrom() {
		return mUpdFrom;
	}
	public void setUpdFrom(String updFrom) {
		mUpdFrom = updFrom;
	}
	public String getUpdTo() {
		return mUpdTo;
	}
	public void setUpdTo(String updTo) {
		mUpdTo = updTo;
	}

	public String getAppliIdentificationId() {
		return mAppliIdentificationId;
	}
	public void setAppliIdentificationId(String appliIdentificationId) {
		mAppliIdentificationId = appliIdentificationId;
	}

	/**
	 * Boxed Integer that is null until set; unboxing it to int without a null check throws
	 * NullPointerException.
	 */
	public Integer getTerminalDiv() {
		return mTerminalDiv;
	}
	public void setTerminalDiv(Integer terminalDiv) {
		mTerminalDiv = terminalDiv;
	}

	/**
	 * Labels drop the m prefix of the field names; null fields print as "null", e.g. terminalDiv
	 * unset gives terminalDiv=null.
	 */
	@Override
	public String toString() {
		return "EmdTerminalStepRequestParameters [mesuredateFrom="
				+ mMesuredateFrom + ", mesuredateTo=" + mMesuredateTo
				+ ", updFrom=" + mUpdFrom + ", updTo=" + mUpdTo
				+ ", appliIdentificationId=" + mAppliIdentificationId
				+ ", terminalDiv=" + mTerminalDiv + "]";
	}

}
