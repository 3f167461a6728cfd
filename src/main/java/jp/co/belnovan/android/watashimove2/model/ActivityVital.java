/*
 * Pairs one data type and measure date with the ActivityMeasureData read from the nested
 * measuredatas object of the same JSON record.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActivityVital {

	@SerializedName("data_type")
	public Integer dataType;

	@SerializedName("measuredate")
	public Date measureDate;

	@SerializedName("measuredatas")
	public ActivityMeasureData measureDatas;

}
