/*
 * Reads, adds and deletes body-composition records (weight, body fat, skeletal muscle, BMI)
 * through the WatashiMove API's body-composition calls. fetchByDate stores a one-day range before
 * calling the base class's startDataRequest. deleteData, insertWeight and updateWeight each store
 * a prepared request before calling startPostRequest, and fetchData and postData read those
 * fields. fetchData checks each level of the response for null or emptiness and copies every
 * returned vital into the parallel arrays of a VitalWeight, using -1 for absent values. postData
 * sends a pending delete first and then a pending update.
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
import jp.co.belnovan.android.watashimove2.model.VitalWeight;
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
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;

public class WeightRequest extends WeightDataTask {

	private static final String logTag = "m";
	/**
	 * Pending requests; postData sends each non-null one and then sets it back to null.
	 */
	private DeleteMeasureDataRequest deleteRequest;
	private UpdateMeasureDataRequest<MeasureDataBodyComposition> updateRequest;


	public WeightRequest(Context context) {
		super(context);
	}


	/**
	 * Computes the start date from the end date and the day count when it is not set.
	 */
	private void initStartDate() {
		// A set startDate is left alone. Otherwise a dayCount of 0 is replaced with 31 and the
		// start steps back that many calendar days from endDate; for example, dayCount 7 gives a
		// start one week before the end. Both values stay on the instance for later fetches.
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
		// Inner-class construction: Data needs the request as its enclosing instance, and Vital
		// needs that Data.
		DeleteMeasureDataRequest.Data[] datas = {request.new Data()};
		DeleteMeasureDataRequest.Data.Vital[] vitals = new DeleteMeasureDataRequest.Data.Vital[1];
		vitals[0] = datas[0].new Vital();
		// The date string is passed through unchanged.
		vitals[0].setMeasuredate(measureDate);
		datas[0].setVitals(vitals);
		request.setDatas(datas);

		Logger.logDetail(logTag, "createDeleteRequestData", "END");
		return request;
	}


	/**
	 * @param weight
	 * @param bodyFat
	 * @param skeletalMuscle
	 * @param dateTime
	 * @return UpdateMeasureDataRequest<MeasureDataBodyComposition>
	 */
	private UpdateMeasureDataRequest<MeasureDataBodyComposition> createUpdateRequest(float weight, float bodyFat, float skeletalMuscle, Date dateTime) {
		Logger.logDetail(logTag, "createUpdateRequestData", "START");

		MeasureDataBodyComposition body = new MeasureDataBodyComposition();
		body.setWeight(weight);
		// Body fat and skeletal muscle are set only when positive, so 0 or a negative value leaves
		// the field unset on the request; weight is always sent.
		if (bodyFat > 0) {
			body.setBodyFat(bodyFat);
		}
		if (skeletalMuscle > 0) {
			body.setSkeletalFullBody(skeletalMuscle);
		}

		UpdateMeasureDataRequest<MeasureDataBodyComposition> request = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
		// The measurement time is sent as an ISO date-time string from DateTimeUtil.
		final String dateStr = DateTimeUtil.formatIsoDateTime(dateTime);
		Logger.logError(logTag, "createUpdateRequestData(): dateStr: " + dateStr);
		// The request holds one Data with one Vital, so each call submits a single measurement.
		Vital<MeasureDataBodyComposition>[] vitals = new Vital[1];
		Vital<MeasureDataBodyComposition> vital = new Vital<MeasureDataBodyComposition>();
		vital.setMeasuredatas(body);
		vital.setMeasuredate(dateStr);
		vital.setDataType(DataType.MANUAL);
		vitals[0] = vital;
		UpdateMeasureDataRequest<MeasureDataBodyComposition>.Data[] datas = new UpdateMeasureDataRequest.Data[1];
		// temp is never sent; it only serves as the enclosing instance required to construct the
		// inner Data that goes into request.
		UpdateMeasureDataRequest<MeasureDataBodyComposition> temp = new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
		UpdateMeasureDataRequest<MeasureDataBodyComposition>.Data tempData = temp.new Data();
		tempData.setVitals(vitals);
		tempData.setDevice(DeviceId.BodyComposition);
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
		// Delete runs before update when both are pending. Each field is cleared only after its
		// call returns, so an exception leaves that request pending for the next postData.
		if (deleteRequest != null) {
			Logger.logError("WeightScale", api.deleteBodyCompositionMeasureData(deleteRequest).toString());
			deleteRequest = null;
		}

		if (updateRequest != null) {
			UpdateMeasureDataResponse res = api.updateBodyCompositionMeasureData(updateRequest);
			Logger.logError("WeightScale", res.toString());
			updateRequest = null;
		}

		Logger.logDetail(logTag, "requestPostData", "END");
	}


	@Override
	protected VitalWeight fetchData() throws WatashiMoveException {
		Logger.logDetail(logTag, "requestGetData", "START");

		VitalWeight fat = null;
		WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
		// Fills in startDate before formatting, since it may be null here.
		initStartDate();

		GetMeasureDataRequest request = new GetMeasureDataRequest();
		request.setStartDate(formatDate(startDate));
		request.setEndDate(formatDate(endDate));
		request.setDetailDecimal("200");
		request.setDataUnit(DataUnit.PER_HOUR);
		request.setDataType(DataType.ALL);

		GetMeasureDataResponse<MeasureDataBodyComposition> response = api.getBodyCompositionMeasureData(request);
		// This check and the two below return null for a missing response, a missing or empty data
		// array, a null first entry or empty vitals. Callers therefore get null, never an empty
		// VitalWeight, when there is nothing to show.
		if (response == null || response.getDatas() == null) {
			Logger.logDetail(logTag, "requestGetData", "response is null");
			Logger.logDetail(logTag, "requestGetData", "END");
			return fat;
		}

		VitalData<MeasureDataBodyComposition>[] data = response.getDatas();
		if (data.length == 0 || data[0] == null) {
			Logger.logDetail(logTag, "requestGetData", "response is null");
			Logger.logDetail(logTag, "requestGetData", "END");
			return fat;
		}

		Vital<MeasureDataBodyComposition>[] vitals = response.getDatas()[0].getVitals();
		if (vitals == null || vitals.length == 0) {
			Logger.logDetail(logTag, "requestGetData", "vital data is null");
			Logger.logDetail(logTag, "requestGetData", "END");
			return fat;
		}

		// The loop writes indexes 0 to vitals.length-1 into the arrays of the instance
		// getFatInstance returns, one index per vital.
		fat = VitalWeight.getFatInstance(vitals.length);

		for (int idx = 0; idx < vitals.length; idx++) {
			fat.dates[idx] = vitals[idx].getMeasuredate();
			fat.dataType[idx] = vitals[idx].getDataType();

			MeasureDataBodyComposition bc = vitals[idx].getMeasuredatas();
			// Each absent value becomes -1, so a missing weight, body fat, skeletal muscle or BMI
			// can be told apart from a stored one.
			if (bc.getWeight() != null) {
				fat.weights[idx] = bc.getWeight();
			} else {
				fat.weights[idx] = -1;
			}
			if (bc.getBodyFat() != null) {
				fat.bodyFats[idx] = bc.getBodyFat();
			} else {
				fat.bodyFats[idx] = -1;
			}
			if (bc.getSkeletalFullBody() != null) {
				fat.skeletalFullBodys[idx] = bc.getSkeletalFullBody();
			} else {
				fat.skeletalFullBodys[idx] = -1;
			}
			if (bc.getBmi() != null) {
				fat.bmi[idx] = bc.getBmi();
			} else {
				fat.bmi[idx] = -1;
			}
		}

		Logger.logDetail(logTag, "requestGetData", "END");
		return fat;
	}


	/**
	 * 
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
	 * @param date
	 * @param listener
	 * @param errorListener
	 */
	public void fetchByDate(Date date, GenericListener listener, ApiErrorListener errorListener) {
		// Start and end are the same day, so the query covers that single day; dayCount has no
		// effect because startDate is already set.
		startDate = date;
		endDate = date;
		dayCount = 1;
		this.startDataRequest(listener, errorListener);
	}


	/**
	 * @param weight
	 * @param bodyFat
	 * @param skeletalMuscle
	 * @param date
	 * @param listener
	 * @param errorListener
	 */
	public void insertWeight(float weight, float bodyFat, float skeletalMuscle, Date date, ActionCallback listener, ApiErrorListener errorListener) {
		Logger.logDetail(logTag, "requestInsertData", "START");
		Logger.logDetail(logTag, "requestInsertData", "date: " + date.toString() + ", weight: " + weight);

		// Builds the same kind of request as updateWeight and replaces any pending update on this
		// instance before the post starts.
		updateRequest = createUpdateRequest(weight, bodyFat, skeletalMuscle, date);
		this.startPostRequest(listener, errorListener);

		Logger.logDetail(logTag, "requestInsertData", "END");
	}


	/**
	 * @param weight
	 * @param bodyFat
	 * @param skeletalMuscle
	 * @param date
	 * @param listener
	 * @param errorListener
	 */
	public void updateWeight(float weight, float bodyFat, float skeletalMuscle, Date date, ActionCallback listener, ApiErrorListener errorListener) {
		Logger.logDetail(logTag, "requestUpdateData", "START");
		Logger.logDetail(logTag, "requestUpdateData", "date: " + date.toString() + ", weight: " + weight);

		updateRequest = createUpdateRequest(weight, bodyFat, skeletalMuscle, date);
		this.startPostRequest(listener, errorListener);

		Logger.logDetail(logTag, "requestUpdateData", "END");
	}
}
