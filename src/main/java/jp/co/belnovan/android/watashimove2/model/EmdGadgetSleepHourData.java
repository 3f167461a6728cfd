/*
 * Carries one day's sleep summary as Gson maps it from JSON: ids for the app, site, device and
 * data record, the date as a YYYYMMDD string, and minute counts for total, light and deep sleep
 * and for time not detected during sleep. Each getter and setter passes its field through with no
 * checks or conversion, so a key missing from the JSON leaves its field null rather than zero.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class EmdGadgetSleepHourData {

    private Long id;

    /** AppliId */
    @SerializedName("eq_id")
    private String eqId;

    /** サイトID */
    @SerializedName("site_id")
    private String siteId;

    /**
     * The unit is kept as a boxed Short, so a missing data_unit reads as null; nothing in this
     * class interprets the value or converts the minute counts by it.
     */
    @SerializedName("data_unit")
    private Short dataUnit;

    /** デバイスタイプ */
    @SerializedName("device_id")
    private String deviceId;

    /** 0時時点のTotal睡眠計測の測定結果の連番(同一ユーザの0時時点のTotal睡眠計測の測定結果の集約単位) */
    @SerializedName("data_id")
    private String dataId;

    /** 測定日時(YYYYMMDD) */
    private String date;

    /** 総睡眠時間(睡眠モードの時間) (mm(分)単位) */
    @SerializedName("sleep_time")
    private Integer sleepTime;

    /** 浅い睡眠 */
    @SerializedName("light_sleep_time")
    private Integer lightSleepTime;

    /** 深い睡眠 */
    @SerializedName("heavy_sleep_time")
    private Integer heavySleepTime;

    /** 睡眠中の不検出時間 */
    @SerializedName("sleep_mode_time")
    private Integer sleepModeTime;

    public String getDataId() {
        return dataId;
    }

    public Short getDataUnit() {
        return dataUnit;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEqId() {
        return eqId;
    }

    public Integer getHeavySleepTime() {
        return heavySleepTime;
    }

    public Long getId() {
        return id;
    }

    public Integer getLightSleepTime() {
        return lightSleepTime;
    }

    public String getSiteId() {
        return siteId;
    }

    public Integer getSleepModeTime() {
        return sleepModeTime;
    }

    /**
     * Minutes as stated in the field comment, so 450 means 7 hours 30 minutes; the value is boxed,
     * so unboxing a missing one into int throws NullPointerException.
     */
    public Integer getSleepTime() {
        return sleepTime;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataUnit(Short dataUnit) {
        this.dataUnit = dataUnit;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEqId(String eqId) {
        this.eqId = eqId;
    }

    public void setHeavySleepTime(Integer heavySleepTime) {
        this.heavySleepTime = heavySleepTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLightSleepTime(Integer lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSleepModeTime(Integer sleepModeTime) {
        this.sleepModeTime = sleepModeTime;
    }

    public void setSleepTime(Integer sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; a null field prints as the text null.
        return "EmdGadgetSleepHourData [id=" + id + ", eqId=" + eqId + ", siteId=" + siteId + ", dataUnit=" + dataUnit
                + ", deviceId=" + deviceId + ", dataId=" + dataId + ", date=" + date + ", sleepTime=" + sleepTime
                + ", lightSleepTime=" + lightSleepTime + ", heavySleepTime=" + heavySleepTime + ", sleepModeTime="
                + sleepModeTime + "]";
    }
}
