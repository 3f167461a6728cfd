/*
 * Downloads a month of health measurements and reduces them to the summary values the top screen
 * reads from SharedPreferencesUtil: latest steps, weekly step average, calories, active time,
 * distance, sleep minutes, weight, BMI and step goal. fetchTopVitalData chooses device bits and
 * extra loaders from the stored activity and sleep device types, calls the server, and parses the
 * JSON through Gson into model objects. Each of its returns first hands whatever was loaded, even
 * nothing, to applyTopVitalToPreferences. That method works in a fixed order: the step date it
 * finds first selects the same-day calorie, active-time and distance records.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.api.request.EmdTerminalStepRequest;
import jp.co.belnovan.android.watashimove2.model.ActivityVitalData;
import jp.co.belnovan.android.watashimove2.model.BodyCompositionVitalData;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;
import jp.co.belnovan.android.watashimove2.model.MoveBandVitalData;
import jp.co.belnovan.android.watashimove2.model.PedometerVitalData;
import jp.co.belnovan.android.watashimove2.model.SleepDesignLightVitalData;
import jp.co.belnovan.android.watashimove2.model.SleepDesignVitalData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.model.request.EmdTerminalStepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdTerminalStepResponseParameters;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.belnovan.android.watashimove2.type.SwitchState;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DeviceId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so nothing carries over between calls except the values written
 * through SharedPreferencesUtil.
 */
public class TopVitalUpdater {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "v";

    /**
     * Adds the minutes of one sleep record that fall inside the range (nightStart, out).
     * Returns -1 when the record woke up before the range starts.
     */
    private static int sleepMinutesInRange(Date out, Date nightStart, Date wakeupDate, Date sleepDate, int prev) {
        // Checked first, so a record that ended before the window lets the caller stop its scan. A
        // wake time exactly equal to nightStart is not before it, so it falls through, takes the
        // third branch and adds zero minutes.
        if (wakeupDate.before(nightStart)) {
            return -1; // sentinel: stop processing
        }
        // before() and after() are strict, so both window ends count as inside: a sleep starting
        // exactly at nightStart is not sleepBefore, and a wake exactly at out is not wakeupAfter.
        boolean sleepBefore = sleepDate.before(nightStart);
        boolean wakeupAfter = wakeupDate.after(out);

        // Example with nightStart at 12:00 and out at 12:00 the next day: a sleep from 23:00 to
        // 07:00 adds 480 minutes here. Durations are truncated to whole minutes by the integer
        // division, so a 90-second record adds 1.
        if (!sleepBefore && !wakeupAfter) {
            // sleep and wakeup inside range
            if (prev < 0) prev = 0;
            prev = prev + (int)((wakeupDate.getTime() - sleepDate.getTime()) / 60000);
        } else if (!sleepBefore && wakeupAfter) {
            // wakeup after out, sleep inside range
            if (prev < 0) prev = 0;
            // Only the part up to out counts: with out at 12:00, a sleep at 10:00 that wakes at
            // 13:00 adds 120 minutes.
            prev = prev + (int)((out.getTime() - sleepDate.getTime()) / 60000);
        } else if (sleepBefore && !wakeupAfter) {
            // sleep before, wakeup inside range
            if (prev < 0) prev = 0;
            // Only the part after nightStart counts: with nightStart at 12:00, a sleep at 10:00
            // that wakes at 14:00 adds 120 minutes.
            prev = prev + (int)((wakeupDate.getTime() - nightStart.getTime()) / 60000);
        }
        // A record that starts before nightStart and also ends after out matches no branch, so it
        // adds nothing and prev is returned as it came in.
        return prev;
    }

    /**
     * Asks ValidicStepLoader for step data from one month before today through today. Both ends
     * are formatted as yyyy-MM-dd strings and converted back through DateTimeUtil, so only the
     * calendar date, not the current time of day, reaches the loader.
     */
    private static VitalActivity loadActivityVital(Context context) throws WatashiMoveException {
        SimpleDateFormat dataPageFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Date dateTo = DateTimeUtil.parseDateWithSeparator(dataPageFormat.format(now.getTimeInMillis()), "-");
        // Calendar clamps to the last valid day when the earlier month is shorter, so going back
        // one month from the 31st of March lands on the last day of February.
        now.add(Calendar.MONTH, -1);
        Date dateFrom = DateTimeUtil.parseDateWithSeparator(dataPageFormat.format(now.getTimeInMillis()), "-");
        // Any WatashiMoveException from the loader propagates to fetchTopVitalData, whose catch
        // still writes the preferences from what was loaded before the throw.
        ValidicStepLoader activityLoader = new ValidicStepLoader(context);
        return activityLoader.requestActivities(dateFrom, dateTo);
    }

    /**
     * Sends the same date range twice to EmdMeasureApi, once with ApiConfig.getClientId() and once
     * with ApiConfig.getClientSecret() as the identification id, merges both day lists and copies
     * them into a VitalActivity. Returns null when the merged list is null or empty, which leads
     * applyTopVitalToPreferences to store -1 for both the main step and the step average.
     */
    private static VitalActivity loadGoogleFitActivity(Context context) throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetGoogleFitData", "START");

        // ios,android デバイス両対応のため、2つのIDで Vital を取得する
        EmdTerminalStepRequestParameters sendParameters = new EmdTerminalStepRequestParameters();
        // Dates are formatted with Locale.US so the digits stay ASCII whatever the device locale
        // is.
        SimpleDateFormat dataPageFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // 取得範囲は当日から1ヶ月前まで
        sendParameters.setMesuredateTo(dataPageFormat.format(now.getTimeInMillis()));
        // The upper bound is formatted before moving the calendar back; swapping these two steps
        // would send the same day as both ends of the range.
        now.add(Calendar.MONTH, -1);
        sendParameters.setMesuredateFrom(dataPageFormat.format(now.getTimeInMillis()));
        sendParameters.setAppliIdentificationId(ApiConfig.getClientId());
        EmdTerminalStepResponseParameters mesureStepParamsAndroid = EmdMeasureApi.getTerminalStepMeasureData(context, sendParameters);
        Logger.logError(TAG,"EmdTerminalStepResponseParameters(Android): [RESPONSE]" + mesureStepParamsAndroid.toString());

        // The same parameter object is reused, so the second request keeps the date range and
        // differs only in this identification id.
        sendParameters.setAppliIdentificationId(ApiConfig.getClientSecret());
        EmdTerminalStepResponseParameters mesureStepParamsiOS = EmdMeasureApi.getTerminalStepMeasureData(context, sendParameters);
        Logger.logError(TAG,"EmdTerminalStepResponseParameters(iOS): [RESPONSE]" + mesureStepParamsiOS.toString());

