/*
 * Holds one day-level sleep record as a mutable bean that Jackson binds to and from JSON. The
 * snake_case keys are mapped onto camelCase fields through @JsonProperty.
 * UpdateMeasureDataSleepDayRequest carries an array of these records as its dataset. Every field
 * is a wrapper, String or array type, so any key absent from the input leaves its field null
 * rather than a primitive default. No setter checks its argument, and the setters can be called in
 * any order.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class MeasureDataSleepDay {
	private Long id;
	@JsonProperty("eq_id")
	private String eqId;
	@JsonProperty("site_id")
	private String siteId;
	/**
	 * dataUnit is a Short, so this field can only hold values from -32768 to 32767.
	 */
	@JsonProperty("data_unit")
	private Short dataUnit;
	@JsonProperty("device_id")
	private String deviceId;
	@JsonProperty("data_id")
	private String dataId;
	private String date;
	@JsonProperty("sleep_time")
	private Integer sleepTime;
	@JsonProperty("light_sleep_time")
	private Integer lightSleepTime;
	@JsonProperty("heavy_sleep_time")
	private Integer heavySleepTime;
	@JsonProperty("sleep_mode_time")
	private Integer sleepModeTime;
	@JsonProperty("hypnagogic_info")
	private String hypnagogicInfo;
	/**
	 * Each setter stores the array it receives, and each getter hands back that same array, so a
	 * caller that edits it also changes this record.
	 */
	@JsonProperty("roll_over_info")
	private String[] rollOverInfo;
	@JsonProperty("awakening_info")
	private String[] awakeningInfo;
	@JsonProperty("wakeup_info")
	private String wakeupInfo;
	@JsonProperty("before_sleeping")
	private Integer beforeSleeping;
	
	public String[] getAwakeningInfo() {
		return awakeningInfo;
	}
	public Integer getBeforeSleeping() {
		return beforeSleeping;
	}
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
	public String getHypnagogicInfo() {
		return hypnagogicInfo;
	}
	public Long getId() {
		return id;
	}
	public Integer getLightSleepTime() {
		return lightSleepTime;
	}
	public String[] getRollOverInfo() {
		return rollOverInfo;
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
	public String getWakeupInfo() {
		return wakeupInfo;
	}
	public void setAwakeningInfo(String[] awakeningInfo) {
		this.awakeningInfo = awakeningInfo;
	}
	public void setBeforeSleeping(Integer beforeSleeping) {
		this.beforeSleeping = beforeSleeping;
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
	public void setHypnagogicInfo(String hypnagogicInfo) {
		this.hypnagogicInfo = hypnagogicInfo;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLightSleepTime(Integer lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}
	public void setRollOverInfo(String[] rollOverInfo) {
		this.rollOverInfo = rollOverInfo;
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
	public void setWakeupInfo(String wakeupInfo) {
		this.wakeupInfo = wakeupInfo;
	}
	/**
	 * The two arrays go through Arrays.toString so that their elements appear instead of the array
	 * identity hash; a null array prints as null.
	 */
	@Override
	public String toString() {
		return "MeasureDataSleepDay ["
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
				+ ", hypnagogicInfo=" + hypnagogicInfo 
				+ ", rollOverInfo=" + Arrays.toString(rollOverInfo)
				+ ", awakeningInfo=" + Arrays.toString(awakeningInfo) 
				+ ", wakeupInfo=" + wakeupInfo 
				+ ", beforeSleeping=" + beforeSleeping 
				+ "]";
	}
}
