package jp.co.belnovan.android.watashimove2.storage;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The Class GadgetDataPerMinute.
 * ガジェット分単位データ
 * <p>
 * ガジェットの歩数データを1分単位で保持しておく
 * Keeps the gadget's step data in units per minute
 * </p>
 */
public class GadgetDataPerMinute {

    /** The _id. */
    @DatabaseField(id = true)
    public Long id;
    
    /**
     * データID
     * Data id
     */
    @DatabaseField
    public Long dataID;

    /**
     * 活動日時
     * Activity date and time
     */
    @DatabaseField
    public Date dateActivity;

    /**
     * 歩数
     * Step count
     */
    @DatabaseField
    public Integer steps;

    /**
     * 距離
     * distance
     */
    @DatabaseField
    public Integer distance;

    /**
     * 消費カロリー
     * calorie consumed 
     */
    @DatabaseField
    public Integer calorie;

    /**
     * デバイスモード
     * device mode 
     */
    @DatabaseField
    public Byte deviceMode;

    /**
     * エクササイズ
     * exercise 
     */
    @DatabaseField
    public Byte exercise;

    /**
     * 身体状態
     * body condition
     */
    @DatabaseField
    public Byte humanStatus;

    /**
     * デバイスID
     * Device id
     */
    @DatabaseField
    public Long deviceID;

    /**
     * メッツ
     * mets
     */
    @DatabaseField
    public Float mets;

    /** The date. */
    public Calendar date;

    /**
     * Gets the id.
     *
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * Gets the data id.
     *
     * @return the data id
     */
    public Long getDataID() {
        return dataID;
    }

    /**
     * Gets the date.
     *
     * @return the date
     */
    public Calendar getDate() {
        // Builds a new Calendar from the stored instant on every call, so callers may change it
        // freely. The public date field is never read here. A null dateActivity makes
        // Calendar.setTime throw NullPointerException.
        return convertToCalendar(dateActivity);
    }

    /**
     * Gets the steps.
     *
     * @return the steps
     */
    public Integer getSteps() {
        return steps;
    }

    /**
     * Gets the distance.
     *
     * @return the distance
     */
    public Integer getDistance() {
        return distance;
    }

    /**
     * Gets the calorie.
     *
     * @return the calorie
     */
    public Integer getCalorie() {
        return calorie;
    }

    /**
     * Gets the device mode.
     *
     * @return the device mode
     */
    public Byte getDeviceMode() {
        return deviceMode;
    }

    /**
     * Gets the exercise.
     *
     * @return the exercise
     */
    public Byte getExercise() {
        return exercise;
    }

    /**
     * Gets the human status.
     *
     * @return the human status
     */
    public Byte getHumanStatus() {
        return humanStatus;
    }

    /**
     * Gets the device id.
     *
     * @return the device id
     */
    public Long getDeviceID() {
        return deviceID;
    }

    /**
     * Gets the mets.
     *
     * @return the mets
     */
    public Float getMets() {
        return mets;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Sets the data id.
     *
     * @param dataID the new data id
     */
    public void setDataID(Long dataID) {
        this.dataID = dataID;
    }

    /**
     * Sets the date.
     *
     * @param date the new date
     */
    public void setDate(Calendar date) {
        // Only the instant is kept: the Calendar's time zone is dropped, and getDate later uses
        // the device default instead. The public date field is not assigned. A null argument
        // throws NullPointerException.
        this.dateActivity = date.getTime();
    }

    /**
     * Sets the steps.
     *
     * @param steps the new steps
     */
    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    /**
     * Sets the distance.
     *
     * @param distance the new distance
     */
    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    /**
     * Sets the calorie.
     *
     * @param calorie the new calorie
     */
    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    /**
     * Sets the device mode.
     *
     * @param deviceMode the new device mode
     */
    public void setDeviceMode(Byte deviceMode) {
        this.deviceMode = deviceMode;
    }

    /**
     * Sets the exercise.
     *
     * @param exercise the new exercise
     */
    public void setExercise(Byte exercise) {
        this.exercise = exercise;
    }

    /**
     * Sets the human status.
     *
     * @param humanStatus the new human status
     */
    public void setHumanStatus(Byte humanStatus) {
        this.humanStatus = humanStatus;
    }

    /**
     * Sets the device id.
     *
     * @param deviceID the new device id
     */
    public void setDeviceID(Long deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Sets the mets.
     *
     * @param mets the new mets
     */
    public void setMets(Float mets) {
        this.mets = mets;
    }
    
    /**
     * Convert a date to a {@link Calendar} in the default locale.
     *
     * @param date - Date to be converted
     * @return the {@code Calendar}
     */
    private Calendar convertToCalendar(Date date) {
        // The default locale and time zone are read at call time, so the same stored instant can
        // give different field values, such as hour or first day of week, on devices with other
        // settings.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(date);
        return calendar;
    }
}
