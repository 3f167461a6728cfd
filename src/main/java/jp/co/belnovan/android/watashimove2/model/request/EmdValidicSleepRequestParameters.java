/*
 * Mutable holder for a sleep query: a category string, start and end Date values and a list of
 * source-type strings. Dates and the list are stored and returned by reference. toString prints
 * all four fields for logging.
 */
package jp.co.belnovan.android.watashimove2.model.request;

import java.util.ArrayList;
import java.util.Date;

public class EmdValidicSleepRequestParameters extends EmdBaseRequestParameters {
	/**カテゴリ*/
	private String mCategory;
	/** 開始時間、終了時間、タイプ */
	private Date mStartTime;
	private Date mEndTime;
	private ArrayList<String> mSourceType;


    public String getCategory() {
		return mCategory;
	}
	public void setCategory(String category) {
		mCategory = category;
	}
	/**
	 * Returns the stored Date object itself; since Date is mutable, calling setTime on it changes
	 * this object's start time.
	 */
	public Date getStartTime() {
		return mStartTime;
	}
	public void setStartTime(Date startTime) {
		mStartTime = startTime;
	}
	public Date getEndTime() {
		return mEndTime;
	}
	public void setEndTime(Date endTime) {
		mEndTime = endTime;
	}
	public ArrayList<String> getSourceType() {
		return mSourceType;
	}
	/**
	 * The list reference is kept as passed; later changes to it by the caller show up here.
	 */
	public void setSourceType(ArrayList<String> sourceType) {
		mSourceType = sourceType;
	}

	/**
	 * Dates print through Date.toString in the default time zone, and the list through
	 * ArrayList.toString, e.g. [a, b].
	 */
	@Override
	public String toString() {
		return "EmdValidicSleepRequestParameters ["
				+ "  Category=" + mCategory
				+ ", StartTime=" + mStartTime
				+ ", EndTime=" + mEndTime
				+ ", SourceType=" + mSourceType
				+ "]";
	}
}
