/*
 * Mutable holder for a day-level query: eqId, a boxed dataUnit, deviceId, dataId, and start and
 * end dates kept as strings. Setters store values unchecked and getters return them. toString
 * joins all six fields in declaration order for logging.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdGadgetActivityDayRequestParameters extends EmdBaseRequestParameters {
	private String eqId;
	/**
	 * Boxed Short, so it may be null; unboxing a null through getDataUnit into a primitive short
	 * would throw NullPointerException.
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
	 * Unset fields print as "null", e.g. only eqId "A" set gives [eqId=A, dataUnit=null,
	 * deviceId=null, dataId=null, startDate=null, endDate=null].
	 */
	@Override
	public String toString() {
		return "EmdGadgetActivityDayRequestParameters [eqId=" + eqId
				+ ", dataUnit=" + dataUnit + ", deviceId=" + deviceId
				+ ", dataId=" + dataId + ", startDate=" + startDate
				+ ", endDate=" + endDate + "]";
	}

}
