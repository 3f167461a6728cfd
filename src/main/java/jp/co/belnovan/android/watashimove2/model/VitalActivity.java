/*
 * Holds per-day activity figures as parallel arrays, where index i in each array belongs to the
 * same day as dates[i]. getFatInstance sizes every array to one length so the indexes line up;
 * basalMetabolism is a single value for the whole object.
 */
package jp.co.belnovan.android.watashimove2.model;

public class VitalActivity {

	// 日付
	public String[] dates;
	// 機器種別
	public Short device;
	// 歩数
	public float[] steps;
	// 距離
	public float[] distances;
	// 総消費カロリー
	public float[] totalCalories;
	// 基本消費カロリー
	public float[] baseCalories;
	// 基礎代謝
	public int basalMetabolism;
	// 通常歩行歩数
	public int[] nomalSteps;
	// 早歩き歩数
	public int[] fastSteps;
	// 早歩き時間
	public int[] fastStepTimes;
	// 走歩数
	public int[] runningSteps;
	// 走時間
	public int[] runningStepTimes;
	public Integer[] floorSteps;
	public Integer[][] normalStepAnHour;
	public Integer[][] fastStepAnHour;
	public Integer[][] runningStepAnHour;
	public String[] modelActivity;

	/**
	 * For n = 7 every array gets seven slots: zeros in the primitive arrays, and nulls in the
	 * String, Integer and outer nested arrays.
	 */
	public static VitalActivity getFatInstance(int n) {
		VitalActivity vitalActivity = new VitalActivity();
		vitalActivity.dates = new String[n];
		vitalActivity.steps = new float[n];
		vitalActivity.distances = new float[n];
		vitalActivity.totalCalories = new float[n];
		vitalActivity.baseCalories = new float[n];
		vitalActivity.nomalSteps = new int[n];
		vitalActivity.fastSteps = new int[n];
		vitalActivity.fastStepTimes = new int[n];
		vitalActivity.runningSteps = new int[n];
		vitalActivity.runningStepTimes = new int[n];
		vitalActivity.floorSteps = new Integer[n];
		// Only the outer dimension is allocated, so each day's inner hourly array stays null until
		// assigned, and readers must null-check entries such as normalStepAnHour[i].
		vitalActivity.normalStepAnHour = new Integer[n][];
		vitalActivity.fastStepAnHour = new Integer[n][];
		vitalActivity.runningStepAnHour = new Integer[n][];
		vitalActivity.modelActivity = new String[n];
		return vitalActivity;
	}

}
