/*
 * Loads sleep records from the band for a date range and turns them into parallel arrays on a
 * VitalSleep. fetchData builds an hourly all-data request from endDate and dayCount and reads the
 * first response entry from WatashiMoveApiHelper. It then fills one array slot per vital, deriving
 * missing sleep or wake times and the sleep length in minutes. loadDateRange stores the range and
 * starts the request, while postData sends the stored update request.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.MoveBandMeasureData;
import jp.co.belnovan.android.watashimove2.model.MoveBandVital;
import jp.co.belnovan.android.watashimove2.model.MoveBandVitalData;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;

public class SleepVitalLoader extends AsyncRequest<VitalSleep> {
    private static final String TAG = SleepVitalLoader.class.getSimpleName();

    private Date endDate;
    private int dayCount;

    public SleepVitalLoader(Context c) {
        this.setContext(c);
    }

    /**
     * Nothing in this class assigns this, so it must be set before postData runs.
     */
    UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;

    @Override
    protected void postData() throws WatashiMoveException {
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(this.context);
        UpdateMeasureDataResponse response = api.updateAllMeasureData(this.updateRequest);
        Logger.logError(TAG, response.toString());
    }

    @Override
    protected VitalSleep fetchData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetData", "START");

        WatashiMoveApi api = WatashiMoveApiHelper.getApi(this.context);
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTime(this.endDate);
        // Start is endDate minus dayCount days; if daysBetween returns 6 for 1 and 7 March,
        // loadDateRange makes dayCount 7 and the request starts on 28 February.
        c.add(Calendar.DATE, -this.dayCount);
        request.setStartDate(format.format(c.getTime()));
        // Resets the calendar, because add moved it to the start date.
        c.setTime(this.endDate);
        request.setEndDate(format.format(c.getTime()));
        request.setDataType(DataType.ALL);
        request.setDataUnit(DataUnit.PER_HOUR);
        request.setDevice(DeviceId.MoveBand);
        // Stays null when there is no response or no vitals, so callers receive null rather than
        // an empty object.
        VitalSleep vital = null;
        List<MoveBandVitalData> response = WatashiMoveApiHelper.getAllMoveBandVitalData(api, request);
        if (response == null || response.size() == 0) {
            Logger.logDetail(TAG, "requestGetData", "response is null");
        } else {
            // Only the first entry of the list is read.
            MoveBandVitalData responseData = response.get(0);
            List<MoveBandVital> vitals = responseData.getVitals();
            if (vitals == null || vitals.size() == 0) {
                Logger.logDetail(TAG, "requestGetData", "vital data is null");
            } else {

                vital = new VitalSleep();
                vital.sleepDateTimes = new String[vitals.size()];
                vital.wakeupDateTimes = new String[vitals.size()];
                vital.sleepingTimes = new int[vitals.size()];
                vital.bedInFromSleepingTimes = new int[vitals.size()];
                vital.sleepAwakeningStatus5Min = new Integer[vitals.size()][];
                vital.startDateTime = new String[vitals.size()];
                vital.modelSleep = new String[vitals.size()];
                // i advances for every vital, including skipped ones, so slot i always matches
                // vitals.get(i); skipped slots keep null strings and zero minutes.
                int i = 0;
                for (MoveBandVital data : vitals) {
                    MoveBandMeasureData measureDatas = data.measureDatas;
                    Logger.logError(TAG, measureDatas.toString());

                    // Vitals with neither a sleep time nor a wake time are skipped.
                    if (measureDatas.sleepDateTime != null || measureDatas.wakeupDateTime != null) {
                        // 入眠時刻がNULLの場合は入眠時刻を覚醒日のT12:00とします。覚醒時刻がNULLの場合は覚醒時刻を入眠日のT11:59とします。
                        if (measureDatas.sleepDateTime != null) {
                            vital.sleepDateTimes[i] = DateTimeUtil.formatIsoDateTime(measureDatas.sleepDateTime);
                        } else {
                            vital.sleepDateTimes[i] = DateTimeUtil.formatDate(measureDatas.wakeupDateTime) + "T12:00";
                        }

                        if (measureDatas.wakeupDateTime != null) {
                            vital.wakeupDateTimes[i] = DateTimeUtil.formatIsoDateTime(measureDatas.wakeupDateTime);
                        } else {
                            // 入眠時刻が現在時刻より後の場合は現在時刻を、それ以外は入眠日のT11:59を覚醒時刻とします。
                            if (measureDatas.sleepDateTime.after(new Date())) {
                                // Keeps only the first 16 characters of the ISO string.
                                String currentTime = DateTimeUtil.formatIsoDateTime(new Date()).substring(0, 16);
                                vital.wakeupDateTimes[i] = currentTime;
                            } else {
                                vital.wakeupDateTimes[i] = DateTimeUtil.formatDate(measureDatas.sleepDateTime) + "T11:59";
                            }
                        }

                        //睡眠時間を計算
                        Date sleepDate = DateTimeUtil.parseIsoDateTime(vital.sleepDateTimes[i]);
                        Date wakeupDate = DateTimeUtil.parseIsoDateTime(vital.wakeupDateTimes[i]);
                        if (sleepDate != null && wakeupDate != null) {
                            long time = wakeupDate.getTime() - sleepDate.getTime();
                            // Integer division truncates to whole minutes; 23:30 to 06:45 the next
                            // day is 26,100,000 ms, giving 435.
                            long minutes = time / (1000 * 60);
                            vital.sleepingTimes[i] = (int) minutes;
                        } else {
                            // If either time string parses to null, the sleep length is 0.
                            vital.sleepingTimes[i] = 0;
                        }

                        vital.bedInFromSleepingTimes[i] = 0;

                        // Without 5-minute status data this slot stays null.
                        if(measureDatas.sleepAwakeningStatus5Min != null){
                            vital.sleepAwakeningStatus5Min[i] = measureDatas.sleepAwakeningStatus5Min;
                        }

                        if(data.measureDate!=null) {
                            vital.startDateTime[i] = DateTimeUtil.formatIsoDateTime(data.measureDate);
                        }

                        // vitals.get(i) is the same element as data, because i follows the loop
                        // position.
                        vital.modelSleep[i] = vitals.get(i).modelSleep;
                    }
                    i = i + 1;
                }
            }
        }
        Logger.logDetail(TAG, "requestGetData", "END");
        return vital;
            }

    public void loadDateRange(Date startDate, Date endDate, GenericListener listener, ApiErrorListener errorListener) {
        this.endDate = endDate;
        // One day is added to the span before fetchData subtracts it from endDate.
        this.dayCount = DateTimeUtil.daysBetween(startDate, endDate) + 1;
        this.startDataRequest(listener, errorListener);
    }
}
