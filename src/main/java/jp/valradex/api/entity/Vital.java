/*
 * Holds one reading: its date as a raw string, an input-kind code and a device-specific payload
 * typed by T. Subclasses such as HealthCheckVital fix T, and this lets Jackson know which class to
 * build for measuredatas.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 1件の測定データ。T は機種ごとの測定データの型です。
 */
public class Vital<T> {

	/** 測定日時 */
	private String measuredate;

	/** 入力種別 */
	@JsonProperty("data_type")
	private Short dataType;

	/** 測定データ */
	private T measuredatas;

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

	public T getMeasuredatas() {
		return measuredatas;
	}

	public void setMeasuredatas(T measuredatas) {
		this.measuredatas = measuredatas;
	}
}
