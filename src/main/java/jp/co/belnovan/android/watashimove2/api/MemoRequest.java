/*
 * Stages memo writes and reads against the WatashiMove API through the inherited AsyncRequest
 * methods. requestUpdate and requestDelete each build a request for the Memo device, keep it in a
 * field and call startPostRequest. postData sends the pending delete before the pending update and
 * clears each field after its call. requestFetch stores a caller-given date range and calls
 * startDataRequest. fetchData queries that range per day and copies each memo and its date into
 * parallel arrays on a VitalMemo.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalMemo;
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
import jp.valradex.api.entity.MeasureDataMemo;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;

public class MemoRequest extends AsyncRequest<VitalMemo>{

	/**
	 * Tag for the Logger calls in this class, except the two result logs in postData.
	 */
	private final static String logTag = "k";
	/**
	 * Pending delete, set by requestDelete and cleared by postData after its call returns.
	 */
	private DeleteMeasureDataRequest deleteRequest;
	/**
	 * Pending write, set by requestUpdate; a second call before postData runs replaces the first.
	 */
	private UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;
    /**
     * Fetch range, set only by requestFetch. There is no default here, so both dates must be set
     * before fetchData runs.
     */
    private Date startDate;
    private Date endDate;

	public MemoRequest(Context context) {
        // postData and fetchData pass the inherited context field to WatashiMoveApiHelper.getApi,
        // so the context is handed over here before any request.
        setContext(context);
	}

	/**
	 * Builds one manual memo entry at the given time, inside one Data entry for the Memo device.
	 * The text is stored as given, with no check for null or empty.
	 */
	private UpdateMeasureDataRequest<MeasureDataAllDevice> createUpdateRequest(String text, Date date) {
        Logger.logDetail(logTag, "createUpdateRequestData", "START");
		
		MeasureDataAllDevice measureDataAllDevice = new MeasureDataAllDevice();
		MeasureDataMemo measureDataMemo = new MeasureDataMemo();
		//必須
		measureDataMemo.setMemo(text);
		//必須
		measureDataAllDevice.setMemo(measureDataMemo);
		UpdateMeasureDataRequest<MeasureDataAllDevice> updateMeasureDataRequest = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
		
		String measureDateString = DateTimeUtil.formatIsoDateTime(date);
		Logger.logError(logTag, "createUpdateRequestData(): dateStr: "+measureDateString);
        // A raw one-element array, because Java cannot create a generic array directly.
        Vital<MeasureDataAllDevice>[] vitals = new Vital[1];
        Vital<MeasureDataAllDevice> updateVital = new Vital<MeasureDataAllDevice>();
        updateVital.setMeasuredatas(measureDataAllDevice);
        //必須
        updateVital.setMeasuredate(measureDateString);
        //必須
        updateVital.setDataType(DataType.MANUAL);
        vitals[0] = updateVital;
        UpdateMeasureDataRequest.Data[] dataList = new UpdateMeasureDataRequest.Data[1];
        // Data is an inner class, so a separate request object serves as its enclosing instance.
        // The Data itself is attached to updateMeasureDataRequest.
        UpdateMeasureDataRequest<MeasureDataAllDevice> updateMeasureDataRequestTemp = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
        UpdateMeasureDataRequest<MeasureDataAllDevice>.Data data = updateMeasureDataRequestTemp.new Data();
        data.setVitals(vitals);
        data.setDevice(DeviceId.Memo);
        dataList[0] = data;
        updateMeasureDataRequest.setDatas(dataList);
        
        Logger.logDetail(logTag, "createUpdateRequestData", "END");
		
		return updateMeasureDataRequest;
	}
	
	/**
	 * Identifies the memo to delete only by its measure date string, passed on unchanged. It must
	 * match the form the server stores, such as a date from a fetched VitalMemo.
	 */
	private DeleteMeasureDataRequest createDeleteRequest(String date) {
        Logger.logDetail(logTag, "createDeleteRequestData", "START");
		
		DeleteMeasureDataRequest deleteMeasureDataRequest = new DeleteMeasureDataRequest();
		DeleteMeasureDataRequest.Data dataTemp = deleteMeasureDataRequest.new Data();
		DeleteMeasureDataRequest.Data[] data = {dataTemp};
		DeleteMeasureDataRequest.Data.Vital vitalTemp = data[0].new Vital();
		DeleteMeasureDataRequest.Data.Vital[] vital = {vitalTemp};
		//必須
		vital[0].setMeasuredate(date);
		data[0].setVitals(vital);
		data[0].setDevice(DeviceId.Memo);
		deleteMeasureDataRequest.setDatas(data);
		
        Logger.logDetail(logTag, "createDeleteRequestData", "END");
		
		return deleteMeasureDataRequest;
	}

	/**
	 * Keeps only year, month and day, with ASCII digits under Locale.US. A fresh formatter is made
	 * on each call because SimpleDateFormat is not thread-safe.
	 */
	private String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    @Override
    protected void postData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestPostData", "START");

        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        if (deleteRequest != null) {
            // 削除
            Logger.logError("DeleteMemoMeasureData", api.deleteAllMeasureData(deleteRequest).toString());
            deleteRequest = null;
        }

        if (updateRequest != null) {
            // 登録
            Logger.logError("UpdateMemoMeasureData", api.updateAllMeasureData(updateRequest).toString());
            updateRequest = null;
        }

        Logger.logDetail(logTag, "requestPostData", "END");
    }

    @Override
    protected VitalMemo fetchData() throws WatashiMoveException {
        Logger.logDetail(logTag, "requestGetData", "START");

        VitalMemo vitalMemo = null;
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);

        // コンストラクタ
        GetMeasureDataRequest getMeasureDataRequest = new GetMeasureDataRequest();
        getMeasureDataRequest.setStartDate(formatDate(startDate));
        getMeasureDataRequest.setEndDate(formatDate(endDate));
        // メモデータは1日単位で取得
        getMeasureDataRequest.setDataUnit(DataUnit.PER_DAY);
        getMeasureDataRequest.setDataType(DataType.ALL);
        getMeasureDataRequest.setDevice(DeviceId.Memo);

        GetMeasureDataResponse<MeasureDataAllDevice> getMeasureDataResponse = api.getAllMeasureData(getMeasureDataRequest);
        if (getMeasureDataResponse == null || getMeasureDataResponse.getDatas() == null) {
            Logger.logDetail(logTag, "requestGetData", "response is null");
        } else if (getMeasureDataResponse.getDatas()[0] == null) {
            Logger.logDetail(logTag, "requestGetData", "response is null");
        } else {
            // Only the first Data entry is read, matching the single Memo device in the request.
            Vital<MeasureDataAllDevice>[] vitals = getMeasureDataResponse.getDatas()[0].getVitals();
            if (vitals == null || vitals.length == 0) {
                Logger.logDetail(logTag, "requestGetData", "vital data is null");
            } else {
                vitalMemo = new VitalMemo();
                vitalMemo.dates = new String[vitals.length];
                vitalMemo.dataType = new short[vitals.length];
                vitalMemo.memo = new String[vitals.length];
                for (int index = 0; index < vitals.length; index++) {
                    vitalMemo.dates[index] = vitals[index].getMeasuredate();
                    vitalMemo.dataType[index] = vitals[index].getDataType();
                    MeasureDataMemo measureDataMemo = vitals[index].getMeasuredatas().getMemo();
                    // A vital without memo text leaves its slot null, the array default, while its
                    // date and data type are still filled in.
                    if (measureDataMemo.getMemo() != null) {
                        vitalMemo.memo[index] = measureDataMemo.getMemo();
                    }
                }

            }

        }
        Logger.logDetail(logTag, "requestGetData", "END");

        return vitalMemo;
    }

    /**
     *
     * メモ操作（登録）を開始する
     *
     * @param text メモの文字列
     * @param date メモの日時
     */
    public void requestUpdate(String text, Date date,
                              ActionCallback callback,
                              ApiErrorListener errorCallback) {
        Logger.logDetail(logTag, "requestUpdateData", "START");
        Logger.logDetail(logTag, "requestUpdateData", "memo: " + text + ", date: " + date);
        // The only write operation for memos; there is no separate insert. Any update still
        // pending is replaced.
        updateRequest = createUpdateRequest(text, date);
        startPostRequest(callback, errorCallback);
        Logger.logDetail(logTag, "requestUpdateData", "END");
    }

    public void requestDelete(String date,
                              ActionCallback callback,
                              ApiErrorListener errorCallback) {
        Logger.logDetail(logTag, "requestDeleteData", "START");
        Logger.logDetail(logTag, "requestDeleteData", "date: " + date);
        // Stages a delete for the given date string. An update still pending would be sent after
        // it in the same postData.
        deleteRequest = createDeleteRequest(date);
        startPostRequest(callback, errorCallback);
        Logger.logDetail(logTag, "requestDeleteData", "END");
    }

    /**
     *
     * メモ取得を開始する
     *
     * @param startDate メモを取得する時の設定開始日
     * @param endDate メモを取得する時の設定終了日
     */
    public void requestFetch(Date startDate, Date endDate,
                             GenericListener callback,
                             ApiErrorListener errorCallback) {
        // The range is stored as given, with no check that the end is not before the start.
        this.startDate = startDate;
        this.endDate = endDate;
        startDataRequest(callback, errorCallback);
    }
}
