/*
 * Request naming a device to delete by eq_id and device_id. It extends BaseRequest, not
 * OpalBaseRequest as the data deletion requests do.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.valradex.api.entity.BaseRequest;

/**
 * デバイス情報削除リクエスト
 */
public class DeleteDeviceDataRequest extends BaseRequest {
	/** eqIDを指定 */
	@JsonProperty("eq_id")
	private String eqId;

	/** デバイスIDを指定 */
	@JsonProperty("device_id")
	private String deviceId;

	/** デバイスIDを指定 */
	public String getDeviceId() { return deviceId; }

	/** eqIDを指定 */
	public String getEqId() { return eqId; }

	/** デバイスIDを指定 */
	public void setDeviceId(String value) { deviceId = value; }

	/** eqIDを指定 */
	public void setEqId(String value) { eqId = value; }

	/** toString */
	@Override
	public String toString() {
		// Shows the two fields declared here, not those of BaseRequest.
		return "DeleteDeviceDataRequest [eqId=" + eqId + ", deviceId=" + deviceId + "]";
	}
}
