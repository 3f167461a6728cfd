/*
 * Carries a measurement-data update as an array of per-device entries that Jackson serializes.
 * Each entry holds a device ID, its vitals and two extra arrays whose JSON names start with a
 * digit. Because no Java identifier can start with a digit, those two arrays are mapped with
 * @JsonProperty. toString prints nested arrays element by element through Arrays.toString, and an
 * unset array prints as null.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * T is the MeasureData subtype carried in each entry's vitals. Data is a non-static inner class,
 * so it can refer to T, while the two 312 arrays keep their fixed element types whatever T is.
 */
public class UpdateMeasureDataRequest<T extends MeasureData> extends BaseRequest {

	/** データ群 */
	private Data[] datas;

	public Data[] getDatas() {
		return datas;
	}

	public void setDatas(Data[] datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		return "UpdateMeasureDataRequest [datas=" + Arrays.toString(datas) + "]";
	}

	/**
	 * データ
	 */
	public class Data {

		/** デバイス ID */
		private Short device;

		/** Vital */
		private Vital<T>[] vitals;

		/** Ex 312 Ex1 */
		@JsonProperty("312_ex1")
		private VitalEx<MeasureDataWorkoutLog>[] ex312Ex1;

		/** Ex 312 Ex2 */
		@JsonProperty("312_ex2")
		private VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2;

		public Short getDevice() {
			return device;
		}

		public VitalEx<MeasureDataWorkoutLog>[] getEx312Ex1() {
			return ex312Ex1;
		}

		public VitalEx<MeasureDataWeeklyGoal>[] getEx312Ex2() {
			return ex312Ex2;
		}

		public Vital<T>[] getVitals() {
			return vitals;
		}

		public void setDevice(Short device) {
			this.device = device;
		}

		public void setEx312Ex1(VitalEx<MeasureDataWorkoutLog>[] ex312Ex1) {
			this.ex312Ex1 = ex312Ex1;
		}

		public void setEx312Ex2(VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2) {
			this.ex312Ex2 = ex312Ex2;
		}

		public void setVitals(Vital<T>[] vitals) {
			this.vitals = vitals;
		}

		@Override
		public String toString() {
			return "Data [device=" + device + ", vitals=" + Arrays.toString(vitals) + ", ex312Ex1="
					+ Arrays.toString(ex312Ex1) + ", ex312Ex2=" + Arrays.toString(ex312Ex2) + "]";
		}
	}
}
