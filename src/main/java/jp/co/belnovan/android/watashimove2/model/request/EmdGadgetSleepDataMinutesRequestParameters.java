/*
 * Mutable holder for a minutes-level sleep query with eqId, deviceId, dataId, and start and end
 * dates as strings. It matches the day variant without dataUnit. Setters store values and getters
 * return them unchanged.
 */
package jp.co.belnovan.android.watashimove2.model.request;

public class EmdGadgetSleepDataMinutesRequestParameters extends EmdBaseRequestParameters {
	private String eqId;
	private String deviceId;
	private String dataId;
	private String startDate;
	private String endDate;


	public String getDataId() {
		return dataId;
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
	 * Lists the five fields in declaration order, and any unset value prints as "null".
	 */
	@Override
	public String toString() {
		return "EmdGadgetSleepDataMinutesRequestParameters [eqId=" + eqId
				+ ", deviceId=" + deviceId
				+ ", dataId=" + dataId + ", startDate=" + startDate
				+ ", endDate=" + endDate + "]";
	}

}
