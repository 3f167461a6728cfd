/*
 * Loads daily activity totals (steps, calories, distance, floors) for a date range and merges
 * hourly step counts into one VitalActivity. fetchData first calls the WatashiMove activity API,
 * then re-parses the raw response body with Gson to get the daily vitals. When daily vitals exist,
 * it asks EMD for hourly step values over the same range and attaches them to days by matching
 * date strings. loadDateRange sets the range fields and then calls startDataRequest, inherited
 * from AsyncRequest, while postData sends the stored update request.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.ActivityMeasureData;
import jp.co.belnovan.android.watashimove2.model.ActivityVital;
import jp.co.belnovan.android.watashimove2.model.ActivityVitalData;
import jp.co.belnovan.android.watashimove2.model.EmdWlVitalHourData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.model.request.EmdWlVitalHourRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdWlVitalHourResponseParameters;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.MeasureDataActivity;
import jp.valradex.api.entity.UpdateMeasureDataRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVitalLoader extends AsyncRequest<VitalActivity> {

    private static final String TAG = ActivityVitalLoader.class.getSimpleName();

    private Date endDate;
    private Date startDate;
    private int dayCount;
    /**
     * When false, fetchData ends the request range at the current date instead of endDate; only
     * loadDateRange sets it to true.
     */
    private boolean useEndDate = false;

    /**
     * Package-visible request that postData sends; nothing in this class assigns it, so it must
     * hold a request before postData runs.
     */
    UpdateMeasureDataRequest<MeasureDataActivity> updateRequest;

    public ActivityVitalLoader(Context c) {
        this.setContext(c);
    }

    @Override
    protected void postData() throws WatashiMoveException {
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(this.context);
        // Sends the stored activity update and logs the response text at error level.
        Logger.logError("WeightScale", api.updateActivityMeasureData(this.updateRequest).toString());
    }

    @Override
    protected VitalActivity fetchData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetData", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(this.context);
        GetMeasureDataRequest request = new GetMeasureDataRequest();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Without a start date, the range is counted back from endDate, with 31 days used when
        // dayCount is still zero; for example, endDate 31 March with dayCount 0 gives startDate 28
        // February in a non-leap year. The derived date is stored in the field, so later calls on
        // the same loader reuse it.
        if (this.startDate == null) {
            if (this.dayCount == 0) {
                this.dayCount = 31;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(this.endDate);
            c.add(Calendar.DATE, -this.dayCount);
            this.startDate = c.getTime();
        }

        request.setStartDate(format.format(this.startDate));
        // With useEndDate false the request ends today, not at endDate.
        request.setEndDate(format.format(this.useEndDate ? this.endDate : new Date()));
        request.setDataType(DataType.ALL);
        request.setDevice(DeviceId.Activity);
        GetMeasureDataResponse response = api.getActivityMeasureData(request);
        VitalActivity vital = new VitalActivity();
        //responseのJSONを取得してからObjectに格納し直します。

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00").create();
        ActivityVitalData responseOfJson = new ActivityVitalData();

        String str;
        String responseBody;
        // Reads the raw body of the call just made, so this must come after getActivityMeasureData
        // on the same api object.
        str = api.getHttpInfo().getResponseBody();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("datas");
            // Each element replaces responseOfJson, so only the last entry in datas is kept; an
            // empty datas array leaves the empty ActivityVitalData created above.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = (JSONObject) jsonArray.get(i);
                responseBody = data.toString();
                responseOfJson = gson.fromJson(responseBody, ActivityVitalData.class);

            }
        } catch (JSONException e) {
            // A parse failure returns the still-empty VitalActivity instead of throwing to the
            // caller.
            Logger.logError("JSON Parse JSONException", e.toString());
            Logger.logDetail(TAG, "requestGetData", "END");
            return vital;
        } catch (Exception e) {
            Logger.logError("JSON Parse Exception", e.toString());
            Logger.logDetail(TAG, "requestGetData", "END");
            return vital;
        }

        // With no daily vitals the empty VitalActivity created above is returned.
        if (responseOfJson == null || responseOfJson.getVitals() == null || responseOfJson.getVitals().size() == 0) {

            Logger.logDetail(TAG, "requestGetData", "END");
        } else {
            Logger.logDetail(TAG, "requestGetData", "[DAY RESPONSE]" + response.toString());
            //１時間ごとの歩数データをEMDから取得します。
            //●１時間ごとの歩数データ●の項目IDは18です。
            EmdWlVitalHourRequestParameters emdRequest = new EmdWlVitalHourRequestParameters();
            SimpleDateFormat emdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // This range uses startDate and endDate, as the first request does.
            emdRequest.setMesuredateFrom(emdFormat.format(startDate));
            emdRequest.setMesuredateTo(emdFormat.format(endDate));

            Integer[] indexId = new Integer[1];
            indexId[0] = 18;
            emdRequest.setIndexId(indexId);
            EmdWlVitalHourResponseParameters emdResponse = EmdMeasureApi.getWlVitalHourData(this.context, emdRequest);
            // If EMD returns null, the daily data is not copied either and the empty VitalActivity
            // reaches the final return.
            if (emdResponse != null) {
                EmdWlVitalHourData[] datasetOfStep = emdResponse.getDataset();
                HashMap<String, Integer[]> stepAnHour = new HashMap<String, Integer[]>();

                for (EmdWlVitalHourData emdWlVitalHourData : datasetOfStep) {
                    // Only item 18 rows are kept; each becomes a 24-slot array keyed by its
                    // measure date, and a later row with the same date replaces an earlier one.
                    if (emdWlVitalHourData.getIndexId().intValue() == 18) {
                        Integer[] hourStep = new Integer[24];
                        for (int i = 0; i < hourStep.length; i++) {
                            hourStep[i] = emdWlVitalHourData.getHourValue(i).intValue();

                            Logger.logDetail(TAG, "requestGetData", "measuredate: " + emdWlVitalHourData.getMesuredate() + "hourStep: " + hourStep[i]);
                        }
                        stepAnHour.put(emdWlVitalHourData.getMesuredate(), hourStep);
                    }

                }

                // From here, daily vital i fills index i of each array on the new instance.
                vital = VitalActivity.getFatInstance(responseOfJson.getVitals().size());
                vital.device = responseOfJson.getDevice();

                for (int i = 0; i < responseOfJson.getVitals().size(); i++) {
                    ActivityMeasureData measureDatas = ((ActivityVital) responseOfJson.getVitals().get(i)).measureDatas;
                    vital.dates[i] = DateTimeUtil.formatDate(((ActivityVital) responseOfJson.getVitals().get(i)).measureDate);
                    Logger.logDetail(TAG, "requestGetData", "ActivityMeasure: " + measureDatas.toString());

                    if (measureDatas.step != null) {
                        vital.steps[i] = measureDatas.step;
                    } else {
                        vital.steps[i] = 0;
                    }

                    // Calories fall back from totalCalorie to calorie to dailyCalorie, then to 0.
                    if (measureDatas.totalCalorie != null) {
                        vital.totalCalories[i] = measureDatas.totalCalorie;
                    } else if (measureDatas.calorie != null) {
                        vital.totalCalories[i] = measureDatas.calorie;
                    } else if (measureDatas.dailyCalorie != null) {
                        vital.totalCalories[i] = measureDatas.dailyCalorie;
                    } else {
                        vital.totalCalories[i] = 0;
                    }

                    if (measureDatas.distance != null) {
                        vital.distances[i] = measureDatas.distance;
                    } else {
                        vital.distances[i] = 0f;
                    }


                    // The fast and running hourly rows stay all zeros; only the normal row can be
                    // replaced below.
                    vital.normalStepAnHour[i] = new Integer[24];
                    vital.fastStepAnHour[i] = new Integer[24];
                    vital.runningStepAnHour[i] = new Integer[24];

                    for (int j = 0; j < vital.fastStepAnHour[i].length; j++) {
                        vital.normalStepAnHour[i][j] = 0;
                        vital.fastStepAnHour[i][j] = 0;
                        vital.runningStepAnHour[i][j] = 0;
                    }

                    // A day takes the hourly array whose EMD date string equals its formatted date
                    // exactly, sharing that same array object; with no match, its normal row stays
                    // zeros.
                    for (HashMap.Entry<String, Integer[]> entry : stepAnHour.entrySet()) {
                        if (entry.getKey().equals(vital.dates[i])) {
                            vital.normalStepAnHour[i] = entry.getValue();
                        }
                    }
                    // floor is copied as is, without the null fallback used for the other values.
                    vital.floorSteps[i] = measureDatas.floor;

                }
                Logger.logDetail(TAG, "requestGetData", "END");
                return vital;
            }

            Logger.logDetail(TAG, "requestGetData", "END");
        }
        return vital;
    }

    /**
     * 設定した開始日（startDate）と終了日（endDate）で実行します。
     * @param startDate 集計開始（期間開始）
     * @param endDate 集計終了(期間終了)
     * @param listener リスナーを設定する
     * @param errorListener　エラーリスナーを設定する
     */
    public void loadDateRange(Date startDate, Date endDate, GenericListener listener, ApiErrorListener errorListener) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.useEndDate = true;
        // Because startDate is set here, fetchData skips the dayCount fallback and the range runs
        // from startDate to endDate.
        this.dayCount = DateTimeUtil.daysBetween(startDate, endDate);
        this.startDataRequest(listener, errorListener);
    }
}
