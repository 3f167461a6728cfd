/*
 * Reads and writes body-composition measurements through the WatashiMove API. fetchData pulls a
 * date range into a VitalWeight of parallel arrays, using -1 for missing values, and raises an
 * application-wide flag on HTTP failure instead of throwing. sendAutomaticList folds a flat list
 * of device readings, each tagged with an index ID, into complete records and posts them on the
 * calling thread. sendManualWeight builds one manual record and hands it to the inherited
 * startPostRequest. Both senders overwrite the shared updateRequest field, which postData sends.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalWeight;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;

public class WeightDataTask extends AsyncRequest<VitalWeight> {
    private static final String logTag = "q";

    public int dayCount;

    protected Date endDate;

    protected Date startDate;

    /**
     * Replaced by each call to sendAutomaticList or sendManualWeight. postData always sends
     * whichever request was built last.
     */
    UpdateMeasureDataRequest<MeasureDataBodyComposition> updateRequest;

    public WeightDataTask(Context context) {
        setContext(context);
    }

    /**
     * Value*10ーexponentの演算を行う
     */
    private static float applyExponent(final int value, final int exponent) {
        Logger.logDetail(logTag, "calculation", "START");
        // Example: value 655 with exponent -1 gives about 65.5. The float arithmetic can leave
        // small rounding error.
        float exponentValue = (float)value * (float)Math.pow(10, exponent);
        Logger.logDetail(logTag, "calculation", "END");
        return exponentValue;
    }

    @Override
    protected void postData() throws WatashiMoveException {
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        // Uses the body-composition update call rather than updateAllMeasureData. A failure
        // propagates as WatashiMoveException to the caller.
        Logger.logError("WeightScale", api
                .updateBodyCompositionMeasureData(updateRequest).toString());
    }

    @Override
    protected VitalWeight fetchData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestGetData", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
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
        request.setDetailDecimal("200");

        VitalWeight weightVital = new VitalWeight();

        // Only WatashiMoveHttpException is caught here; other WatashiMoveException types propagate
        // out of fetchData.
        try {
            VitalData<MeasureDataBodyComposition>[] vitalData = api
                    .getBodyCompositionMeasureData(request).getDatas();
            // An empty VitalData array is treated like missing vitals, so this path returns null
            // instead of failing on index 0.
            Vital<MeasureDataBodyComposition>[] vitals = vitalData.length == 0 ? null : vitalData[0].getVitals();

            if (vitals == null || vitals.length == 0) {
                Logger.logDetail(logTag, "requestGetData", "vital data is null");
                Logger.logDetail(logTag, "requestGetData", "END");
                return null;
            }
            weightVital.dates = new String[vitals.length];
            weightVital.weights = new float[vitals.length];
            weightVital.bodyFats = new float[vitals.length];
            weightVital.skeletalFullBodys = new float[vitals.length];
            weightVital.bmi = new float[vitals.length];

            for (int index = 0; index < vitals.length; index++) {
                weightVital.dates[index] = vitals[index].getMeasuredate();
                MeasureDataBodyComposition measuredates = vitals[index].getMeasuredatas();
                // -1.0f marks a missing field so it stays distinct from a real 0. Index i of all
                // five arrays describes vitals[i].
                if (measuredates.getWeight() != null) {
                    weightVital.weights[index] = measuredates.getWeight();
                } else {
                    weightVital.weights[index] = -1.0f;
                }
                if (measuredates.getBodyFat() != null) {
                    weightVital.bodyFats[index] = measuredates.getBodyFat();
                } else {
                    weightVital.bodyFats[index] = -1.0f;
                }
                if (measuredates.getSkeletalFullBody() != null) {
                    weightVital.skeletalFullBodys[index] = measuredates.getSkeletalFullBody();
                } else {
                    weightVital.skeletalFullBodys[index] = -1.0f;
                }
                if (measuredates.getBmi() != null) {
                    weightVital.bmi[index] = measuredates.getBmi();
                } else {
                    weightVital.bmi[index] = -1.0f;
                }
            }
        } catch (WatashiMoveHttpException e) {
            // The HTTP failure is recorded on the WmApplication instance, so it outlives this
            // task, and the method returns null like the no-data case.
            Logger.logDetail(logTag, "requestGetData", "END");

            // App全体でフラグ保持
            ((WmApplication)context.getApplicationContext()).setWeightVitalErrorFlg(true);
            return null;
        }

        Logger.logDetail(logTag, "requestGetData", "END");

        return weightVital;
    }

    public void load(final Date startDate, final Date endDate, final int dayCount,
            final GenericListener listener, final ApiErrorListener apiErrorListener) {
        this.startDate = startDate;
        this.endDate = endDate;
        // Used as given; 0 makes fetchData fall back to 31 days when startDate is null.
        this.dayCount = dayCount;
        startDataRequest(listener, apiErrorListener);
    }

    /**
     * Walks the readings in order and fills seven running values by index ID. Once all seven are
     * non-negative, it emits one AUTOMATIC Vital and resets them. It posts synchronously through
     * postData and returns true only when at least one record was built and the post succeeded.
     * Readings left incomplete at the end are dropped.
     */
    public boolean sendAutomaticList(
            ArrayList<jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData> vitalList) {

        // A value of -1 means not yet seen in the current record.
        float weight = -1.0f; // 体重
        float bodyFat = -1.0f; // 体脂肪
        int basalMetabolism = -1; // 基礎代謝量
        float skeletalFullBody = -1.0f; // 骨格筋/全体
        float bmi = -1.0f; // ＢＭＩ
        int bodyAge = -1; // 体内年齢
        float visceralFatLevel = -1.0f; // 内臓脂肪レベル

        String dateStr = null;
        UpdateMeasureDataRequest.Data dataList;
        Vital[] vData;
        boolean resultFlag = false;

        int setIndex = 0;
        // At most 2100 readings are read. Each record needs at least seven readings, so listSize /
        // 7 slots are enough; for example, 20 readings allow 2 slots and at most 2 records.
        int maxIndex = 2100;
        int listSize = vitalList.size();
        if (listSize > maxIndex) {
            listSize = maxIndex;
        }
        vData = new Vital[listSize / 7];

        for (int index = 0; index < listSize; index++) {

            int rawValue;
            int exponent;

            // LOG START
            {
                StringBuilder outputData = new StringBuilder();
                outputData.append("\nIndexId = ");
                outputData.append(vitalList.get(index).getIndexId());
                outputData.append("\nDevice Type = ");
                outputData.append(vitalList.get(index).getDeviceType());
                outputData.append("\nStart Date = ");
                outputData.append(vitalList.get(index).getStartDate());
                outputData.append("\nEnd Date = ");
                outputData.append(vitalList.get(index).getEndDate());
                outputData.append("\nTime Zone = ");
                outputData.append(vitalList.get(index).getTimeZone());
                outputData.append("\nMeasurement = ");
                outputData.append(vitalList.get(index).getMeasurement());
                outputData.append("\nExponent = ");
                outputData.append(vitalList.get(index).getExponent());
                outputData.append("\nUnit = ");
                outputData.append(vitalList.get(index).getUnit());
                outputData.append("\nUserId = ");
                outputData.append(vitalList.get(index).getUserId());
                outputData.append("\nSerialId = ");
                outputData.append(vitalList.get(index).getSerialId());
                outputData.append("\nStart Date Local = ");
                outputData.append(vitalList.get(index).getStartDateLocal());
                outputData.append("\nEnd Date Local = ");
                outputData.append(vitalList.get(index).getEndDateLocal());
                outputData.append("\nDevice Type = ");
                outputData.append(vitalList.get(index).getDeviceType());
                Logger.logDetail(logTag, "requestSendAutomaticListData", String
                        .valueOf(outputData));
            }
            // LOG END

            rawValue = (int)vitalList.get(index).getMeasurement();
            // Both the measurement and the exponent are narrowed to int, so any fraction is
            // dropped before scaling by 10^exponent.
            exponent = (int)vitalList.get(index).getExponent();

            // インデックスIDに応じて測定値を振り分ける
            switch (vitalList.get(index).getIndexId()) {
                // Unknown index IDs are ignored. A repeated ID before the record completes
                // overwrites the earlier value.
                case 257:
                    weight = applyExponent(rawValue, exponent);
                    break;
                case 259:
                    bodyFat = applyExponent(rawValue, exponent);
                    break;
                case 260:
                    // The int cast truncates, so raw 12345 with exponent -1 gives 1234.5 and is
                    // stored as 1234.
                    basalMetabolism = (int)applyExponent(rawValue, exponent);
                    break;
                case 261:
                    skeletalFullBody = applyExponent(rawValue, exponent);
                    break;
                case 262:
                    bmi = applyExponent(rawValue, exponent);
                    break;
                case 263:
                    bodyAge = (int)applyExponent(rawValue, exponent);
                    break;
                case 264:
                    visceralFatLevel = applyExponent(rawValue, exponent);
                    break;
                default:
                    break;
            }

            // A record is emitted only on the reading that sets the last of the seven values.
            if ((weight >= 0.0f) && (bodyFat >= 0.0f) && (basalMetabolism >= 0)
                    && (skeletalFullBody >= 0.0f) && (bmi >= 0.0f) && (bodyAge >= 0)
                    && (visceralFatLevel >= 0.0f)) {
                MeasureDataBodyComposition mdbCmp = new MeasureDataBodyComposition();
                mdbCmp.setWeight(weight);
                mdbCmp.setBodyFat(bodyFat);
                mdbCmp.setbasalMetabolism(basalMetabolism);
                mdbCmp.setSkeletalFullBody(skeletalFullBody);
                mdbCmp.setBmi(bmi);
                mdbCmp.setBodyAge(bodyAge);
                mdbCmp.setVisceralFatLevel(visceralFatLevel);

                // The timestamp comes from the local start date of the reading that completed the
                // record, converted through DateTimeUtil.
                dateStr = DateTimeUtil.formatIsoDateTime(DateTimeUtil
                        .parseCompactDateTime(String.valueOf(vitalList.get(index)
                                .getStartDateLocal())));

                Vital<MeasureDataBodyComposition> vital = new Vital<MeasureDataBodyComposition>();
                vital.setMeasuredatas(mdbCmp);
                vital.setMeasuredate(dateStr);
                vital.setDataType(DataType.AUTOMATIC);

                vData[setIndex] = vital;
                setIndex++;

                // Resetting forces the next record to collect all seven values afresh rather than
                // reuse earlier ones.
                weight = -1.0f; // 体重
                bodyFat = -1.0f; // 体脂肪
                basalMetabolism = -1; // 基礎代謝量
                skeletalFullBody = -1.0f; // 骨格筋/全体
                bmi = -1.0f; // ＢＭＩ
                bodyAge = -1; // 体内年齢
                visceralFatLevel = -1.0f; // 内臓脂肪レベル
            }
        }

        // Trims the oversized vData to the setIndex records actually built.
        Vital<MeasureDataBodyComposition>[] vitalBody = new Vital[setIndex];
        System.arraycopy(vData, 0, vitalBody, 0, setIndex);
        UpdateMeasureDataRequest.Data[] data0 = new UpdateMeasureDataRequest.Data[1];
        UpdateMeasureDataRequest<MeasureDataBodyComposition> uData
                = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
        // Data is an inner class, so it needs an enclosing instance. uData serves only that
        // purpose and is not the request that is sent. No device is set on this Data, unlike in
        // sendManualWeight.
        dataList = uData.new Data();
        dataList.setVitals(vitalBody);
        data0[0] = dataList;
        updateRequest = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
        updateRequest.setDatas(data0);

        // With no complete record, nothing is posted and false is returned, though updateRequest
        // was still replaced. Post failures are logged and also give false.
        if (setIndex != 0) {
            try {
                postData();
                resultFlag = true;
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(logTag, "requestSendAutomaticListData", e);
            }
        }

        Logger.logInfo("requestSendAutomaticListData",
                (this.updateRequest != null) ? "transfer data = " + this.updateRequest.toString()
                        : "transfer data = null");

        return resultFlag;
    }

    /**
     * Builds a single MANUAL record for the given date and posts it through startPostRequest with
     * the caller's callbacks. bodyFat and skeletalFullBody are left unset when zero or negative,
     * while weight is always set.
     */
    public void sendManualWeight(final float weight, final float bodyFat,
            final float skeletalFullBody, final Date date,
            final ActionCallback delegate,
            final ApiErrorListener errorListener) {
        MeasureDataBodyComposition body = new MeasureDataBodyComposition();
        body.setWeight(weight);
        if (bodyFat > 0) {
            body.setBodyFat(bodyFat);
        }
        if (skeletalFullBody > 0) {
            body.setSkeletalFullBody(skeletalFullBody);
        }

        updateRequest = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
        String dateStr = DateTimeUtil.formatIsoDateTime(date);
        Vital<MeasureDataBodyComposition> vital = new Vital<MeasureDataBodyComposition>();
        vital.setMeasuredatas(body);
        vital.setMeasuredate(dateStr);
        vital.setDataType(DataType.MANUAL);
        Vital<MeasureDataBodyComposition>[] vData = new Vital[1];
        vData[0] = vital;
        UpdateMeasureDataRequest.Data[] data0 = new UpdateMeasureDataRequest.Data[1];
        UpdateMeasureDataRequest<MeasureDataBodyComposition> uData = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
        UpdateMeasureDataRequest.Data dataList = uData.new Data();
        dataList.setVitals(vData);
        // This request names the BodyComposition device on its Data; the automatic path does not.
        dataList.setDevice(DeviceId.BodyComposition);
        data0[0] = dataList;
        updateRequest.setDatas(data0);

        startPostRequest(delegate, errorListener);
        Logger.logError("WeightScale", updateRequest.toString());
    }
}
