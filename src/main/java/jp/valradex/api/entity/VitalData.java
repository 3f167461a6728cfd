/*
 * Groups one device's readings: the update time, the device code, the readings and a single totals
 * value typed by T, and two extra reading lists with their own totals, whose types are fixed and
 * do not follow T. Any list missing from the JSON stays null, not empty.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 1機種分の測定データ群。
 */
public class VitalData<T> {

	/** 最終更新日時 */
	@JsonProperty("last_update_datetime")
	private String lastUpdateDatetime;

	/** 機種 */
	private Short device;

	/** 測定データ */
	private Vital<T>[] vitals;

	/** 互換項目1 */
	@JsonProperty("312_ex1")
	private VitalEx<MeasureDataWorkoutLog>[] ex312Ex1;

	/** 互換項目2 */
	@JsonProperty("312_ex2")
	private VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2;

	/** 合計値 */
	private T totals;

	/** 互換項目1の合計値 */
	@JsonProperty("312_ex1_totals")
	private MeasureDataWorkoutLog[] ex312Ex1Totals;

	/** 互換項目2の合計値 */
	@JsonProperty("312_ex2_totals")
	private MeasureDataWeeklyGoal[] ex312Ex2Totals;

	public String getLastUpdateDatetime() {
		return lastUpdateDatetime;
	}

	public void setLastUpdateDatetime(String lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}

	public Short getDevice() {
		return device;
	}

	public void setDevice(Short device) {
		this.device = device;
	}

	public Vital<T>[] getVitals() {
		return vitals;
	}

	public void setVitals(Vital<T>[] vitals) {
		this.vitals = vitals;
	}

	public VitalEx<MeasureDataWorkoutLog>[] getEx312Ex1() {
		return ex312Ex1;
	}

	/**
	 * A Java name cannot start with a digit, so the annotations bind the keys 312_ex1 and 312_ex2
	 * to ex312Ex1 and ex312Ex2, and renaming these fields keeps the keys.
	 */
	public void setEx312Ex1(VitalEx<MeasureDataWorkoutLog>[] ex312Ex1) {
		this.ex312Ex1 = ex312Ex1;
	}

	public VitalEx<MeasureDataWeeklyGoal>[] getEx312Ex2() {
		return ex312Ex2;
	}

	public void setEx312Ex2(VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2) {
		this.ex312Ex2 = ex312Ex2;
	}

	/**
	 * The totals field holds one T, while each extra item's totals is an array, so only the extra
	 * items can carry several totals.
	 */
	public T getTotals() {
		return totals;
	}

	public void setTotals(T totals) {
		this.totals = totals;
	}

	public MeasureDataWorkoutLog[] getEx312Ex1Totals() {
		return ex312Ex1Totals;
	}

	public void setEx312Ex1Totals(MeasureDataWorkoutLog[] ex312Ex1Totals) {
		this.ex312Ex1Totals = ex312Ex1Totals;
	}

	public MeasureDataWeeklyGoal[] getEx312Ex2Totals() {
		return ex312Ex2Totals;
	}

	public void setEx312Ex2Totals(MeasureDataWeeklyGoal[] ex312Ex2Totals) {
		this.ex312Ex2Totals = ex312Ex2Totals;
	}
}
