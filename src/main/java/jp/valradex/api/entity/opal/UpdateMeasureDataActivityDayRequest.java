/*
 * Carries an array of MeasureDataActivityDay records as the dataset of an OpalBaseRequest. The
 * setter stores the given array itself without copying it.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

public class UpdateMeasureDataActivityDayRequest extends OpalBaseRequest{
	private MeasureDataActivityDay[] dataset;

	public MeasureDataActivityDay[] getDataset(){
		return dataset;
	}

	public void setDataset( MeasureDataActivityDay[] dataset ){
		this.dataset = dataset;
	}

	@Override
	public String toString(){
		return "UpdateMeasureDataActivityDayRequest [dataset=" + Arrays.toString( dataset ) + "]";
	}
}
