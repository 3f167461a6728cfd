/*
 * Sends MeasureDataActivityMinutes records as the dataset array of an OpalBaseRequest. The getter
 * returns the stored array, so edits made by the caller reach this request.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

public class UpdateMeasureDataActivityMinutesRequest extends OpalBaseRequest{
	private MeasureDataActivityMinutes[] dataset;

	public MeasureDataActivityMinutes[] getDataset(){
		return dataset;
	}

	public void setDataset( MeasureDataActivityMinutes[] dataset ){
		this.dataset = dataset;
	}

	@Override
	public String toString(){
		return "UpdateMeasureDataActivityMinutesRequest [dataset=" + Arrays.toString( dataset ) + "]";
	}
}
