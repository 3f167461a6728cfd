/*
 * Stages blood pressure writes and reads against the WatashiMove API and sends them through the
 * inherited request methods. requestInsert, requestUpdate and requestDelete each build a request,
 * keep it in a field and call startPostRequest. postData sends whatever is staged, delete before
 * update, and clears each field once its call returns. requestFetch sets a one-day range and calls
 * startDataRequest. fetchData turns the hourly results into parallel arrays on a VitalBlood. The
 * pending requests, the date range and the inherited dayCount are shared between the request
 * methods and these two overrides.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalBlood;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBloodPressureMeasure;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;

public class BloodPressureRequest extends BloodPressureSync{
	
	/**
	 * Tag for the Logger calls in this class, except the two result logs in postData, which use
	 * "BloodPressure".
	 */
	private final static String logTag = "j";
	/**
	 * Set by requestDelete and read and cleared by postData; null means no delete is pending.
	 */
	private DeleteMeasureDataRequest deleteRequest;
	/**
	 * Set by both requestInsert and requestUpdate, so a second call before postData runs replaces
	 * the first request.
	 */
	private UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest2;
    /**
     * Start of the fetch range; when it is null, computeStartDate derives it from endDate2 and
     * dayCount.
     */
    private Date startDate2;
    private Date endDate2;

	public BloodPressureRequest(Context context) {
		super(context);
	}
	
	/**
	 * Wraps one manual reading at measureDate in one Vital, inside one Data entry for the
	 * BloodPressure device. Systolic and diastolic are always set. Pulse is set only when it is
	 * positive, so a pulse of 0 or -1 leaves it unset on the measure object.
	 */
	private UpdateMeasureDataRequest<MeasureDataAllDevice> createUpdateRequest(int systolic, int diastolic, int pulse, Date measureDate) {
        Logger.logDetail(logTag, "createUpdateRequestData", "START");
		
		MeasureDataAllDevice measureDataAllDevice = new MeasureDataAllDevice();
		MeasureDataBloodPressureMeasure measureDataBloodPressureMeasure = new MeasureDataBloodPressureMeasure();
		//必須
		measureDataBloodPressureMeasure.setDiastolic(diastolic);
		measureDataBloodPressureMeasure.setSystolic(systolic);
		//オプショナル
		if (0 < pulse) {
			measureDataBloodPressureMeasure.setPulse(pulse);
		}
		//必須
		measureDataAllDevice.setBloodPressureMeasure(measureDataBloodPressureMeasure);
		UpdateMeasureDataRequest<MeasureDataAllDevice> updateMeasureDataRequest = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
		
		String measureDateString = DateTimeUtil.formatIsoDateTime(measureDate);
		Logger.logError(logTag, "createUpdateRequestData(): dateStr: "+measureDateString);
        // Java cannot create a generic array directly, so a raw one-element array is made and the
        // generic Vital is stored in it.
        Vital<MeasureDataAllDevice>[] vitals = new Vital[1];
        Vital<MeasureDataAllDevice> updateVital = new Vital<MeasureDataAllDevice>();
        updateVital.setMeasuredatas(measureDataAllDevice);
        //必須
        updateVital.setMeasuredate(measureDateString);
        //必須
        updateVital.setDataType(DataType.MANUAL);
        vitals[0] = updateVital;
        UpdateMeasureDataRequest.Data[] dataList = new UpdateMeasureDataRequest.Data[1];
        // Data is an inner class and needs an enclosing instance, so a separate request object
        // serves as that instance. The Data itself is attached to updateMeasureDataRequest through
        // setDatas.
        UpdateMeasureDataRequest<MeasureDataAllDevice> updateMeasureDataRequestTemp = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
        UpdateMeasureDataRequest<MeasureDataAllDevice>.Data data = updateMeasureDataRequestTemp.new Data();
        data.setVitals(vitals);
        data.setDevice(DeviceId.BloodPressure);
        dataList[0] = data;
        updateMeasureDataRequest.setDatas(dataList);
        
        Logger.logDetail(logTag, "createUpdateRequestData", "END");
		
		return updateMeasureDataRequest;
	}
	
	/**
	 * Identifies the record to delete only by its measure date string, which is passed on
	 * unchanged. The caller must supply it in the form the server stores, such as a measuredate
	 * from a fetched VitalBlood.
	 */
	private DeleteMeasureDataRequest createDeleteRequest(String dateString) {
        Logger.logDetail(logTag, "createDeleteRequestData", "START");
		
		DeleteMeasureDataRequest deleteMeasureDataRequest = new DeleteMeasureDataRequest();
		DeleteMeasureDataRequest.Data dataTemp = deleteMeasureDataRequest.new Data();
		DeleteMeasureDataRequest.Data[] data = {dataTemp};
		// Vital is an inner class of Data, so it is created from the Data element it will belong
		// to.
		DeleteMeasureDataRequest.Data.Vital vitalTemp = data[0].new Vital();
		DeleteMeasureDataRequest.Data.Vital[] vital = {vitalTemp};
		//必須
		vital[0].setMeasuredate(dateString);
		data[0].setVitals(vital);
		data[0].setDevice(DeviceId.BloodPressure);
		deleteMeasureDataRequest.setDatas(data);
		
        Logger.logDetail(logTag, "createDeleteRequestData", "END");
		
		return deleteMeasureDataRequest;
	}

	/**
	 * Drops the time of day and keeps only year, month and day. Locale.US keeps the digits ASCII
	 * whatever the device locale is. A new formatter is made on each call because SimpleDateFormat
	 * is not thread-safe.
	 */
	private String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    // 開始日が未設定なら終了日から dayCount 日前を開始日とする
    private void computeStartDate() {
        if (startDate2 == null) {
            // A dayCount of 0 counts as unset and is replaced by 31. The field keeps that value,
            // so later calls also go back 31 days.
            if (dayCount == 0) {
                dayCount = 31;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(endDate2);
            // Calendar.add carries across month and year boundaries, so going 31 days back from
            // early in a month lands in the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -dayCount);
            startDate2 = cal.getTime();
        }
    }

    @Override
    protected VitalBlood fetchData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestGetData", "START");
        VitalBlood vitalBlood = null;
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);

        // Must run before formatting, because startDate2 may still be null here.
        computeStartDate();

        // コンストラクタ
        GetMeasureDataRequest getMeasureDataRequest = new GetMeasureDataRequest();
        getMeasureDataRequest.setStartDate(formatDate(startDate2));
        getMeasureDataRequest.setEndDate(formatDate(endDate2));
        // 血圧データは1時間単位で取得
        getMeasureDataRequest.setDataUnit(DataUnit.PER_HOUR);
        getMeasureDataRequest.setDataType(DataType.ALL);
        getMeasureDataRequest.setDevice(DeviceId.BloodPressure);

        GetMeasureDataResponse<MeasureDataAllDevice> getMeasureDataResponse = api.getAllMeasureData(getMeasureDataRequest);
        if (getMeasureDataResponse == null || getMeasureDataResponse.getDatas() == null) {
            Logger.logDetail(logTag, "requestGetData", "response is null");
        } else if (getMeasureDataResponse.getDatas()[0] == null) {
            Logger.logDetail(logTag, "requestGetData", "response is null");
        } else {
            // Only the first Data entry is read; the request names a single device.
            Vital<MeasureDataAllDevice>[] vitals = getMeasureDataResponse.getDatas()[0].getVitals();
            if (vitals == null || vitals.length == 0) {
                Logger.logDetail(logTag, "requestGetData", "vital data is null");
            } else {
                vitalBlood = new VitalBlood();
                vitalBlood.dates = new String[vitals.length];
                vitalBlood.dataType = new short[vitals.length];
                vitalBlood.systolic = new float[vitals.length];
                vitalBlood.diastolic = new float[vitals.length];
                vitalBlood.pulse = new float[vitals.length];
                for (int index = 0; index < vitals.length; index++) {
                    vitalBlood.dates[index] = vitals[index].getMeasuredate();
                    vitalBlood.dataType[index] = vitals[index].getDataType();
                    // A missing systolic, diastolic or pulse becomes 0f below. A reading without a
                    // pulse is therefore indistinguishable from one with a pulse of zero.
                    MeasureDataBloodPressureMeasure bloodPressureMeasure = vitals[index].getMeasuredatas().getBloodPressureMeasure();
                    if (bloodPressureMeasure.getSystolic() != null) {
                        vitalBlood.systolic[index] = (float) bloodPressureMeasure.getSystolic();
                    } else vitalBlood.systolic[index] = 0f;

                    if (bloodPressureMeasure.getDiastolic() != null) {
                        vitalBlood.diastolic[index] = (float) bloodPressureMeasure.getDiastolic();
                    } else vitalBlood.diastolic[index] = 0f;

                    if (bloodPressureMeasure.getPulse() != null) {
                        vitalBlood.pulse[index] = (float) bloodPressureMeasure.getPulse();
                    } else vitalBlood.pulse[index] = 0f;
                }

            }

        }
        Logger.logDetail(logTag, "requestGetData", "END");
        return vitalBlood;
    }

    @Override
    protected void postData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestPostData", "START");

        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        if (deleteRequest != null) {
            // 削除
            Logger.logError("BloodPressure", api.deleteAllMeasureData(deleteRequest).toString());
            deleteRequest = null;
        }

        if (updateRequest2 != null) {
            // 登録
            Logger.logError("BloodPressure", api.updateAllMeasureData(updateRequest2).toString());
            updateRequest2 = null;
        }

        Logger.logDetail(logTag, "requestPostData", "END");
    }

    /**
     *
     * 血圧操作（登録）を開始する
     *
     * @param systolic 上
     * @param diastolic 下
     * @param pulse 脈拍
     * @param date 血圧の測定日時
     */
    public void requestInsert(int systolic, int diastolic, int pulse, Date date,
                              ActionCallback callback,
                              ApiErrorListener errorCallback) {
        Logger.logDetail(logTag, "requestInsertData", "START");
        Logger.logDetail(logTag, "requestInsertData",
                "date: " + date + ", systolic: " + systolic + ", diastolic: " + diastolic + ", pulse: " + pulse);
        // Replaces any update still pending. requestUpdate builds an identical request, so both
        // operations send the same kind of manual reading at the given time.
        updateRequest2 = createUpdateRequest(systolic, diastolic, pulse, date);
        startPostRequest(callback, errorCallback);
        Logger.logDetail(logTag, "requestInsertData", "END");
    }

    /**
     *
     * 血圧操作（更新）を開始する
     *
     * @param systolic 上
     * @param diastolic 下
     * @param pulse 脈拍
     * @param date 血圧の測定日時
     */
    public void requestUpdate(int systolic, int diastolic, int pulse, Date date,
                              ActionCallback callback,
                              ApiErrorListener errorCallback) {
        Logger.logDetail(logTag, "requestUpdateData", "START");
        Logger.logDetail(logTag, "requestUpdateData",
                "date: " + date + ", systolic: " + systolic + ", diastolic: " + diastolic + ", pulse: " + pulse);
        // Same path as requestInsert: one manual reading built by createUpdateRequest and sent by
        // startPostRequest.
        updateRequest2 = createUpdateRequest(systolic, diastolic, pulse, date);
        startPostRequest(callback, errorCallback);
        Logger.logDetail(logTag, "requestUpdateData", "END");
    }

    /**
     * Stages a delete for the given measure date string. An update still pending from an earlier
     * call would be sent after it in the same postData.
     */
    public void requestDelete(String date,
                              ActionCallback callback,
                              ApiErrorListener errorCallback) {
        Logger.logDetail(logTag, "requestDeleteData", "START");
        Logger.logDetail(logTag, "requestDeleteData", "date: " + date);
        deleteRequest = createDeleteRequest(date);
        startPostRequest(callback, errorCallback);
        Logger.logDetail(logTag, "requestDeleteData", "END");
    }

    /**
     *
     * 血圧取得を開始する
     *
     * @param startDate 血圧を取得する時の設定開始日
     */
    public void requestFetch(Date startDate,
                             GenericListener callback,
                             ApiErrorListener errorCallback) {
        // Start and end are the same day, so exactly one day is fetched. startDate must be
        // non-null, because otherwise computeStartDate would work from the equally null endDate2.
        // A dayCount of 1 has no effect while startDate is set.
        startDate2 = startDate;
        endDate2 = startDate2;
        dayCount = 1;
        startDataRequest(callback, errorCallback);
    }
}
