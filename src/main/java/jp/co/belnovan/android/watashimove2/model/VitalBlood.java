/*
 * Holds blood pressure readings as parallel arrays indexed alongside dates, with overall, morning
 * and evening systolic, diastolic and pulse values. getFatInstance sizes all eleven arrays to the
 * same n, and toString prints each one through Arrays.toString for logging.
 */
package jp.co.belnovan.android.watashimove2.model;

import java.util.Arrays;

public class VitalBlood {

	// 日付
	public String[] dates;
	// データ種類
	public short[] dataType;
	// 血圧 上
	public float[] systolic;
	// 血圧 下
	public float[] diastolic;
	// 血圧 脈
	public float[] pulse;
	// 血圧 (朝)上
	public float[] morningSystolic;
	// 血圧 (朝)下
	public float[] morningDiastolic;
	// 血圧 (朝)脈
	public float[] morningPulse;
	// 血圧 (夜)上
	public float[] eveningSystolic;
	// 血圧 (夜)下
	public float[] eveningDiastolic;
	// 血圧 (夜)脈
	public float[] eveningPulse;

	/**
	 * New slots start at 0.0 in the float arrays, 0 in dataType and null in dates, so an unfilled
	 * slot looks like a zero reading unless dates[i] is checked.
	 */
	public static VitalBlood getFatInstance(int n) {
		VitalBlood blood = new VitalBlood();
		blood.dates = new String[n];
		blood.dataType = new short[n];
		blood.systolic = new float[n];
		blood.diastolic = new float[n];
		blood.pulse = new float[n];
		blood.morningSystolic = new float[n];
		blood.morningDiastolic = new float[n];
		blood.morningPulse = new float[n];
		blood.eveningSystolic = new float[n];
		blood.eveningDiastolic = new float[n];
		blood.eveningPulse = new float[n];
		return blood;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for an array that was never allocated, so this also works
		// on instances made with the default constructor.
		return "VitalBlood{" +
				"dates=" + Arrays.toString(dates) +
				", dataType=" + Arrays.toString(dataType) +
				", systolic=" + Arrays.toString(systolic) +
				", diastolic=" + Arrays.toString(diastolic) +
				", pulse=" + Arrays.toString(pulse) +
				", morningSystolic=" + Arrays.toString(morningSystolic) +
				", morningDiastolic=" + Arrays.toString(morningDiastolic) +
				", morningPulse=" + Arrays.toString(morningPulse) +
				", eveningSystolic=" + Arrays.toString(eveningSystolic) +
				", eveningDiastolic=" + Arrays.toString(eveningDiastolic) +
				", eveningPulse=" + Arrays.toString(eveningPulse) +
				'}';
	}
}
