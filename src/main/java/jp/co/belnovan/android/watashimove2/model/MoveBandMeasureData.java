/*
 * Holds one move band measurement as plain public fields, each tied to a JSON key by its Gson
 * @SerializedName, with no logic of its own. Every field is a boxed or object type, so a key
 * missing from the JSON leaves its field null rather than zero. Daily totals sit beside
 * per-5-minute and per-hour arrays and sleep and alarm values, and MoveBandVital nests one
 * instance under its "measuredatas" key.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * move bandから収集した歩数のModelクラスです。
 *
 */
public class MoveBandMeasureData {
    @SerializedName("calorie")
    public Integer calorie;                 //カロリー
    @SerializedName("consumed_calorie")
    public Integer consumedCalorie;         //消費カロリー
    @SerializedName("ex_quantity")
    public Float exQuantity;                //メッツ
    @SerializedName("total_fat_burning")
    public Float totalFatBurning;           //脂肪燃焼量の累積
    /**
     * The step total is a Long, while the per-type step counts below are Integer.
     */
    @SerializedName("step")
    public Long step;                       //歩数
    @SerializedName("distance")
    public Float distance;                  //距離

    /**
     * Gson sizes each array from the JSON array it reads; nothing here fixes or checks the length,
     * and a JSON null element stays null because the element type is boxed.
     */
    @SerializedName("step_5min")
    public Integer [] step5Min;             //5分ごとの歩数
    @SerializedName("normal_step")
    public Integer normalStep;              //歩行タイプの歩数
    @SerializedName("normal_step_time")
    public Integer normalStepTime;          //歩行時間
    @SerializedName("running_step")
    public Integer runningStep;             //速歩タイプの歩数
    @SerializedName("running_step_time")
    public Integer runningStepTime;         //速歩時間
    @SerializedName("fast_step")
    public Integer fastStep;                //早歩きタイプの歩数
    @SerializedName("fast_step_time")
    public Integer fastStepTime;            //早歩き時間
    /**
     * Date fields are parsed with the date settings of whichever Gson instance reads this class,
     * so the JSON date text must match that configuration.
     */
    @SerializedName("first_alarm_datetime")
    public Date firstAlarmDatetime;         //アラーム初回起動日時
    @SerializedName("snooze_count")
    public Integer snoozeCount;             //スヌーズ押下回数
    @SerializedName("alarm_state_flag")
    public Integer alarmStateFlag;          //アラーム状態フラグ
    @SerializedName("sleep_datetime")
    public Date sleepDateTime;              //就寝日時
    @SerializedName("wakeup_datetime")
    public Date wakeupDateTime;             //起床日時
    @SerializedName("sleeping_time")
    public Integer sleepingTime;            //就寝時間
    /**
     * The field name is spelled differently from its key "awakening_time", so search by the key
     * when tracing this value.
     */
    @SerializedName("awakening_time")
    public Integer awakeingTime;            //起床時間
    @SerializedName("sleep_awakening_status_5min")
    public Integer [] sleepAwakeningStatus5Min; //睡眠覚醒状態のリスト
    @SerializedName("sleep_awake_type")
    public Integer sleepAwakeType;          //睡眠覚醒検知タイプ
    @SerializedName("awakening_time_an_hour")
    public Integer [] awakeningTimeAnHour;  //時間ごとの起床時間リスト
    @SerializedName("sleeping_time_an_hour")
    public Integer [] sleepingTimeAnHour;   //時間ごとの就寝時間リスト
    @SerializedName("walking_time")
    public Integer walkingTime;             //歩いた時間
    @SerializedName("normal_step_5min")
    public Integer [] normalStep5min;       //5分ごとの歩行時間歩数
    @SerializedName("running_step_5min")
    public Integer [] runningStep5min;      //5分ごとの速歩時間歩数
    @SerializedName("fast_step_5min")
    public Integer [] fastStep5min;         //5分ごとの早歩き時間歩数
    @SerializedName("distance_5min")
    public Float [] distance5Min;           //5分ごとの距離
    @SerializedName("normal_step_an_hour")
    public Integer [] normalStepAnHour;     //1時間ごとの歩行時間歩数
    @SerializedName("running_step_an_hour")
    public Integer [] runningStepAnHour;    //1時間ごとの速歩時間歩数
    @SerializedName("fast_step_an_hour")
    public Integer [] fastStepAnHour;       //1時間ごとの早歩き時間歩数
    /**
     * As with the field above, search by the key "distance_an_hour" rather than by this field's
     * spelling.
     */
    @SerializedName("distance_an_hour")
    public Float [] distanceAnHoure;        //1時間ごとの距離
}
