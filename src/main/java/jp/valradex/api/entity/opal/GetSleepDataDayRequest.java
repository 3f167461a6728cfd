/*
 * Describes a day-level sleep data request: identifiers, a data unit and a date range, each mapped
 * by Jackson to a snake_case JSON key, added to what OpalBaseRequest supplies. It matches the
 * hour-level sleep request field for field and differs from the minute-level one only by
 * data_unit. Values pass straight through the setters, and nothing here validates the dates or the
 * unit.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetSleepDataDayRequest extends OpalBaseRequest {

    @JsonProperty("eq_id")
    private String eqId;

    /**
     * Boxed Short, so an unset unit stays null instead of defaulting to 0, and absence can be told
     * apart from a real zero.
     */
    @JsonProperty("data_unit")
    private Short dataUnit;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("data_id")
    private String dataId;

    /**
     * Dates stay unparsed strings, so any format problem shows up only where they are consumed.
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
        return "GetSleepDataDayRequest [eqId=" + eqId + ", dataUnit=" + dataUnit + ", deviceId=" + deviceId
                + ", dataId=" + dataId + ", startDate=" + startDate + ", endDate=" + endDate + "]";
    }

}
