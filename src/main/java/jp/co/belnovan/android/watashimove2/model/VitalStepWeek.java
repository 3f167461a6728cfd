/*
 * Holds step data as four parallel arrays indexed alongside dates; getFatInstance allocates all of
 * them at length n, and the float slots start at 0.
 */
package jp.co.belnovan.android.watashimove2.model;

public class VitalStepWeek {

	// 日付
	public String[] dates;
	// 歩数
	public float[] weekSteps;
	public float[] weekTotal;
	public float[] weekCount;

	public static VitalStepWeek getFatInstance(int n) {
		VitalStepWeek vitalStepWeek = new VitalStepWeek();
		vitalStepWeek.dates = new String[n];
		vitalStepWeek.weekSteps = new float[n];
		vitalStepWeek.weekTotal = new float[n];
		vitalStepWeek.weekCount = new float[n];
		return vitalStepWeek;
	}
}
