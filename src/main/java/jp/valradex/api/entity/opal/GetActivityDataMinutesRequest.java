/*
 * Holds the parameters of a minute-level activity data request: three string identifiers and a
 * start and end date. Jackson maps each one to a snake_case JSON key, on top of whatever
 * OpalBaseRequest contributes. Callers fill it through the setters before it is serialized.
 * Nothing here checks for null, so an unset field goes out as null.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetActivityDataMinutesRequest extends OpalBaseRequest {

    @JsonProperty("eq_id")
    private String eqId;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("data_id")
    private String dataId;

    /**
     * Both dates are kept as plain strings, and no format or order between start and end is
     * checked here.
     */
    @JsonProperty("start_date")
    private String startDate;

    @JsonProperty("end_date")
    private String endDate;

    public String getDataId() {
        return dataId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEqId() {
        return eqId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEqId(String eqId) {
        this.eqId = eqId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public String toString() {
        // Prints only the fields declared in this class; nothing held by OpalBaseRequest shows up
        // in the output.
        return "GetActivityDataMinutesRequest [eqId=" + eqId + ", deviceId=" + deviceId + ", dataId=" + dataId
                + ", startDate=" + startDate + ", endDate=" + endDate + "]";
    }
    
}
