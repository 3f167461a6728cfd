/*
 * Mutable holder for a vital-data query: measurement-date and update-date ranges as strings, a
 * data type and an array of index ids. Setters store values unchecked, and the array is shared by
 * reference. toString formats the index ids by hand, because printing an array directly would show
 * only its type and hash.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdWlVitalHourRequestParameters extends EmdBaseRequestParameters {
	/** 測定日FROM */
	private String mMesuredateFrom;
	/** 測定日TO */
	private String mMesuredateTo;
	/** 更新日FROM */
	private String mUpdFrom;
	/** 更新日TO */
	private String mUpdTo;
	/** 生体データ種別 */
	private Integer mDataType;
	/** インデックスID */
	private Integer[] mIndexId;


	public String getMesuredateFrom() {
		return mMesuredateFrom;
	}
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
	/**
	 * Boxed Integer that stays null until set; unboxing it without a check throws
	 * NullPointerException.
	 */
	public Integer getDataType() {
		return mDataType;
	}
	public void setDataType(Integer dataType) {
		mDataType = dataType;
	}
	/**
	 * Returns the stored array itself; writing to its elements changes this object's ids.
	 */
	public Integer[] getIndexId() {
		return mIndexId;
	}
	/**
	 * Stores the caller's array without copying; null is allowed and is handled by toString.
	 */
	public void setIndexId(Integer[] indexId) {
		mIndexId = indexId;
	}

	/**
	 * An unset indexId renders as [], and a null entry renders as null. Example:
	 * {1, 2} renders as [1,2,], with a comma after every id.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		// This guard keeps an unset array from causing a NullPointerException in the for-each loop
		// below.
		if(mIndexId != null) {
			for(Integer id : mIndexId) {
				builder.append(id).append(",");
			}
		}
		builder.append("]");
		return "EmdTerminalStepRequestParameters [mesuredateFrom="
				+ mMesuredateFrom + ", mesuredateTo=" + mMesuredateTo
				+ ", updFrom=" + mUpdFrom + ", updTo=" + mUpdTo
				+ ", dataType=" + mDataType + ", indexId="+builder.toString()+"]";
	}


}
