/*
 * Carries a user's settings as one flat record whose JSON keys come from the @SerializedName
 * annotations. Fields without one (initial, prefecture, alarm, bmi, weight) map to keys equal to
 * their Java names under Gson's default naming policy. Every numeric field is a boxed Integer, so
 * a key missing from the JSON leaves the field null rather than zero, and readers must check for
 * null before unboxing.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 設定情報Modelクラス<br>
 *
 */
public class SettingInfo implements Serializable {

	/**
	 * Fixes the serialization version so instances stay readable after compatible field changes;
	 * changing this number makes earlier serialized objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4942498632908734718L;

	@SerializedName("push_alert")
	public Integer pushAlert;

	@SerializedName("alarm_kind")
	public Integer alarmKind;
	@SerializedName("alarm_hour")
	public Integer alarmHour;
	@SerializedName("alarm_min")
	public Integer alarmMin;
	/**
	 * Each weekday has its own MB3AlarmSetting object, separate from the single alarmHour and
	 * alarmMin pair above.
	 */
	@SerializedName("alarm_mon")
	public MB3AlarmSetting alarmMon;
	@SerializedName("alarm_tue")
	public MB3AlarmSetting alarmTue;
	@SerializedName("alarm_wed")
	public MB3AlarmSetting alarmWed;
	@SerializedName("alarm_thu")
	public MB3AlarmSetting alarmThu;
	@SerializedName("alarm_fri")
	public MB3AlarmSetting alarmFri;
	@SerializedName("alarm_sat")
	public MB3AlarmSetting alarmSat;
	@SerializedName("alarm_sun")
	public MB3AlarmSetting alarmSun;
	@SerializedName("snooze_interval")
	public Integer snoozeInterval;

	@SerializedName("fast_step_alert_interval")
	public Integer fastStepAlertInterval;
	@SerializedName("weight_only")
	public Integer weightOnly;

	public String initial;
	public Integer prefecture;
	@SerializedName("backlight_onoff")
	public Integer backLightOnOff;

	@SerializedName("goal_step_not_attain_min")
	public Integer goalStepNotAttainMin;
	/**
	 * The Java names say calc while the JSON keys say measure, so search by the JSON key when
	 * tracing where a value comes from.
	 */
	@SerializedName("auto_measure_mode")
	public Integer autoCalcMode;

	@SerializedName("auto_measure_start_min")
	public Integer autoCalcModeStartMin;
	@SerializedName("auto_measure_end_hour")
	public Integer autoCalcModeEndHour;

	@SerializedName("body_age")
	public Integer bodyAge;
	@SerializedName("setting_update_datetime")
	public String settingUpdateDatetime;

	// [On/Off]
	@SerializedName("buzz_onoff")
	public Integer buzzOnOff;
	/**
	 * Has no annotation, so it maps to the key alarm, which is separate from alarm_onoff below.
	 */
	public Integer alarm;

	@SerializedName("fast_step_alert")
	public Integer fastStepAlert;
	@SerializedName("goal_step_not_attain_hour")
	public Integer goalStepNotAttainHour;
	@SerializedName("goal_step_attain_alert")
	public Integer goalStepAttainAlert;
	@SerializedName("goal_step_not_attain_alert")
	public Integer goalStepNotAttainAlert;

	// [On/Off ]
	@SerializedName("alarm_onoff")
	public Integer alarmOnOff;

	// [音量時間]
	@SerializedName("alarm_sound_time")
	public Integer alarmSoundTime;

	// [音量調整]
	@SerializedName("alarm_sound_volume")
	public Integer alarmSoundVolume;

	@SerializedName("goal_step")
	public Integer goalStep;
	/**
	 * 体脂肪率（％） ReduceShapeの体組成（体脂肪率のみ）<br>
	 */
	@SerializedName("body_fat")
	public Integer bodyFat;

	@SerializedName("buzz_sound_volume")
	public Integer buzzSoundVolume;

	public Integer bmi;

	// [時分幅]
	@SerializedName("alarm_start_time_width")
	public Integer alarmStartTimeWidth;

	// [することを順に選択]
	@SerializedName("auto_mode_switcher")
	public Integer autoModeSwitcher;

	@SerializedName("remaining_power")
	public Integer remainingPower;
	/** 基礎代謝(kcal) */
	@SerializedName("basal_metabolism")
	public Integer basalMetabolism;

	/** 内臓脂固レベル(％) ReduceShapeの体組成 */
	@SerializedName("visceral_fat_level")
	public Integer visceralFatLevel;

	// [On/Off]
	@SerializedName("auto_workout")
	public Integer autoWorkout;

	@SerializedName("auto_measure_end_min")
	public Integer autoCalcModeEndMin;
	/** 体重(kg) */
	public Integer weight;

	/** 全身骨格筋率（％） */
	@SerializedName("skeletal_full_body")
	public Integer skeletalFullBody;

	@SerializedName("auto_measure_start_hour")
	public Integer autoCalcModeStartHour;

	@SerializedName("latest_weight")
	public Integer latestWeight;

	/**
	 * The list's length and order come from the sender, and the field is null when the key is
	 * missing.
	 */
	@SerializedName("around_sleep_time_setting")
	public ArrayList<Integer> aroundSleepTimeSetting;
}
