/*
 * Request body holding MeasureDataActivityHour records in its dataset array. toString prints each
 * element through Arrays.toString, or null when no array has been set.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

public class UpdateMeasureDataActivityHourRequest extends OpalBaseRequest{
	private MeasureDataActivityHour[] dataset;

	public MeasureDataActivityHour[] getDataset(){
		return dataset;
	}

	public void setDataset( MeasureDataActivityHour[] dataset ){
		this.dataset = dataset;
	}

	@Override
	public String toString(){
		return "UpdateMeasureDataActivityHourRequest [dataset=" + Arrays.toString( dataset ) + "]";
	}
}
