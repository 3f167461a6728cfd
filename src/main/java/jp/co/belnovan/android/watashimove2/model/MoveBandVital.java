/*
 * Wraps one dated move band record: Gson binds "measuredate" to a Date, nests a
 * MoveBandMeasureData under "measuredatas", and keeps the data type and the two model strings as
 * sent.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * move bandから収集した歩数のModelクラスです。
 *
 */
public class MoveBandVital {
    @SerializedName("measuredate")
    public Date measureDate;
    @SerializedName("measuredatas")
    public MoveBandMeasureData measureDatas;
    @SerializedName("data_type")
    public Integer dataType;
    @SerializedName("model_activity")
    public String modelActivity;
    @SerializedName("model_sleep")
    public String modelSleep;
}
