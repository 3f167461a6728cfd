/*
 * Holds the array of day-level activity records in a BaseResponse; the getter hands back the
 * stored array itself, so a caller's edits change this object's data.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetMeasureDataActivityDayResponse extends BaseResponse {
    
    private MeasureDataActivityDay[] dataset;

    public MeasureDataActivityDay[] getDataset() {
        return dataset;
    }

    public void setDataset(MeasureDataActivityDay[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        return "GetMeasureDataActivityDayResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

}
