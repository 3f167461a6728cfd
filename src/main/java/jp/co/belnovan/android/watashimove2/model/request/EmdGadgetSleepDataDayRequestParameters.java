/*
 * Mutable holder for a day-level sleep query: eqId, a boxed dataUnit, deviceId, dataId, and start
 * and end dates as strings. Setters store values without checks and getters return them. toString
 * lists all six fields in declaration order.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdGadgetSleepDataDayRequestParameters extends EmdBaseRequestParameters {
	private String eqId;
	/**
	 * Boxed Short that stays null until set; callers that unbox it must handle null, or a
	 * NullPointerException follows.
	 */
	private Short dataUnit;
	private String deviceId;
	private String dataId;
	private String startDate;
	private String endDate;


	public String getDataId() {
		return dataId;
	}
	public Short getDataUnit() {
		return dataUnit;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getEqId() {
		return eqId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public void setDataUnit(Short dataUnit) {
		this.dataUnit = dataUnit;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public void setEqId(String eqId) {
		this.eqId = eqId;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Null fields render as "null", e.g. dataUnit 1 with nothing else set gives [eqId=null,
	 * dataUnit=1, deviceId=null, ...].
	 */
	@Override
	public String toString() {
		return "EmdGadgetSleepDataDayRequestParameters [eqId=" + eqId
				+ ", dataUnit=" + dataUnit + ", deviceId=" + deviceId
				+ ", dataId=" + dataId + ", startDate=" + startDate
				+ ", endDate=" + endDate + "]";
	}

}
