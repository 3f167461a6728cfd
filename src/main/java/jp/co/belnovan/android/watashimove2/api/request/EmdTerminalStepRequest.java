/*
 * Queries per-day step records for the terminal category and merges two sets of such records into
 * one date-ordered list. The constructor sets the fields that SignedRequest signs with. getData
 * turns EmdTerminalStepRequestParameters into a URL-encoded data= body, and fetch builds the
 * header and body once each and posts them through HttpPostRequest. mergeStepData is static and
 * needs no request instance. It keeps one entry per date when folding the second set into the
 * first, prefers the higher step count, and then sorts by date.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;
import jp.co.belnovan.android.watashimove2.model.request.EmdBaseRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdTerminalStepRequestParameters;
import jp.co.belnovan.android.watashimove2.model.response.EmdTerminalStepResponseParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class EmdTerminalStepRequest extends SignedRequest {
    private static final String TAG = "c";

    /**
     * Declared as the base type, but getData casts it to EmdTerminalStepRequestParameters. Any
     * other type ends in a ClassCastException, which the catch in getData does not handle.
     */
    private EmdBaseRequestParameters parameters = null;

    public EmdTerminalStepRequest(Context context,
                                  String userToken,
                                  EmdBaseRequestParameters parameters) {
        this.context = context;
        this.userToken = userToken;
        this.parameters = parameters;
        this.url = String.format("%s%s", "https://reference-server.example",
                "/appli/gpapplireference");
    }

    /**
     * Both arguments must be non-null; a null dataset in either is treated as empty. Entries are
     * matched by exact string equality of getMesuredate, with a linear scan of the list for each B
     * entry. On a date match the higher step count stays. With A at 5000 and B at 7000 for the
     * same date, B's entry replaces A's in place; with B at 5000 or 4000, A's entry stays, since a
     * tie keeps the existing one. Unmatched B entries are appended and can then match later B
     * entries of the same date. Duplicate dates inside A are never merged with each other.
     */
    public static ArrayList<EmdTerminalStepDayData> mergeStepData(EmdTerminalStepResponseParameters emdTerminalStepResponseParametersA,
                                                                      EmdTerminalStepResponseParameters emdTerminalStepResponseParametersB) {
        Logger.logDetail(TAG, "getMergedVitalData", "START");

        ArrayList<EmdTerminalStepDayData> mergedStepDayDataList = new ArrayList<>();

        if (emdTerminalStepResponseParametersA.getDataset() != null) {
            mergedStepDayDataList.addAll(Arrays.asList(emdTerminalStepResponseParametersA.getDataset()));
        }

        EmdTerminalStepDayData[] dataSetTwo = emdTerminalStepResponseParametersB.getDataset();
        if (dataSetTwo != null) {
            // get step data in input data
            for (EmdTerminalStepDayData stepDayDataOne : dataSetTwo) {
                // Flag representing that data is found in ArrayList mergedStepDayDataList.
                boolean isFound = false;
                // check each element in list
                for (ListIterator stepDeviceIterator = mergedStepDayDataList.listIterator(); stepDeviceIterator.hasNext(); ) {
                    EmdTerminalStepDayData stepDayDataTwo = (EmdTerminalStepDayData) stepDeviceIterator.next();
                    // Same date
                    if (stepDayDataOne.getMesuredate().equals(stepDayDataTwo.getMesuredate())) {

                        Logger.logInfo(TAG, "measureDate:" + stepDayDataOne.getMesuredate());
                        Logger.logInfo(TAG, "Android Data:" + stepDayDataTwo.getStep());
                        Logger.logInfo(TAG, "iOS Data:" + stepDayDataOne.getStep());

                        // the higher step count wins when merging
                        if (stepDayDataOne.getStep() > stepDayDataTwo.getStep()) {
                            // ListIterator.set replaces the element last returned by next at the
                            // same position, so the list size does not change.
                            stepDeviceIterator.set(stepDayDataOne);
                        }
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    mergedStepDayDataList.add(stepDayDataOne);
                }
            }
        }

        // Orders by calendar date parsed with yyyy-MM-dd rather than by string. Collections.sort
        // is stable, so entries with equal dates keep their merge order.
        Collections.sort(mergedStepDayDataList, new Comparator<EmdTerminalStepDayData>() {
            public int compare(EmdTerminalStepDayData o1, EmdTerminalStepDayData o2) {
                return DateTimeUtil.parseDateWithPattern(o1.getMesuredate(), "yyyy-MM-dd")
                        .compareTo(DateTimeUtil.parseDateWithPattern(o2.getMesuredate(), "yyyy-MM-dd"));
            }
        });

        Logger.logDetail(TAG, "getMergedVitalData", "END");

        return mergedStepDayDataList;
    }


    /**
     * Sends the category and fixes terminal_div at 1. The date range, update range and
     * identification id are added only when non-null. The JSON keys spell measuredate while the
     * getters spell Mesuredate. On a JSONException or encoding failure the empty string is
     * returned; a cast failure is not caught and propagates.
     */
    @Override
    protected String getData() {
        Logger.logDetail(TAG, "getData", "START");
        String data = "";
        try {
            JSONObject json = new JSONObject();
            EmdTerminalStepRequestParameters requestParameters = (EmdTerminalStepRequestParameters) parameters;
            //category
            json.put("category", "gpsstepsterminal");
            //Optional fields
            if (requestParameters.getMesuredateFrom() != null) {
                json.put("measuredate_from", requestParameters.getMesuredateFrom());
            }
            if (requestParameters.getMesuredateTo() != null) {
                json.put("measuredate_to", requestParameters.getMesuredateTo());
            }
            if (requestParameters.getUpdFrom() != null) {
                json.put("upd_from", requestParameters.getUpdFrom());
            }
            if (requestParameters.getUpdTo() != null) {
                json.put("upd_to", requestParameters.getUpdTo());
            }
            if (requestParameters.getAppliIdentificationId() != null) {
                json.put("appli_identification_id", requestParameters.getAppliIdentificationId());
            }
            json.put("terminal_div", 1);

            data = "data=" + URLEncoder.encode(json.toString(), "UTF-8");
            Logger.logDetail(TAG, "getData", "data: " + data);
            Logger.logDetail(TAG, "getData", "END");

        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "getData", e);
            Logger.logDetail(TAG, "getData", "END");
        }
        return data;
    }

    /**
     * Unlike EmdAppliReferenceRequest.fetch, this builds the header and body once and reuses them,
     * so getData and the signature run a single time per call. A null from either part returns
     * null without sending anything.
     */
    public HashMap<String, String> fetch() throws SslCertificateException {
        Logger.logDetail(TAG, "request", "START");

        Map<String, String> header = createHeader();
        byte[] body = createBodyBytes();

        if (header ==null || body == null) {
            Logger.logDetail(TAG, "request parameter error", "END");
            return null;
        }

        HttpPostRequest request = new HttpPostRequest(url, header, body);
        Logger.logDetail(TAG, "request", "END");
        return request.execute(context);
    }
}
