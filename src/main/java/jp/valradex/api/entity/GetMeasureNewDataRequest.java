/*
 * Holds the parameters for fetching the newest measurement data: the device, which kinds of data
 * to return, and which saved detail data to include. Jackson writes the last two under "data_type"
 * and "detail_decimal".
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMeasureNewDataRequest extends BaseRequest {

	// 機種
	private Short device;
	// 0:歩数のみ返す 1:筋活動のみ返す 2:歩数と筋活動両方返す
	@JsonProperty("data_type")
	private Short dataType;
	// 0:1に保存された詳細データを返す 1:1に保存された詳細データと10分に保存された詳細データを返す
	@JsonProperty("detail_decimal")
	private String detailDecimal;

	public Short getDataType() {
		return dataType;
	}

	public String getDetailDecimal() {
		return detailDecimal;
	}

	public Short getDevice() {
		return device;
	}

	public void setDataType(Short dataType) {
		this.dataType = dataType;
	}

	/**
	 * As in GetMeasureDataRequest, the code is held as a String, so it is sent as text rather than
	 * as a number.
	 */
	public void setDetailDecimal(String detailDecimal) {
		this.detailDecimal = detailDecimal;
	}

	public void setDevice(Short device) {
		this.device = device;
	}

	@Override
	public String toString() {
		return "GetMeasureNewDataRequest [device=" + device + ", dataType="
				+ dataType + ", detailDecimal=" + detailDecimal + "]";
	}

}
