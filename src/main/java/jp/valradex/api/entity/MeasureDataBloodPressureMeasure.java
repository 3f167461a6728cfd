/*
 * Carries one blood-pressure reading: systolic, diastolic and pulse as boxed integers from
 * matching keys. Each value stays null when its key is absent, and unboxing a null throws. For
 * example, a reading with systolic 128 and diastolic 84 only leaves pulse null.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 血圧計の測定データ。
 */
public class MeasureDataBloodPressureMeasure extends MeasureData {

	/** 最高血圧(mmHg) */
	@JsonProperty("systolic")
	private Integer systolic;

	/** 最低血圧(mmHg) */
	@JsonProperty("diastolic")
	private Integer diastolic;

	/** 脈拍(拍/分) */
	@JsonProperty("pulse")
	private Integer pulse;

	public Integer getSystolic() {
		return systolic;
	}

	public void setSystolic(Integer systolic) {
		this.systolic = systolic;
	}

	public Integer getDiastolic() {
		return diastolic;
	}

	public void setDiastolic(Integer diastolic) {
		this.diastolic = diastolic;
	}

	public Integer getPulse() {
		return pulse;
	}

	public void setPulse(Integer pulse) {
		this.pulse = pulse;
	}
}
