/*
 * Container for activity-meter data: a list of PedometerVital records and a last-update time bound
 * from JSON, plus a device value, all reached through plain getters and setters.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * 活動量計から取得したデータのModelクラスです。
 *
 */
public class PedometerVitalData {
    private Short device;
    @SerializedName("vitals")
    private List<PedometerVital> vitals;
    @SerializedName("last_update_datetime")
    private Date lastUpdateDatetime;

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

    public List<PedometerVital> getVitals() {
        return vitals;
    }

    public void setVitals(List<PedometerVital> vitals) {
        this.vitals = vitals;
    }
}
