/*
 * Pairs a data type and measure date with the BodyCompositionMeasureData parsed from the record's
 * nested measuredatas object.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BodyCompositionVital {

	@SerializedName("data_type")
	public Integer dataType;

	@SerializedName("measuredate")
	public Date measureDate;

	@SerializedName("measuredatas")
	public BodyCompositionMeasureData measureDatas;

}
