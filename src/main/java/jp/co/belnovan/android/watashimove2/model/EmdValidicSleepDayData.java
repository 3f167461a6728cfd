package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson parses the Date fields with its own configured format, which must match the pattern in the
 * field comments.
 */
public class EmdValidicSleepDayData {

    /** 開始時間(yyyy-MM-dd HH:mm:ss形式) */
    @SerializedName("start_time")
    private Date mStartTime;

    /** 終了時間(yyyy-MM-dd HH:mm:ss形式) */
    @SerializedName("end_time")
    private Date mEndTime;

    /**
     * @return the endTime
     */
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        // The stored Date itself is returned, so mutating it changes this object.
        return mStartTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(Date endTime) {
        this.mEndTime = endTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.mStartTime = startTime;
    }

    @Override
    public String toString() {
        return "EmdValidicSleepResponseParameters [mStartTime=" + mStartTime + ", mEndTime=" + mEndTime + "]";
    }
}
