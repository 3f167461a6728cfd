/*
 * Fetches per-day activity data for the MoveBand device over a date range and turns the first
 * returned dataset into a VitalActivity of parallel per-day arrays. load stores the range and a
 * day count and calls startDataRequest. fetchData builds the request and, for each day, copies the
 * totals with nulls read as 0. It derives hourly step counts either from 5-minute steps or from
 * the device's own hourly arrays. postData sends the stored activity update request.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.MoveBandMeasureData;
import jp.co.belnovan.android.watashimove2.model.MoveBandVital;
import jp.co.belnovan.android.watashimove2.model.MoveBandVitalData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataActivity;
import jp.valradex.api.entity.UpdateMeasureDataRequest;

public class StepDataManager extends AsyncRequest<VitalActivity> {

    private static final String TAG = "f";

    /**
     * Range set by load. fetchData may also derive startDate, and that value then stays on the
     * instance for later calls.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Sent by postData as it is and not cleared after sending.
     */
    UpdateMeasureDataRequest<MeasureDataActivity> updateRequest;
    /**
     * Days between start and end as returned by daysBetween, without the plus one that
     * SleepDataManager adds. Used only when startDate is null.
     */
    private int dayCount;

    public StepDataManager(Context context) {
        setContext(context);
    }

    @Override
    protected void postData() throws WatashiMoveException {
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        // The response is only logged.
        Logger.logError("WeightScale", api.updateActivityMeasureData(updateRequest).toString());
    }

    @Override
    protected VitalActivity fetchData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetData",
                "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetMeasureDataRequest getequest = new GetMeasureDataRequest();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // With no start date, the range goes back dayCount days from endDate, or 31 days when the
        // count is 0.
        if (this.startDate == null) {
            if (this.dayCount == 0) {
                // 1ヶ月範囲
                this.dayCount = 31;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.add(Calendar.DATE, - this.dayCount);
            this.startDate = calendar.getTime();
        }

        getequest.setStartDate(format.format(this.startDate));
        getequest.setEndDate(format.format(this.endDate));
        getequest.setDataType(DataType.AUTOMATIC);
        getequest.setDataUnit(DataUnit.PER_DAY);
        getequest.setDevice(DeviceId.MoveBand);

        List<MoveBandVitalData> list = null;
        // On failure, the step-week-tab flag decides what happens. If it is off, the error is
        // rethrown. If it is on, an error flag is recorded and the code falls through with a null
        // list, so the fetch returns null.
        try {
            list = WatashiMoveApiHelper.getAllMoveBandVitalData(api, getequest);
        } catch (Exception e) {
            if (!((WmApplication)context.getApplicationContext()).isStepWeekTabFlg()) {
                throw e;
            } else {
                ((WmApplication)context.getApplicationContext()).setStepWeekVitalErrorFlg(true);
            }
        }
        // Both an empty result and a swallowed error end here with null.
        if (list == null || list.size() == 0) {
            Logger.logDetail(TAG, "requestGetData",
                    "response is null");
            Logger.logDetail(TAG, "requestGetData",
                    "END");
            return null;
        }
        // Only the first dataset is used; any further list entries are ignored.
        List<MoveBandVital> vitals = list.get(0).getVitals();
        VitalActivity vitalActivity = new VitalActivity();
        vitalActivity.device = list.get(0).getDevice();

        // With no vitals, the result still carries the device, but all its arrays stay null.
        if (vitals == null || vitals.size() == 0) {
            Logger.logDetail(TAG, "requestGetData",
                    "vital data is null");
        } else {
            vitalActivity.dates = new String[vitals.size()];
            vitalActivity.steps = new float[vitals.size()];
            vitalActivity.totalCalories = new float[vitals.size()];
            vitalActivity.distances = new float[vitals.size()];
            // Set to 0 and never filled from the data.
            vitalActivity.basalMetabolism = 0;
            vitalActivity.baseCalories = new float[vitals.size()];
            vitalActivity.nomalSteps = new int[vitals.size()];
            vitalActivity.fastSteps = new int[vitals.size()];
            vitalActivity.fastStepTimes = new int[vitals.size()];
            vitalActivity.runningSteps = new int[vitals.size()];
            vitalActivity.runningStepTimes = new int[vitals.size()];
            vitalActivity.normalStepAnHour = new Integer[vitals.size()][];
            vitalActivity.fastStepAnHour = new Integer[vitals.size()][];
            vitalActivity.runningStepAnHour = new Integer[vitals.size()][];
            vitalActivity.modelActivity = new String[vitals.size()];
            for (int i = 0, len = vitals.size(); i < len; i++) {
                MoveBandMeasureData data = vitals.get(i).measureDatas;
                Date date = vitals.get(i).measureDate;
                // Hourly arrays start as 24 zeros, so the 5-minute sums below can add into them
                // and unset hours read 0.
                vitalActivity.normalStepAnHour[i] = new Integer[24];
                vitalActivity.fastStepAnHour[i] = new Integer[24];
                vitalActivity.runningStepAnHour[i] = new Integer[24];
                for (int j = 0; j < 24; j++) {
                    vitalActivity.normalStepAnHour[i][j] = 0;
                    vitalActivity.fastStepAnHour[i][j] = 0;
                    vitalActivity.runningStepAnHour[i][j] = 0;
                }
                vitalActivity.dates[i] = DateTimeUtil.formatDate(vitals.get(i).measureDate);
                // Each total falls back to 0 when its field is null.
                Long step = data.step;
                if (step != null) {
                    vitalActivity.steps[i] = step;
                } else {
                    vitalActivity.steps[i] = 0;
                }
                Integer calorie = data.calorie;
                if (calorie != null) {
                    vitalActivity.baseCalories[i] = calorie;
                } else {
                    vitalActivity.baseCalories[i] = 0;
                }
                Integer consumedCal = data.consumedCalorie;
                if (consumedCal != null) {
                    vitalActivity.totalCalories[i] = consumedCal;
                } else {
                    vitalActivity.totalCalories[i] = 0;
                }
                Float distance = data.distance;
                if (distance != null) {
                    // Scaled down by 100000; for example, 250000 becomes 2.5.
                    vitalActivity.distances[i] = distance / 100000.0F;
                } else {
                    vitalActivity.distances[i] = 0;
                }

                // moveBandの場合は5分間歩数から歩数と1時間歩数を算出する
                if (DeviceUtil.isMoveband(context, vitals.get(i).modelActivity)) {
                    Integer[] step5Min = data.step5Min;
                    int nomalSteps = 0;
                    int fastSteps = 0;
                    int count = 0;
                    // A null array counts as empty and gives 0 steps. Null slots add 0 but still
                    // advance the slot count.
                    for(Integer tmp : step5Min != null ? step5Min : new Integer[0]) {
                        if (tmp == null) {
                            tmp = 0;
                        }
                        // 12 five-minute slots make an hour, so slot 13 falls in hour 1.
                        int hour = count / 12;
                        // 606未満は通常歩行、それ以外は高速歩行とする
                        if (tmp < 606) {
                            nomalSteps += tmp;
                            vitalActivity.normalStepAnHour[i][hour] += tmp;
                        } else {
                            fastSteps += tmp;
                            vitalActivity.fastStepAnHour[i][hour] += tmp;
                        }
                        count++;
                    }
                    vitalActivity.nomalSteps[i] = nomalSteps;
                    vitalActivity.fastSteps[i] = fastSteps;
                    // Overwrites the step total read above with the sum of the two splits. Running
                    // steps per hour stay 0 on this path.
                    vitalActivity.steps[i] = nomalSteps + fastSteps;
                } else {
                    Integer normalStep = data.normalStep;
                    if (normalStep != null) {
                        vitalActivity.nomalSteps[i] = normalStep;
                    } else {
                        vitalActivity.nomalSteps[i] = 0;
                    }

                    Integer fastStep = data.fastStep;
                    if (fastStep != null) {
                        vitalActivity.fastSteps[i] = fastStep;
                    } else {
                        vitalActivity.fastSteps[i] = 0;
                    }

                    Integer[] normalStepAnHour = data.normalStepAnHour;
                    if (normalStepAnHour != null) {
                        // Assigns the device array itself in place of the zero-filled one. A null
                        // array keeps the zeros.
                        vitalActivity.normalStepAnHour[i] = normalStepAnHour;
                    }
                    Integer[] fastStepAnHour = data.fastStepAnHour;
                    if (fastStepAnHour != null) {
                        vitalActivity.fastStepAnHour[i] = fastStepAnHour;
                    }
                    Integer[] runningStepAnHour = data.runningStepAnHour;
                    if (runningStepAnHour != null) {
                        vitalActivity.runningStepAnHour[i] = runningStepAnHour;
                    }
                }

                // Fast-step time and the running fields are read the same way on both paths.
                Integer fastStepTime = data.fastStepTime;
                if (fastStepTime != null) {
                    vitalActivity.fastStepTimes[i] = fastStepTime;
                } else {
                    vitalActivity.fastStepTimes[i] = 0;
                }

                Integer runningStep = data.runningStep;
                if (runningStep != null) {
                    vitalActivity.runningSteps[i] = runningStep;
                } else {
                    vitalActivity.runningSteps[i] = 0;
                }

                Integer runningStepTime = data.runningStepTime;
                if (runningStepTime != null) {
                    vitalActivity.runningStepTimes[i] = runningStepTime;
                } else {
                    vitalActivity.runningStepTimes[i] = 0;
                }
                vitalActivity.modelActivity[i] = vitals.get(i).modelActivity;
            }
        }

        Logger.logDetail(TAG, "requestGetData",
                "END");
        return vitalActivity;
    }

    public void load(Date startDate, Date endDate, GenericListener l, ApiErrorListener errorListener) {
        this.startDate = startDate;
        this.endDate = endDate;
        // Sets the range and count before the request starts, because fetchData reads them. Any
        // startDate derived by an earlier fetch is replaced.
        this.dayCount = DateTimeUtil.daysBetween(startDate, endDate);
        startDataRequest(l, errorListener);
    }
}
