/*
 * Groups the readings for one health category with that category's code and its last-update time.
 * Each reading's payload is a MeasureDataAllHealthCheck, fixed by HealthCheckVital.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 1健康区分分の健康診断データ群。
 */
public class HealthCheckData {

	/** 最終更新日時 */
	@JsonProperty("last_update_datetime")
	private String lastUpdateDatetime;

	/** 健康区分 */
	private Short healthid;

	/** 健康診断データ */
	private HealthCheckVital[] vitals;

	public String getLastUpdateDatetime() {
		return lastUpdateDatetime;
	}

	/**
	 * The timestamp is kept as a raw string, and nothing here parses or checks its format.
	 */
	public void setLastUpdateDatetime(String lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}

	public Short getHealthid() {
		return healthid;
	}

	public void setHealthid(Short healthid) {
		this.healthid = healthid;
	}

	public HealthCheckVital[] getVitals() {
		return vitals;
	}

	/**
	 * The array is stored as given, not copied, so later changes to it show through getVitals.
	 */
	public void setVitals(HealthCheckVital[] vitals) {
		this.vitals = vitals;
	}
}
