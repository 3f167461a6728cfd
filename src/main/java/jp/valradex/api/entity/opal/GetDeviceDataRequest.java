/*
 * Carries the two identifiers of a device data request, which Jackson renames to the snake_case
 * keys eq_id and device_id.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.valradex.api.entity.BaseRequest;

/**
 * Extends BaseRequest rather than the OpalBaseRequest used by the measurement requests alongside
 * it.
 */
public class GetDeviceDataRequest extends BaseRequest {

    @JsonProperty("eq_id")
    private String eqId;

    @JsonProperty("device_id")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }
    public String getEqId() {
        return eqId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public void setEqId(String eqId) {
        this.eqId = eqId;
    }
    
    @Override
    public String toString() {
        return "GetDeviceDataRequest [eqId=" + eqId + ", deviceId=" + deviceId + "]";
    }

}
