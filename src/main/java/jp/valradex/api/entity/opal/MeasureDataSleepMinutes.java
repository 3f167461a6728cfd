/*
 * Holds one minute-level sleep record as a mutable bean bound to JSON by Jackson. It keeps only
 * the identifying fields plus a single humanStatus value. UpdateMeasureDataSleepMinutesRequest
 * carries an array of these records.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MeasureDataSleepMinutes {
	private Long id;
	@JsonProperty("eq_id")
	private String eqId; 
	@JsonProperty("site_id")
	private String siteId;
	@JsonProperty("device_id")
	private String deviceId; 
	@JsonProperty("data_id")
	private String dataId;
	private String date;
	/**
	 * Unlike the hour and day records, this record has no data_unit key. humanStatus is a Short,
	 * so it is null when absent and limited to -32768 to 32767.
	 */
	@JsonProperty("human_status")
	private Short humanStatus;
	
	public String getDataId() {
		return dataId;
	}
	public String getDate() {
		return date;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getEqId() {
		return eqId;
	}
	public Short getHumanStatus() {
		return humanStatus;
	}
	public Long getId() {
		return id;
	}
	public String getSiteId() {
		return siteId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setEqId(String eqId) {
		this.eqId = eqId;
	}
	public void setHumanStatus(Short humanStatus) {
		this.humanStatus = humanStatus;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	@Override
	public String toString() {
		return "MeasureDataSleepMinutes ["
				+ "id=" + id 
				+ ", eqId=" + eqId 
				+ ", siteId=" + siteId 
				+ ", deviceId=" + deviceId 
				+ ", dataId=" + dataId 
				+ ", date="	+ date 
				+ ", humanStatus=" + humanStatus 
				+ "]";
	}
}
