/*
 * Top-level wrapper for body composition data: the device code, the last update time and the list
 * of BodyCompositionVital records. It has setters, so callers can also build one by hand.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class BodyCompositionVitalData {

	/**
	 * Bound to the JSON key device by its field name, since it carries no SerializedName.
	 */
	private Short device;

	@SerializedName("last_update_datetime")
	private Date lastUpdateDatetime;

	@SerializedName("vitals")
	private List<BodyCompositionVital> vitals;

	public Short getDevice() {
		return this.device;
	}

	public Date getLastUpdateDatetime() {
		return this.lastUpdateDatetime;
	}

	public List<BodyCompositionVital> getVitals() {
		return this.vitals;
	}

	public void setDevice(Short device) {
		this.device = device;
	}

	public void setLastUpdateDatetime(Date lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}

	/**
	 * Keeps the passed list reference itself, not a copy.
	 */
	public void setVitals(List<BodyCompositionVital> vitals) {
		this.vitals = vitals;
	}

}
