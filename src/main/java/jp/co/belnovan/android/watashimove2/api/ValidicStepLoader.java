/*
 * Fetches daily step totals for a date range and returns them as a VitalActivity. loadRange stores
 * the range and starts the asynchronous request, whose fetchData checks both dates and calls
 * fetchActivities. requestActivities runs the same fetch on the calling thread, then
 * filterRecentDates keeps about the last month, sorted by ascending date. fetchActivities sends
 * the range as yyyy-MM-dd strings and reduces the records with buildStepMap to one maximum per
 * date before copying them into parallel dates and steps arrays. The start and end dates are
 * shared fields set by the entry method before fetching.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.EmdValidicStepDayData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.model.request.EmdValidicStepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdValidicStepResponseParameters;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveException;

/**
 * The Class ValidicStepLoader.
 */
public class ValidicStepLoader extends AsyncRequest<VitalActivity> {

    /** The Constant TAG. */
    private static final String TAG = "w";

    /** The end date. */
    private Date endDate;

    /** The start date. */
    private Date startDate;

    /**
     * Instantiates a new validic step loader.
     *
     * @param context
     *            the context
     */
    public ValidicStepLoader(Context context) {

        // The stored context is used for the API call and cast to WmApplication on failure, so it
        // must belong to that application.
        super();
        this.setContext(context);

    }

    /**
     * Fetch activities.
     *
     * @return the activity data
     * @throws WatashiMoveException
     */
    private VitalActivity
            fetchActivities() throws WatashiMoveException {

        Logger.logDetail(TAG, "getActivityValidicData", "START");

        // The response starts as a non-null object, so after a swallowed failure the null check on
        // the response passes and the dataset check decides the result.
        EmdValidicStepResponseParameters vital = new EmdValidicStepResponseParameters();
        VitalActivity body = null;

        try {
            // request
            EmdValidicStepRequestParameters vitalRequest = new EmdValidicStepRequestParameters();
            // Locale.US keeps the digits ASCII; the dates are formatted in the default time zone.
            SimpleDateFormat stepFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            vitalRequest.setMeasuredateFrom(stepFmt.format(startDate));
            vitalRequest.setMeasuredateTo(stepFmt.format(endDate));

            // データ取得
            vital = EmdMeasureApi.getValidicStepMeasureData(this.context, vitalRequest);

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
            Logger.logInfo(TAG, "getActivityValidicData data is null.");
            Logger.logDetail(TAG, "getActivityValidicData", "END");
            return body;
        }
        if (vital.getDataset() == null) {
            Logger.logInfo(TAG, "getActivityValidicData vitals is null.");
            Logger.logDetail(TAG, "getActivityValidicData", "END");
            return body;
        }

        // convert
        EmdValidicStepDayData[] vitals =
                vital.getDataset();
        // Collapses duplicate dates so that each date appears once in the result.
        HashMap<String, Integer> hStepMap = buildStepMap(vitals);
        if (hStepMap == null) {
            Logger.logInfo(TAG, "getActivityValidicData hStepMap is null.");
            Logger.logDetail(TAG, "getActivityValidicData", "END");
            return body;
        }

        int nStepMapCount = hStepMap.size();
        if (nStepMapCount != 0) {
            // device is set to -1 on every result built here.
            body = VitalActivity.getFatInstance(nStepMapCount);
            body.device = -1;
            // Keys come out in HashMap iteration order, so this path returns dates unsorted. Only
            // the requestActivities path sorts them, in filterRecentDates.
            String[] sortKeyArray = hStepMap.keySet()
                    .toArray(new String[hStepMap.size()]);
            int nCnt = 0;
            int nArrayCount = sortKeyArray.length;
            for (int i = 0; i < nArrayCount; i++) {
                String str = sortKeyArray[i];
                body.dates[nCnt] = str;
                body.steps[nCnt] = hStepMap.get(str);
                nCnt++;
            }
        } else {
            Logger.logInfo(TAG, "getActivityValidicData vitals nothing.");
        }
        Logger.logDetail(TAG, "getActivityValidicData", "END");

        return body;
    }

