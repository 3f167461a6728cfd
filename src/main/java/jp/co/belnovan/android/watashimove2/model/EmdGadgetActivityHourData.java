/*
 * Holds one hour-level activity record with the same fields, JSON keys and accessors as the
 * day-level class, differing only in its name and the prefix that toString prints. Gson binds each
 * field through SerializedName or, where none is given, its own name. Identifiers, the date string
 * and measures such as steps, calorie, distance and mets are all boxed, so missing keys read back
 * as null. Accessors are plain reads and writes with no validation.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class EmdGadgetActivityHourData {

	@SerializedName("active_time")
	private Integer activeTime;

	/**
	 * Mapped from active_mode_time, while the Java name is activityModeTime; keep both in mind
	 * when renaming.
	 */
	@SerializedName("active_mode_time")
	private Integer activityModeTime;

	private Integer calorie;

	@SerializedName("data_id")
	private String dataId;

	@SerializedName("data_unit")
	private Short dataUnit;

	/**
	 * A plain String with no parsing here, so whatever the JSON holds is stored as-is.
	 */
	private String date;

	@SerializedName("device_id")
	private String deviceId;

	private Double distance;

	@SerializedName("eq_id")
	private String eqId;

	/**
	 * Boxed Long with no SerializedName, bound to the key id; it is null until set or read from
	 * JSON.
	 */
	private Long id;

	private Double mets;

	@SerializedName("site_id")
	private String siteId;

	private Integer steps;

	public Integer getActiveTime() {
		return this.activeTime;
	}

	public Integer getActivityModeTime() {
		return this.activityModeTime;
	}

	public Integer getCalorie() {
		return this.calorie;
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

	public Double getDistance() {
		return this.distance;
	}

	public String getEqId() {
		return this.eqId;
	}

	public Long getId() {
		return this.id;
	}

	public Double getMets() {
		return this.mets;
	}

	public String getSiteId() {
		return this.siteId;
	}

	public Integer getSteps() {
		return this.steps;
	}

	public void setActiveTime(Integer activeTime) {
		this.activeTime = activeTime;
	}

	public void setActivityModeTime(Integer activityModeTime) {
		this.activityModeTime = activityModeTime;
	}

	public void setCalorie(Integer calorie) {
		this.calorie = calorie;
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

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setEqId(String eqId) {
		this.eqId = eqId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMets(Double mets) {
		this.mets = mets;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSteps(Integer steps) {
		this.steps = steps;
	}

	@Override
	public String toString() {
		// Lists every field in declaration-independent order starting from id; null values appear
		// as the text null.
		return "EmdGadgetActivityHourData [id=" + this.id + ", eqId=" + this.eqId + ", siteId=" + this.siteId + ", dataUnit=" + this.dataUnit + ", deviceId=" + this.deviceId + ", dataId=" + this.dataId + ", date=" + this.date + ", calorie=" + this.calorie + ", mets=" + this.mets + ", activeTime=" + this.activeTime + ", activityModeTime=" + this.activityModeTime + ", steps=" + this.steps + ", distance=" + this.distance + "]";
	}

}
