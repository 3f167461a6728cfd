/*
 * Mutable holder for a step query: a category and a measurement-date range kept as strings.
 * Setters store values unchecked and getters return them. toString prints the three fields for
 * logging.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdValidicStepRequestParameters extends EmdBaseRequestParameters {
	/**カテゴリ*/
	private String mCategory;
	/** 測定日FROM、測定日TO */
	private String mMeasuredateFrom;
	/**
	 * Kept as text; nothing here parses it or checks that it is not before mMeasuredateFrom.
	 */
	private String mMeasuredateTo;


    public String getCategory() {
		return mCategory;
	}
	public void setCategory(String category) {
		mCategory = category;
	}

	public String getMeasuredateFrom() {
		return mMeasuredateFrom;
	}
	public void setMeasuredateFrom(String measuredateFrom) {
		mMeasuredateFrom = measuredateFrom;
	}
	public String getMeasuredateTo() {
		return mMeasuredateTo;
	}
	public void setMeasuredateTo(String measuredateTo) {
		mMeasuredateTo = measuredateTo;
	}

	/**
	 * Null fields print as "null"; the two spaces before Category are part of the literal.
	 */
	@Override
	public String toString() {
		return "EmdValidicStepRequestParameters ["
				+ "  Category=" + mCategory
				+ ", MeasuredateFrom=" + mMeasuredateFrom
				+ ", MeasuredateTo=" + mMeasuredateTo
				+ "]";
	}
}
