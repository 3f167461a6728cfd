package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped daily step count; the JSON key here is steps, not step as in EmdTerminalStepDayData.
 */
public class EmdValidicStepDayData {

    /** 計測日(yyyyMMdd) */
    @SerializedName("measuredate")
    private String mMeasureDate;

    /** 歩数情報 */
    @SerializedName("steps")
    private Integer mSteps;

    /**
     * @return the measureDate
     */
    public String getMeasureDate() {
        return mMeasureDate;
    }

    /**
     * @return the steps
     */
    public Integer getSteps() {
        // Null when steps is absent, distinct from a real count of 0.
        return mSteps;
    }

    /**
     * @param measuredate the measuredate to set
     */
    public void setMeasureDate(String measuredate) {
        this.mMeasureDate = measuredate;
    }

    /**
     * @param steps the steps to set
     */
    public void setSteps(Integer steps) {
        this.mSteps = steps;
    }

    @Override
    public String toString() {
        return "EmdTerminalSleepResponseParameters [mMeasureDate=" + mMeasureDate + ", mSteps=" + mSteps + "]";
    }

}
