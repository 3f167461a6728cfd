package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

/**
 * 積算データクラス. One time-divided part of a measurement: its period, start, total and the list of
 * [slot, value] pairs as the provider gives it ("[[0,0],[1,3],...]").
 */
public class DividedVitalData {

    private String mPeriod;

    private long mStartDate;

    private int mMeasurement;

    private String mDividedDataDetails;

    protected void setPeriod(String period) {
        mPeriod = period;
    }

    protected void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    protected void setMeasurement(int measurement) {
        mMeasurement = measurement;
    }

    protected void setDividedDataDetails(String dividedDataDetails) {
        mDividedDataDetails = dividedDataDetails;
    }
}
