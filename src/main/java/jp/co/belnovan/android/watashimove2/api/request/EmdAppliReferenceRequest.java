/*
 * Builds the signed POST body for a reference query to one fixed endpoint. It picks a category and
 * a set of optional fields from the runtime type of the parameters object. The constructor fills
 * the fields that SignedRequest reads (context, userToken, url) and keeps the parameters, and
 * getData turns them into a URL-encoded data= form value. fetch asks the base class for the
 * header, whose signature also covers getData's output, and for the body. It then hands both to
 * HttpPostRequest and returns what its execute gives back, or null when either part is null.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.request.EmdBaseRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetActivityDayRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetActivityMinutesRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetSleepDataDayRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdGadgetSleepDataMinutesRequestParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class EmdAppliReferenceRequest extends SignedRequest {

    private static final String TAG = "b";

    /**
     * Set only by the constructor. Its runtime type alone picks the branch in getData, and null or
     * an unlisted type matches no branch.
     */
    private EmdBaseRequestParameters parameters = null;

    public EmdAppliReferenceRequest(Context context,
                                    String userToken,
                                    EmdBaseRequestParameters parameters) {
        this.context = context;
        this.userToken = userToken;
        this.parameters = parameters;
        // The url is part of the signed text in SignedRequest, so it must be set here, before
        // createHeader runs. The two url parts are joined with no separator.
        this.url = String.format("%s%s", "https://reference-server.example",
                "/appli/gpapplireference");
    }

    /**
     * Tests the four parameter types in order, and the first match wins. Each branch writes its
     * own category value, and only the two day variants add data_unit. A field is written only
     * when its getter returns non-null, so a null leaves the key out instead of sending JSON null.
     * If no branch matches, the body is still sent as an empty object, data=%7B%7D. A
     * JSONException or encoding failure is logged and returns the empty string, not null.
     */
    @Override
    protected String getData() {
        Logger.logDetail(TAG, "getData", "START");
        String data = "";
        try {
            JSONObject json = new JSONObject();
            if (parameters instanceof EmdGadgetActivityDayRequestParameters) {
                EmdGadgetActivityDayRequestParameters requestParameters = (EmdGadgetActivityDayRequestParameters) parameters;
                //category
                json.put("category", "tringa008");
                //Optional fields
                if (requestParameters.getEqId() != null) {
                    json.put("eq_id", requestParameters.getEqId());
                }
                if (requestParameters.getDataUnit() != null) {
                    json.put("data_unit", requestParameters.getDataUnit());
                }
                if (requestParameters.getDeviceId() != null) {
                    json.put("device_id", requestParameters.getDeviceId());
                }
                if (requestParameters.getDataId() != null) {
                    json.put("data_id", requestParameters.getDataId());
                }
                if (requestParameters.getStartDate() != null) {
                    json.put("start_date", requestParameters.getStartDate());
                }
                if (requestParameters.getEndDate() != null) {
                    json.put("end_date", requestParameters.getEndDate());
                }
            }
            else if (parameters instanceof EmdGadgetSleepDataDayRequestParameters) {
                EmdGadgetSleepDataDayRequestParameters requestParameters = (EmdGadgetSleepDataDayRequestParameters) parameters;
                //category
                json.put("category", "tringa009");
                //Optional fields
                if (requestParameters.getEqId() != null) {
                    json.put("eq_id", requestParameters.getEqId());
                }
                if (requestParameters.getDataUnit() != null) {
                    json.put("data_unit", requestParameters.getDataUnit());
                }
                if (requestParameters.getDeviceId() != null) {
                    json.put("device_id", requestParameters.getDeviceId());
                }
                if (requestParameters.getDataId() != null) {
                    json.put("data_id", requestParameters.getDataId());
                }
                if (requestParameters.getStartDate() != null) {
                    json.put("start_date", requestParameters.getStartDate());
                }
                if (requestParameters.getEndDate() != null) {
                    json.put("end_date", requestParameters.getEndDate());
                }
            }
            else if (parameters instanceof EmdGadgetActivityMinutesRequestParameters) {
                EmdGadgetActivityMinutesRequestParameters requestParameters = (EmdGadgetActivityMinutesRequestParameters) parameters;
                //category
                json.put("category", "tringa010");
                //Optional fields
                if (requestParameters.getEqId() != null) {
                    json.put("eq_id", requestParameters.getEqId());
                }
                if (requestParameters.getDeviceId() != null) {
                    json.put("device_id", requestParameters.getDeviceId());
                }
                if (requestParameters.getDataId() != null) {
                    json.put("data_id", requestParameters.getDataId());
                }
                if (requestParameters.getStartDate() != null) {
                    json.put("start_date", requestParameters.getStartDate());
                }
                if (requestParameters.getEndDate() != null) {
                    json.put("end_date", requestParameters.getEndDate());
                }
            }
            else if (parameters instanceof EmdGadgetSleepDataMinutesRequestParameters) {
                EmdGadgetSleepDataMinutesRequestParameters requestParameters = (EmdGadgetSleepDataMinutesRequestParameters) parameters;
                //category
                json.put("category", "tringa011");
                //Optional fields
                if (requestParameters.getEqId() != null) {
                    json.put("eq_id", requestParameters.getEqId());
                }
                if (requestParameters.getDeviceId() != null) {
                    json.put("device_id", requestParameters.getDeviceId());
                }
                if (requestParameters.getDataId() != null) {
                    json.put("data_id", requestParameters.getDataId());
                }
                if (requestParameters.getStartDate() != null) {
                    json.put("start_date", requestParameters.getStartDate());
                }
                if (requestParameters.getEndDate() != null) {
                    json.put("end_date", requestParameters.getEndDate());
                }
            }

            Logger.logDetail(TAG, "getData", "json data: " + json.toString());
            // URLEncoder applies form encoding, so spaces become + and braces, quotes and colons
            // become percent escapes. For example, {"eq_id":"a b"} is sent as
            // data=%7B%22eq_id%22%3A%22a+b%22%7D.
            data = "data=" + URLEncoder.encode(json.toString(), "UTF-8");
            Logger.logDetail(TAG, "getData", "encoded data: " + data);
            Logger.logDetail(TAG, "getData", "END");

        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "getData", e);
            Logger.logDetail(TAG, "getData", "END");
        }
        return data;
    }

    /**
     * createHeader and createBodyBytes are each called twice here, once for the null test and once
     * for the request, so getData and the signature are built twice. The base class caches the
     * Date value, so both builds sign the same time. With the base class methods as shown, neither
     * part is null, so the request is sent.
     */
    public HashMap<String, String> fetch() throws SslCertificateException {

        Logger.logDetail(TAG, "request", "START");

        if (createHeader() == null || createBodyBytes() == null) {
            return null;
        }

        HttpPostRequest request = new HttpPostRequest(url, createHeader(), createBodyBytes());
        Logger.logDetail(TAG, "request", "END");
        // The network call, and any SslCertificateException, come from HttpPostRequest.execute;
        // this method only assembles its inputs.
        return request.execute(context);
    }
}
