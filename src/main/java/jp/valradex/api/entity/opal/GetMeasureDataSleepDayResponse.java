/*
 * Wraps day-level sleep records in a BaseResponse, and the setter stores the caller's array as
 * given rather than copying it.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetMeasureDataSleepDayResponse extends BaseResponse {
    
    private MeasureDataSleepDay[] dataset;

    public MeasureDataSleepDay[] getDataset() {
        return dataset;
    }

    public void setDataset(MeasureDataSleepDay[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        return "GetMeasureDataSleepDayResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

}
