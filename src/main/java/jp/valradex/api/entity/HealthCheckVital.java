package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 1件の健康診断データ。
 */
public class HealthCheckVital {

	/** 測定日時 */
	private String measuredate;

	/** 入力種別 */
	@JsonProperty("data_type")
	private Short dataType;

	/** 健康区分ごとの測定データ */
	private MeasureDataAllHealthCheck measuredatas;

	public String getMeasuredate() {
		return measuredate;
	}

	public void setMeasuredate(String measuredate) {
		this.measuredate = measuredate;
	}

	public Short getDataType() {
		return dataType;
	}

	public void setDataType(Short dataType) {
		this.dataType = dataType;
	}

	public MeasureDataAllHealthCheck getMeasuredatas() {
		return measuredatas;
	}

	public void setMeasuredatas(MeasureDataAllHealthCheck measuredatas) {
		this.measuredatas = measuredatas;
	}
}
