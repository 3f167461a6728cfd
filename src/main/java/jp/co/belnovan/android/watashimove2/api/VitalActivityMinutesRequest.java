/*
 * Fetches minute-level activity for a time range and folds it into a VitalActivity with one entry
 * per calendar day, including per-hour step counts. Minute records are grouped by their yyyy-MM-dd
 * day using parseCalendar, formatDay and hourOf. Each day's records are then summed into total,
 * normal and fast step counts and into 24 hourly bins per category. loadActivity stores the range
 * and starts the inherited worker-thread fetch; postData independently sends whichever pending
 * update requests are set.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityMinutesData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetActivityMinutesRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetActivityMinutesResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetDatasetResponseParameters;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityMinutesRequest;

public class VitalActivityMinutesRequest extends AsyncRequest<VitalActivity> {

    private static final String TAG = "d";

    /**
     * The three pending update requests are each sent by postData when non-null and cleared after
     * their call returns.
     */
    UpdateMeasureDataActivityDayRequest dayRequest;

    UpdateMeasureDataActivityHourRequest hourRequest;

    UpdateMeasureDataActivityMinutesRequest minutesRequest;

    private Date startDate;

    private Date endDate;

    public VitalActivityMinutesRequest(Context context) {
        setContext(context);
    }

    /**
     * Parses a yyyyMMddHHmm timestamp in the default time zone; returns null and logs a warning
     * when it cannot be parsed.
     */
    private Calendar parseCalendar(String date) {
        Date day = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN);
        try {
            day = new Date(sdf.parse(date).getTime());
        } catch (ParseException e) {
            Logger.logWarningDetail(TAG, "getCalender", e);
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        return cal;
    }

    /**
     * Reduces a minute timestamp to its yyyy-MM-dd day key. An unparseable timestamp makes
     * parseCalendar return null, and the resulting NullPointerException is caught here, giving
     * null.
     */
    private String formatDay(String date) {
        Calendar cal = parseCalendar(date);
        String str = null;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        try {
            str = sdf.format(new Date(cal.getTimeInMillis()));
        } catch (NullPointerException e) {
            Logger.logWarningDetail(TAG, "getDayDate", e);
            return null;
        }

        return str;
    }

    /**
     * Hour 0 to 23 of the timestamp, or -1 when it cannot be parsed; callers use -1 to skip the
     * hourly bins.
     */
    private int hourOf(String date) {
        Calendar cal = parseCalendar(date);
        int hour = -1;
        if (cal != null) {
            hour = cal.get(Calendar.HOUR_OF_DAY);
        }
        return hour;
    }

    @Override
    protected void postData() throws WatashiMoveException {
        // Same order and clearing rules as the per-day request: day, hour, minutes, and a throw
        // leaves the failed request and any later ones pending.
        Logger.logDetail(TAG, "requestPostData", "START");
        WatashiMoveApi userAccountManager = WatashiMoveApiHelper.getApi(context);
        if (dayRequest != null) {
            UpdateDatasetResponse response = userAccountManager.updateAllMeasureData(dayRequest);
            dayRequest = null;
            Logger.logError(TAG, response.toString());
        }
        if (hourRequest != null) {
            UpdateDatasetResponse response = userAccountManager.updateAllMeasureData(hourRequest);
            hourRequest = null;
            Logger.logError(TAG, response.toString());
        }
        if (minutesRequest != null) {
            UpdateDatasetResponse response = userAccountManager.updateAllMeasureData(minutesRequest);
            minutesRequest = null;
            Logger.logError(TAG, response.toString());
        }

        Logger.logDetail(TAG, "requestPostData", "END");
    }

    @Override
    protected VitalActivity fetchData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetData", "START");

        // リクエストデータ
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);

        //リクエストパラメータ作成
        EmdGadgetActivityMinutesRequestParameters requestParameters = new EmdGadgetActivityMinutesRequestParameters();
        // Minute-precision bounds for the request; both dates must be set by loadActivity before
        // the fetch runs.
        requestParameters.setStartDate(formatter.format(startDate));
        requestParameters.setEndDate(formatter.format(endDate));
        requestParameters.setEqId("WMB-01");

        EmdGadgetDatasetResponseParameters response = EmdMeasureApi.getGadgetMeasureData(context, requestParameters);

        // A missing level of the response, or an empty dataset, ends the fetch with null.
        if (response == null) {
            Logger.logDetail(TAG, "convertDairyVitalActivity", "END");
            return null;
        }
        Logger.logError("GadgetActivityRequest", "[REQUEST]" + response.toString());

        EmdGadgetActivityMinutesResponseParameters activityData = response.getActivityMinutesDataset();

        if (activityData == null) {
            Logger.logDetail(TAG, "convertDairyVitalActivity", "END");
            return null;
        }
        Logger.logError("GadgetActivityRequest", "[RESPONSE]" + activityData.toString());
        EmdGadgetActivityMinutesData[] minutesData = activityData.getDataset();
        if (minutesData == null) {
            Logger.logDetail(TAG, "convertDairyVitalActivity", "END");
            return null;
        } else if (minutesData.length == 0) {
            Logger.logDetail(TAG, "convertDairyVitalActivity", "END");
            return null;
        }
        // 日付ごとにデータ取得

        //分単位の日時をyyyy-MM-ddの日付キーに変換
        Map<String, List<EmdGadgetActivityMinutesData>> minutesMap = new HashMap<String, List<EmdGadgetActivityMinutesData>>();
        int i;
        // Keys are day strings. Records whose timestamp cannot be parsed are left out entirely, so
        // they count toward no total.
        for (i = 0; i < minutesData.length; i++) {
            String date = formatDay(minutesData[i].getDate());
            if (date != null) {
                List<EmdGadgetActivityMinutesData> list = minutesMap.get(date);
                if (list == null) {
                    list = new ArrayList<EmdGadgetActivityMinutesData>();
                }
                list.add(minutesData[i]);
                minutesMap.put(date, list);
            }
        }

        // Every array is sized to the number of distinct days. Index i follows the map's iteration
        // order, which for a HashMap is not chronological.
        VitalActivity dairyVA = new VitalActivity();
        // daily用バッファ
        dairyVA.dates = new String[minutesMap.size()];
        dairyVA.steps = new float[minutesMap.size()];
        dairyVA.nomalSteps = new int[minutesMap.size()];
        dairyVA.fastSteps = new int[minutesMap.size()];
        dairyVA.runningSteps = new int[minutesMap.size()];
        dairyVA.normalStepAnHour = new Integer[minutesMap.size()][];
        dairyVA.fastStepAnHour = new Integer[minutesMap.size()][];
        dairyVA.runningStepAnHour = new Integer[minutesMap.size()][];
        dairyVA.modelActivity = new String[minutesMap.size()];
        i = 0;
        String preDate = "";
        for (String key : minutesMap.keySet()) {
            int j;
            // 日ごとのデータ取得
            List<EmdGadgetActivityMinutesData> minutes = minutesMap.get(key);
            dairyVA.dates[i] = key;
            // Each day gets three 24-slot arrays, zeroed so the += below starts from 0 and not
            // from a null Integer.
            dairyVA.normalStepAnHour[i] = new Integer[24];
            dairyVA.fastStepAnHour[i] = new Integer[24];
            dairyVA.runningStepAnHour[i] = new Integer[24];
            for (j = 0; j < 24; j++) {
                // 初期化
                dairyVA.normalStepAnHour[i][j] = 0;
                dairyVA.fastStepAnHour[i][j] = 0;
                dairyVA.runningStepAnHour[i][j] = 0;
            }
            //daily用
            if (minutes != null && !preDate.equals(dairyVA.dates[i])) {
                preDate = dairyVA.dates[i];
                for (EmdGadgetActivityMinutesData minute : minutes) {
                    // 歩数
                    dairyVA.steps[i] += (float) minute.getSteps().intValue();
                    int hour = hourOf(minute.getDate());
                    // 歩行モデル
                    switch (minute.getExercise()) {
                        case 0:
                        case 1:
                        case 3:
                            // 歩行
                            dairyVA.nomalSteps[i] += minute.getSteps().intValue();
                            // A timestamp whose hour cannot be read still adds to the daily sums
                            // but to no hourly slot.
                            if (hour != -1) {
                                dairyVA.normalStepAnHour[i][hour] += minute.getSteps().intValue();
                            }
                            break;
                        case 2:
                        case 4:
                        case 5:
                            // 早歩き
                            dairyVA.fastSteps[i] += minute.getSteps().intValue();
                            if (hour != -1) {
                                dairyVA.fastStepAnHour[i][hour] += minute.getSteps().intValue();
                            }
                            break;
                    }
                }
            }

            // 次へ
            i++;
        }

        Logger.logDetail(TAG, "requestGetData", "END");

        return dairyVA;
    }

    /**
     * The fields are written before startDataRequest starts the worker, which reads them in
     * fetchData.
     */
    public void loadActivity(Date startDate, Date endDate, GenericListener aListener, ApiErrorListener eListener) {

        this.startDate = startDate;
        this.endDate = endDate;

        DateTimeUtil.daysBetween(startDate, endDate);

        startDataRequest(aListener, eListener);
    }
}
