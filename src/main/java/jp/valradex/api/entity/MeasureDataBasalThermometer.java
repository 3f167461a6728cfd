/*
 * Carries a basal-thermometer reading's single temperature value, read from basal_body_temp; it
 * stays null when that key is absent.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 基礎体温計の測定データ。
 */
public class MeasureDataBasalThermometer extends MeasureData {

	/** 基礎体温(℃) */
	@JsonProperty("basal_body_temp")
	private Float basalBodyTemp;

	public Float getBasalBodyTemp() {
		return basalBodyTemp;
	}

	public void setBasalBodyTemp(Float basalBodyTemp) {
		this.basalBodyTemp = basalBodyTemp;
	}
}
