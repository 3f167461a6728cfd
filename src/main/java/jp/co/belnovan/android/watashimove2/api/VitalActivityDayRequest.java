/*
 * Fetches per-day activity for a date range from the measurement API and converts it into a
 * VitalActivity with one entry per returned day. loadActivity stores the range and day count and
 * then starts the inherited worker-thread fetch, so fetchData reads these fields off the main
 * thread. postData separately sends whichever of the three pending update requests are set.
 * Results reach the listeners through AsyncRequest's main-thread delivery.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityDayData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetActivityDayRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetActivityDayResponseParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdGadgetDatasetResponseParameters;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityMinutesRequest;

public class VitalActivityDayRequest extends AsyncRequest<VitalActivity> {

    private static final String TAG = "c";

    /**
     * The three pending update requests are each sent by postData when non-null and cleared after
     * their call returns.
     */
    UpdateMeasureDataActivityDayRequest dayRequest;

    UpdateMeasureDataActivityHourRequest hourRequest;

    UpdateMeasureDataActivityMinutesRequest minutesRequest;

    private Date startDate;

    private Date endDate;

    /**
     * Length of the range in days, filled by loadActivity and used only when no start date is set.
     */
    private int dayCount;

    public VitalActivityDayRequest(Context context) {
        setContext(context);
    }

    @Override
    protected void postData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestPostData", "START");
        WatashiMoveApi userAccountManager = WatashiMoveApiHelper.getApi(context);
        if (dayRequest != null) {
            UpdateDatasetResponse response = userAccountManager.updateAllMeasureData(dayRequest);
            dayRequest = null;
            Logger.logError(TAG, response.toString());
        }
        if (hourRequest != null) {
            UpdateDatasetResponse response = userAccountManager.updateAllMeasureData(hourRequest);
            hourRequest = null;
            Logger.logError(TAG, response.toString());
        }
        if (minutesRequest != null) {
            UpdateDatasetResponse response = userAccountManager.updateAllMeasureData(minutesRequest);
            minutesRequest = null;
            Logger.logError(TAG, response.toString());
        }

        Logger.logDetail(TAG, "requestPostData", "END");
    }

    @Override
    protected VitalActivity fetchData() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetData", "START");

        //リクエストパラメータ作成
        EmdGadgetActivityDayRequestParameters requestParameters = new EmdGadgetActivityDayRequestParameters();

        // リクエストデータ
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Without a start date the range is measured back from endDate: a dayCount of 0 becomes
        // 31, so the start is 31 days before the end. The computed startDate is stored in the
        // field, so it is reused until loadActivity sets a new one.
        if (startDate == null) {
            if (dayCount == 0) {
                dayCount = 31;
            }
            Calendar calendarStartTime = Calendar.getInstance();
            calendarStartTime.setTime(endDate);
            calendarStartTime.add(Calendar.DAY_OF_MONTH, -dayCount);
            startDate = calendarStartTime.getTime();
        }
        requestParameters.setStartDate(formatter.format(startDate));
        requestParameters.setEndDate(formatter.format(endDate));
        // Daily granularity and the fixed device id select the per-day dataset read below.
        requestParameters.setDataUnit(DataUnit.PER_DAY);
        requestParameters.setEqId("WMB-01");

        EmdGadgetDatasetResponseParameters response = EmdMeasureApi.getGadgetMeasureData(context, requestParameters);

        // A null response, a missing day dataset or an empty dataset all make fetchData return
        // null.
        if (response == null) {
            return null;
        }
        Logger.logError("GadgetActivityRequest", "[REQUEST]" + response.toString());

        EmdGadgetActivityDayResponseParameters activityData = response.getActivityDayDataset();

        if (activityData == null) {
            return null;
        }
        Logger.logError("GadgetActivityRequest", "[RESPONSE]" + activityData.toString());
        EmdGadgetActivityDayData[] daysData = activityData.getDataset();
        VitalActivity mActivity = null;

        if (daysData != null && daysData.length != 0) {
            // The instance's arrays are sized to the number of returned days and filled by index
            // in response order.
            mActivity = VitalActivity.getFatInstance(daysData.length);

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < daysData.length; i++) {
                builder.setLength(0);
                // Turns yyyyMMdd into yyyy-MM-dd. Inserting at offset 6 before offset 4 means the
                // first dash does not shift the position of the second.
                mActivity.dates[i] = builder.append(daysData[i].getDate()).insert(6, "-").insert(4, "-").toString();

                if (daysData[i].getCalorie() != null) {
                    // Calories are truncated to int, and a missing calorie or distance becomes 0.
                    mActivity.totalCalories[i] = daysData[i].getCalorie().intValue();
                } else {
                    mActivity.totalCalories[i] = 0;
                }

                if (daysData[i].getDistance() != null) {
                    mActivity.distances[i] = daysData[i].getDistance().floatValue();
                } else {
                    mActivity.distances[i] = 0;
                }

            }
        }

        Logger.logDetail(TAG, "requestGetData", "END");

        return mActivity;
    }

    /**
     * fetchData derives the start from endDate and the dayCount computed here when startDate is
     * null.
     */
    public void loadActivity(Date startDate, Date endDate, GenericListener aListener, ApiErrorListener eListener) {

        this.startDate = startDate;
        this.endDate = endDate;

        dayCount = DateTimeUtil.daysBetween(startDate, endDate);

        startDataRequest(aListener, eListener);
    }
}
