/*
 * Describes one device in a dataset: its eq_id, device_id, eq_name and a connection status.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * デバイスデータセット情報
 */
public class DeviceDataDataset {
	/** eqID */
	@JsonProperty("eq_id")
	private String eqId;
	/** デバイスID */
	@JsonProperty("device_id")
	private String deviceId;
	/** デバイス名 */
	@JsonProperty("eq_name")
	private String eqName;
	/** 接続状態 */
	private Short status;

	/** デバイスID */
	public String getDeviceId() { return deviceId; }

	/** eqID */
	public String getEqId() { return eqId; }

	/** デバイス名 */
	public String getEqName() { return eqName; }

	/** 接続状態 */
	public Short getStatus() { return status; }

	/** デバイスID */
	public void setDeviceId(String value) { deviceId = value; }

	/** eqID */
	public void setEqId(String value) { eqId = value; }

	/** デバイス名 */
	public void setEqName(String value) { eqName = value; }

	/** 接続状態 */
	public void setStatus(Short value) { status = value; }

	/** toString */
	@Override
	public String toString() {
		// Gives all four fields in declaration order.
		return "DeviceDataDataset [eqId=" + eqId + ", deviceId=" + deviceId + ", eqName=" + eqName + ", status=" + status + "]";
	}
}
