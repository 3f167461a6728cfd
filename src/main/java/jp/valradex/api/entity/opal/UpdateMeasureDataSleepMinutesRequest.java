/*
 * Wraps MeasureDataSleepMinutes records as the dataset array of an OpalBaseRequest. The array is
 * stored and returned as is, with no copy or check.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

public class UpdateMeasureDataSleepMinutesRequest extends OpalBaseRequest {
	private MeasureDataSleepMinutes[] dataset;

	public MeasureDataSleepMinutes[] getDataset() {
		return dataset;
	}

	public void setDataset(MeasureDataSleepMinutes[] dataset) {
		this.dataset = dataset;
	}
	@Override
	public String toString() {
		return "UpdateMeasureDataSleepMinutesRequest [dataset=" + Arrays.toString(dataset) + "]";
	}
}
