/*
 * Wraps the array of DeviceDataDataset records for a device data request.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseResponse;

public class GetDeviceDataResponse extends BaseResponse {
    private DeviceDataDataset[] dataset;

    public DeviceDataDataset[] getDataset() {
        return dataset;
    }

    public void setDataset(DeviceDataDataset[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for an unset array and [] for an empty one.
        return "GetDeviceDataResponse [dataset=" + Arrays.toString(dataset) + "]";
    }

    
}
