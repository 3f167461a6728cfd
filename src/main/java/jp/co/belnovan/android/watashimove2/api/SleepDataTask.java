/*
 * Fetches hourly SleepDesign measurements from the WatashiMove API for a date range and turns them
 * into a VitalSleep of parallel arrays, one entry per returned vital. load stores the range and
 * derives an inclusive day count, then starts the inherited startDataRequest with the given
 * listeners, which leads to fetchData running. postData sends the package-visible updateRequest
 * through updateAllMeasureData and logs the response.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataSleepDesignMeasure;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;

public class SleepDataTask extends AsyncRequest<VitalSleep> {
    private static final String logTag = "o";

    private int dayCount;

    private Date endDate;

    private Date startDate;

    UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;

    public SleepDataTask(Context context) {
        setContext(context);
    }

    @Override
    protected void postData() throws WatashiMoveException {
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        Logger.logError("SleepDesignMeasure", api.updateAllMeasureData(updateRequest).toString());
    }

    @Override
    protected VitalSleep fetchData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestGetData", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        // yyyyMMdd with Locale.US keeps the request dates in ASCII digits whatever the device
        // locale is.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // With no start date, the range is counted back from endDate by dayCount days, and a zero
        // dayCount becomes 31. endDate must be set for Calendar.setTime. For example, dayCount 0
        // gives a start 31 calendar days before endDate.
        if (startDate == null) {
            if (dayCount == 0) {
                dayCount = 31;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate);
            cal.add(Calendar.DAY_OF_MONTH, -dayCount);
            startDate = cal.getTime();
        }
        request.setStartDate(simpleFormat.format(startDate));
        request.setEndDate(simpleFormat.format(endDate));
        request.setDataType(DataType.ALL);
        request.setDevice(DeviceId.SleepDesign);
        request.setDataUnit(DataUnit.PER_HOUR);

        // Only the first VitalData entry is read, so the returned array must hold at least one
        // element.
        VitalData<MeasureDataAllDevice>[] vitalData = api.getAllMeasureData(request).getDatas();
        Vital<MeasureDataAllDevice>[] vitals = vitalData[0].getVitals();

        // A null or empty vitals list returns null rather than an empty VitalSleep, so callers
        // must check for null.
        if (vitals == null || vitals.length == 0) {
            Logger.logDetail(logTag, "requestGetData", "vital data is null");
            Logger.logDetail(logTag, "requestGetData", "END");
            return null;
        }
        VitalSleep weightVital = new VitalSleep();

        weightVital.sleepDateTimes = new String[vitals.length];
        weightVital.wakeupDateTimes = new String[vitals.length];
        weightVital.sleepingTimes = new int[vitals.length];
        weightVital.bedInFromSleepingTimes = new int[vitals.length];

        // Index i of every array describes vitals[i]. A missing sleeping time is stored as 0, and
        // bedInFromSleepingTimes is filled with 0 for every entry.
        for (int index = 0; index < vitals.length; index++) {
            MeasureDataSleepDesignMeasure measuredates = vitals[index].getMeasuredatas()
                    .getSleepDesignMeasure();

            weightVital.sleepDateTimes[index] = measuredates.getSleepDatetime();
            weightVital.wakeupDateTimes[index] = measuredates.getWakeupDatetime();

            if (measuredates.getSleepingTime() != null) {
                weightVital.sleepingTimes[index] = measuredates.getSleepingTime();
            } else {
                weightVital.sleepingTimes[index] = 0;
            }
            weightVital.bedInFromSleepingTimes[index] = 0;
        }

        Logger.logDetail(logTag, "requestGetData", "END");

        return weightVital;
    }

    public void load(final Date startDate, final Date endDate,
            final GenericListener listener, final ApiErrorListener apiErrorListener) {
        this.startDate = startDate;
        this.endDate = endDate;
        // The day count includes both ends, so a daysBetween result of 6 becomes 7. fetchData only
        // uses it when startDate is null.
        this.dayCount = DateTimeUtil.daysBetween(startDate, endDate) + 1;
        startDataRequest(listener, apiErrorListener);
    }
}
