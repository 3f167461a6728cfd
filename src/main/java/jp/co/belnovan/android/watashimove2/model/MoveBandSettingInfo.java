/*
 * Holds the move band's settings as public fields that Gson binds from the JSON keys in the
 * annotations, with no logic or validation, so values arrive exactly as sent. Alarm time is split
 * into separate hour and minute integers, each weekday has its own nested MB3AlarmSetting bound
 * from its own key, and the remaining fields cover alert, goal, battery and display options.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * move bandの設定情報のModelクラスです。
 *
 */
public class MoveBandSettingInfo {
    /**
     * Hour and minute are kept as two separate fields, so code that builds an alarm time must read
     * both; either one may be null if its key is absent.
     */
    @SerializedName("alarm_hour")
    public Integer alarmHour;               //アラーム設定時間(時)
    @SerializedName("alarm_min")
    public Integer alarmMin;                //アラーム設定時間(分)
    @SerializedName("alarm_kind")
    public Integer alarmKind;               //アラーム種別
    @SerializedName("alarm_sound_time")
    public Integer alarmSoundTime;          //アラームが鳴る時間
    @SerializedName("snooze_interval")
    public Integer snoozeInterval;          //スヌーズ間隔
    @SerializedName("alarm_start_time_width")
    public Integer alarmStartTimeWidth;     //アラーム開始時刻間隔
    /**
     * Seven separate fields, one for each weekday from Monday to Sunday, each bound from its own
     * alarm_ key; there is no array, so code that loops over the days has to list all seven.
     */
    @SerializedName("alarm_mon")
    public MB3AlarmSetting alarmMon;        //アラーム設定(月)
    @SerializedName("alarm_tue")
    public MB3AlarmSetting alarmTue;        //アラーム設定(火)
    @SerializedName("alarm_wed")
    public MB3AlarmSetting alarmWed;        //アラーム設定(水)
    @SerializedName("alarm_thu")
    public MB3AlarmSetting alarmThu;        //アラーム設定(木)
    @SerializedName("alarm_fri")
    public MB3AlarmSetting alarmFri;        //アラーム設定(金)
    @SerializedName("alarm_sat")
    public MB3AlarmSetting alarmSat;        //アラーム設定(土)
    @SerializedName("alarm_sun")
    public MB3AlarmSetting alarmSun;        //アラーム設定(日)
    @SerializedName("push_alert")
    public Integer pushAlert;               //プッシュアラート設定
    @SerializedName("push_alert_counter")
    public Integer pushAlertCounter;        //プッシュアラート設定カウンタ
    @SerializedName("goal_step_attain_alert")
    public Integer goalStepAttainAlert;     //ゴール歩数達成アラート設定
    @SerializedName("goal_step_not_attain_hour")
    public Integer goalStepNotAttainHour;   //ゴール歩数未達成設定時刻(時)
    @SerializedName("goal_step_not_attain_min")
    public Integer goalStepNotAttainMin;    //ゴール歩数未達成設定時刻(分)
    @SerializedName("goal_step_not_attain_alert")
    public Integer goalStepNotAttainAlert;  //ゴール歩数未達成アラート設定
    @SerializedName("goal_step")
    public Integer goalStep;                //目標歩数設定
    @SerializedName("fast_step_alert")
    public Integer fastStepAlert;           //早歩きアラート設定値
    @SerializedName("fast_step_alert_interval")
    public Integer fastStepAlertInterval;   //早歩きアラート送信間隔
    /**
     * Gson builds this as a list of whatever length the JSON array has; nothing here checks how
     * many entries it holds.
     */
    @SerializedName("around_sleep_time_setting")
    public ArrayList<Integer> aroundSleepTimeSetting; //寝る前後設定時間
    @SerializedName("remaining_power")
    public Integer remainingPower;          //残量
    /**
     * Unlike the Date fields in the other models, this timestamp stays a raw String, so Gson does
     * no date parsing on it and callers must parse it themselves.
     */
    @SerializedName("remaining_power_update_datetime")
    public String remainingPowerUpdateDatetime; //残量更新日時
    @SerializedName("auto_mode_switcher")
    public Integer autoModeSwitcher;        //起床／就寝自動検出設定
    @SerializedName("reverse_display_setting")
    public Integer reverseDisplaySetting;   //反転モード設定
}
