/*
 * Fetches sleep periods (sleep start and wake-up times) for a date range and returns them as
 * parallel arrays in a VitalSleep. There are two entry points. loadRange stores the range and
 * starts the asynchronous request, whose fetchData checks both dates and delegates to
 * fetchSleepData. requestSleepData runs fetchSleepData on the calling thread and then passes the
 * result through filterRecentSleep, which keeps only recent nights, newest first. Both paths share
 * the startDate and endDate fields, which the entry method sets before fetching.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.EmdValidicSleepDayData;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.model.request.EmdValidicSleepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdValidicSleepResponseParameters;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveException;

/**
 * The Class ValidicSleepLoader.
 */
public class ValidicSleepLoader extends AsyncRequest<VitalSleep> {

    /** The Constant TAG. */
    private static final String TAG = "x";

    /** The end date. */
    private Date endDate;

    /** The start date. */
    private Date startDate;

    /**
     * Instantiates a new validic sleep loader.
     *
     * @param context
     *            the context
     */
    public ValidicSleepLoader(Context context) {

        // The stored context is used for the API call and is cast to WmApplication on failure, so
        // it must belong to that application.
        super();
        this.setContext(context);

    }

    /**
     * Gets the sleep date over check.
     *
     * @param srcVitals
     *            the vitals
     * @return the sleep date over check
     */
    private VitalSleep filterRecentSleep(VitalSleep srcVitals) {

        Logger.logDetail(TAG, "getStepDateOverCheck", "START");
        VitalSleep vitals = null;
        // The "+09:00" suffix is quoted literal text, so only strings ending in exactly that
        // suffix parse. The offset is not applied; the time is read in the device's default zone.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00", Locale.JAPAN);
        Calendar gc = Calendar.getInstance();
        // The cutoff is noon today minus 29 days. For example, when run on the 31st the cutoff is
        // 12:00 on the 2nd, so a wake-up at 11:00 on the 2nd is dropped and one at 13:00 is kept,
        // because the test below is strictly greater.
        gc.set(Calendar.HOUR_OF_DAY, 12);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        // 期間は30日前から
        gc.add(Calendar.DATE, -29);
        Date oneMonthAgo = gc.getTime();
        // Entries are keyed by sleep start string, so a duplicate start keeps only the last
        // wake-up time seen.
        HashMap<String, String> sleepMap = new HashMap<String, String>();
        // The loop runs over sleepDateTimes but indexes wakeupDateTimes, so the two arrays must be
        // the same length.
        for (int i = 0; i < srcVitals.sleepDateTimes.length; i++) {
            try {
                if (dateFmt.parse(srcVitals.wakeupDateTimes[i]).getTime() > oneMonthAgo.getTime()) {
                    sleepMap.put(srcVitals.sleepDateTimes[i], srcVitals.wakeupDateTimes[i]);
                }
            } catch (ParseException e) {
                // When there is an error in the Date format,
                // forget only the date data.
            }
        }

        // When nothing falls within the window, vitals stays null, so requestSleepData can return
        // null even though the fetch found data.
        if (sleepMap.size() >= 1) {
            // Data present
            String[] sortedSleepDate = sleepMap.keySet().toArray(
                    new String[sleepMap.size()]);
            // The strings share one fixed format, so descending string order is newest first.
            Arrays.sort(sortedSleepDate, Collections.reverseOrder());
            int nSleepMapSize = sortedSleepDate.length;
            vitals = VitalSleep.getFatInstance(nSleepMapSize);

            // Each kept entry gets a new 288-slot array (24 hours of 5-minute slots) set to zero,
            // and its start and wake-up strings are copied in the sorted order.
            for (int j = 0; j < nSleepMapSize; j++) {
                // 睡眠グラフ用変数初期化(5分単位、24時間分)
                vitals.sleepAwakeningStatus5Min[j] =
                        new Integer[288];

                for (int k = 0; k < 288; k++) {
                    // すべて0で初期化
                    vitals.sleepAwakeningStatus5Min[j][k] = 0;
                }
                vitals.sleepDateTimes[j] = sortedSleepDate[j];
                vitals.wakeupDateTimes[j] = sleepMap.get(sortedSleepDate[j]);
            }
        }
        return vitals;
    }

