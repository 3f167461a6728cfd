/*
 * Wraps an array of DeviceDataDataset records as the dataset of a request, and extends BaseRequest
 * directly rather than OpalBaseRequest.
 */
package jp.valradex.api.entity.opal;

import java.util.Arrays;

import jp.valradex.api.entity.BaseRequest;

public class UpdateDeviceDataRequest extends BaseRequest{
	private DeviceDataDataset[] dataset;

	public DeviceDataDataset[] getDataset(){
		return dataset;
	}

	public void setDataset( DeviceDataDataset[] dataset ){
		this.dataset = dataset;
	}

	@Override
	public String toString(){
		return "UpdateDeviceDataRequest [dataset=" + Arrays.toString( dataset ) + "]";
	}
}
