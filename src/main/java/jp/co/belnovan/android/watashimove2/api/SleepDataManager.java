/*
 * Loads sleep records for a date range and turns them into a VitalSleep whose days each run from
 * noon to noon. load stores the range end and an inclusive day count, then calls startDataRequest.
 * fetchData requests per-day sleep data, and toVitalSleep fills each day's noon-to-noon window and
 * sleep time. applyMinutesData then requests 5-minute records over the same span and folds them
 * into one 288-slot timeline per day. postData sends whichever of the day, hour and minute update
 * requests are set.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetSleepDayData;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetSleepMinutesData;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetSleepDataDayRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetSleepDataMinutesRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetDatasetResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetSleepDayResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetSleepMinutesResponseParameters;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepMinutesRequest;

public class SleepDataManager extends AsyncRequest<VitalSleep> {

    private static final String TAG = "e";

    /**
     * Pending update requests. postData sends each non-null one and then sets it to null, so each
     * request goes out at most once per successful call.
     */
    private UpdateMeasureDataSleepDayRequest dayUpdateRequest;
    private UpdateMeasureDataSleepHourRequest hourUpdateRequest;
    private UpdateMeasureDataSleepMinutesRequest minutesUpdateRequest;
    /**
     * Range end and inclusive day count, both set by load. fetchData reads them, so load must run
     * first.
     */
    private Date endDate;
    private int dayCount;

    public SleepDataManager(Context context) {
        setContext(context);
    }

    /**
     * Builds parallel arrays with one slot per input day. Days with a null sleep time keep null
     * window strings and 0 minutes, and applyMinutesData skips them on that basis. The status
     * timelines are only allocated here as an outer array; applyMinutesData fills the inner
     * arrays.
     */
    private VitalSleep toVitalSleep(EmdGadgetSleepDayData[] sleepData) {
        Logger.logDetail(TAG, "convertToVitalSleep",
                "START");

        VitalSleep vitalSleep = new VitalSleep();

        vitalSleep.sleepDateTimes = new String[sleepData.length];
        vitalSleep.wakeupDateTimes = new String[sleepData.length];
        vitalSleep.sleepingTimes = new int[sleepData.length];
        vitalSleep.sleepAwakeningStatus5Min = new Integer[sleepData.length][];
        vitalSleep.startDateTime = new String[sleepData.length];

        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();


        for (int i = 0; i < sleepData.length; i++) {
            String baseDateTime = sleepData[i].getHypnagogicInfo();
            String sleepDateTime = sleepData[i].getWakeupInfo();
            // The business date for the window comes from getDate. The hypnagogic and wakeup
            // fields read above are only logged.
            String wakeupDateTime = sleepData[i].getDate();
            Logger.logInfo(TAG, "baseDateTime/sleepDateTime/wakeupDateTime => " + baseDateTime + "/" + sleepDateTime + "/"
                    + wakeupDateTime);

            if (sleepData[i].getSleepTime() != null) {
                // 業務日付ベースで入眠と起床時間の日付を生成する
                String bizDate = wakeupDateTime;
                // The window starts 12 hours after the start of the business date and ends 1439
                // minutes later. For example, day D gives D 12:00 to D+1 11:59, which matches the
                // 288 five-minute slots built in applyMinutesData.
                Date fromDate = DateTimeUtil.startOfDay(DateTimeUtil.parseDate(bizDate));
                calendar.setTime(DateTimeUtil.addHours(fromDate, 12));
                sleepDateTime = DateTimeUtil.formatIsoDateTime(calendar.getTime());
                calendar2.setTime(DateTimeUtil.addMinutes(DateTimeUtil.addHours(fromDate, 12), 1439));
                wakeupDateTime = DateTimeUtil.formatIsoDateTime(calendar2.getTime());

                int sleepTime = sleepData[i].getSleepTime();

                vitalSleep.sleepDateTimes[i] = sleepDateTime;
                vitalSleep.wakeupDateTimes[i] = wakeupDateTime;
                vitalSleep.sleepingTimes[i] = sleepTime;
            }
        }

        // 可変項目
        vitalSleep.startDateTime = vitalSleep.sleepDateTimes;

        Logger.logDetail(TAG, "convertToVitalSleep",
                "END");
        return vitalSleep;
    }

    @Override
    protected void postData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestPostData",
                "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        // 日、時、分の更新データが存在しなければ処理を行わない
        if (dayUpdateRequest != null) {
            UpdateDatasetResponse response = api.updateAllMeasureData(dayUpdateRequest);
            dayUpdateRequest = null;
            Logger.logError(TAG, response.toString());
        }
        if (hourUpdateRequest != null) {
            UpdateDatasetResponse response = api.updateAllMeasureData(hourUpdateRequest);
            hourUpdateRequest = null;
            Logger.logError(TAG, response.toString());
        }
        if (minutesUpdateRequest != null) {
            UpdateDatasetResponse response = api.updateAllMeasureData(minutesUpdateRequest);
            minutesUpdateRequest = null;
            Logger.logError(TAG, response.toString());
        }
        Logger.logDetail(TAG, "requestPostData",
                "END");
    }

    @Override
    protected VitalSleep fetchData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetData",
                "START");

        EmdGadgetSleepDataDayRequestParameters requestParameter = new EmdGadgetSleepDataDayRequestParameters();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();

        Date startDate;
        // 現在0〜11時の場合は正午起算にするので一日前にずらす
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.setTime(endDate);
        if (currentHour < 12) {
            // Before noon, today's noon-to-noon window has not finished, so the end moves back to
            // the previous business day.
            calendar.add(Calendar.DATE, -1);
        }
        // Shadows the field. This shifted value is the one applyMinutesData receives.
        Date endDate = calendar.getTime();
        requestParameter.setEndDate(sdf.format(calendar.getTime()));

        // 開始日
        calendar.add(Calendar.DATE, -dayCount);
        startDate = calendar.getTime();
        requestParameter.setStartDate(sdf.format(calendar.getTime()));
        // データ単位・日単位
        requestParameter.setDataUnit(DataUnit.PER_DAY);
        // 端末ＩＤ
        requestParameter.setEqId("WMB-01");

        Logger.logError(TAG, "[DAY REQUEST]" + requestParameter.toString());
        EmdGadgetDatasetResponseParameters responseParam = EmdMeasureApi.getGadgetMeasureData(context, requestParameter);
        // Each missing layer of the response ends the fetch with null, and no minute request is
        // made.
        if (responseParam == null) {
            return null;
        }
        EmdGadgetSleepDayResponseParameters dayResponseParam = responseParam.getSleepDayDataset();
        if (dayResponseParam == null) {
            return null;
        }
        Logger.logError(TAG, "[DAY RESPONSE]" + dayResponseParam.toString());
        EmdGadgetSleepDayData[] sleepDatas = dayResponseParam.getDataset();
        if (sleepDatas == null || sleepDatas.length == 0) {
            Logger.logDetail(TAG, "requestGetData",
                    "END");
            return null;
        }
        VitalSleep vitalSleep = toVitalSleep(sleepDatas);
        // Must run after toVitalSleep, because it reads the window strings that method wrote.
        applyMinutesData(startDate, endDate, vitalSleep); // 5分間隔のデータ取得。

        Logger.logDetail(TAG, "requestGetData",
                "END");
        return vitalSleep;
    }

    public void load(Date startDate, Date endDate, GenericListener l, ApiErrorListener errorListener) {
        this.endDate = endDate;
        this.dayCount = DateTimeUtil.daysBetween(startDate, endDate) + 1;
        startDataRequest(l, errorListener);
    }

    /**
     * 分データを取得し、vitalSleepに適用する。
     */
    public void applyMinutesData(Date startDate, Date endDate, VitalSleep vitalSleep) throws WatashiMoveException {
        // Requests 5-minute records from the rounded start to the rounded end in one call, then
        // builds a timeline for each day. Any missing response layer returns early and leaves
        // every timeline null.
        Logger.logDetail(TAG, "requestGetMinutesData", "START");

        // データ取得
        EmdGadgetSleepDataMinutesRequestParameters requestParameter2 = new EmdGadgetSleepDataMinutesRequestParameters();
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        Calendar calendar2 = Calendar.getInstance();

        // 終了日
        calendar2.setTime(endDate);
        // Rounds the end up to the next multiple of 5 minutes and always moves it forward: 10:07
        // becomes 10:10, and 10:10 becomes 10:15.
        calendar2.add(Calendar.MINUTE, 5 - calendar2.get(Calendar.MINUTE) % 5);
        requestParameter2.setEndDate(sdf2.format(calendar2.getTime()));
        // 開始日
        calendar2.setTime(startDate);
        // Rounds the start down. The minus applies before the remainder, and Java keeps the
        // dividend's sign, so 10:07 gives -2 and becomes 10:05, while 10:05 stays as it is.
        calendar2.add(Calendar.MINUTE, -calendar2.get(Calendar.MINUTE) % 5);
        requestParameter2.setStartDate(sdf2.format(calendar2.getTime()));
        // 端末ＩＤ
        requestParameter2.setEqId("WMB-01");

        Logger.logError(TAG, "[MINUTES REQUEST]" + requestParameter2.toString());
        EmdGadgetDatasetResponseParameters responseParam2 = EmdMeasureApi.getGadgetMeasureData(context, requestParameter2);
        if (responseParam2 == null) {
            Logger.logDetail(TAG, "requestGetMinutesData",
                    "END");
            return;
        }
        EmdGadgetSleepMinutesResponseParameters minuteResponseParam = responseParam2.getSleepMinutesDataset();
        if (minuteResponseParam == null) {
            Logger.logDetail(TAG, "requestGetMinutesData",
                    "END");
            return;
        }
        Logger.logError(TAG, "[MINUTES RESPONSE]" + minuteResponseParam.toString());
        EmdGadgetSleepMinutesData[] sleepDatas = minuteResponseParam.getDataset();
        if (sleepDatas == null || sleepDatas.length == 0) {
            Logger.logDetail(TAG, "requestGetMinutesData",
                    "END");
            return;
        }

        // CHECKSTYLE OFF MagicNumber
        for (int i = vitalSleep.sleepDateTimes.length -1; i >= 0; i--) {
            if (TextUtils.isEmpty(vitalSleep.sleepDateTimes[i]) || TextUtils.isEmpty(vitalSleep.wakeupDateTimes[i])) {
                continue;
            }
            Date sDate = DateTimeUtil.parseDateTimeMinutes(vitalSleep.sleepDateTimes[i]);

            // 288 slots of 5 minutes cover the 24-hour window.
            int min = ( 24 * 60 ) / 5 ;

            // Slots without a matching record keep the value 3.
            Integer[] timeLine = new Integer[min];
            for (int c = 0; c < timeLine.length; c++) {
                // 初期値3で埋める
                timeLine[c] = 3;
            }
            // Slot 0 starts at the noon that DateTimeUtil derives from the window start.
            long noon = DateTimeUtil.getNoonOfBusinessDay(sDate).getTime();

            // Every minute record is checked against every day, so only records inside this day's
            // window land in its timeline.
            for (EmdGadgetSleepMinutesData d : sleepDatas) {
                Date deviceTime = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.JAPAN);
                try {
                    deviceTime = sdf.parse(d.getDate());
                } catch (ParseException e) {
                    // A record whose date fails to parse is logged and skipped.
                    Logger.logWarningDetail(TAG, "requestGetMinutesData",e);
                }
                if (deviceTime != null) {
                    // 正午からの5分単位の位置
                    int index = (int) ((deviceTime.getTime() - noon) / 1000 / 60 / 5);
                    if (index >= 0 && index < timeLine.length) {
                        int lebel = d.getHumanStatus();
                        // Statuses 0, 1 and 2 map to 2, 1 and 0. Any other value leaves the slot
                        // unchanged, and a later record for the same slot overwrites an earlier
                        // one.
                        switch (lebel) {
                            case 0:
                                timeLine[index] = 2;
                                break;
                            case 1:
                                timeLine[index] = 1;
                                break;
                            case 2:
                                timeLine[index] = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            vitalSleep.sleepAwakeningStatus5Min[i] = timeLine;
        }
        // CHECKSTYLE ON MagicNumber
        Logger.logDetail(TAG, "requestGetMinutesData",
                "END");

    }
}
