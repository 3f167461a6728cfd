/*
 * Top-level container for move band data: a list of MoveBandVital records, a last-update time, and
 * a list of WMB03_ex1 entries, each bound from its JSON key. Fields are private and reached
 * through plain getters and setters.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * move bandから収集した歩数のModelクラスです。
 *
 */
public class MoveBandVitalData {
    private Short device;

    @SerializedName("vitals")
    private List<MoveBandVital> vitals;

    @SerializedName("last_update_datetime")
    private Date lastUpdateDatetime;

    /**
     * The key is case-sensitive and begins with capitals, so it must match "WMB03_ex1" exactly; if
     * the key is missing, the list stays null.
     */
    @SerializedName("WMB03_ex1")
    private List<MoveBandWMB03Ex1> wmb03Ex1s;       //WMB03_ex1列

    public Short getDevice() {
        return device;
    }

    public void setDevice(Short device) {
        this.device = device;
    }

    public Date getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }

    public void setLastUpdateDatetime(Date lastUpdateDatetime) {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    public List<MoveBandVital> getVitals() {
        return vitals;
    }

    public void setVitals(List<MoveBandVital> vitals) {
        this.vitals = vitals;
    }

    public List<MoveBandWMB03Ex1> getWmb03Ex1s() {
        return wmb03Ex1s;
    }

    public void setWmb03Ex1s(List<MoveBandWMB03Ex1> wmb03Ex1s) {
        this.wmb03Ex1s = wmb03Ex1s;
    }


}
