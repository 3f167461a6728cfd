/*
 * Holds basal body temperature readings as parallel arrays indexed alongside dates; dataType is
 * boxed Short, so its slots start null while basalBodyTemp slots start at 0.0.
 */
package jp.co.belnovan.android.watashimove2.model;

public class VitalTemperature {

	// 日付
	public String[] dates;
	// データ種類
	public Short[] dataType;
	// 基礎体温
	public float[] basalBodyTemp;

	public static VitalTemperature getFatInstance(int n) {
		VitalTemperature temperature = new VitalTemperature();
		temperature.dates = new String[n];
		temperature.dataType = new Short[n];
		temperature.basalBodyTemp = new float[n];
		return temperature;
	}
}
