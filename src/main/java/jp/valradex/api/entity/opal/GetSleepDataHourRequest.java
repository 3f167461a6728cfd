/*
 * Describes an hour-level sleep data request: the same identifiers, data unit and date range as
 * the day-level request, each renamed to a snake_case JSON key through @JsonProperty and added to
 * what OpalBaseRequest supplies. The class only stores what callers set. There are no defaults and
 * no checks, so unset fields stay null.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetSleepDataHourRequest extends OpalBaseRequest {

    @JsonProperty("eq_id")
    private String eqId;

    /**
     * Wrapper type on purpose: null means no unit was given, which a primitive short could not
     * express.
     */
    @JsonProperty("data_unit")
    private Short dataUnit;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("data_id")
    private String dataId;

    /**
     * Start and end are free-form strings, and this class does not check that the start comes
     * before the end.
     */
    @JsonProperty("start_date")
    private String startDate;

    @JsonProperty("end_date")
    private String endDate;

    public String getDataId() {
        return dataId;
    }

    public Short getDataUnit() {
        return dataUnit;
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

    public void setDataUnit(Short dataUnit) {
        this.dataUnit = dataUnit;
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
        return "GetSleepDataHourRequest [eqId=" + eqId + ", dataUnit=" + dataUnit + ", deviceId=" + deviceId
                + ", dataId=" + dataId + ", startDate=" + startDate + ", endDate=" + endDate + "]";
    }


}
