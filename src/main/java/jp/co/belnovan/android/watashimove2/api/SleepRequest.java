/*
 * Loads sleep records for a date range from the WatashiMove API's SleepDesignLight device data and
 * turns them into a VitalSleep of parallel arrays. The public fetch methods store the range on the
 * instance and then call startDataRequest from AsyncRequest. fetchData reads those fields and
 * fills in a missing start date from the end date and a day count. It then sends one hourly query
 * and copies each returned vital into the same index of every array. postData sends the stored
 * updateRequest through the API's update call.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.DateFormat;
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
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataSleepDesignLight;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;

public class SleepRequest extends AsyncRequest<VitalSleep> {
	private static final String logTag = "n";
	private Date startDate;
	private Date endDate;
	/**
	 * Days to step back from endDate, used only when startDate is null; fetchData replaces zero
	 * with 31, and that replacement stays on the instance.
	 */
	private int days; // for initial request term

	UpdateMeasureDataRequest<MeasureDataAllDevice> updateRequest;


	public SleepRequest(Context context) {
		setContext(context);
	}


	@Override
	protected void postData() throws WatashiMoveException {
		// Sends updateRequest through the shared API instance and logs the response text.
		UpdateMeasureDataResponse res = WatashiMoveApiHelper.getApi(context).updateAllMeasureData(updateRequest);
		Logger.logError(logTag, res.toString());
	}


	@Override
	protected VitalSleep fetchData() throws WatashiMoveException {
		Logger.logDetail(logTag, "requestGetData", "START");

		VitalSleep bodyTemp = null;
		WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);

		GetMeasureDataRequest request = new GetMeasureDataRequest();
		// Locale.US keeps the digits of the yyyyMMdd strings ASCII whatever the device locale is,
		// while the default time zone decides which calendar day a Date falls on.
		DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);

		// A missing start is derived by stepping back from endDate; for example, days 0 becomes 31
		// and the start lands 31 calendar days before the end. The derived start is kept in the
		// field, so later fetches on this instance reuse it.
		if (startDate == null) {
			if (days == 0) {
				days = 31;
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(endDate);
			cal.add(Calendar.DATE, -days);
			startDate = cal.getTime();
		}
		request.setStartDate(df.format(startDate));
		request.setEndDate(df.format(endDate));
		request.setDataType(DataType.ALL);
		request.setDevice(DeviceId.SleepDesignLight);
		request.setDataUnit(DataUnit.PER_HOUR);

		GetMeasureDataResponse<MeasureDataAllDevice> response = api.getAllMeasureData(request);

		// Only the first VitalData entry is read, and its vitals hold one record per returned
		// measurement.
		VitalData<MeasureDataAllDevice>[] data = response.getDatas();
		Vital<MeasureDataAllDevice>[] vitals = data[0].getVitals();
		// No records yields null rather than an empty VitalSleep, so callers must check for null.
		if (vitals == null || vitals.length == 0) {
			Logger.logDetail(logTag, "requestGetData", "vital data is null");
			Logger.logDetail(logTag, "requestGetData", "END");
			return bodyTemp;
		}

		// The four arrays are parallel: index i in each describes the same vital.
		bodyTemp = new VitalSleep();
		bodyTemp.sleepDateTimes = new String[vitals.length];
		bodyTemp.wakeupDateTimes = new String[vitals.length];
		bodyTemp.sleepingTimes = new int[vitals.length];
		bodyTemp.bedInFromSleepingTimes = new int[vitals.length];

		for (int idx = 0; idx < vitals.length; idx++) {
			MeasureDataSleepDesignLight sleep = vitals[idx].getMeasuredatas().getSleepDesignLight();
			Logger.logError(logTag, sleep.toString());
			bodyTemp.sleepDateTimes[idx] = sleep.getSleepDatetime();
			bodyTemp.wakeupDateTimes[idx] = sleep.getWakeupDatetime();
			// Missing durations become 0, so downstream code cannot tell a zero from an absent
			// value.
			if (sleep.getSleepingTime() != null) {
				bodyTemp.sleepingTimes[idx] = sleep.getSleepingTime();
			} else {
				bodyTemp.sleepingTimes[idx] = 0;
			}
			if (sleep.getBedInFromSleepingTime() != null) {
				bodyTemp.bedInFromSleepingTimes[idx] = sleep.getBedInFromSleepingTime();
			} else {
				bodyTemp.bedInFromSleepingTimes[idx] = 0;
			}
		}

		Logger.logDetail(logTag, "requestGetData", "END");
		return bodyTemp;
	}


	/**
	 * @param start
	 * @param end
	 * @param term
	 * @param listener
	 * @param errorListener
	 */
	public void fetchByRange(Date start, Date end, int term, GenericListener listener, ApiErrorListener errorListener) {
		// fetchData reads these three fields later; start may be null, in which case term decides
		// how far back the query reaches.
		startDate = start;
		endDate = end;
		days = term;
		this.startDataRequest(listener, errorListener);
	}


	/**
	 * @param start
	 * @param end
	 * @param listener
	 * @param errorListener
	 */
	public void fetchByDateRange(Date start, Date end, GenericListener listener, ApiErrorListener errorListener) {
		// The computed count changes the query only when start is null, because fetchData ignores
		// the count once a start date is present.
		int days = DateTimeUtil.daysBetween(start, end);
		this.fetchByRange(start, end, days, listener, errorListener);
	}

}
