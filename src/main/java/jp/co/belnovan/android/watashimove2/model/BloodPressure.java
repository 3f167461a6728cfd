/*
 * Holds one blood pressure reading as read from JSON: systolic, diastolic and pulse, plus e_ and
 * m_ prefixed variants of each. The fields are private and there are no setters, so values arrive
 * only through reflection-based deserialization such as Gson's. Any key absent from the JSON
 * leaves its getter returning null.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class BloodPressure {

	@SerializedName("diastolic")
	private Integer diastolic;

	@SerializedName("e_diastolic")
	private Integer e_diastolic;

	@SerializedName("e_pulse")
	private Integer e_pulse;

	@SerializedName("e_systolic")
	private Integer e_systolic;

	@SerializedName("m_diastolic")
	private Integer m_diastolic;

	@SerializedName("m_pulse")
	private Integer m_pulse;

	@SerializedName("m_systolic")
	private Integer m_systolic;

	@SerializedName("pulse")
	private Integer pulse;

	@SerializedName("systolic")
	private Integer systolic;

	public Integer getDiastolic() {
		return diastolic;
	}

	/**
	 * Getter names capitalise the letter after the underscore, so getE_Diastolic reads the
	 * e_diastolic field while the JSON key stays lowercase.
	 */
	public Integer getE_Diastolic() {
		return e_diastolic;
	}

	public Integer getE_Pulse() {
		return e_pulse;
	}

	public Integer getE_Systolic() {
		return e_systolic;
	}

	public Integer getM_Diastolic() {
		return m_diastolic;
	}

	public Integer getM_Pulse() {
		return m_pulse;
	}

	public Integer getM_Systolic() {
		return m_systolic;
	}

	public Integer getPulse() {
		return pulse;
	}

	public Integer getSystolic() {
		return systolic;
	}

}
