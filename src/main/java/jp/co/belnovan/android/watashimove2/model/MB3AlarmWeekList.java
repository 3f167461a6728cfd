/*
 * Holds one alarm's stored time, its display string and the days picked from a calendar, with JSON
 * keys fixed by @SerializedName and Java serialization enabled.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * weekList starts as seven zeros; Gson replaces the array only when "week_list" is present, and a
 * replacement may have a different length.
 */
public class MB3AlarmWeekList implements Serializable {

    // 設定情報保存用
    @SerializedName("alarm_time")
    public int alarmTime;

    // 現在のアラーム時刻（本体と同期後は、この時刻が使用される。）
    @SerializedName("alarm_time_str")
    public String alarmTimeStr;

    // カレンダーから選択した日が格納される。
    @SerializedName("week_list")
    public int[] weekList = new int[7];

    // カレンダーから選択した日が格納される。（UI表示用）
    @SerializedName("week_list_str")
    public String weekListStr;
}
