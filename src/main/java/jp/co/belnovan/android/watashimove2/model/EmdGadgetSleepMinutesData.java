/*
 * Holds one timestamped movement-status sample from a sleep measurement as Gson maps it from JSON.
 * data_id groups the samples of one measurement, and date is a YYYYMMDDHHmmss string. Each getter
 * and setter passes its value through unchanged.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class EmdGadgetSleepMinutesData {

    private Long id;

    /** AppliId */
    @SerializedName("eq_id")
    private String eqId;

    /** サイトID */
    @SerializedName("site_id")
    private String siteId;

    /** デバイスID */
    @SerializedName("device_id")
    private String deviceId;

    /** 睡眠計測の測定結果の連番(同一ユーザの睡眠計測の測定結果の集約単位) */
    @SerializedName("data_id")
    private String dataId;

    /** 計測日時YYYYMMDDHHmmss */
    private String date;

    /** 動き状態を示すコード */
    @SerializedName("human_status")
    private Short humanStatus;

    public String getDataId() {
        return dataId;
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

    /**
     * The status code is a boxed Short whose meanings this class does not define; a missing
     * human_status gives null.
     */
    public Short getHumanStatus() {
        return humanStatus;
    }

    public Long getId() {
        return id;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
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

    public void setHumanStatus(Short humanStatus) {
        this.humanStatus = humanStatus;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public String toString() {
        // Lists every field; a null field prints as null.
        return "EmdGadgetSleepMinutesData [id=" + id + ", eqId=" + eqId + ", siteId=" + siteId + ", deviceId="
                + deviceId + ", dataId=" + dataId + ", date=" + date + ", humanStatus=" + humanStatus + "]";
    }


}
