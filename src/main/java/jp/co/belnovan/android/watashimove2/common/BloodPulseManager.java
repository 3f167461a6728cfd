/*
 * Keeps morning and evening pulse values keyed by date and derives one evening pulse per day from
 * raw samples. requestBloodPulse hands both maps, the listeners and a latch to BloodPressureSync
 * for a date range. getMorningPulse and getEveningPulse parse a date string and look the value up,
 * giving 0 when absent. computeEveningPulses works apart from those maps on a VitalBlood's
 * parallel dates and pulse arrays and returns a new map.
 */
package jp.co.belnovan.android.watashimove2.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import jp.co.belnovan.android.watashimove2.api.BloodPressureSync;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalBlood;
import jp.valradex.api.code.DataUnit;

public class BloodPulseManager {

    private static final String TAG = "a";

    /** 朝脈拍の値と日付マップ */
    private HashMap<Date, Float> morningPulses = new HashMap<Date, Float>();

    /** 夜脈拍の値と日付マップ */
    private HashMap<Date, Float> eveningPulses = new HashMap<Date, Float>();

    /**
     * Only logs start and end; it is the load listener passed to BloodPressureSync.
     */
    private GenericListener loadListener = new GenericListener() {
        @Override
        public <T> void onNotify(T data) {

            final String METHOD_NAME = "onVitalDataLoaded";

            // --------------- START ----------------
            Logger.logDetail(TAG, "OnVitalDataLoadedListener#" + METHOD_NAME, "START");

            // --------------- END ----------------
            Logger.logDetail(TAG, "OnVitalDataLoadedListener#" + METHOD_NAME, "END");

        }
    };

    /**
     * Null when the no-argument constructor is used, and passed on unchanged.
     */
    private ApiErrorListener dataListener;

    public BloodPulseManager() {
        // 何もしない
    }

    public BloodPulseManager(ApiErrorListener listener) {
        this.dataListener = listener;
    }

    /**
     * 午前午後判定
     * 
     * @param date 血圧測定日
     * @return 判定結果
     */
    private static boolean isMorning(Date date) {

        final String METHOD_NAME = "judgeMorning";

        // --------------- START ----------------
        Logger.logDetail(TAG, METHOD_NAME, "START");

        // A date strictly earlier than the noon time built from the same date counts as morning;
        // exactly noon does not.
        Date date12 = DateTimeUtil.setTimeOfDay(date, 12, 0, 0, 0);
        if (date.compareTo(date12) == -1) {
            // 午前の範囲に入っていた場合はTRUE
            Logger.logDetail(TAG, METHOD_NAME + " : TRUE", "END");
            return true;

        } else {
            // 午後の範囲に入っていた場合はFALSE
            Logger.logDetail(TAG, METHOD_NAME + " : FALSE", "END");
            return false;
        }
    }

    /** 血圧測定日のパース */
    private Date parseDate(String pulseDate) {

        final String METHOD_NAME = "setDate";

        // --------------- START ----------------
        Logger.logDetail(TAG, METHOD_NAME, "START");

        // A new formatter is made on each call, so no parsing state is shared between calls. Z
        // expects a numeric offset such as +0900, and any parse failure is logged and yields null.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN);
        Date date = null;
        try {
            date = sdFormat.parse(pulseDate);
        } catch (Exception e) {
            Logger.logErrorDetail(TAG, e.getMessage(), e);
        }

        // --------------- END ----------------
        Logger.logDetail(TAG, METHOD_NAME, "END");
        return date;
    }

    /**
     * The latch is only passed on; this method does not wait on it.
     */
    public void requestBloodPulse(Context context, Date startDate, Date today, int cycle, CountDownLatch latch) {

        final String METHOD_NAME = "bloodPulseRequest";

        // --------------- START ----------------
        Logger.logDetail(TAG, METHOD_NAME, "START");

        Date endDate = DateTimeUtil.setTimeOfDay(today, 25, 59, 59, 999);
        // 開始日、終了日、周期を設定
        new BloodPressureSync(context).configureWithLatch(startDate, endDate, cycle,
                loadListener, dataListener, morningPulses, eveningPulses, DataUnit.PER_HOUR, latch);

        // --------------- END ----------------
        Logger.logDetail(TAG, METHOD_NAME, "END");
    }

