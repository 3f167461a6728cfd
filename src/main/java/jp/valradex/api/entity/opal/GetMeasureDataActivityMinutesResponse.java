/*
 * Carries minute-level activity records as a BaseResponse, and its array key takes the default
 * name dataset because it has no @JsonProperty.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetMeasureDataActivityMinutesResponse extends BaseResponse {
    
    private MeasureDataActivityMinutes[] dataset;

    public MeasureDataActivityMinutes[] getDataset() {
        return dataset;
    }

    public void setDataset(MeasureDataActivityMinutes[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        return "GetMeasureDataActivityMinutesResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

}
