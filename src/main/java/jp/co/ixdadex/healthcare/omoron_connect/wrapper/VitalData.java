package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

import java.util.ArrayList;

/**
 * バイタルデータクラス. One measured value read from the companion app's vital data provider (one row
 * of GetVitalData): what was measured (index id), its raw value with a decimal exponent and unit,
 * when, and by which device and user.
 */
public class VitalData {

    private int mIndexId;

    private String mDeviceType;

    private String mSerialId;

    private int mUserId;

    private long mStartDate;

    private long mEndDate;

    private long mStartDateLocal;

    private long mEndDateLocal;

    /** Raw value; the real value is mMeasurement * 10^mExponent. */
    private int mMeasurement;

    private int mExponent;

    private int mUnit;

    private String mTimeZone;

    /** Time-divided values of this measurement, set only when they were asked for. */
    private ArrayList<DividedVitalData> mDividedVitalData;

    public int getIndexId() {
        return mIndexId;
    }

    protected void setIndexId(int indexId) {
        mIndexId = indexId;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    protected void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getSerialId() {
        return mSerialId;
    }

    protected void setSerialId(String serialId) {
        mSerialId = serialId;
    }

    public int getUserId() {
        return mUserId;
    }

    protected void setUserId(int userId) {
        mUserId = userId;
    }

    public long getStartDate() {
        return mStartDate;
    }

    protected void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    protected void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    public long getStartDateLocal() {
        return mStartDateLocal;
    }

    protected void setStartDateLocal(long startDateLocal) {
        mStartDateLocal = startDateLocal;
    }

    public long getEndDateLocal() {
        return mEndDateLocal;
    }

    protected void setEndDateLocal(long endDateLocal) {
        mEndDateLocal = endDateLocal;
    }

    public int getMeasurement() {
        return mMeasurement;
    }

    protected void setMeasurement(int measurement) {
        mMeasurement = measurement;
    }

    public int getExponent() {
        return mExponent;
    }

    protected void setExponent(int exponent) {
        mExponent = exponent;
    }

    public int getUnit() {
        return mUnit;
    }

    protected void setUnit(int unit) {
        mUnit = unit;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    protected void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    protected void setDevidedVitalData(ArrayList<DividedVitalData> dividedVitalData) {
        mDividedVitalData = dividedVitalData;
    }
}
