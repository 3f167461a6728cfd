/*
 * One dated activity-meter record: a Date, a nested PedometerMeasureData and a data type, bound by
 * Gson.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 活動量計から取得したデータのModelクラスです。
 *
 */
public class PedometerVital {
    @SerializedName("measuredate")
    public Date measureDate;
    @SerializedName("measuredatas")
    public PedometerMeasureData measureDatas;
    @SerializedName("data_type")
    public Integer dataType;
}