        //merge Vital
        ArrayList<EmdTerminalStepDayData> mergedVitals = EmdTerminalStepRequest.mergeStepData( mesureStepParamsAndroid, mesureStepParamsiOS );
        Logger.logDetail(TAG,"requestGetGoogleFitData","merged vital : " + mergedVitals);
        // Both null and an empty list end in the null return below; callers treat a null
        // VitalActivity as having no step data.
        if( mergedVitals != null && mergedVitals.size() != 0 ){
            // 歩数情報の数を確認し、3つの配列用意
            VitalActivity vActivity = VitalActivity.getFatInstance( mergedVitals.size());
            // 日毎の歩数データの繰り返し
            int count = 0;
            // Each pass writes dates, steps and nomalSteps at the same index, so index count
            // describes one day across all three arrays; the GOOGLEFIT branch of
            // applyTopVitalToPreferences relies on that alignment.
            for( EmdTerminalStepDayData stepData : mergedVitals ){
                vActivity.dates[count] = stepData.getMesuredate();
                // steps keeps an int copy used for the top-screen sums, while nomalSteps keeps the
                // value exactly as getStep() returned it.
                vActivity.steps[count] = stepData.getStep().intValue();
                vActivity.nomalSteps[count] = stepData.getStep();
                count++;
            }
            Logger.logDetail(TAG, "requestGetGoogleFitData", "END");
            return vActivity;
        } else {
            Logger.logDetail(TAG, "requestGetGoogleFitData", "END");
            return null;
        }
    }

    /**
     * Asks ValidicSleepLoader for sleep data from one month before the current instant up to that
     * instant; unlike loadActivityVital, neither end is cut back to a calendar date.
     */
    private static VitalSleep loadSleepVital(Context context) throws WatashiMoveException {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // 取得範囲は現在から1ヶ月前まで
        Date dateTo = now.getTime();
        now.add(Calendar.MONTH, -1);
        Date dateFrom = now.getTime();

        // The returned VitalSleep feeds the VALIDIC sleep branch of applyTopVitalToPreferences,
        // which reads its sleepDateTimes and wakeupDateTimes as parallel arrays of ISO strings.
        ValidicSleepLoader sleepLoader = new ValidicSleepLoader(context);
        return sleepLoader.requestSleepData(dateFrom, dateTo);
    }

    /**
     * Writes the top-screen summary into SharedPreferencesUtil from whichever inputs are non-null,
     * choosing the source of each value by the stored activity or sleep device type. Steps, weekly
     * average, calories, active time, distance and sleep are separate switches run in that order;
     * weight, BMI and step goal follow for every device type. Callers may pass all nulls, in which
     * case at most fallback values such as -1, "-" and a reset goal are written.
     */
    private static void applyTopVitalToPreferences(Context context, VitalActivity vitalDataActivity, BodyCompositionVitalData mBodyCompositionVital, PedometerVitalData mPedometerVital, ActivityVitalData mActivityVital, SleepDesignLightVitalData mSleepDesignLightVital, SleepDesignVitalData mSleepDesignVital, MoveBandVitalData mMoveBandVital, MoveBandVitalData mMoveBandSleepVital, DeviceSetting mDeviceSetting, VitalSleep sleepValue) {

        // Runs before any setter, so whatever the switches below leave unwritten keeps the state
        // this call leaves behind.
        SharedPreferencesUtil.initMainMenuData(context);

        // Both device types are read once here and drive every switch below; the activity type
        // picks steps, average, calories, active time and distance, the sleep type picks the sleep
        // source.
        DeviceType deviceActivityModel = SharedPreferencesUtil.readDeviceType(context, RecordCategory.ACTIVITY);
        DeviceType deviceSleepModel = SharedPreferencesUtil.readDeviceType(context, RecordCategory.SLEEP);

        // Set by the OHQ and band step branches to the measureDate of the chosen step record. The
        // calorie, active-time and distance branches match records against it with compareTo == 0,
        // so they need the exact same instant, and they write nothing while it stays null.
        Date stepDateGoogleFit = null;
        // Holds the parsed date of the newest positive GOOGLEFIT or VALIDIC step entry; it is only
        // used to write the main step date.
        Date stepDateValidic = null;
        // "-" means no step date has been chosen yet; the GOOGLEFIT and VALIDIC branch replaces it
        // with the yyyy-MM-dd string of the entry it picks and then sums only entries carrying
        // that same string.
        String wDates = "-";
        switch (deviceActivityModel) {
            case OHQ:
                // Takes the first activity record, in the order the server returned them, that has
                // a positive step count, stores its steps, and stores its date with month and day
                // written without leading zeros.
                if (null != mActivityVital
                        && null != mActivityVital.getVitals()) {
                    for (int i = 0;i < mActivityVital.getVitals().size();i++) {
                        if (null != mActivityVital.getVitals().get(i).measureDatas.step
                                && mActivityVital.getVitals().get(i).measureDatas.step.intValue() > 0) {
                            stepDateGoogleFit = mActivityVital.getVitals().get(i).measureDate;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
                            SharedPreferencesUtil.setMainStep(context, (long)mActivityVital.getVitals().get(i).measureDatas.step.intValue());
                            SharedPreferencesUtil.setMainStepDate(context, sdf.format(stepDateGoogleFit));
                            break;
                        }
                    }
                }
                // 歩数計の歩数があれば、活動量計の歩数より優先する
                if (mPedometerVital != null && mPedometerVital.getVitals() != null) {
                    // Runs after the activity loop and writes the same two preferences, so a
                    // positive pedometer record overwrites both the stored step and
                    // stepDateGoogleFit taken from activity data.
                    for (int j = 0;j < mPedometerVital.getVitals().size();j++) {
                        if (null != mPedometerVital.getVitals().get(j).measureDatas.step
                                && mPedometerVital.getVitals().get(j).measureDatas.step.intValue() > 0) {
                            stepDateGoogleFit = mPedometerVital.getVitals().get(j).measureDate;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
                            SharedPreferencesUtil.setMainStep(context, (long)mPedometerVital.getVitals().get(j).measureDatas.step.intValue());
                            SharedPreferencesUtil.setMainStepDate(context, sdf.format(stepDateGoogleFit));
                            break;
                        }
                    }
                }
                break;
            case MOVEBAND:
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        // Records of both band models arrive under the single MoveBand device id,
                        // so DeviceUtil.isMoveband on modelActivity keeps only records of the
                        // chosen model; step is compared after unboxing.
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas.step
                                && mMoveBandVital.getVitals().get(i).measureDatas.step > 0
                                && DeviceUtil.isMoveband(context, mMoveBandVital.getVitals().get(i).modelActivity)) {
                            stepDateGoogleFit = mMoveBandVital.getVitals().get(i).measureDate;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
                            SharedPreferencesUtil.setMainStep(context, (long)mMoveBandVital.getVitals().get(i).measureDatas.step.longValue());
                            SharedPreferencesUtil.setMainStepDate(context, sdf.format(stepDateGoogleFit));
                            break;
                        }
                    }
                }
                break;
            case MOVEBAND3:
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        // Same as the MOVEBAND branch but filtered with DeviceUtil.isMoveband3, so
                        // Move Band 2 records never supply the step here.
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas.step
                                && mMoveBandVital.getVitals().get(i).measureDatas.step > 0
                                && DeviceUtil.isMoveband3(context, mMoveBandVital.getVitals().get(i).modelActivity)) {
                            stepDateGoogleFit = mMoveBandVital.getVitals().get(i).measureDate;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
                            SharedPreferencesUtil.setMainStep(context, (long)mMoveBandVital.getVitals().get(i).measureDatas.step.longValue());
                            SharedPreferencesUtil.setMainStepDate(context, sdf.format(stepDateGoogleFit));
                            break;
                        }
                    }
                }
                break;
            case GOOGLEFIT:
            case VALIDIC:
                // Walks the arrays from the last index down. The first positive entry met fixes
                // wDates and the main step date, then every positive entry with that date string
                // is summed. Example: dates [D1, D2, D2] with steps [100, 200, 300] gives wDates
                // D2 and a main step of 500; D1 is never added.
                if (null != vitalDataActivity && null != vitalDataActivity.steps && null != vitalDataActivity.dates) {
                    long mMainStep = 0;
                    for (int i = vitalDataActivity.steps.length-1; i >= 0; i--) {
                        if (vitalDataActivity.steps[i] > 0) {
                            if (wDates.equals("-")) {
                                wDates = vitalDataActivity.dates[i];
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                                // The chosen string is parsed as yyyy-MM-dd and reformatted as
                                // yyyy/M/d to match the other branches. On a parse failure only a
                                // log line is written, but wDates is already set, so the summing
                                // still proceeds.
                                try {
                                    stepDateValidic = sdf2.parse(wDates);
                                    SharedPreferencesUtil.setMainStepDate(context, sdf.format(stepDateValidic));
                                } catch (ParseException e) {
                                    Logger.logErrorDetail(TAG, "setGraphView", e);
                                }
                            }
                            if (wDates.equals(vitalDataActivity.dates[i])) {
                                wDates = vitalDataActivity.dates[i];
                                mMainStep = mMainStep + (long)vitalDataActivity.steps[i];
                            }
                            // Called for every positive entry, not only matching ones, but the
                            // total grows only on a date match, so the last write holds the full
                            // sum for wDates. If the arrays exist but no entry is positive, the
                            // main step is not written at all.
                            SharedPreferencesUtil.setMainStep(context, mMainStep);
                        }
                    }
                } else {
                    // No arrays at all, for instance when loadGoogleFitActivity returned null; -1
                    // marks the step as missing, as in the default branch.
                    SharedPreferencesUtil.setMainStep(context, -1);
                }
                break;
            // GADGET leaves the main step and its date untouched.
            case GADGET:
                break;
            default:
                SharedPreferencesUtil.setMainStep(context, -1);
                break;
        }

        // Weekly average window: de comes out the same in both branches below, one day back
        // through DateTimeUtil.endOfDay, while the start and the caption text depend on how the
        // current weekday relates to the stored start day.
        Calendar calHNow = Calendar.getInstance();
        calHNow.setTime(DateTimeUtil.now());
        int dayNum = calHNow.get(Calendar.DAY_OF_WEEK);  //1:Today is Sunday. 2:Today is Monday. 3:Today is Tuesday。。。
        int startDayOfWeek = SharedPreferencesUtil.readWeeklyAvgStepStartDayOfWeek(context);

        // 当日の曜日と週間平均歩数集計開始曜日が同じ場合は、「前週の平均歩数」の表示に変更
        Date de;
        Date ds;
        if (dayNum == startDayOfWeek) {

            // On the start day itself the window covers the seven days before today, so the
            // caption switches to the last-week text.
            ds = DateTimeUtil.addDaysFromMidnight(DateTimeUtil.now(), -7);
            de = DateTimeUtil.endOfDay(DateTimeUtil.addDaysFromMidnight(DateTimeUtil.now(), -1));
            SharedPreferencesUtil.setMainStepAveText(context, context.getString(R.string.top_tile_walk_title_ave_last));
        } else {
            // Counts back to the most recent start day. Today Wednesday (4) with start Monday (2)
            // gives 2 days back; today Monday (2) with start Friday (6) gives -4, raised to 3.
            // Zero cannot occur because the equal case took the other branch, so days always ends
            // between 1 and 6.
            int days = 0;
            days = dayNum - startDayOfWeek;
            if (days <= 0) {
                days += 7;
            }
            ds = DateTimeUtil.addDaysFromMidnight(DateTimeUtil.now(), -days);
            de = DateTimeUtil.endOfDay(DateTimeUtil.addDaysFromMidnight(DateTimeUtil.now(), -1));
            SharedPreferencesUtil.setMainStepAveText(context, context.getString(R.string.top_tile_walk_title_ave_this));
        }

        // Each branch averages over [ds, de] inclusive: every day with at least one positive
        // record counts once, all in-window steps are summed, and the mean is rounded up. With no
        // counted day the average is stored as -1.
        switch (deviceActivityModel) {
            case OHQ:
                // days, ave and exist are declared under case OHQ but are in scope for the whole
                // switch body; the later cases assign them before use, which Java requires because
                // this initializer only runs on the OHQ path.
                long days = 0;
                long ave = 0;
                HashMap<String, Integer> exist = new HashMap<String, Integer>();
                if (null != mActivityVital && null != mActivityVital.getVitals()) {
                    for (int i = 0;i < mActivityVital.getVitals().size();i++) {
                        if (null != mActivityVital.getVitals().get(i).measureDatas.step) {
                            Date measureDate = mActivityVital.getVitals().get(i).measureDate;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                            if (null != measureDate
                                    && measureDate.compareTo(ds) >= 0
                                    && measureDate.compareTo(de) <= 0 ) {
                                String w = sdf.format(measureDate);
                                // A zero-step record does not claim its day, so a later positive
                                // record on the same day still counts it; repeats are blocked only
                                // after a positive record.
                                if (!exist.containsKey(w)) {
                                    if (mActivityVital.getVitals().get(i).measureDatas.step.intValue() > 0) {
                                        exist.put(w, 1);
                                        ++days;
                                    }
                                }
                                // Zero and positive steps are both added, but only positive
                                // records add a day. Example: 3000 on one day, 0 on a second and
                                // 4001 on a third give a sum of 7001 over 2 days, so ceil(3500.5)
                                // stores 3501.
                                ave = ave + mActivityVital.getVitals().get(i).measureDatas.step.intValue();
                            }
                        }
                    }
                    if (days > 0) {
                        ave = (long) Math.ceil((double)ave / (double)days);
                    } else {
                        ave = -1;
                    }
                    SharedPreferencesUtil.setMainStepAve(context, ave);
                }
                // Whenever the pedometer list is present, the average is recomputed from scratch
                // from pedometer data alone and overwrites the activity result, even when that
                // gives -1.
                if (mPedometerVital != null && mPedometerVital.getVitals() != null) {
                    days = 0;
                    ave = 0;
                    exist = new HashMap<String, Integer>();
                    for (int i = 0;i < mPedometerVital.getVitals().size();i++) {
                        if (null != mPedometerVital.getVitals().get(i).measureDatas.step) {
                            Date measureDate = mPedometerVital.getVitals().get(i).measureDate;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                            if (null != measureDate
                                    && measureDate.compareTo(ds) >= 0
                                    && measureDate.compareTo(de) <= 0 ) {
                                String w = sdf.format(measureDate);
                                if (!exist.containsKey(w)) {
                                    if (mPedometerVital.getVitals().get(i).measureDatas.step.intValue() > 0) {
                                        exist.put(w, 1);
                                        ++days;
                                    }
                                }
                                ave = ave + mPedometerVital.getVitals().get(i).measureDatas.step.intValue();
                            }
                        }
                    }
                    if (days > 0) {
                        ave = (long) Math.ceil((double)ave / (double)days);
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    } else {
                        ave = -1;
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    }
                }
                break;
            case MOVEBAND:
                // Only records whose modelActivity passes DeviceUtil.isMoveband take part;
                // otherwise the counting matches the OHQ branch.
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    days = 0;
                    ave = 0;
                    exist = new HashMap<String, Integer>();
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas.step) {
                            if(DeviceUtil.isMoveband(context, mMoveBandVital.getVitals().get(i).modelActivity)) {
                                Date measureDate = mMoveBandVital.getVitals().get(i).measureDate;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                                if (null != measureDate
                                        && measureDate.compareTo(ds) >= 0
                                        && measureDate.compareTo(de) <= 0) {
                                    String w = sdf.format(measureDate);
                                    if (!exist.containsKey(w)) {
                                        if (mMoveBandVital.getVitals().get(i).measureDatas.step > 0) {
                                            exist.put(w, 1);
                                            ++days;
                                        }
                                    }
                                    ave = ave + mMoveBandVital.getVitals().get(i).measureDatas.step;
                                }
                            }
                        }
                    }
                    if (days > 0) {
                        ave = (long) Math.ceil((double)ave / (double)days);
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    } else {
                        ave = -1;
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    }
                }
                break;
            case MOVEBAND3:
                // Same averaging, restricted to records that pass DeviceUtil.isMoveband3.
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    days = 0;
                    ave = 0;
                    exist = new HashMap<String, Integer>();
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas.step) {
                            if(DeviceUtil.isMoveband3(context, mMoveBandVital.getVitals().get(i).modelActivity)) {
                                Date measureDate = mMoveBandVital.getVitals().get(i).measureDate;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                                if (null != measureDate
                                        && measureDate.compareTo(ds) >= 0
                                        && measureDate.compareTo(de) <= 0) {
                                    String w = sdf.format(measureDate);
                                    if (!exist.containsKey(w)) {
                                        if (mMoveBandVital.getVitals().get(i).measureDatas.step > 0) {
                                            exist.put(w, 1);
                                            ++days;
                                        }
                                    }
                                    ave = ave + mMoveBandVital.getVitals().get(i).measureDatas.step;
                                }
                            }
                        }
                    }
                    if (days > 0) {
                        ave = (long) Math.ceil((double)ave / (double)days);
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    } else {
                        ave = -1;
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    }
                }
                break;
            case GOOGLEFIT:
            case VALIDIC:
                // Dates arrive as yyyy-MM-dd strings and are parsed to local midnight for the
                // window test; entries that fail to parse are logged and skipped, and the raw
                // string is used as the day key.
                if (null != vitalDataActivity && null != vitalDataActivity.steps && null != vitalDataActivity.dates) {
                    days = 0;
                    ave = 0;
                    exist = new HashMap<String, Integer>();
                    for (int i = vitalDataActivity.steps.length-1; i >= 0; i--) {
                        Date measureDate = null;
                        if (null != vitalDataActivity.dates[i]) {
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                            try {
                                measureDate = sdf2.parse(vitalDataActivity.dates[i]);
                            } catch (ParseException e) {
                                Logger.logDetail(TAG, "Average_GADGET parseErr", e.getMessage());
                            }
                            if (null != measureDate
                                    && measureDate.compareTo(ds) >= 0
                                    && measureDate.compareTo(de) <= 0) {
                                String w = vitalDataActivity.dates[i];
                                if (!exist.containsKey(w)) {
                                    if (vitalDataActivity.steps[i] > 0) {
                                        exist.put(w, 1);
                                        ++days;
                                    }
                                }
                                ave = ave + (long)vitalDataActivity.steps[i];
                            }
                        }
                    }
                    if (days > 0) {
                        ave = (long) Math.ceil((double)ave / (double)days);
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    } else {
                        ave = -1;
                        SharedPreferencesUtil.setMainStepAve(context, ave);
                    }
                } else {
                    // No activity arrays, so the average is marked missing in the same way as the
                    // main step above.
                    SharedPreferencesUtil.setMainStepAve(context, -1);
                }
                break;
            case GADGET:
                break;
            default:
                SharedPreferencesUtil.setMainStepAve(context, -1);
                break;
        }

        // Records whether a positive totalCalorie or pedometer calorie was stored, which decides
        // whether the next OHQ source is tried. There is no default case, so GOOGLEFIT, VALIDIC
        // and GADGET leave the stored calorie untouched.
        boolean hCal = false;
        switch (deviceActivityModel) {
            case OHQ:
                // OHQ tries three sources for the step date in turn: activity totalCalorie, then
                // pedometer calorie, then activity dailyCalorie. Each loop stops at the first
                // record whose measureDate equals stepDateGoogleFit, whether or not its value is
                // positive.
                if (null != mActivityVital && null != mActivityVital.getVitals()) {
                    for (int i = 0;i < mActivityVital.getVitals().size();i++) {
                        if (null != mActivityVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mActivityVital.getVitals().get(i).measureDate
                                && null != mActivityVital.getVitals().get(i).measureDatas.totalCalorie
                                && stepDateGoogleFit.compareTo(mActivityVital.getVitals().get(i).measureDate) == 0) {
                            if (mActivityVital.getVitals().get(i).measureDatas.totalCalorie.intValue() > 0) {
                                SharedPreferencesUtil.setMainCalorie(context, mActivityVital.getVitals().get(i).measureDatas.totalCalorie);
                                hCal = true;
                            }
                            break;
                        }
                    }
                }
                if (!hCal) {
                    if (mPedometerVital != null && mPedometerVital.getVitals() != null) {
                        for (int j = 0;j < mPedometerVital.getVitals().size();j++) {
                            if (null != mPedometerVital.getVitals().get(j).measureDatas
                                    && null != stepDateGoogleFit
                                    && null != mPedometerVital.getVitals().get(j).measureDate
                                    && null != mPedometerVital.getVitals().get(j).measureDatas.calorie
                                    && stepDateGoogleFit.compareTo(mPedometerVital.getVitals().get(j).measureDate) == 0) {
                                if (mPedometerVital.getVitals().get(j).measureDatas.calorie.intValue() > 0) {
                                    SharedPreferencesUtil.setMainCalorie(context, mPedometerVital.getVitals().get(j).measureDatas.calorie);
                                    hCal = true;
                                }
                                break;
                            }
                        }
                    }
                }
                // Last fallback; hCal is not updated here because nothing reads it afterwards.
                if (!hCal && null != mActivityVital && null != mActivityVital.getVitals()) {
                    for (int i = 0;i < mActivityVital.getVitals().size();i++) {
                        if (null != mActivityVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mActivityVital.getVitals().get(i).measureDate
                                && null != mActivityVital.getVitals().get(i).measureDatas.dailyCalorie
                                && stepDateGoogleFit.compareTo(mActivityVital.getVitals().get(i).measureDate) == 0) {
                            if (mActivityVital.getVitals().get(i).measureDatas.dailyCalorie.intValue() > 0) {
                                SharedPreferencesUtil.setMainCalorie(context, mActivityVital.getVitals().get(i).measureDatas.dailyCalorie);
                            }
                            break;
                        }
                    }
                }
                break;
            case MOVEBAND:
                // Band calories come from consumedCalorie of the first same-date record of the
                // chosen model; a zero value is skipped and no other source is tried.
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mMoveBandVital.getVitals().get(i).measureDate
                                && null != mMoveBandVital.getVitals().get(i).measureDatas.consumedCalorie
                                && DeviceUtil.isMoveband(context, mMoveBandVital.getVitals().get(i).modelActivity)
                                && stepDateGoogleFit.compareTo(mMoveBandVital.getVitals().get(i).measureDate) == 0) {
                            if (mMoveBandVital.getVitals().get(i).measureDatas.consumedCalorie > 0) {
                                SharedPreferencesUtil.setMainCalorie(context, mMoveBandVital.getVitals().get(i).measureDatas.consumedCalorie);
                            }
                            break;
                        }
                    }
                }
                break;
            case MOVEBAND3:
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mMoveBandVital.getVitals().get(i).measureDate
                                && null != mMoveBandVital.getVitals().get(i).measureDatas.consumedCalorie
                                && DeviceUtil.isMoveband3(context, mMoveBandVital.getVitals().get(i).modelActivity)
                                && stepDateGoogleFit.compareTo(mMoveBandVital.getVitals().get(i).measureDate) == 0) {
                            if (mMoveBandVital.getVitals().get(i).measureDatas.consumedCalorie > 0) {
                                SharedPreferencesUtil.setMainCalorie(context, mMoveBandVital.getVitals().get(i).measureDatas.consumedCalorie);
                            }
                            break;
                        }
                    }
                }
                break;
        }

        // Active time is derived only for MOVEBAND3; OHQ, MOVEBAND and GADGET store -1, and
        // GOOGLEFIT, VALIDIC and any other type leave it untouched.
        switch (deviceActivityModel) {
            case OHQ:
            case MOVEBAND:
            case GADGET:
                SharedPreferencesUtil.setMainActiveTime(context, -1);
                break;
            case MOVEBAND3:
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0;i < mMoveBandVital.getVitals().size();i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mMoveBandVital.getVitals().get(i).measureDate
                                && null != mMoveBandVital.getVitals().get(i).measureDatas.fastStepTime
                                && null != mMoveBandVital.getVitals().get(i).measureDatas.runningStepTime
                                && DeviceUtil.isMoveband3(context, mMoveBandVital.getVitals().get(i).modelActivity)
                                && stepDateGoogleFit.compareTo(mMoveBandVital.getVitals().get(i).measureDate) == 0) {
                            // Each term is truncated on its own: fastStepTime 9 gives 180 / 60 = 3
                            // and runningStepTime 4 gives 80 / 60 = 1, a total of 4. Two counts of
                            // 2 give 0 + 0, so nothing is stored and the search continues.
                            int activeTime = (mMoveBandVital.getVitals().get(i).measureDatas.fastStepTime.intValue() * 20)/60;
                            activeTime = activeTime + (mMoveBandVital.getVitals().get(i).measureDatas.runningStepTime.intValue() * 20)/60;
                            // Breaks only on a positive result, so a later record with the same
                            // date may still supply a value.
                            if (activeTime > 0) {
                                SharedPreferencesUtil.setMainActiveTime(context, activeTime);
                                break;
                            }
                        }
                    }
                }
                break;
        }

        // wLength stays "-" and is written as such when no branch finds a positive distance; wLen
        // is shared with the GADGET branch as its running total.
        String wLength = "-";
        float distance = 0;
        float wLen = 0;
        switch (deviceActivityModel) {
            case OHQ:
                if (null != mActivityVital && null != mActivityVital.getVitals()) {
                    for (int i = 0; i < mActivityVital.getVitals().size(); i++) {
                        if (null != mActivityVital.getVitals().get(i)
                                && null != mActivityVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mActivityVital.getVitals().get(i).measureDate
                                && null != mActivityVital.getVitals().get(i).measureDatas.distance
                                && stepDateGoogleFit.compareTo(mActivityVital.getVitals().get(i).measureDate) == 0) {
                            // OHQ distances are stored as the float's plain string, so 2.5 becomes
                            // "2.5", with no scaling or rounding, unlike the band branches.
                            wLen = mActivityVital.getVitals().get(i).measureDatas.distance;
                            if (wLen > 0) {
                                wLength = String.valueOf(wLen);
                                break;
                            }
                        }
                    }
                }
                // The pedometer loop runs even if activity data already gave a distance, so a
                // positive pedometer distance for the same date replaces it.
                if (null != mPedometerVital && null != mPedometerVital.getVitals()) {
                    for (int i = 0; i < mPedometerVital.getVitals().size(); i++) {
                        if (null != mPedometerVital.getVitals().get(i)
                                && null != mPedometerVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mPedometerVital.getVitals().get(i).measureDate
                                && null != mPedometerVital.getVitals().get(i).measureDatas.distance
                                && stepDateGoogleFit.compareTo(mPedometerVital.getVitals().get(i).measureDate) == 0) {
                            wLen = mPedometerVital.getVitals().get(i).measureDatas.distance;
                            if (wLen > 0) {
                                wLength = String.valueOf(wLen);
                                break;
                            }
                        }
                    }
                }
                break;
            case MOVEBAND:
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0; i < mMoveBandVital.getVitals().size(); i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mMoveBandVital.getVitals().get(i).measureDate
                                && null != mMoveBandVital.getVitals().get(i).measureDatas.distance
                                && DeviceUtil.isMoveband(context, mMoveBandVital.getVitals().get(i).modelActivity)
                                && stepDateGoogleFit.compareTo(mMoveBandVital.getVitals().get(i).measureDate) == 0) {
                            // A zero distance does not break the loop, so the search moves on to
                            // the next same-date record of the chosen model.
                            distance = mMoveBandVital.getVitals().get(i).measureDatas.distance;
                            if (distance > 0) {
                                // The raw value is divided by 100000 in float, then rounded
                                // half-up to 2 places. For example, 123456 gives 1.23456, stored
                                // as "1.23". The rounding acts on the float's decimal string, so
                                // 100500 gives 1.005, stored as "1.01".
                                BigDecimal bg = new BigDecimal(Float.toString(distance / 100000));
                                wLength = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                break;
                            }
                        }
                    }
                }
                break;
            case MOVEBAND3:
                if (null != mMoveBandVital && null != mMoveBandVital.getVitals()) {
                    for (int i = 0; i < mMoveBandVital.getVitals().size(); i++) {
                        if (null != mMoveBandVital.getVitals().get(i).measureDatas
                                && null != stepDateGoogleFit
                                && null != mMoveBandVital.getVitals().get(i).measureDate
                                && null != mMoveBandVital.getVitals().get(i).measureDatas.distance
                                && DeviceUtil.isMoveband3(context, mMoveBandVital.getVitals().get(i).modelActivity)
                                && stepDateGoogleFit.compareTo(mMoveBandVital.getVitals().get(i).measureDate) == 0) {
                            distance = mMoveBandVital.getVitals().get(i).measureDatas.distance;
                            if (distance > 0) {
                                // Same scaling by 100000 and half-up rounding to 2 places as the
                                // MOVEBAND branch.
                                BigDecimal bg = new BigDecimal(Float.toString(distance / 100000));
                                wLength = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                break;
                            }
                        }
                    }
                }
                break;
            case GADGET:
                // GADGET distances are summed without scaling for entries whose date string equals
                // wDates, and each positive running total is rounded half-up to 2 places; 1.5 plus
                // 0.125 gives 1.625, stored as "1.63".
                if (null != vitalDataActivity && null != vitalDataActivity.distances) {
                    for (int i = vitalDataActivity.distances.length-1; i >= 0; i--) {
                        if (vitalDataActivity.distances[i] > 0) {
                            if (wDates.equals(vitalDataActivity.dates[i])) {
                                wDates = vitalDataActivity.dates[i];
                                wLen = wLen + vitalDataActivity.distances[i];
                                if (wLen > 0) {
                                    BigDecimal bg = new BigDecimal(Float.toString(wLen));
                                    wLength = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                                }
                            }
                        }
                    }
                }
                break;
        }
        SharedPreferencesUtil.setMainDistance(context, wLength);

        // Sleep defaults to -1 before the switch, so any branch that ends without a positive total
        // leaves that marker in place.
        SharedPreferencesUtil.setMainSleepingTime(context, -1);
        switch (deviceSleepModel) {
            case OHQ:
                // wSleepMinutes is declared under case OHQ but is in scope for the later cases,
                // which set it to -1 before use.
                int wSleepMinutes = -1;
                if (null != mSleepDesignVital
                        && null != mSleepDesignVital.getVitals()
                        && null != mSleepDesignVital.getVitals().get(0)
                        && null != mSleepDesignVital.getVitals().get(0).measureDatas
                        && null != mSleepDesignVital.getVitals().get(0).measureDatas.wakeupDatetime) {
                    // 起床日時を基準に、前日12:00〜当日11:59:59 を集計範囲とする
                    Date baseWakeup = mSleepDesignVital.getVitals().get(0).measureDatas.wakeupDatetime;
                    Calendar cal = Calendar.getInstance();
                    // The window runs from 12:00:00 one day to 11:59:59 the next, anchored on the
                    // wake time of the first record. A wake at 07:30 ends the window at 11:59:59
                    // that same day; a wake at 13:00 is at or past noon, so both ends move one day
                    // later.
                    cal.setTime(baseWakeup);
                    if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, 11);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    Date out = cal.getTime();
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    cal.set(Calendar.HOUR_OF_DAY, 12);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    Date szdate = cal.getTime();
                    for (int i = 0; i < mSleepDesignVital.getVitals().size(); i++) {
                        if (null != mSleepDesignVital.getVitals().get(i).measureDatas
                                && null != mSleepDesignVital.getVitals().get(i).measureDatas.sleepDatetime
                                && null != mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime) {
                            // Three ways to count: a record wholly inside adds its full duration,
                            // one waking at or after out adds only up to out, and one sleeping at
                            // or before szdate adds only from szdate. A record spanning the whole
                            // window adds nothing.
                            if (mSleepDesignVital.getVitals().get(i).measureDatas.sleepDatetime.after(szdate)
                                    && mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.before(out)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.getTime() - mSleepDesignVital.getVitals().get(i).measureDatas.sleepDatetime.getTime()) / 60000);
                            } else if (mSleepDesignVital.getVitals().get(i).measureDatas.sleepDatetime.after(szdate)
                                    && !mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.before(out)
                                    && mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((out.getTime() - mSleepDesignVital.getVitals().get(i).measureDatas.sleepDatetime.getTime()) / 60000);
                            } else if (!mSleepDesignVital.getVitals().get(i).measureDatas.sleepDatetime.after(szdate)
                                    && mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.before(out)
                                    && mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.getTime() - szdate.getTime()) / 60000);
                            } else {
                                // The scan stops at the first record that woke before the window
                                // start, so records listed after it are never examined.
                                if (mSleepDesignVital.getVitals().get(i).measureDatas.wakeupDatetime.before(szdate)) {
                                    break;
                                }
                            }
                        }
                    }
                    // A positive SleepDesign total is stored and the break leaves the switch, so
                    // SleepDesignLight is used only when SleepDesign yields no positive total; a
                    // total of exactly 0 carries into the light loop as 0 rather than -1.
                    if (wSleepMinutes > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("M/d E", Locale.US);
                        // The stored date is the window end, written as month/day without padding
                        // followed by the English short weekday name.
                        SharedPreferencesUtil.setMainSleepingDate(context, sdf.format(out));
                        SharedPreferencesUtil.setMainSleepingTime(context, wSleepMinutes);
                        break;
                    }
                }
                if (null != mSleepDesignLightVital
                        && null != mSleepDesignLightVital.getVitals()
                        && null != mSleepDesignLightVital.getVitals().get(0)
                        && null != mSleepDesignLightVital.getVitals().get(0).measureDatas
                        && null != mSleepDesignLightVital.getVitals().get(0).measureDatas.wakeupDatetime) {
                    // Light data gets its own window from its own first record but keeps adding
                    // onto the running wSleepMinutes.
                    Date baseWakeup = mSleepDesignLightVital.getVitals().get(0).measureDatas.wakeupDatetime;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(baseWakeup);
                    if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    cal.set(Calendar.HOUR_OF_DAY, 11);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    Date out = cal.getTime();
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    cal.set(Calendar.HOUR_OF_DAY, 12);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    Date szdate = cal.getTime();
                    for (int i = 0; i < mSleepDesignLightVital.getVitals().size(); i++) {
                        if (null != mSleepDesignLightVital.getVitals().get(i).measureDatas
                                && null != mSleepDesignLightVital.getVitals().get(i).measureDatas.sleepDatetime
                                && null != mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime) {
                            if (mSleepDesignLightVital.getVitals().get(i).measureDatas.sleepDatetime.after(szdate)
                                    && mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.before(out)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.getTime() - mSleepDesignLightVital.getVitals().get(i).measureDatas.sleepDatetime.getTime()) / 60000);
                            } else if (mSleepDesignLightVital.getVitals().get(i).measureDatas.sleepDatetime.after(szdate)
                                    && !mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.before(out)
                                    && mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((out.getTime() - mSleepDesignLightVital.getVitals().get(i).measureDatas.sleepDatetime.getTime()) / 60000);
                            } else if (!mSleepDesignLightVital.getVitals().get(i).measureDatas.sleepDatetime.after(szdate)
                                    && mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.before(out)
                                    && mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.getTime() - szdate.getTime()) / 60000);
                            } else {
                                if (mSleepDesignLightVital.getVitals().get(i).measureDatas.wakeupDatetime.before(szdate)) {
                                    break;
                                }
                            }
                        }
                    }
                    if (wSleepMinutes > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("M/d E", Locale.US);
                        SharedPreferencesUtil.setMainSleepingDate(context, sdf.format(out));
                        SharedPreferencesUtil.setMainSleepingTime(context, wSleepMinutes);
                    }
                }
                break;
            case MOVEBAND:
                if (null != mMoveBandSleepVital && null != mMoveBandSleepVital.getVitals()) {
                    Date out = null;
                    Date szdate = null;
                    Date baseWakeup = null;
                    wSleepMinutes = -1;
                    // The window is anchored on the first record that passes the null checks and
                    // the DeviceUtil.isMoveband filter on modelSleep, not on get(0), so records of
                    // the other band model never set it.
                    for (int i = 0; i < mMoveBandSleepVital.getVitals().size(); i++) {
                        if (null != mMoveBandSleepVital.getVitals().get(i).measureDatas
                                && null != mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime
                                && null != mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime
                                && DeviceUtil.isMoveband(context, mMoveBandSleepVital.getVitals().get(i).modelSleep)) {
                            // baseWakeup doubles as a flag so the window is built only once, from
                            // that first qualifying record; later records are only measured
                            // against it.
                            if (null == baseWakeup) {
                                baseWakeup = mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime;
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(baseWakeup);
                                if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                }
                                cal.set(Calendar.HOUR_OF_DAY, 11);
                                cal.set(Calendar.MINUTE, 59);
                                cal.set(Calendar.SECOND, 59);
                                out = cal.getTime();
                                cal.add(Calendar.DAY_OF_MONTH, -1);
                                cal.set(Calendar.HOUR_OF_DAY, 12);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                szdate = cal.getTime();
                            }
                            if (mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.after(szdate)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(out)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.getTime() - mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.getTime()) / 60000);
                            } else if (mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.after(szdate)
                                    && !mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(out)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((out.getTime() - mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.getTime()) / 60000);
                            } else if (!mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.after(szdate)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(out)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.getTime() - szdate.getTime()) / 60000);
                            } else {
                                if (mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(szdate)) {
                                    break;
                                }
                            }
                        }
                    }
                    if (wSleepMinutes > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("M/d E", Locale.US);
                        SharedPreferencesUtil.setMainSleepingDate(context, sdf.format(out));
                        SharedPreferencesUtil.setMainSleepingTime(context, wSleepMinutes);
                    }
                }
                break;
            case MOVEBAND3:
                // Same as the MOVEBAND sleep branch, filtered with DeviceUtil.isMoveband3 instead.
                if (null != mMoveBandSleepVital && null != mMoveBandSleepVital.getVitals()) {
                    Date out = null;
                    Date szdate = null;
                    Date baseWakeup = null;
                    wSleepMinutes = -1;
                    for (int i = 0; i < mMoveBandSleepVital.getVitals().size(); i++) {
                        if (null != mMoveBandSleepVital.getVitals().get(i).measureDatas
                                && null != mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime
                                && null != mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime
                                && DeviceUtil.isMoveband3(context, mMoveBandSleepVital.getVitals().get(i).modelSleep)) {
                            if (null == baseWakeup) {
                                baseWakeup = mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime;
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(baseWakeup);
                                if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                }
                                cal.set(Calendar.HOUR_OF_DAY, 11);
                                cal.set(Calendar.MINUTE, 59);
                                cal.set(Calendar.SECOND, 59);
                                out = cal.getTime();
                                cal.add(Calendar.DAY_OF_MONTH, -1);
                                cal.set(Calendar.HOUR_OF_DAY, 12);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                szdate = cal.getTime();
                            }
                            if (mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.after(szdate)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(out)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.getTime() - mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.getTime()) / 60000);
                            } else if (mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.after(szdate)
                                    && !mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(out)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((out.getTime() - mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.getTime()) / 60000);
                            } else if (!mMoveBandSleepVital.getVitals().get(i).measureDatas.sleepDateTime.after(szdate)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(out)
                                    && mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.after(szdate)) {
                                if (wSleepMinutes < 0) {
                                    wSleepMinutes = 0;
                                }
                                wSleepMinutes = wSleepMinutes + (int)((mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.getTime() - szdate.getTime()) / 60000);
                            } else {
                                if (mMoveBandSleepVital.getVitals().get(i).measureDatas.wakeupDateTime.before(szdate)) {
                                    break;
                                }
                            }
                        }
                    }
                    if (wSleepMinutes > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("M/d E", Locale.US);
                        SharedPreferencesUtil.setMainSleepingDate(context, sdf.format(out));
                        SharedPreferencesUtil.setMainSleepingTime(context, wSleepMinutes);
                    }
                }
                break;
            case VALIDIC:
                if (null != sleepValue) {
                    Date out = null;
                    Date szdate = null;
                    Date baseWakeup = null;
                    wSleepMinutes = -1;
                    // sleepDateTimes and wakeupDateTimes are read as parallel arrays, index i
                    // describing one record; entries with either side null are skipped.
                    for (int i = 0; i < sleepValue.sleepDateTimes.length; i++) {
                        if (null != sleepValue.sleepDateTimes[i]
                                && null != sleepValue.wakeupDateTimes[i]) {
                            Date sd = DateTimeUtil.parseIsoDateTime(sleepValue.sleepDateTimes[i]);
                            Date wd = DateTimeUtil.parseIsoDateTime(sleepValue.wakeupDateTimes[i]);
                            if (null == baseWakeup) {
                                baseWakeup = wd;
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(baseWakeup);
                                // Validic windows run noon to noon with the end at exactly
                                // 12:00:00: a wake at 12:00:00 keeps that same noon as the end,
                                // while 12:00:01 moves it to the next day's noon. The start is
                                // always the noon one day before the end.
                                if (cal.get(Calendar.HOUR_OF_DAY) >= 12 && !(cal.get(Calendar.HOUR_OF_DAY) == 12 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0)) {
                                    cal.add(Calendar.DAY_OF_MONTH, 1);
                                }
                                cal.set(Calendar.HOUR_OF_DAY, 12);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                out = cal.getTime();
                                cal.add(Calendar.DAY_OF_MONTH, -1);
                                cal.set(Calendar.HOUR_OF_DAY, 12);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                szdate = cal.getTime();
                            }
                            // sleepMinutesInRange returns -1 for a record that woke before szdate;
                            // that ends the scan, and wSleepMinutes keeps the total reached so
                            // far.
                            int nRet = sleepMinutesInRange(out, szdate, wd, sd, wSleepMinutes);
                            if (nRet == -1) {
                                break;
                            } else {
                                wSleepMinutes = nRet;
                            }
                        }
                    }
                    if (wSleepMinutes > 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("M/d E", Locale.US);
                        SharedPreferencesUtil.setMainSleepingDate(context, sdf.format(out));
                        SharedPreferencesUtil.setMainSleepingTime(context, wSleepMinutes);
                    }
                }
                break;
            case GADGET:
                break;
            default:
                SharedPreferencesUtil.setMainSleepingTime(context, -1);
                break;
        }


        // Only the first body-composition record is read; unless it carries weight, BMI and
        // measureDate, none of the three weight preferences is written.
        if( mBodyCompositionVital != null &&
                mBodyCompositionVital.getVitals() != null &&
                mBodyCompositionVital.getVitals().get(0) != null &&
                mBodyCompositionVital.getVitals().get(0).measureDatas != null &&
                mBodyCompositionVital.getVitals().get(0).measureDatas.weight != null &&
                mBodyCompositionVital.getVitals().get(0).measureDate != null &&
                mBodyCompositionVital.getVitals().get(0).measureDatas.bmi != null &&
                mBodyCompositionVital.getVitals().get(0).measureDate != null ) {
            SharedPreferencesUtil.setMainWeight(context, mBodyCompositionVital.getVitals().get(0).measureDatas.weight);
            Date wDate = mBodyCompositionVital.getVitals().get(0).measureDate;
            SharedPreferencesUtil.setMainBmi(context, mBodyCompositionVital.getVitals().get(0).measureDatas.bmi);
            // The weight date uses the same month/day plus English weekday format as the sleep
            // date.
            SharedPreferencesUtil.setMainWeightDate(context, new SimpleDateFormat("M/d E", Locale.US).format(wDate));
        }

        // The goal is written only when the first currentinfo entry has settinginfo with both
        // goalStep and goalStepAttainAlert; a null at any of those inner levels writes nothing,
        // while a missing setting or currentinfo resets the goal to -1 and the notice to off.
        if ( null != mDeviceSetting && null != mDeviceSetting.currentinfo ) {
            Logger.logDetail(TAG, "setting:", "Not null");
            if( null  == mDeviceSetting.currentinfo.get(0) ){
            }else{
                Logger.logDetail(TAG, "setting.currentinfo.get(0):", "Not null");
                if( null == mDeviceSetting.currentinfo.get(0).settinginfo){
                }else{
                    Logger.logDetail(TAG, "setting.currentinfo.get(0).settinginfo:", "Not null");
                    if( null  == mDeviceSetting.currentinfo.get(0).settinginfo.goalStep){
                    }else{
                        if ( null  == mDeviceSetting.currentinfo.get(0).settinginfo.goalStepAttainAlert){
                        }else{
                            //ステップ目標値
                            SharedPreferencesUtil.setGoalStep(context, (long)mDeviceSetting.currentinfo.get(0).settinginfo.goalStep.intValue()  );
                            //アラートの表示/非表示
                            if ( mDeviceSetting.currentinfo.get(0).settinginfo.goalStepAttainAlert.intValue() == SwitchState.ON.getValue() ){
                                // Reached only when goalStepAttainAlert equals the value of
                                // SwitchState.ON; every other value, not just an explicit off
                                // value, takes the else branch and turns the notice off.
                                SharedPreferencesUtil.setGoalNotice(context, true );
                                Logger.logDetail(TAG, "mDeviceSetting.currentinfo.get(0).settinginfo.goalStepAttainAlert:", "1");
                            }else{
                                SharedPreferencesUtil.setGoalNotice(context, false );
                                Logger.logDetail(TAG, "mDeviceSetting.currentinfo.get(0).settinginfo.goalStepAttainAlert:", "2");
                            }
                            Logger.logDetail(TAG, "mDeviceSetting.currentinfo.get(0).settinginfo.*:", "Not null");
                        }
                    }
                }
            }
        } else {
            SharedPreferencesUtil.setGoalStep(context, -1);
            SharedPreferencesUtil.setGoalNotice(context, false);
        }
    }

    /**
     * Returns an ApiResult whose statusCode is HttpURLConnection.HTTP_OK on success, 1 when a JSON
     * body could not be parsed, or one built from the caught exception. The preferences are
     * written on every return path, so the stored top-screen values are refreshed whatever the
     * result.
     */
    public static ApiResult fetchTopVitalData(Context context){
        Logger.logDetail(TAG, "updateTopVitalData", "START");

        // Declared outside the try so each catch can pass along whatever was loaded before the
        // failure; anything not reached stays null.
        BodyCompositionVitalData mBodyCompositionVital = null;
        PedometerVitalData mPedometerVital = null;
        ActivityVitalData mActivityVital = null;
        SleepDesignLightVitalData mSleepDesignLightVital = null;
        SleepDesignVitalData mSleepDesignVital = null;
        MoveBandVitalData mMoveBandVital = null;
        MoveBandVitalData mMoveBandSleepVital = null;
        VitalSleep sleepValue = null;
        VitalActivity vitalDataActivity = null;
        DeviceSetting mDeviceSetting = null;
        try {
            Gson mGson;
            // The same client serves every freeFormatGetRequest below.
            WatashiMoveApi watashiMoveApi = WatashiMoveApiHelper.getApi(context);
            // param drives the activity and body-composition request and paramSleep the sleep
            // request; both go to the measuredata.php endpoint.
            Hashtable<String, String> param = new Hashtable<String, String>();
            Hashtable<String, String> paramSleep = new Hashtable<String, String>();
            String response = null;
            DeviceType deviceSleepModel;
            {
                GsonBuilder gb = new GsonBuilder();
                // Gson uses this pattern for every Date field in the parsed models; the text
                // +09:00 is part of the pattern as literal characters, not as an offset field.
                mGson = gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00").create();
                // The device parameter is a bitwise OR of DeviceId values; both requests always
                // include body composition and MoveBand, and OHQ adds more bits below.
                short deviceIds = (short) (DeviceId.BodyComposition.shortValue() | jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand.shortValue());
                short deviceIdsSleep = (short) (DeviceId.BodyComposition.shortValue() | jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand.shortValue());
                DeviceType deviceActivityModel = SharedPreferencesUtil.readDeviceType(context, RecordCategory.ACTIVITY);
                switch (deviceActivityModel) {
                    case OHQ:
                        // OHQ activity also asks for pedometer and activity-meter data, which
                        // applyTopVitalToPreferences reads only in its OHQ branches.
                        deviceIds = (short) (deviceIds | (DeviceId.Pedometer.shortValue() | DeviceId.Activity.shortValue()));
                        break;
                    case MOVEBAND:
                    case MOVEBAND3:
                    case GADGET:
                    case VALIDIC:
                    default:
                        break;
                }
                deviceSleepModel = SharedPreferencesUtil.readDeviceType(context, RecordCategory.SLEEP);
                switch (deviceSleepModel) {
                    case OHQ:
                        // OHQ sleep adds both SleepDesign kinds; the other sleep types use the
                        // MoveBand entry or, for VALIDIC, loadSleepVital.
                        deviceIdsSleep = (short) (deviceIdsSleep | (DeviceId.SleepDesignLight.shortValue() | DeviceId.SleepDesign.shortValue()));
                        break;
                    case MOVEBAND:
                    case MOVEBAND3:
                    case GADGET:
                    case VALIDIC:
                    default:
                        break;
                }
                // start_date is one month before now in yyyyMMdd; sort, detail_decimal and
                // data_unit are sent as given.
                Calendar calHNow = Calendar.getInstance();
                calHNow.setTimeInMillis(System.currentTimeMillis());
                calHNow.add(Calendar.MONTH, -1);
                long oneMonthAgo = calHNow.getTimeInMillis();
                SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd", Locale.US);
                // device is sent as the decimal string of the combined short value.
                param.put( "device", String.valueOf(deviceIds));
                param.put( "sort", "2");
                param.put( "start_date", dateFormat.format( oneMonthAgo ));
                param.put( "detail_decimal", "200");
                paramSleep.put( "device", String.valueOf(deviceIdsSleep));
                paramSleep.put( "sort", "2");
                paramSleep.put( "start_date", dateFormat.format( oneMonthAgo ));
                paramSleep.put( "data_unit", "1");
            }

            // Move Band2 or Move Band3
            // activity
            DeviceType deviceActivityModel = SharedPreferencesUtil.readDeviceType(context, RecordCategory.ACTIVITY);
            switch (deviceActivityModel) {
                case MOVEBAND:
                    // eqsetting - move band2
                    Hashtable<String, String> eqsettingParamMoveBand2 = new Hashtable<>();
                    // MOVEBAND asks eqsetting for the WMB_02C model and MOVEBAND3 for WMB_03;
                    // everything after the request is handled the same way in both cases.
                    eqsettingParamMoveBand2.put("device", String.valueOf(jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand));
                    eqsettingParamMoveBand2.put("model", DeviceModel.WMB_02C.getModel(context));
                    ApiResult wMBDevice = new ApiResult(watashiMoveApi.freeFormatGetRequest( "api/eqsetting.php", eqsettingParamMoveBand2 ));
                    Logger.logDetail(TAG, "updateTopVitalData", "MoveBand2 GetRequest: True");

                    // データ取得実行後対応処理
                    // Move Band2内部処理
                    if( wMBDevice != null ){
                        ApiResult result = wMBDevice;
                        // A non-OK status or a non-string value is skipped without error, leaving
                        // mDeviceSetting null, which later resets the stored goal to -1 and the
                        // notice to off.
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            if (result.value instanceof String) {
                                try {
                                    Logger.logDetail(TAG, "updateTopVitalData", "[RESPONSE]:" + result.value.toString());
                                    Type deviceListType = new TypeToken<Collection<DeviceSetting>>() {
                                    }.getType();
                                    // The body's datas field is deserialized as a collection of
                                    // DeviceSetting, and only its first element is kept.
                                    JSONObject json = new JSONObject(String.valueOf(result.value));
                                    List<DeviceSetting> mDeviceInfoList = mGson.fromJson(json.getString("datas"), deviceListType);
                                    if( mDeviceInfoList != null && mDeviceInfoList.isEmpty() == false ) {
                                        try {
                                            mDeviceSetting = mDeviceInfoList.get( 0 );
                                            Logger.logDetail(TAG, "updateTopVitalData", "DeviceInfo:: True");
                                        }catch( Exception e ){
                                        }
                                    }
                                } catch (JSONException ex) {
                                    // 設定情報の解析に失敗した場合は、データなしで表示を更新して終了する
                                    Logger.logErrorDetail(TAG, ex.getMessage(), ex);
                                    // The later JSON failures in this method return the same
                                    // statusCode 1.
                                    ApiResult errorResult = new ApiResult();
                                    errorResult.statusCode = 1;
                                    applyTopVitalToPreferences(context, null, null, null, null, null, null, null, null, null, null);
                                    Logger.logDetail(TAG, "updateTopVitalData", "END");
                                    return errorResult;
                                }
                                Logger.logDetail(TAG, "updateTopVitalData", "wMBDevice.result: String");
                            }
                            Logger.logDetail(TAG, "updateTopVitalData", "wMBDevice.resultCode: SapSdkResult.RESULT_OK");
                        }
                        Logger.logDetail(TAG, "updateTopVitalData", "wMBDevice: Not Null");
                    }

                    break;
                case MOVEBAND3:
                    // eqsetting - move band3
                    Hashtable<String, String> eqsettingParamMoveBand3 = new Hashtable<>();
                    eqsettingParamMoveBand3.put("device", String.valueOf(jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand));
                    eqsettingParamMoveBand3.put("model", DeviceModel.WMB_03.getModel(context));
                    // Same handling as the MOVEBAND case above, only the requested model differs.
                    ApiResult wMBDevice3 = new ApiResult(watashiMoveApi.freeFormatGetRequest( "api/eqsetting.php", eqsettingParamMoveBand3 ));
                    Logger.logDetail(TAG, "updateTopVitalData", "MoveBand3 GetRequest: True");

                    // データ取得実行後対応処理
                    // Move Band3内部処理
                    if( wMBDevice3 != null ){
                        ApiResult result = wMBDevice3;
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            if (result.value instanceof String) {
                                try {

                                    Logger.logDetail(TAG, "updateTopVitalData", "[RESPONSE]:" + result.value.toString());
                                    Type deviceListType = new TypeToken<Collection<DeviceSetting>>() {
                                    }.getType();
                                    JSONObject json = new JSONObject(String.valueOf(result.value));
                                    List<DeviceSetting> mDeviceInfoList = mGson.fromJson(json.getString("datas"), deviceListType);
                                    if( mDeviceInfoList != null && mDeviceInfoList.isEmpty() == false ) {
                                        try {
                                            mDeviceSetting = mDeviceInfoList.get( 0 );
                                            Logger.logDetail(TAG, "updateTopVitalData", "DeviceInfo:: True");
                                        }catch( Exception e ){
                                        }
                                    }
                                } catch (JSONException ex) {
                                    // 設定情報の解析に失敗した場合は、データなしで表示を更新して終了する
                                    Logger.logErrorDetail(TAG, ex.getMessage(), ex);
                                    ApiResult errorResult = new ApiResult();
                                    errorResult.statusCode = 1;
                                    applyTopVitalToPreferences(context, null, null, null, null, null, null, null, null, null, null);
                                    Logger.logDetail(TAG, "updateTopVitalData", "END");
                                    return errorResult;
                                }
                                Logger.logDetail(TAG, "updateTopVitalData", "wMBDevice.result: String");
                            }
                            Logger.logDetail(TAG, "updateTopVitalData", "wMBDevice.resultCode: SapSdkResult.RESULT_OK");
                        }
                        Logger.logDetail(TAG, "updateTopVitalData", "wMBDevice: Not Null");
                    }
                    break;
                case OHQ:
                case GADGET:
                case VALIDIC:
                default:
                    // No settings request for these types, so mDeviceSetting stays null and the
                    // stored goal is reset later.
                    Logger.logDetail(TAG, "updateTopVitalData", "OtherDevice GetRequest: True");
                    break;
            }

            // 計測データ取得
            response = watashiMoveApi.freeFormatGetRequest( "api/measuredata.php", param);
            // GoogleFit / Validic の活動データ取得
            switch (deviceActivityModel) {
                // The activity loaders run after the measurement request is sent but before its
                // body is parsed, so a JSON failure in that parse still passes their result on.
                case GOOGLEFIT:
                    vitalDataActivity = loadGoogleFitActivity(context);
                    break;
                case VALIDIC:
                    vitalDataActivity = loadActivityVital(context);
                    break;
                case OHQ:
                case MOVEBAND:
                case MOVEBAND3:
                case GADGET:
                default:
                    break;
            }

            // A null response skips parsing and leaves these models null.
            if( response != null ){
                try {
                    // Each datas entry names its source in device, compared against single
                    // DeviceId values. A Gson failure on one entry nulls only that model, while a
                    // missing datas or device field throws JSONException and ends the method
                    // early.
                    JSONArray datas = new JSONObject(response).getJSONArray( "datas" );
                    if( datas != null ){
                        JSONObject data;
                        for( int i = 0; i < datas.length(); i++ ){
                            data = (JSONObject) datas.get( i );
                            if( data == null ) continue;
                            int deviceType = data.getInt( "device" );
                            // If several entries share a device id, the later entry replaces the
                            // earlier one.
                            if( deviceType == DeviceId.BodyComposition.shortValue()) {
                                try{
                                    mBodyCompositionVital = mGson.fromJson( data.toString(), BodyCompositionVitalData.class );
                                }catch( Exception e ){
                                    mBodyCompositionVital = null;
                                }
                            } else if( deviceType == DeviceId.Pedometer.shortValue()) {
                                try{
                                    mPedometerVital = mGson.fromJson( data.toString(), PedometerVitalData.class );
                                }catch( Exception e ){
                                    mPedometerVital = null;
                                }
                            } else if( deviceType == DeviceId.Activity.shortValue()) {
                                try{
                                    mActivityVital = mGson.fromJson( data.toString(), ActivityVitalData.class );
                                }catch( Exception e ){
                                    mActivityVital = null;
                                }
                            } else if( deviceType == jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand.shortValue()) {
                                try{
                                    mMoveBandVital = mGson.fromJson( data.toString(), MoveBandVitalData.class );
                                }catch( Exception e ){
                                    mMoveBandVital = null;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Returns before the sleep request is made, so every sleep input stays null
                    // and the stored sleep time ends as -1.
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                    ApiResult result = new ApiResult();
                    result.statusCode = 1;
                    applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);
                    Logger.logDetail(TAG, "updateTopVitalData", "END");
                    return result;
                }
            }

            // sleep
            response = watashiMoveApi.freeFormatGetRequest("api/measuredata.php", paramSleep);
            // Only VALIDIC loads sleep through ValidicSleepLoader, after the sleep request has
            // been sent.
            switch (deviceSleepModel) {
                case VALIDIC:
                    sleepValue = loadSleepVital(context);
                    break;
                case OHQ:
                case MOVEBAND:
                case MOVEBAND3:
                case GADGET:
                default:
                    break;
            }

            // Only SleepDesignLight, SleepDesign and MoveBand entries are read from this response;
            // body-composition entries it may carry are skipped.
            if( response != null ){
                try {
                    JSONArray datas = new JSONObject(response).getJSONArray( "datas" );
                    if( datas != null ){
                        JSONObject data;
                        for( int i = 0; i < datas.length(); i++ ){
                            data = (JSONObject) datas.get( i );
                            if( data == null ) continue;
                            int deviceType = data.getInt( "device" );
                            if( deviceType == DeviceId.SleepDesignLight.shortValue() ) {
                                try{
                                    mSleepDesignLightVital = mGson.fromJson( data.toString(), SleepDesignLightVitalData.class );
                                }catch( Exception e ){
                                    mSleepDesignLightVital = null;
                                }
                            } else if( deviceType == DeviceId.SleepDesign.shortValue() ) {
                                try{
                                    mSleepDesignVital = mGson.fromJson( data.toString(), SleepDesignVitalData.class );
                                }catch( Exception e ){
                                    mSleepDesignVital = null;
                                }
                            } else if( deviceType == jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand.shortValue()) {
                                try{
                                    // MoveBand sleep data goes to its own field, kept apart from
                                    // the activity-side mMoveBandVital parsed from the first
                                    // response.
                                    mMoveBandSleepVital = mGson.fromJson( data.toString(), MoveBandVitalData.class );
                                }catch( Exception e ){
                                    mMoveBandSleepVital = null;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                    ApiResult result = new ApiResult();
                    result.statusCode = 1;
                    applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);
                    Logger.logDetail(TAG, "updateTopVitalData", "END");
                    return result;
                }
            }

            // Full success path: every gathered input is applied before HTTP_OK is returned.
            applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);

            ApiResult result = new ApiResult();
            result.statusCode = HttpURLConnection.HTTP_OK;
            Logger.logDetail(TAG, "updateTopVitalData", "END");
            return result;

        }catch( WatashiMoveHttpException ex ){
            // Each catch logs, writes the preferences from whatever was gathered before the throw,
            // and wraps the exception in an ApiResult built with the context.
            Logger.logErrorDetail(TAG, ex.getMessage(), ex);
            applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);
            Logger.logDetail(TAG, "updateTopVitalData", "END");
            return new ApiResult( ex, context );
        }catch( WatashiMoveApiException ex ){
            Logger.logErrorDetail(TAG, ex.getMessage(), ex);
            applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);
            Logger.logDetail(TAG, "updateTopVitalData", "END");
            return new ApiResult( ex, context );
        }catch( SslCertificateException ex ){
            Logger.logErrorDetail(TAG, "updateTopVitalData", ex);
            applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);
            Logger.logDetail(TAG, "updateTopVitalData", "END");
            return new ApiResult( ex, context );
        }catch( WatashiMoveException ex ){
            // Catches any WatashiMoveException from the loaders or API calls that none of the
            // earlier catches handled.
            Logger.logErrorDetail(TAG, ex.getMessage(), ex);
            applyTopVitalToPreferences(context, vitalDataActivity, mBodyCompositionVital, mPedometerVital, mActivityVital, mSleepDesignLightVital, mSleepDesignVital, mMoveBandVital, mMoveBandSleepVital, mDeviceSetting, sleepValue);
            Logger.logDetail(TAG, "updateTopVitalData", "END");
            return new ApiResult( ex, context );
        }
    }

}
