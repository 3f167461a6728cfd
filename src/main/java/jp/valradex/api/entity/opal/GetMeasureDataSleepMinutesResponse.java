/*
 * Carries minute-level sleep records in a BaseResponse, passing the array in and out by reference
 * with no copying or checks.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetMeasureDataSleepMinutesResponse extends BaseResponse {

    private MeasureDataSleepMinutes[] dataset;

    public MeasureDataSleepMinutes[] getDataset() {
        return dataset;
    }

    public void setDataset(MeasureDataSleepMinutes[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        return "GetMeasureDataSleepMinutesResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

}
