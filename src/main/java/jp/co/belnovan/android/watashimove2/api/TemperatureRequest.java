/*
 * Reads, adds and deletes basal body temperature records for the BasalThermometer device through
 * the WatashiMove API. fetchByDate sets a one-day range before calling startDataRequest.
 * deleteData and updateTemperature each store a prepared request before calling startPostRequest,
 * and fetchData and postData later read these stored fields. fetchData turns the first returned
 * VitalData into a VitalTemperature of parallel arrays. postData sends any pending delete and then
 * any pending update, clearing each field after its call returns.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalTemperature;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBasalThermometer;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;

public class TemperatureRequest extends TemperatureDataTask {

	private static final String logTag = "l";
	/**
	 * Pending requests filled by deleteData and updateTemperature; postData sends whichever are
	 * non-null and resets them to null.
	 */
	private DeleteMeasureDataRequest deleteRequest;
	private UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;


	public TemperatureRequest(Context context) {
		super(context);
	}


	/**
	 * Computes the start date from the end date and the day count when it is not set.
	 */
	private void initStartDate() {
		// A set startDate is left alone, so fetchByDate's single-day range survives. Otherwise a
		// dayCount of 0 becomes 31 and the start is that many calendar days before endDate; both
		// replacements persist on the instance for later fetches.
		if (startDate == null) {
			if (dayCount == 0) {
				dayCount = 31;
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(endDate);
			cal.add(Calendar.DATE, -dayCount);
			startDate = cal.getTime();
		}
	}


	/**
	 * @param measureDate
	 * @return DeleteMeasureDataRequest
	 */
	private DeleteMeasureDataRequest createDeleteRequest(String measureDate) {
		Logger.logDetail(logTag, "createDeleteRequestData", "START");

		DeleteMeasureDataRequest request = new DeleteMeasureDataRequest();
		// Data and Vital are inner classes, so each is created from its enclosing instance: Data
		// from the request and Vital from that Data.
		DeleteMeasureDataRequest.Data[] datas = {request.new Data()};
		DeleteMeasureDataRequest.Data.Vital[] vitals = new DeleteMeasureDataRequest.Data.Vital[1];
		vitals[0] = datas[0].new Vital();
		// The date string is sent as given, with no parsing or format check here.
		vitals[0].setMeasuredate(measureDate);
		datas[0].setVitals(vitals);
		datas[0].setDevice(DeviceId.BasalThermometer);
		request.setDatas(datas);

		Logger.logDetail(logTag, "createDeleteRequestData", "END");
		return request;
	}


	/**
	 * 
	 * @param temp
	 * @param dateTime
	 * @return UpdateMeasureDataRequest<MeasureDataAllDevice>
	 */
	private UpdateMeasureDataRequest<MeasureDataAllDevice> createUpdateRequest(float temp, Date dateTime) {
		Logger.logDetail(logTag, "createUpdateRequestData", "START");

		MeasureDataAllDevice measureDataAll = new MeasureDataAllDevice();
		MeasureDataBasalThermometer thermometer = new MeasureDataBasalThermometer();
		thermometer.setBasalBodyTemp(temp);
		measureDataAll.setBasalThermometer(thermometer);

		UpdateMeasureDataRequest<MeasureDataAllDevice> request = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
		// The timestamp goes into the vital as an ISO date-time string from DateTimeUtil, unlike
		// the yyyyMMdd strings used for queries.
		final String dateStr = DateTimeUtil.formatIsoDateTime(dateTime);
		Logger.logError(logTag, "createUpdateRequestData(): dateStr: " + dateStr);
		// The request carries exactly one Data holding exactly one Vital, so one call records one
		// reading.
		Vital<MeasureDataAllDevice>[] vitals = new Vital[1];
		Vital<MeasureDataAllDevice> vital = new Vital<MeasureDataAllDevice>();
		vital.setMeasuredatas(measureDataAll);
		vital.setMeasuredate(dateStr);
		vital.setDataType(DataType.MANUAL);
		vitals[0] = vital;
		UpdateMeasureDataRequest<MeasureDataAllDevice>.Data[] datas = new UpdateMeasureDataRequest.Data[1];
		// tempRequest is never sent; it exists only as the enclosing instance needed to construct
		// the inner Data, which is then attached to request.
		UpdateMeasureDataRequest<MeasureDataAllDevice> tempRequest = new UpdateMeasureDataRequest<MeasureDataAllDevice>();
		UpdateMeasureDataRequest<MeasureDataAllDevice>.Data tempData = tempRequest.new Data();
		tempData.setVitals(vitals);
		tempData.setDevice(DeviceId.BasalThermometer);
		datas[0] = tempData;
		request.setDatas(datas);

		Logger.logDetail(logTag, "createUpdateRequestData", "END");
		return request;
	}


	/**
	 * @param date
	 * @return String
	 */
	private String formatDate(Date date) {
		// Locale.US keeps the digits ASCII, while the device's default time zone decides which
		// calendar day is written.
		DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		return df.format(date);
	}


	@Override
	protected void postData() throws WatashiMoveException {
		Logger.logDetail(logTag, "requestPostData", "START");

		WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
		// Delete runs before update when both are pending. A field is nulled only after its call
		// returns, so if the API throws, that request stays pending and the next postData sends it
		// again.
		if (deleteRequest != null) {
			Logger.logError("DeleteMeasureData", api.deleteAllMeasureData(deleteRequest).toString());
			deleteRequest = null;
		}

		if (updateRequest != null) {
			UpdateMeasureDataResponse res = api.updateAllMeasureData(updateRequest);
			Logger.logError("UpdateMeasureData", res.toString());
			updateRequest = null;
		}

		Logger.logDetail(logTag, "requestPostData", "END");
	}


	@Override
	protected VitalTemperature fetchData() throws WatashiMoveException {
		Logger.logDetail(logTag, "requestGetData", "START");

		VitalTemperature bodyTemp = null;
		WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
		// Must run before the dates are formatted, since startDate may still be null here.
		initStartDate();

		GetMeasureDataRequest request = new GetMeasureDataRequest();
		request.setStartDate(formatDate(startDate));
		request.setEndDate(formatDate(endDate));
		request.setDataType(DataType.ALL);
		request.setDevice(DeviceId.BasalThermometer);

		GetMeasureDataResponse<MeasureDataAllDevice> response = api.getAllMeasureData(request);

		VitalData<MeasureDataAllDevice>[] data = response.getDatas();
		// Only the first VitalData is read; its vitals are the individual readings in the range.
		Vital<MeasureDataAllDevice>[] vitals = data[0].getVitals();

		// No readings yields null, not an empty VitalTemperature.
		if (vitals == null || vitals.length == 0) {
			Logger.logDetail(logTag, "requestGetData", "vital data is null");
			Logger.logDetail(logTag, "requestGetData", "END");
			return bodyTemp;
		}

		bodyTemp = new VitalTemperature();
		bodyTemp.dates = new String[vitals.length];
		bodyTemp.dataType = new Short[vitals.length];
		bodyTemp.basalBodyTemp = new float[vitals.length];

		for (int idx = 0; idx < vitals.length; idx++) {
			bodyTemp.dates[idx] = vitals[idx].getMeasuredate();
			bodyTemp.dataType[idx] = vitals[idx].getDataType();

			MeasureDataBasalThermometer thermometer = vitals[idx].getMeasuredatas().getBasalThermometer();
			// An absent temperature is stored as -1 so the primitive float array can still mark
			// it.
			if (thermometer.getBasalBodyTemp() != null) {
				bodyTemp.basalBodyTemp[idx] = thermometer.getBasalBodyTemp();
			} else {
				bodyTemp.basalBodyTemp[idx] = -1;
			}
		}

		Logger.logDetail(logTag, "requestGetData", "END");
		return bodyTemp;
	}


	/**
	 * @param date
	 * @param listener
	 * @param errorListener
	 */
	public void deleteData(String date, ActionCallback listener, ApiErrorListener errorListener) {
		Logger.logDetail(logTag, "requestDeleteData", "START");
		Logger.logDetail(logTag, "requestDeleteData", "date: " + date);

		deleteRequest = createDeleteRequest(date);
		this.startPostRequest(listener, errorListener);

		Logger.logDetail(logTag, "requestDeleteData", "END");
	}


	/**
	 * 
	 * @param date
	 * @param listener
	 * @param errorListener
	 */
	public void fetchByDate(Date date, GenericListener listener, ApiErrorListener errorListener) {
		// Start and end are the same day, so the query covers that one day; dayCount has no effect
		// because startDate is already set.
		startDate = date;
		endDate = date;
		dayCount = 1;
		this.startDataRequest(listener, errorListener);
	}


	/**
	 * @param temperature
	 * @param date
	 * @param listener
	 * @param errorListener
	 */
	public void updateTemperature(float temperature, Date date, ActionCallback listener, ApiErrorListener errorListener) {
		Logger.logDetail(logTag, "requestUpdateData", "START");
		Logger.logDetail(logTag, "requestUpdateData", "date: " + date.toString() + ", temperature: " + temperature);

		// Replaces any update still pending on this instance before the post is started.
		updateRequest = createUpdateRequest(temperature, date);
		this.startPostRequest(listener, errorListener);

		Logger.logDetail(logTag, "requestUpdateData", "END");
	}
}
