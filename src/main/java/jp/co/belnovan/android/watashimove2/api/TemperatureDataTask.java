/*
 * Fetches basal thermometer readings from the WatashiMove API for a date range and returns them as
 * a VitalTemperature of parallel date and temperature arrays. load stores the range and a
 * caller-supplied day count, then starts the inherited startDataRequest with the given listeners,
 * which leads to fetchData running. postData sends the package-visible updateRequest through
 * updateAllMeasureData and logs the response.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalTemperature;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBasalThermometer;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;

public class TemperatureDataTask extends AsyncRequest<VitalTemperature> {
    private static final String logTag = "p";

    public int dayCount;

    protected Date endDate;

    protected Date startDate;

    UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;

    public TemperatureDataTask(Context context) {
        setContext(context);
    }

    @Override
    protected void postData() throws WatashiMoveException {
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        Logger.logError("BasalThermometer", api.updateAllMeasureData(updateRequest).toString());
    }

    @Override
    protected VitalTemperature fetchData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestGetData", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // When startDate is null, the start is counted back from endDate by dayCount days, or by
        // 31 days if dayCount is 0. endDate must be non-null here.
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
        // Unlike the sleep task, this request sets no data type or data unit, only the device and
        // the two dates.
        request.setDevice(DeviceId.BasalThermometer);
        request.setEndDate(simpleFormat.format(endDate));

        VitalData<MeasureDataAllDevice>[] vitalData = api.getAllMeasureData(request).getDatas();
        // Only the first VitalData element is used, and an empty array fails on this index.
        Vital<MeasureDataAllDevice>[] vitals = vitalData[0].getVitals();

        if (vitals == null || vitals.length == 0) {
            Logger.logDetail(logTag, "requestGetData", "vital data is null");
            Logger.logDetail(logTag, "requestGetData", "END");
            return null;
        }
        VitalTemperature weightVital = new VitalTemperature();

        weightVital.dates = new String[vitals.length];
        weightVital.basalBodyTemp = new float[vitals.length];

        for (int index = 0; index < vitals.length; index++) {

            // Each date comes from the vital's own measuredate, so dates[i] and basalBodyTemp[i]
            // always describe the same vital.
            weightVital.dates[index] = vitals[index].getMeasuredate();

            MeasureDataBasalThermometer measuredates = vitals[index].getMeasuredatas()
                    .getBasalThermometer();

            // A missing temperature is stored as 0.0f, which cannot be told apart from a real zero
            // reading.
            if (measuredates.getBasalBodyTemp() != null) {
                weightVital.basalBodyTemp[index] = measuredates.getBasalBodyTemp();
            } else {
                weightVital.basalBodyTemp[index] = 0.0f;
            }
        }

        Logger.logDetail(logTag, "requestGetData", "END");

        return weightVital;
    }

    public void load(final Date startDate, final Date endDate, final int dayCount,
            final GenericListener listener, final ApiErrorListener apiErrorListener) {
        this.startDate = startDate;
        this.endDate = endDate;
        // dayCount is stored as passed. A value of 0 makes fetchData fall back to 31 days when
        // startDate is null.
        this.dayCount = dayCount;
        startDataRequest(listener, apiErrorListener);
    }
}
