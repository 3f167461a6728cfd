/*
 * Holds hour-level sleep records as a BaseResponse, and leaves the array null until the setter or
 * the deserializer fills it.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetMeasureDataSleepHourResponse extends BaseResponse {
    
    private MeasureDataSleepHour[] dataset;

    public MeasureDataSleepHour[] getDataset() {
        return dataset;
    }

    public void setDataset(MeasureDataSleepHour[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        return "GetMeasureDataSleepHourResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

}
