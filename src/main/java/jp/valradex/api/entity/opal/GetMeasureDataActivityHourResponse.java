/*
 * Wraps hour-level activity records as a BaseResponse, storing and returning the array by
 * reference; toString relies on each element's own toString.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetMeasureDataActivityHourResponse extends BaseResponse {

    private MeasureDataActivityHour[] dataset;

    public MeasureDataActivityHour[] getDataset() {
        return dataset;
    }

    public void setDataset(MeasureDataActivityHour[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        return "GetMeasureDataActivityHourResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

}
