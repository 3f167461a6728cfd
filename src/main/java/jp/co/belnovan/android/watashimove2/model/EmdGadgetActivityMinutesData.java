/*
 * Holds one minute-level activity record, bound by Gson to JSON keys through SerializedName or the
 * field name. Compared with the day and hour classes, it has no active_time, active_mode_time or
 * data_unit, and adds a Short exercise value. Every field is boxed and null when absent, and the
 * accessors copy values in and out with no checks. toString prints all eleven fields on one line.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class EmdGadgetActivityMinutesData {

	private Integer calorie;

	@SerializedName("data_id")
	private String dataId;

	/**
	 * Stored as the raw JSON string; no format is enforced here.
	 */
	private String date;

	@SerializedName("device_id")
	private String deviceId;

	private Double distance;

	@SerializedName("eq_id")
	private String eqId;

	/**
	 * No SerializedName, so it binds to the key exercise; being a boxed Short, it is null when
	 * missing, and a JSON number beyond the short range fails to parse.
	 */
	private Short exercise;

	private Long id;

	private Double mets;

	@SerializedName("site_id")
	private String siteId;

	private Integer steps;

	public Integer getCalorie() {
		return this.calorie;
	}

	public String getDataId() {
		return this.dataId;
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

	public Short getExercise() {
		return this.exercise;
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

	public void setCalorie(Integer calorie) {
		this.calorie = calorie;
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

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public void setEqId(String eqId) {
		this.eqId = eqId;
	}

	public void setExercise(Short exercise) {
		this.exercise = exercise;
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
		// Concatenation turns null fields into the text null, so formatting never fails on a
		// partial record.
		return "EmdGadgetActivityMinutesData [id=" + this.id + ", eqId=" + this.eqId + ", siteId=" + this.siteId + ", deviceId=" + this.deviceId + ", dataId=" + this.dataId + ", date=" + this.date + ", calorie=" + this.calorie + ", mets=" + this.mets + ", exercise=" + this.exercise + ", steps=" + this.steps + ", distance=" + this.distance + "]";
	}

}