    /**
     * Gets the step date over check.
     *
     * @param srcVitals
     *            the vitals
     * @return the step date over check
     */
    private VitalActivity
            filterRecentDates(VitalActivity srcVitals) {

        Logger.logDetail(TAG, "getStepDateOverCheck", "START");

        VitalActivity vitals = null;
        // Each date string parses to midnight of that day in the default time zone.
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        Calendar gc = Calendar.getInstance();
        // The cutoff is midnight today minus 30 days, compared inclusively. For example, on the
        // 31st the cutoff is 00:00 on the 1st, so the 1st is kept and 31 calendar days including
        // today pass.
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        // 期間は1ヶ月前から
        gc.add(Calendar.DATE, -30);
        Date thirtyDaysAgo = gc.getTime();
        // Unparseable dates are skipped. When the same date appears twice, the later index wins.
        HashMap<String, Float> hMap = new HashMap<String, Float>();
        for (int i = 0; i < srcVitals.dates.length; i++) {
            try {
                if (dateFmt.parse(srcVitals.dates[i]).getTime() >= thirtyDaysAgo.getTime()) {
                    hMap.put(srcVitals.dates[i], srcVitals.steps[i]);
                }
            } catch (ParseException e) {
                // When there is an error in the Date format,
                // forget only the date data.
            }
        }

        // When no date falls within the window, null is returned rather than an empty result.
        if (hMap.size() >= 1) {
            // Data present
            String[] sortedDate = hMap.keySet().toArray(new String[hMap.size()]);
            // yyyy-MM-dd strings sort chronologically, so the result runs from oldest to newest.
            Arrays.sort(sortedDate);
            int nSortedDateLength = sortedDate.length;
            vitals = VitalActivity.getFatInstance(nSortedDateLength);
            for (int j = 0; j < nSortedDateLength; j++) {
                vitals.dates[j] = sortedDate[j];
                vitals.steps[j] = hMap.get(sortedDate[j]);
            }
        }
        return vitals;
    }

    /**
     * Builds the step map.
     *
     * @param vitals
     *            the vitals
     * @return the hash map
     */
    private HashMap<String, Integer>
            buildStepMap(EmdValidicStepDayData[] vitals) {

        Logger.logDetail(TAG, "getStepInfoMap", "START");
        HashMap<String, Integer> hStepMap = new HashMap<String, Integer>();

        // Records with a null or empty date or step value are skipped.
        for (EmdValidicStepDayData vital : vitals) {
            if (vital.getMeasureDate() == null || vital.getSteps() == null) {
                continue;
            }
            if (vital.getMeasureDate().equals("") || vital.getSteps().equals("")) {
                continue;
            }
            // For each date, only the largest step count is kept. For example, records of 4000 and
            // 6500 for the same date leave 6500 in whichever order they arrive; on a tie, the
            // first record stays.
            if (!hStepMap.containsKey(vital.getMeasureDate())
                    || hStepMap.get(vital.getMeasureDate()) < vital.getSteps()) {
                // 同一日付ある場合 歩数の大きいほうに上書き
                hStepMap.put(vital.getMeasureDate(), vital
                        .getSteps());
            }

        }

        Logger.logDetail(TAG, "getStepInfoMap", "END");
        return hStepMap;
    }

    /**
     * ポストデータ.
     *
     */
    @Override
    protected void postData() {

        // This override only logs and sends nothing.
        Logger.logDetail(TAG, "requestPostData", "START");
        Logger.logDetail(TAG, "requestPostData", "END");

    }

    /**
     * Request activities.
     *
     * @param _startDate
     *            the start date
     * @param _endDate
     *            the end date
     * @return the activity data
     * @throws WatashiMoveException
     */
    public VitalActivity requestActivities(Date _startDate, Date _endDate)
            throws WatashiMoveException {

        Logger.logDetail(TAG, "requestActivityValidicData", "START");

        // These calls overwrite the same fields that loadRange sets. Dates are not checked for
        // null here, unlike in fetchData.
        this.startDate = _startDate;
        this.endDate = _endDate;
        VitalActivity body = fetchActivities();
        // Filtering runs only on a non-null fetch result and may itself return null.
        if (body != null) {
            body = filterRecentDates(body);
        }

        Logger.logDetail(TAG, "requestActivityValidicData", "END");
        return body;
    }

    /**
     * ゲットデータ.
     *
     */
    @Override
    protected VitalActivity fetchData()
            throws WatashiMoveException {

        Logger.logDetail(TAG, "requestGetData", "START");

        // A missing start or end date yields an empty VitalActivity, while fetchActivities returns
        // null when no data is available.
        if (startDate == null) {
            Logger.logWarning(TAG, "requestGetData StartDay is null");
            Logger.logDetail(TAG, "requestGetData", "END");
            return new VitalActivity();
        } else if (endDate == null) {
            Logger.logWarning(TAG, "requestGetData EndDay is null");
            Logger.logDetail(TAG, "requestGetData", "END");
            return new VitalActivity();
        }
        Logger.logDetail(TAG, "requestGetData", "END");
        return fetchActivities();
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
    public void loadRange(Date _startDate, Date _endDate,
            GenericListener listener, ApiErrorListener errorListener) {

        // No validation happens here; fetchData checks for null dates when the request runs.
        startDate = _startDate;
        endDate = _endDate;

        startDataRequest(listener, errorListener);
    }
}
