/*
 * Holds one day of sleep data, bound by Gson to JSON keys through SerializedName or the field
 * name. Alongside the usual identifiers and date string, it carries sleep durations (sleep, light,
 * heavy, sleep-mode and before-sleeping times) as boxed integers and several info values kept as
 * strings. Two of these, roll_over_info and awakening_info, are string arrays while
 * hypnagogic_info and wakeup_info are single strings. Accessors read and write the fields with no
 * checks or copying, and toString renders the arrays by their contents.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class EmdGadgetSleepDayData {

	/**
	 * A String array, not a single string, unlike hypnagogic_info and wakeup_info; it is null when
	 * the key is absent.
	 */
	@SerializedName("awakening_info")
	private String[] awakeningInfo;

	@SerializedName("before_sleeping")
	private Integer beforeSleeping;

	@SerializedName("data_id")
	private String dataId;

	@SerializedName("data_unit")
	private Short dataUnit;

	private String date;

	@SerializedName("device_id")
	private String deviceId;

	@SerializedName("eq_id")
	private String eqId;

	@SerializedName("heavy_sleep_time")
	private Integer heavySleepTime;

	/**
	 * Held as one String exactly as given in the JSON; nothing here splits or parses it.
	 */
	@SerializedName("hypnagogic_info")
	private String hypnagogicInfo;

	private Long id;

	@SerializedName("light_sleep_time")
	private Integer lightSleepTime;

	/**
	 * Another String array; its length and entry format come only from the JSON.
	 */
	@SerializedName("roll_over_info")
	private String[] rollOverInfo;

	@SerializedName("site_id")
	private String siteId;

	@SerializedName("sleep_mode_time")
	private Integer sleepModeTime;

	@SerializedName("sleep_time")
	private Integer sleepTime;

	@SerializedName("wakeup_info")
	private String wakeupInfo;

	/**
	 * Returns the stored array itself, so a caller that edits its entries changes this object.
	 */
	public String[] getAwakeningInfo() {
		return this.awakeningInfo;
	}

	public Integer getBeforeSleeping() {
		return this.beforeSleeping;
	}

	public String getDataId() {
		return this.dataId;
	}

	public Short getDataUnit() {
		return this.dataUnit;
	}

	public String getDate() {
		return this.date;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getEqId() {
		return this.eqId;
	}

	public Integer getHeavySleepTime() {
		return this.heavySleepTime;
	}

	public String getHypnagogicInfo() {
		return this.hypnagogicInfo;
	}

	public Long getId() {
		return this.id;
	}

	public Integer getLightSleepTime() {
		return this.lightSleepTime;
	}

	public String[] getRollOverInfo() {
		return this.rollOverInfo;
	}

	public String getSiteId() {
		return this.siteId;
	}

	public Integer getSleepModeTime() {
		return this.sleepModeTime;
	}

	public Integer getSleepTime() {
		return this.sleepTime;
	}

	public String getWakeupInfo() {
		return this.wakeupInfo;
	}

	/**
	 * Keeps the caller's array reference, so later edits to that array show up here.
	 */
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

	/**
	 * Like setAwakeningInfo, it stores the given array reference without copying.
	 */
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

	@Override
	public String toString() {
		// Arrays.toString prints array contents such as [a, b] instead of an identity hash, and it
		// prints null for a null array, so unset arrays still format.
		return "EmdGadgetSleepDayData [id=" + this.id + ", eqId=" + this.eqId + ", siteId=" + this.siteId + ", dataUnit=" + this.dataUnit + ", deviceId=" + this.deviceId + ", dataId=" + this.dataId + ", date=" + this.date + ", sleepTime=" + this.sleepTime + ", lightSleepTime=" + this.lightSleepTime + ", heavySleepTime=" + this.heavySleepTime + ", sleepModeTime=" + this.sleepModeTime + ", hypnagogicInfo=" + this.hypnagogicInfo + ", rollOverInfo=" + Arrays.toString(this.rollOverInfo) + ", awakeningInfo=" + Arrays.toString(this.awakeningInfo) + ", wakeupInfo=" + this.wakeupInfo + ", beforeSleeping=" + this.beforeSleeping + "]";
	}

}
