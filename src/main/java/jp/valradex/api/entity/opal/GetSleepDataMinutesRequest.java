/*
 * Describes a minute-level sleep data request: identifiers plus a start and end date, renamed by
 * Jackson to snake_case keys on top of OpalBaseRequest. Unlike the day and hour sleep requests, it
 * has no data_unit field. Every field is a nullable string that is set and read back unchanged.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetSleepDataMinutesRequest extends OpalBaseRequest {
    
    @JsonProperty("eq_id")
    private String eqId;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("data_id")
    private String dataId;

    /**
     * Both dates are raw strings with no parsing or range check here.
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
        return "GetSleepDataMinutesRequest [eqId=" + eqId + ", deviceId=" + deviceId + ", dataId=" + dataId
                + ", startDate=" + startDate + ", endDate=" + endDate + "]";
    }

}
