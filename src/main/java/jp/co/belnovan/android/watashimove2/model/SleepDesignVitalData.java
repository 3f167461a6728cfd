/*
 * Wraps a response of sleep vital records: a last-update timestamp, a device type and a list of
 * SleepDesignVital entries, read and written through plain accessors. Gson fills the private
 * fields by reflection without the setters, and device maps to the key device because it has no
 * annotation.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * 眠り設計のバイタルデータリストモデルクラス<br>
 *
 */
public class SleepDesignVitalData {
	/** 日付時刻 */
	@SerializedName("last_update_datetime")
	private Date lastUpdateDatetime;
	/** 機器種別 */
	private Short device;
	/** 睡眠バイタルデータ */
	@SerializedName("vitals")
	private List<SleepDesignVital> vitals;

	public Short getDevice() {
		return device;
	}

	public Date getLastUpdateDatetime() {
		return lastUpdateDatetime;
	}

	public List<SleepDesignVital> getVitals() {
		return vitals;
	}

	public void setDevice(Short device) {
		this.device = device;
	}

	public void setLastUpdateDatetime(Date lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}

	public void setVitals(List<SleepDesignVital> vitals) {
		this.vitals = vitals;
	}
}
