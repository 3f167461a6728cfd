package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 睡眠データ削除リクエスト (Hour単位)
 */
public class DeleteSleepDataHourRequest extends OpalBaseRequest {
	/** eq_id対象を指定 */
	@JsonProperty("eq_id")
	private String eqId;

	/** 単位 */
	@JsonProperty("data_unit")
	private Short dataUnit;

	/** device_id対象を指定 */
	@JsonProperty("device_id")
	private String deviceId;

	/** data_id対象を指定 */
	@JsonProperty("data_id")
	private String dataId;

	/** YYYY-MM-DD 開始日 */
	@JsonProperty("start_date")
	private String startDate;

	/** YYYY-MM-DD 終了日 */
	@JsonProperty("end_date")
	private String endDate;

	/** data_id対象を指定 */
	public String getDataId() { return dataId; }

	/** 単位 */
	public Short getDataUnit() { return dataUnit; }

	/** device_id対象を指定 */
	public String getDeviceId() { return deviceId; }

	/** YYYY-MM-DD 終了日 */
	public String getEndDate() { return endDate; }

	/** eq_id対象を指定 */
	public String getEqId() { return eqId; }

	/** YYYY-MM-DD 開始日 */
	public String getStartDate() { return startDate; }

	/** data_id対象を指定 */
	public void setDataId(String value) { dataId = value; }

	/** 単位 */
	public void setDataUnit(Short value) { dataUnit = value; }

	/** device_id対象を指定 */
	public void setDeviceId(String value) { deviceId = value; }

	/** YYYY-MM-DD 終了日 */
	public void setEndDate(String value) { endDate = value; }

	/** eq_id対象を指定 */
	public void setEqId(String value) { eqId = value; }

	/** YYYY-MM-DD 開始日 */
	public void setStartDate(String value) { startDate = value; }

	/** toString */
	@Override
	public String toString() {
		// Lists every field, nulls included. The fields and JSON names are the same as the sleep
		// Day request. The Hour scope comes from the class, not from a field value. Keep each
		// JsonProperty value when renaming a field, or the JSON key changes.
		return "DeleteSleepDataHourRequest [eqId=" + eqId + ", dataUnit=" + dataUnit + ", deviceId=" + deviceId + ", dataId=" + dataId + ", startDate=" + startDate + ", endDate=" + endDate + "]";
	}
}
