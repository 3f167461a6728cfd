/*
 * Fetches daily step counts for a date range and returns them as a VitalActivity through the
 * AsyncRequest base class. loadRange stores the range and a day count in fields, then calls
 * startDataRequest; fetchData reads those fields, so they must be set before the request runs.
 * fetchData sends the same yyyy-MM-dd request twice, first with the client id and then with the
 * client secret as the identification id. It merges the two responses with
 * EmdTerminalStepRequest.mergeStepData and copies the merged days into parallel arrays. postData
 * only logs.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.api.request.EmdTerminalStepRequest;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.model.request.EmdTerminalStepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdTerminalStepResponseParameters;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveException;

/**
 * The Class TerminalStepLoader.
 */
public class TerminalStepLoader extends AsyncRequest<VitalActivity> {

    /** The Constant TAG. */
    private static final String TAG = "u";

    /** The end date. */
    private Date endDate;

    /** The start date. */
    private Date startDate;

    /** The days. */
    private int days;

    /**
     * Instantiates a new terminal step loader.
     *
     * @param context
     *            the context
     */
    public TerminalStepLoader(Context context) {

        // The context is stored for the API calls in fetchData, which also casts its application
        // context to WmApplication, so it must belong to that application.
        super();
        this.setContext(context);

    }

    /**
     * ポストデータ.
     *
     */
    @Override
    protected void postData() {

        Logger.logDetail(TAG, "requestPostData", "START");
        Logger.logDetail(TAG, "requestPostData", "END");

    }

    /** ゲットデータ. */
    @Override
    protected VitalActivity fetchData() throws WatashiMoveException {

        Logger.logDetail(TAG, "requestGetData", "START");

        // A missing start date yields an empty VitalActivity, while an empty merge result further
        // down yields null, so callers must handle both outcomes.
        if (startDate == null) {
            Logger.logDetail(TAG, "requestGetData no data resuponse",
                    "END");
            return new VitalActivity();
        } else {
            EmdTerminalStepRequestParameters vitalRequest;

            // request
            vitalRequest = new EmdTerminalStepRequestParameters();
            // Locale.US keeps the formatted digits ASCII whatever the device locale is; the date
            // itself is taken in the default time zone.
            SimpleDateFormat stepDateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            if (startDate == null) {
                if (days == 0) {
                    days = 31;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                cal.add(Calendar.DATE, -days);
                startDate = cal.getTime();
            }
            vitalRequest.setMesuredateFrom(stepDateFmt.format(startDate));
            vitalRequest.setMesuredateTo(stepDateFmt.format(endDate));

            // response
            EmdTerminalStepResponseParameters terminalStepVital0 = new EmdTerminalStepResponseParameters();

            // データ取得
            EmdTerminalStepResponseParameters terminalStepVital1 = new EmdTerminalStepResponseParameters();

            // Both calls share one try block, so if the first call throws, the second is never
            // made.
            try {
                // android
                vitalRequest.setAppliIdentificationId(ApiConfig.getClientId());
                terminalStepVital1 = EmdMeasureApi.
                        getTerminalStepMeasureData
                        (this.context, vitalRequest);
                // The two responses are logged under Android and iOS labels, in the order the
                // identification ids are set.
                Logger.logError("EmdTerminalStepResponseParameters(Android)",
                        "[RESPONSE]" + terminalStepVital1.toString());
                // ios
                vitalRequest.setAppliIdentificationId(ApiConfig.getClientSecret());
                terminalStepVital0 =
                        EmdMeasureApi.getTerminalStepMeasureData
                        (this.context, vitalRequest);
                Logger.logError("EmdTerminalStepResponseParameters(iOS)",
                        "[RESPONSE]" + terminalStepVital0.toString());
            } catch (Exception e) {
                // When the step week tab flag is set, a failure is only recorded on the
                // application and the merge continues with whatever responses are still the
                // freshly constructed objects; otherwise the exception propagates to the caller.
                if (((WmApplication) context.getApplicationContext()).isStepWeekTabFlg()) {
                    ((WmApplication) context.getApplicationContext())
                            .setStepWeekVitalErrorFlg(true);
                } else {
                    throw e;
                }
            }

            // merge Android and iOS data
            ArrayList<EmdTerminalStepDayData> vitals = EmdTerminalStepRequest.mergeStepData(
                    terminalStepVital1, terminalStepVital0);
            Logger.logInfo(TAG, "merged vital : " + vitals);
            // Returns null when the merge produced nothing.
            if (vitals == null || vitals.size() == 0) {
                Logger.logDetail(TAG, "requestGetData", "END");
                return null;
            }
            // The result is sized from the merged list, and the loop fills index 0 through size -
            // 1 in list order.
            VitalActivity body = VitalActivity.getFatInstance(vitals.size());

            int tmpCnt = 0;
            // copy into body
            for (EmdTerminalStepDayData vital : vitals) {
                body.dates[tmpCnt] = vital.getMesuredate();
                // steps receives getStep().intValue(), while nomalSteps keeps the value exactly as
                // getStep returns it.
                body.steps[tmpCnt] = vital.getStep().intValue();
                body.nomalSteps[tmpCnt] = vital.getStep();

                tmpCnt++;
            }

            Logger.logDetail(TAG, "requestGetData", "END");
            return body;
        }

    }

    /**
     * Load range.
     *
     * @param _startDate
     *            the start date
     * @param _endDate
     *            the end date
     * @param listener
     *            the listener
     * @param errorListener
     *            the error listener
     */
    public void loadRange(Date _startDate, Date _endDate,
            GenericListener listener, ApiErrorListener errorListener) {

        // Both fields are overwritten on every call, including with null values.
        startDate = _startDate;
        endDate = _endDate;
        // days is recalculated only when both dates are present; otherwise it keeps the value from
        // an earlier call.
        if (startDate != null && endDate != null) {
            days = DateTimeUtil.daysBetween(startDate, endDate);
        }

        // Starts the asynchronous request, which reads the fields set above.
        startDataRequest(listener, errorListener);
    }

}
