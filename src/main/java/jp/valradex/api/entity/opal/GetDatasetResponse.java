/*
 * Bundles up to six measurement responses, covering activity and sleep at day, hour and minute
 * granularity, so a caller can carry them together in one BaseResponse. Each slot is independent
 * and starts as null. A slot stays null unless its setter is called or the deserializer finds a
 * matching key. None of the fields carries @JsonProperty, so unlike the request classes their JSON
 * names follow the mapper's default for each Java property name.
 */
package jp.valradex.api.entity.opal;

import jp.valradex.api.entity.BaseResponse;

public class GetDatasetResponse extends BaseResponse {

    /**
     * Each slot is itself a full BaseResponse subclass, so it carries its own dataset array plus
     * whatever BaseResponse holds. Any slot may be left null while others are filled.
     */
    private GetMeasureDataActivityDayResponse activityDayDataset;
    private GetMeasureDataActivityHourResponse activityHourDataset;
    private GetMeasureDataActivityMinutesResponse activityMinutesDataset;
    private GetMeasureDataSleepDayResponse sleepDayDataset;
    private GetMeasureDataSleepHourResponse sleepHourDataset;
    private GetMeasureDataSleepMinutesResponse sleepMinutesDataset;
    public GetMeasureDataActivityDayResponse getActivityDayDataset() {
        return activityDayDataset;
    }
    public GetMeasureDataActivityHourResponse getActivityHourDataset() {
        return activityHourDataset;
    }
    public GetMeasureDataActivityMinutesResponse getActivityMinutesDataset() {
        return activityMinutesDataset;
    }
    public GetMeasureDataSleepDayResponse getSleepDayDataset() {
        return sleepDayDataset;
    }
    public GetMeasureDataSleepHourResponse getSleepHourDataset() {
        return sleepHourDataset;
    }
    public GetMeasureDataSleepMinutesResponse getSleepMinutesDataset() {
        return sleepMinutesDataset;
    }
    public void setActivityDayDataset(GetMeasureDataActivityDayResponse activityDayDataset) {
        this.activityDayDataset = activityDayDataset;
    }
    public void setActivityHourDataset(GetMeasureDataActivityHourResponse activityHourDataset) {
        this.activityHourDataset = activityHourDataset;
    }
    public void setActivityMinutesDataset(GetMeasureDataActivityMinutesResponse activityMinutesDataset) {
        this.activityMinutesDataset = activityMinutesDataset;
    }
    public void setSleepDayDataset(GetMeasureDataSleepDayResponse sleepDayDataset) {
        this.sleepDayDataset = sleepDayDataset;
    }
    public void setSleepHourDataset(GetMeasureDataSleepHourResponse sleepHourDataset) {
        this.sleepHourDataset = sleepHourDataset;
    }
    public void setSleepMinutesDataset(GetMeasureDataSleepMinutesResponse sleepMinutesDataset) {
        this.sleepMinutesDataset = sleepMinutesDataset;
    }
    @Override
    public String toString() {
        // Embeds each nested response's own toString, so every dataset element is listed; a slot
        // that was never set prints as the word null.
        return "GetDatasetResponse [activityDayDataset=" + activityDayDataset + ", activityHourDataset="
                + activityHourDataset + ", activityMinutesDataset=" + activityMinutesDataset + ", sleepDayDataset="
                + sleepDayDataset + ", sleepHourDataset=" + sleepHourDataset + ", sleepMinutesDataset="
                + sleepMinutesDataset + "]";
    }

    
}