    /**
     * Walks the arrays from the last index to the first, so pulse must have at least as many
     * entries as dates. A sample counts only when its pulse is above 0 and its date parses. Empty
     * arrays give an empty map.
     */
    public HashMap<Date, Float> computeEveningPulses(VitalBlood vitalBlood) {

        final String METHOD_NAME = "checkDate";

        // --------------- START ----------------
        Logger.logDetail(TAG, METHOD_NAME, "START");

        // 夜脈拍の日付抽出用マップ
        HashMap<Date, Float> eveningPulse = new HashMap<Date, Float>();

        // baseDate is the evening's day and serves as the key. endDate (18:59:59.999 of that day)
        // and startDate (02:00 of the next day) bound the window exclusively. limitDate lies ten
        // minutes before the group's first sample, and value and counter sum and count the group.
        Date baseDate = null;
        Date startDate = null;
        Date endDate = null;
        Date limitDate = null;
        float value = 0f;
        int counter = 0;

        // 降順にループ
        for (int i = vitalBlood.dates.length - 1; i >= 0; i--) {
            // 年月日に計測時をセット
            Date date = parseDate(vitalBlood.dates[i]);

            // 有効なデータのみ処理
            if (vitalBlood.pulse[i] > 0 && date != null) {

                // Before this sample is used, an open group is closed when it already has three
                // samples, or when this sample is earlier than limitDate or endDate. Its average
                // is then stored and the counters are reset.
                Logger.logInfo(TAG, String.valueOf(date));

                // 集計中のデータが確定した場合はここで算出
                if (baseDate != null && eveningPulse.get(baseDate) == null && counter != 0 && value != 0) {
                    // まだ集計が進行中かつ別日付の場合は集計結果をセット
                    if (counter >= 3 || date.compareTo(limitDate) == -1 || date.compareTo(endDate) == -1) {
                        // 終了条件1：3つ揃った or 終了条件2：10分以内条件を満たさなくなった
                        // or 終了条件3：19:00～2:00を満たさなくなった
                        float pulse = Math.round(value / counter);

                        // マップにセット
                        eveningPulse.put(baseDate, pulse);

                        Logger.logInfo(TAG, "pulse " + pulse + " , value " + value + " , counter " + counter);
                        Logger.logInfo(TAG, "eveningPulse " + baseDate + " , pulse " + pulse);

                        // The closing sample then opens a new window. If that window maps to the
                        // same baseDate, the stored result makes the rest of that evening skip, so
                        // only the first group found per evening counts.
                        counter = 0;
                        value = 0f;
                    }
                }

                // カウンタが0の場合は何もまだ集計していない状態の場合
                if (counter == 0) {
                    // 新規の血圧測定日が午前での計測か午後での計測かによって基準日を変更する
                    if (isMorning(date)) {
                        // 午前での計測の場合、基準日は前日に、2:00の境界は同日にする
                        Calendar baseDay = Calendar.getInstance();
                        // A morning sample such as 01:30 belongs to the previous day's evening.
                        // baseDate becomes the previous day at 00:00, endDate the previous day's
                        // 18:59:59.999, and startDate the same day's 02:00.
                        baseDay.setTime(DateTimeUtil.setTimeOfDay(date, 0, 0, 0, 0));
                        baseDay.add(Calendar.DAY_OF_MONTH, -1);
                        baseDate = baseDay.getTime();
                        startDate = DateTimeUtil.setTimeOfDay(date, 2, 0, 0, 0);
                        baseDay.setTime(DateTimeUtil.setTimeOfDay(date, 18, 59, 59, 999));
                        baseDay.add(Calendar.DAY_OF_MONTH, -1);
                        endDate = baseDay.getTime();

                        Logger.logInfo(TAG, "baseDate " + baseDate + " , startDate " + startDate + " , endDate " + endDate);

                    } else {
                        // 午後での計測の場合、基準日は同日に、2:00の境界は翌日にする
                        Calendar baseDay = Calendar.getInstance();
                        // An afternoon sample such as 23:00 belongs to its own day, with startDate
                        // at 02:00 of the next day.
                        baseDate = DateTimeUtil.setTimeOfDay(date, 0, 0, 0, 0);
                        baseDay.setTime(DateTimeUtil.setTimeOfDay(date, 2, 0, 0, 0));
                        baseDay.add(Calendar.DAY_OF_MONTH, 1);
                        startDate = baseDay.getTime();
                        endDate = DateTimeUtil.setTimeOfDay(date, 18, 59, 59, 999);

                        Logger.logInfo(TAG, "baseDate " + baseDate + " , startDate " + startDate + " , endDate " + endDate);

                    }
                }

                // 基準日が算出されているときは算出処理に入る（基準日がない、または既に集計結果がある場合は何もしない）
                if (baseDate != null && eveningPulse.get(baseDate) == null) {

                    // 終了条件3：夜脈拍の時間条件（19:00～2:00）を満たすか
                    if (date.compareTo(startDate) == -1 && date.compareTo(endDate) == 1) {

                        // Only samples strictly inside the window count. Take samples iterated as
                        // 23:50 (72), 23:45 (70), 23:42 (74) and 23:30 (80): 23:50 opens a group
                        // with limitDate 23:40, the next two raise counter to 3 and value to 216,
                        // and 23:30 closes the group at 72.
                        if (counter == 0) {
                            // カウンタが0の時はタイムスタンプの更新と脈拍値の更新のみを行う
                            Calendar baseTime = Calendar.getInstance();
                            baseTime.setTime(date);
                            baseTime.add(Calendar.MINUTE, -10);
                            limitDate = baseTime.getTime();
                            value = vitalBlood.pulse[i];
                            counter = 1;

                            Logger.logInfo(TAG, "limitDate " + limitDate + " , counter " + counter + " , value " + value);

                        } else if (counter < 3 && date.compareTo(limitDate) == 1) {
                            // 終了条件1：3つ以上揃っているかどうかを判断
                            // 終了条件2：10分以内かどうかを判断
                            // 条件に合致した場合に脈拍集計処理を行う
                            counter++;
                            value += vitalBlood.pulse[i];

                            Logger.logInfo(TAG, "date " + date + " , counter " + counter + " , value " + value);

                        }

                    }
                }
            }
        }

        // 最後のデータが算出対象になった場合はここで算出
        if (baseDate != null && eveningPulse.get(baseDate) == null && counter != 0 && value != 0) {
            // Closes a group still open after the last sample. Math.round gives the nearest whole
            // value, so 215 / 3 = 71.67 becomes 72.
            float pulse = Math.round(value / counter);

            // マップにセット
            eveningPulse.put(baseDate, pulse);

            Logger.logInfo(TAG, "pulse " + pulse + " , value " + value + " , counter " + counter);
            Logger.logInfo(TAG, "eveningPulse " + baseDate + " , pulse " + pulse);

        }

        Logger.logDetail(TAG, METHOD_NAME, "END");

        return eveningPulse;
    }

