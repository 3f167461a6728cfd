/*
 * Holds one body composition measurement, with each public field bound by Gson to its snake_case
 * JSON key. All fields are boxed, so absent keys stay null.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class BodyCompositionMeasureData {

	@SerializedName("basal_metabolism")
	public Integer basalMetabolism;

	@SerializedName("bmi")
	public Float bmi;

	@SerializedName("body_age")
	public Integer bodyAge;

	@SerializedName("body_fat")
	public Float bodyFat;

	@SerializedName("skeletal_full_body")
	public Float skeletalFullBody;

	@SerializedName("visceral_fat_level")
	public Float visceralFatLevel;

	@SerializedName("weight")
	public Float weight;

}
