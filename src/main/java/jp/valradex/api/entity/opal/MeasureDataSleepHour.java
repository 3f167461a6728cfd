/*
 * Holds one hour-level sleep record as a mutable bean bound to JSON by Jackson. It has the day
 * record's identifying and sleep-duration fields, without the hypnagogic, roll-over, awakening,
 * wake-up and before-sleeping fields. UpdateMeasureDataSleepHourRequest sends an array of these
 * records as its dataset. Every field is a wrapper or String, so absent JSON keys leave null, and
 * the setters accept any value without checks.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MeasureDataSleepHour {
	private Long id;
	@JsonProperty("eq_id")
	private String eqId; 
	@JsonProperty("site_id")
	private String siteId;
	@JsonProperty("data_unit")
	private Short dataUnit;
	@JsonProperty("device_id")
	private String deviceId; 
	@JsonProperty("data_id")
	private String dataId;
	private String date;
	/**
	 * The four duration fields are Integer, so a missing value stays null, and unboxing one into
	 * an int would throw NullPointerException.
	 */
	@JsonProperty("sleep_time")
	private Integer sleepTime;
	@JsonProperty("light_sleep_time")
	private Integer lightSleepTime;
	@JsonProperty("heavy_sleep_time")
	private Integer heavySleepTime;
	@JsonProperty("sleep_mode_time")
	private Integer sleepModeTime;

	public String getDataId() {
		return dataId;
	}
	public Short getDataUnit() {
		return dataUnit;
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
	public Integer getHeavySleepTime() {
		return heavySleepTime;
	}
	public Long getId() {
		return id;
	}
	public Integer getLightSleepTime() {
		return lightSleepTime;
	}
	public String getSiteId() {
		return siteId;
	}
	public Integer getSleepModeTime() {
		return sleepModeTime;
	}
	public Integer getSleepTime() {
		return sleepTime;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public void setDataUnit(Short dataUnit) {
		this.dataUnit = dataUnit;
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
	public void setHeavySleepTime(Integer heavySleepTime) {
		this.heavySleepTime = heavySleepTime;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLightSleepTime(Integer lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSleepModeTime(Integer sleepModeTime) {
		this.sleepModeTime = sleepModeTime;
	}
	public void setSleepTime(Integer sleepTime) {
		this.sleepTime = sleepTime;
	}

	/**
	 * A null field prints as the text null, since string concatenation converts it without calling
	 * a method on it.
	 */
	@Override
	public String toString() {
		return "MeasureDataSleepHour ["
				+ "id=" + id 
				+ ", eqId=" + eqId
				+ ", siteId=" + siteId
				+ ", dataUnit=" + dataUnit
				+ ", deviceId=" + deviceId
				+ ", dataId=" + dataId 
				+ ", date=" + date
				+ ", sleepTime=" + sleepTime
				+ ", lightSleepTime=" + lightSleepTime
				+ ", heavySleepTime=" + heavySleepTime
				+ ", sleepModeTime=" + sleepModeTime 
				+ "]";
	}


}
