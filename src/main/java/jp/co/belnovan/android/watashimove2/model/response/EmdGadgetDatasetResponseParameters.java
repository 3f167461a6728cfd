/*
 * Bundles six response objects into one container: daily, hourly and per-minute activity, and
 * daily, hourly and per-minute sleep. Each sits in its own field with a plain getter and setter.
 * No part is required, and any of them can stay null. The getters return the stored objects
 * themselves, and toString builds its text from each part's own toString, so it lists the array
 * elements of every part that is set.
 */
package jp.co.belnovan.android.watashimove2.model.response;

/**
 * EMDガジェットデータレスポンス
 *
 */
public class EmdGadgetDatasetResponseParameters extends EmdBaseResponseParameters {

    /**
     * The six fields are independent; setting one never touches the others, and each starts as
     * null.
     */
    private EmdGadgetActivityDayResponseParameters activityDayDataset;

    private EmdGadgetActivityHourResponseParameters activityHourDataset;

    private EmdGadgetActivityMinutesResponseParameters activityMinutesDataset;

    private EmdGadgetSleepDayResponseParameters sleepDayDataset;

    private EmdGadgetSleepHourResponseParameters sleepHourDataset;

    private EmdGadgetSleepMinutesResponseParameters sleepMinutesDataset;

    /**
     * 日毎活動量データレスポンスを返却します。
     * @return activityDayDataset 日毎活動量データレスポンス
     */
    public EmdGadgetActivityDayResponseParameters getActivityDayDataset() {
        // On a fresh instance this returns null until setActivityDayDataset is called; the same
        // holds for each of the other five getters.
        return activityDayDataset;
    }

    /**
     * 時間毎活動量データレスポンスを返却します。
     * @return activityHourDataset 時間毎活動量データレスポンス
     */
    public EmdGadgetActivityHourResponseParameters getActivityHourDataset() {
        return activityHourDataset;
    }

    /**
     * 分毎活動量データレスポンスを返却します。
     * @return activityMinutesDataset 分毎活動量データレスポンス
     */
    public EmdGadgetActivityMinutesResponseParameters getActivityMinutesDataset() {
        return activityMinutesDataset;
    }

    /**
     * 日毎睡眠統計データレスポンスを返却します。
     * @return sleepDayDataset 日毎睡眠統計データレスポンス
     */
    public EmdGadgetSleepDayResponseParameters getSleepDayDataset() {
        return sleepDayDataset;
    }

    /**
     * 時間毎睡眠統計データレスポンスを返却します。
     * @return sleepHourDataset 時間毎睡眠統計データレスポンス
     */
    public EmdGadgetSleepHourResponseParameters getSleepHourDataset() {
        return sleepHourDataset;
    }

    /**
     * 分毎睡眠統計データレスポンスを返却します。
     * @return sleepMinutesDataset 分毎睡眠統計データレスポンス
     */
    public EmdGadgetSleepMinutesResponseParameters getSleepMinutesDataset() {
        return sleepMinutesDataset;
    }

    /**
     * 日毎活動量データレスポンスを設定します。
     * @param activityDayDataset 日毎活動量データレスポンス
     */
    public void setActivityDayDataset(
            EmdGadgetActivityDayResponseParameters activityDayDataset) {
        // Stores the reference passed in, not a copy, so later changes made through the caller's
        // reference show up here; passing null clears the part.
        this.activityDayDataset = activityDayDataset;
    }

    /**
     * 時間毎活動量データレスポンスを設定します。
     * @param activityHourDataset 時間毎活動量データレスポンス
     */
    public void setActivityHourDataset(
            EmdGadgetActivityHourResponseParameters activityHourDataset) {
        this.activityHourDataset = activityHourDataset;
    }

    /**
     * 分毎活動量データを設定します。
     * @param activityMinutesDataset 分毎活動量データレスポンス
     */
    public void setActivityMinutesDataset(
            EmdGadgetActivityMinutesResponseParameters activityMinutesDataset) {
        this.activityMinutesDataset = activityMinutesDataset;
    }

    /**
     * 日毎睡眠統計データレスポンスを設定します。
     * @param sleepDayDataset 日毎睡眠統計データレスポンス
     */
    public void setSleepDayDataset(
            EmdGadgetSleepDayResponseParameters sleepDayDataset) {
        this.sleepDayDataset = sleepDayDataset;
    }

    /**
     * 時間毎睡眠統計データレスポンスを設定します。
     * @param sleepHourDataset 時間毎睡眠統計データレスポンス
     */
    public void setSleepHourDataset(
            EmdGadgetSleepHourResponseParameters sleepHourDataset) {
        this.sleepHourDataset = sleepHourDataset;
    }

    /**
     * 分毎睡眠統計データレスポンスを設定します。
     * @param sleepMinutesDataset 分毎睡眠統計データレスポンス
     */
    public void setSleepMinutesDataset(
            EmdGadgetSleepMinutesResponseParameters sleepMinutesDataset) {
        this.sleepMinutesDataset = sleepMinutesDataset;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // String concatenation turns an unset part into the text null, so the output reads for
        // example activityDayDataset=null, sleepHourDataset=EmdGadgetSleepHourResponseParameters
        // [dataset=[...]], and shows which of the six parts are set without throwing.
        return "EmdGadgetDatasetResponseParameters [activityDayDataset="
                + activityDayDataset + ", activityHourDataset="
                + activityHourDataset + ", activityMinutesDataset="
                + activityMinutesDataset + ", sleepDayDataset="
                + sleepDayDataset + ", sleepHourDataset=" + sleepHourDataset
                + ", sleepMinutesDataset=" + sleepMinutesDataset + "]";
    }

}
