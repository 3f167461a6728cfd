package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * スリープデザインライトの測定データ。
 */
public class MeasureDataSleepDesignLight extends MeasureData {

	/** 就寝時刻 */
	@JsonProperty("sleep_datetime")
	private String sleepDatetime;

	/** 起床時刻 */
	@JsonProperty("wakeup_datetime")
	private String wakeupDatetime;

	/** 就床時間(分) */
	@JsonProperty("sleeping_time")
	private Integer sleepingTime;

	/** 入床から就寝までの時間(分) */
	@JsonProperty("bed_in_from_sleeping_time")
	private Integer bedInFromSleepingTime;

	public String getSleepDatetime() {
		return sleepDatetime;
	}

	public String getWakeupDatetime() {
		return wakeupDatetime;
	}

	public Integer getSleepingTime() {
		return sleepingTime;
	}

	public Integer getBedInFromSleepingTime() {
		return bedInFromSleepingTime;
	}
}
