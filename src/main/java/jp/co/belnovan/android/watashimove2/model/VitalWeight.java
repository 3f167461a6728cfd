/*
 * Holds weight, body fat, skeletal muscle and BMI readings as parallel arrays indexed alongside
 * dates, all allocated at length n by getFatInstance. dataType is boxed Short, so an unset type is
 * null while an unset measurement reads 0.0.
 */
package jp.co.belnovan.android.watashimove2.model;

public class VitalWeight {

	// 日付
	public String[] dates;
	// データ種類
	public Short[] dataType;
	// 体重
	public float[] weights;
	// 体脂肪率
	public float[] bodyFats;
	// 全身骨格筋率
	public float[] skeletalFullBodys;
	// BMI
	public float[] bmi;

	public static VitalWeight getFatInstance(int n) {
		VitalWeight weight = new VitalWeight();
		weight.dates = new String[n];
		weight.dataType = new Short[n];
		weight.weights = new float[n];
		weight.bodyFats = new float[n];
		weight.skeletalFullBodys = new float[n];
		weight.bmi = new float[n];
		return weight;
	}
}
