/*
 * Holds an alarm time as separate hour and minute integers, an alert code (0 vibrate, 1 none, 2
 * sound) and the time the alarm was set, with JSON keys fixed by @SerializedName.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MB3AlarmSetting implements Serializable {
    // アラーム時刻(時)
    @SerializedName("alarm_hour")
    public Integer alarmHour;

    // アラーム時刻(分)
    @SerializedName("alarm_min")
    public Integer alarmMin;

    // アラーム鳴動方法 0：バイブ、1：なし、2：音
    @SerializedName("alarm_alert")
    public Integer alarmAlert;

    // アラーム設定時刻 計測
    @SerializedName("alarm_setting_datetime")
    public String alarmSettingDatetime;
}
