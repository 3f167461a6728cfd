/*
 * Models one minute-level activity record as read from JSON. Unlike the day and hour records, it
 * has no data_unit, active_time or activity_mode_time, and it adds an exercise value. Snake_case
 * identifiers bind through @JsonProperty, and the other fields bind by their Java names. Instances
 * are the elements of GetMeasureDataActivityMinutesResponse's dataset array.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MeasureDataActivityMinutes {

    /**
     * Every field is a wrapper, so missing JSON keys leave null and unboxing must be guarded.
     */
    private Long id;

    @JsonProperty("eq_id")
    private String eqId;

    @JsonProperty("site_id")
    private String siteId;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("data_id")
    private String dataId;

    /**
     * Kept as a raw string with no parsing.
     */
    private String date;

    private Integer calorie;

    /**
     * Double, so fractional values are preserved, unlike the Integer calorie and steps.
     */
    private Double mets;

    /**
     * Boxed Short with no range enforced here; null when the key is absent.
     */
    private Short exercise;

    private Integer steps;

    private Double distance;

    public Integer getCalorie() {
        return calorie;
    }

    public String getDataId() {
        return dataId;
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

    public Short getExercise() {
        return exercise;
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

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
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

    public void setExercise(Short exercise) {
        this.exercise = exercise;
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
        // Prints every field in declaration order and shows unset ones as null.
        return "MeasureDataActivityMinutes [id=" + id + ", eqId=" + eqId + ", siteId=" + siteId + ", deviceId="
                + deviceId + ", dataId=" + dataId + ", date=" + date + ", calorie=" + calorie + ", mets=" + mets
                + ", exercise=" + exercise + ", steps=" + steps + ", distance=" + distance + "]";
    }
    
    
}