    public float getEveningPulse(String pulseDate) {

        final String METHOD_NAME = "requestEveningPulse";

        // --------------- START ----------------
        Logger.logDetail(TAG, METHOD_NAME, "START");

        Date request = parseDate(pulseDate);

        Logger.logInfo(TAG, String.valueOf(request));

        float eveningPulse = 0;
        // The lookup needs a Date equal to the stored key to the millisecond; an unparsable string
        // or a missing entry gives 0.
        if (eveningPulses.get(request) != null) {
            eveningPulse = eveningPulses.get(request);
        }

        Logger.logInfo(TAG, "eveningPulse " + eveningPulse);

        // --------------- END ----------------
        Logger.logDetail(TAG, METHOD_NAME, "END");
        return eveningPulse;
    }

    public float getMorningPulse(String pulseDate) {

        final String METHOD_NAME = "requestMorningPulse";

        // --------------- START ----------------
        Logger.logDetail(TAG, METHOD_NAME, "START");

        Date request = parseDate(pulseDate);

        Logger.logInfo(TAG, String.valueOf(request));

        float morningPulse = 0;
        // Same lookup rule as getEveningPulse, on the morning map.
        if (morningPulses.get(request) != null) {
            morningPulse = morningPulses.get(request);
        }

        Logger.logInfo(TAG, "morningPulse " + morningPulse);

        // --------------- END ----------------
        Logger.logDetail(TAG, METHOD_NAME, "END");
        return morningPulse;
    }
}
