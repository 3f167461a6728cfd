/*
 * Models one day-level activity record as read from JSON: identifiers, a date string and several
 * numeric measures. Snake_case keys are bound through @JsonProperty, and the other fields use
 * their Java property name as the key. Its fields match MeasureDataActivityHour one for one.
 * Instances arrive as the dataset array of GetMeasureDataActivityDayResponse.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MeasureDataActivityDay {

    /**
     * Every field is a wrapper type, so a key missing from the JSON leaves null here. Code that
     * unboxes a value into int, long or double must check for null first or get a
     * NullPointerException.
     */
    private Long id;

    @JsonProperty("eq_id")
    private String eqId;

    @JsonProperty("site_id")
    private String siteId;

    /**
     * Nullable Short, unlike the string identifiers around it.
     */
    @JsonProperty("data_unit")
    private Short dataUnit;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("data_id")
    private String dataId;

    private String date;

    private Integer calorie;

    /**
     * Double, so fractional values survive deserialization, while calorie as an Integer would
     * reject or truncate them depending on mapper settings.
     */
    private Double mets;

    /**
     * The JSON key is active_time, while the field and its accessors use activeTime; the
     * annotation is what links them.
     */
    @JsonProperty("active_time")
    private Integer activeTime;

    @JsonProperty("activity_mode_time")
    private Integer activityModeTime;

    private Integer steps;

    /**
     * Double like mets, whereas steps stays an Integer count.
     */
    private Double distance;

    public Integer getActiveTime() {
        return activeTime;
    }

    public Integer getActivityModeTime() {
        return activityModeTime;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public String getDataId() {
        return dataId;
    }

    public Short getDataUnit() {
        return dataUnit;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Double getDistance() {
        return distance;
    }

    public String getEqId() {
        return eqId;
    }

    public Long getId() {
        return id;
    }

    public Double getMets() {
        return mets;
    }

    public String getSiteId() {
        return siteId;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setActiveTime(Integer activeTime) {
        this.activeTime = activeTime;
    }

    public void setActivityModeTime(Integer activityModeTime) {
        this.activityModeTime = activityModeTime;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataUnit(Short dataUnit) {
        this.dataUnit = dataUnit;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setEqId(String eqId) {
        this.eqId = eqId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMets(Double mets) {
        this.mets = mets;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, printing null for any value that was never set.
        return "MeasureDataActivityDay [id=" + id + ", eqId=" + eqId + ", siteId=" + siteId + ", dataUnit=" + dataUnit
                + ", deviceId=" + deviceId + ", dataId=" + dataId + ", date=" + date + ", calorie=" + calorie + ", mets="
                + mets + ", activeTime=" + activeTime + ", activityModeTime=" + activityModeTime + ", steps=" + steps
                + ", distance=" + distance + "]";
    }
}
