/*
 * Adds the bed-in time to the inherited sleep fields. Since this field has no setter, Jackson
 * fills it through the annotated private field.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * スリープデザインライトの測定データ。スリープデザインの項目に入床から就寝までの時間が加わります。
 */
public class MeasureDataSleepDesignLight extends MeasureDataSleepDesignMeasure {

	/** 入床から就寝までの時間(分) */
	@JsonProperty("bed_in_from_sleeping_time")
	private Integer bedInFromSleepingTime;

	public Integer getBedInFromSleepingTime() {
		return bedInFromSleepingTime;
	}
}
