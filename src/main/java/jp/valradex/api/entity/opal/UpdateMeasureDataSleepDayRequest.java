/*
 * Wraps MeasureDataSleepDay records as the dataset array of an OpalBaseRequest. toString prints
 * each record's own toString through Arrays.toString.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

public class UpdateMeasureDataSleepDayRequest extends OpalBaseRequest{
	private MeasureDataSleepDay[] dataset;

	public MeasureDataSleepDay[] getDataset(){
		return dataset;
	}

	public void setDataset( MeasureDataSleepDay[] dataset ){
		this.dataset = dataset;
	}

	@Override
	public String toString(){
		return "UpdateMeasureDataSleepDayRequest [dataset=" + Arrays.toString( dataset ) + "]";
	}
}