    /**
     * Fetch sleep data.
     *
     * @return the sleep data
     * @throws WatashiMoveException
     */
    private VitalSleep fetchSleepData()
            throws WatashiMoveException {

        Logger.logDetail(TAG, "getSleepValidicData", "START");

        // The response starts as a non-null object, so when a failure is swallowed below the
        // method continues with this unpopulated response.
        EmdValidicSleepResponseParameters vital = new EmdValidicSleepResponseParameters();
        VitalSleep body = null;
        try {
            // request
            EmdValidicSleepRequestParameters vitalRequest = new EmdValidicSleepRequestParameters();
            vitalRequest.setStartTime(startDate);
            vitalRequest.setEndTime(endDate);

            // データ取得
            vital = EmdMeasureApi.getValidicSleepMeasureData(this.context, vitalRequest);

        } catch (Exception e) {
            // With the step week tab flag set, a failure is recorded on the application and
            // processing continues; otherwise the exception is rethrown.
            if (((WmApplication) context.getApplicationContext()).isStepWeekTabFlg()) {
                ((WmApplication) context.getApplicationContext()).setStepWeekVitalErrorFlg(true);
            } else {
                throw e;
            }
        }
        // data check
        if (vital == null) {
            Logger.logInfo(TAG, "getSleepValidicData is null");
            Logger.logDetail(TAG, "getSleepValidicData", "END");
            return body;
        }

        EmdValidicSleepDayData[] vitals = vital.getDataset();
        if (vitals == null) {
            Logger.logInfo(TAG, "getSleepValidicData vitals is null.");
            Logger.logDetail(TAG, "getSleepValidicData", "END");
            return body;
        }
        if (vitals.length == 0) {
            Logger.logInfo(TAG, "getSleepValidicData vitals nothing.");
            Logger.logDetail(TAG, "getSleepValidicData", "END");
            return body;
        }

        // The first pass only counts usable records so the result can be allocated at the right
        // size. The second pass must skip exactly the same records, or the nCnt index would run
        // past the arrays or leave gaps.
        int sleepInfoCount = 0;
        for (int i = 0; i < vitals.length; i++) {
            if (vitals[i].getStartTime() == null || vitals[i].getEndTime() == null) {
                continue;
            }
            if (vitals[i].getStartTime().equals("") || vitals[i].getEndTime().equals("")) {
                continue;
            }
            sleepInfoCount++;
        }

        // A dataset in which every record lacks a start or end time also returns null.
        if (sleepInfoCount != 0) {
            body = VitalSleep.getFatInstance(sleepInfoCount);
            int nCnt = 0;
            for (int i = 0; i < vitals.length; i++) {
                if (vitals[i].getStartTime() == null || vitals[i].getEndTime() == null) {
                    continue;
                }
                if (vitals[i].getStartTime().equals("") || vitals[i].getEndTime().equals("")) {
                    continue;
                }

                // 睡眠グラフ用変数初期化(5分単位、24時間分)
                body.sleepAwakeningStatus5Min[nCnt] =
                        new Integer[288];
                for (int j = 0; j < 288; j++) {
                    // すべて0で初期化
                    body.sleepAwakeningStatus5Min[nCnt][j] = 0;
                }
                // Both times are formatted with DateTimeUtil.formatIsoDateTime, which gives
                // filterRecentSleep its strings to parse and sort.
                Date startTime = vitals[i].getStartTime();
                String dateTime = DateTimeUtil.formatIsoDateTime(
                        startTime);
                body.sleepDateTimes[nCnt] = dateTime;

                Date endTime = vitals[i].getEndTime();
                dateTime = DateTimeUtil.formatIsoDateTime(
                        endTime);
                body.wakeupDateTimes[nCnt] = dateTime;
                // nCnt advances only for written records, so the filled entries are packed from
                // index 0 in dataset order.
                nCnt++;
            }
        } else {
            Logger.logInfo(TAG, "getSleepValidicData return vitals nothing.");
        }
        Logger.logDetail(TAG, "getSleepValidicData", "END");
        return body;
    }

    /**
     * ポストデータ.
     *
     */
    @Override
    protected void postData() {

        Logger.logDetail(TAG, "requestPostData", "START");
        Logger.logDetail(TAG, "requestPostData", "END");

    }

    /** ゲットデータ. */
    @Override
    protected VitalSleep fetchData() throws WatashiMoveException {

        Logger.logDetail(TAG, "requestGetData", "START");

        // A missing start or end date yields an empty VitalSleep rather than null, while
        // fetchSleepData returns null when no data is available.
        if (startDate == null) {
            Logger.logWarning(TAG, "requestGetData StartDay is null");
            Logger.logDetail(TAG, "requestGetData", "END");
            return new VitalSleep();
        } else if (endDate == null) {
            Logger.logWarning(TAG, "requestGetData EndDay is null");
            Logger.logDetail(TAG, "requestGetData", "END");
            return new VitalSleep();
        }

        Logger.logDetail(TAG, "requestGetData", "END");
        return fetchSleepData();
    }

    /**
     * Load range.
     *
     * @param _startDate
     *            the start date
     * @param _endDate
     *            the end date
     * @param listener
     *            the listener
     * @param errorListener
     *            the error listener
     */
    public void loadRange(Date _startDate, Date _endDate, GenericListener listener,
            ApiErrorListener errorListener) {

        // No validation happens here; fetchData checks for null dates when the request runs.
        startDate = _startDate;
        endDate = _endDate;

        startDataRequest(listener, errorListener);
    }

    /**
     * Request sleep data.
     *
     * @param _startDate
     *            the start date
     * @param _endDate
     *            the end date
     * @return the sleep data
     * @throws WatashiMoveException
     */
    public VitalSleep requestSleepData(Date _startDate, Date _endDate)
            throws WatashiMoveException {

        Logger.logDetail(TAG, "requestSleepValidicData", "START");

        // Unlike fetchData, this path does not check the dates for null before fetching.
        this.startDate = _startDate;
        this.endDate = _endDate;
        VitalSleep body = fetchSleepData();
        // Filtering runs only on a non-null fetch result and may itself return null.
        if (body != null) {
            body = filterRecentSleep(body);
        }

        Logger.logDetail(TAG, "requestSleepValidicData", "END");
        return body;
    }
}
