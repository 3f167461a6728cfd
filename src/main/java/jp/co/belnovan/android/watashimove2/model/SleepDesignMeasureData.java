package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 眠り設計の測定データModelクラス<br>
 *
 */
public class SleepDesignMeasureData {
	/** 就寝時刻 */
	@SerializedName("sleep_datetime")
	public Date sleepDatetime;
	/** 起床時刻 */
	@SerializedName("wakeup_datetime")
	public Date wakeupDatetime;
	/** 就床時間(分/分) */
	@SerializedName("sleeping_time")
	public Integer sleepingTime;
	/** 深い睡眠時間 */
	@SerializedName("deep_sleeping_time")
	public Integer deepSleepingTime;
	/** アラーム時刻（時） */
	@SerializedName("alarm_hour")
	public Integer alarmHour;
	/** アラーム時刻（分） */
	@SerializedName("alarm_min")
	public Integer alarmMin;
}
