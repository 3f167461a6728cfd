/*
 * Wraps MeasureDataSleepHour records as the dataset array of an OpalBaseRequest. dataset stays
 * null until setDataset is called.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

public class UpdateMeasureDataSleepHourRequest extends OpalBaseRequest{
	private MeasureDataSleepHour[] dataset;

	public MeasureDataSleepHour[] getDataset(){
		return dataset;
	}

	public void setDataset( MeasureDataSleepHour[] dataset ){
		this.dataset = dataset;
	}

	@Override
	public String toString(){
		return "UpdateMeasureDataSleepHourRequest [dataset=" + Arrays.toString( dataset ) + "]";
	}
}
