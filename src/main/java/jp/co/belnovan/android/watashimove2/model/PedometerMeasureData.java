/*
 * Activity-meter totals bound by Gson from the annotated keys, with no logic; a missing key leaves
 * its boxed field null.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

/**
 * 活動量計から取得したデータのModelクラスです。
 *
 */
public class PedometerMeasureData {
    @SerializedName("calorie")
    public Integer calorie;
    @SerializedName("distance")
    public Float distance;
    @SerializedName("ex_quantity")
    public Float exQuantity;
    @SerializedName("aerobic_step_time")
    public Integer aerobicStepTime;
    @SerializedName("fat_burning")
    public Float fatBurning;
    @SerializedName("step")
    public Integer step;
    @SerializedName("step_time")
    public Integer stepTime;
    @SerializedName("aerobic_step")
    public Integer aerobicStep;
    @SerializedName("step_ex")
    public Integer stepEx;
    /**
     * The array length comes from the JSON and is not checked.
     */
    @SerializedName("step_ex_hour")
    public Integer [] stepExHour;
}
