package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 眠り設計Lightの測定データModelクラス<br>
 *
 */
public class SleepDesignLightMeasureData {
	/** 就寝時刻 */
	@SerializedName("sleep_datetime")
	public Date sleepDatetime;
	/** 起床時刻 */
	@SerializedName("wakeup_datetime")
	public Date wakeupDatetime;
	/** 就床時間(分/分) */
	@SerializedName("sleeping_time")
	public Integer sleepingTime;
	/** 入床から就寝時間(分/分) */
	@SerializedName("bed_in_from_sleeping_time")
	public Integer bedInFromSleepingTime;
	/** 起床から離床時間(分/分) */
	@SerializedName("bed_out_from_awakening_time")
	public Integer bedOutFromAwakeningTime;
	/** アラームを止めた回数 */
	@SerializedName("snooze_count")
	public Integer snoozeCount;
	/** 寝返り回数(回/回) */
	@SerializedName("changing_sides")
	public Integer changingSides;
	/** アラーム時刻（時） */
	@SerializedName("alarm_hour")
	public Integer alarmHour;
	/** アラーム時刻（分） */
	@SerializedName("alarm_min")
	public Integer alarmMin;
}
