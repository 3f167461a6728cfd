/*
 * Uploads per-day step counts from this device in one POST. getData turns the day records in the
 * parameters into an arraydata list. Each entry wraps a details object tagged with the app client
 * id, a terminal division of 1 and a device description string. execute posts the URL-encoded JSON
 * through the inherited header and body builders. A certificate error from the post propagates to
 * the caller, while a missing header or body yields null.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;
import jp.co.belnovan.android.watashimove2.model.request.EmdBaseRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdTerminalStepUploadRequestParameters;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * ステップ情報登録リクエスト
 */
public class StepUploadRequest extends SignedRequest {

    private static final String TAG = "d";
    /**
     * Held as the base type, but getData casts it to EmdTerminalStepUploadRequestParameters, so
     * any other subtype raises ClassCastException when getData runs.
     */
    private EmdBaseRequestParameters params = null;
    /** 端末区分(Android端末の区分値を設定する) */
    private static final Integer TERMINAL_DIV_TYPE = 1;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param userToken ユーザートークン
     * @param params リクエストパラメータ
     */
    public StepUploadRequest(Context context, String userToken,
            EmdBaseRequestParameters params) {
        this.context = context;
        this.userToken = userToken;
        this.params = params;
        this.url = String.format("%s%s", "https://api.service.example", "/appli/gprappliwriting");
    }

    /**
     * デバイス種別取得
     *
     * @return デバイス種別
     */
    private String getDeviceType() {
        Logger.logDetail(TAG, "getDeviceType", "START");
        String deviceVer = android.os.Build.VERSION.RELEASE;
        String deviceModel = android.os.Build.MODEL;
        Logger.logDetail(TAG, "getDeviceType", "END");
        // Example: release 13 and model ABC-1 give "Android 13; ABC-1", which is repeated
        // unchanged as terminal_info in every entry.
        return String.format("Android %s; %s", deviceVer, deviceModel);
    }

    /**
     * リクエストデータの作成
     */
    @Override
    protected String getData() {
        Logger.logDetail(TAG, "getData", "START");
        String dataStr = "";
        try {
            ArrayList<EmdTerminalStepDayData> dataSet =
                    ((EmdTerminalStepUploadRequestParameters) params).getDataSet();

            // デバイス種別
            String deviceType = getDeviceType();

            // Jsonオブジェクトの作成
            JsonObject json = new JsonObject();
            // 配列データにオブジェクトを登録
            JsonArray arraydata = new JsonArray();
            // One arraydata entry is written per day record, in list order; an empty list gives
            // {"arraydata":[]}, and the data set must be non-null because only the encoding
            // exception is caught below.
            for (EmdTerminalStepDayData d : dataSet) {
                // 配列データオブジェクトを作成
                JsonObject arraydataObj = new JsonObject();
                // dataオブジェクトを作成
                JsonObject dataObj = new JsonObject();
                // detailsオブジェクトを作成
                JsonObject detailsObj = new JsonObject();
                // detailsにオブジェクトを登録
                detailsObj.addProperty("appli_identification_id", ApiConfig.getClientId());
                detailsObj.addProperty("terminal_div", TERMINAL_DIV_TYPE);
                detailsObj.addProperty("terminal_info", deviceType);
                // step and measuredate are left out of details when null, while option_div is
                // always present and falls back to 0.
                if (d.getStep() != null) {
                    detailsObj.addProperty("step", d.getStep());
                }
                if (d.getMesuredate() != null) {
                    detailsObj.addProperty("measuredate", d.getMesuredate());
                }
                detailsObj.addProperty("option_div",
                        d.getOptionDiv() != null ? d.getOptionDiv() : 0);
                detailsObj.addProperty("process_type", 1);

                // dataにオブジェクトを登録
                dataObj.addProperty("operation", "R");
                dataObj.addProperty("category", "stepsterminal");
                // Each entry nests as
                // {"data":{"operation":"R","category":"stepsterminal","details":{...}}}.
                dataObj.add("details", detailsObj);

                // トップJsonObjectにオブジェクトを登録
                arraydataObj.add("data", dataObj);
                arraydata.add(arraydataObj);
            }
            json.add("arraydata", arraydata);
            // Json形式データの作成
            Gson gson = new Gson();
            dataStr = gson.toJson(json);
            Logger.logDetail(TAG, "getData", "data: " + dataStr);
            // The raw JSON is logged first, then the form value; URLEncoder turns spaces into +
            // and the semicolon into %3B, so terminal_info "Android 13; ABC-1" travels as
            // Android+13%3B+ABC-1.
            dataStr = "data=" + URLEncoder.encode(dataStr, "UTF-8");
            Logger.logDetail(TAG, "getData", "data: " + dataStr);
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "getData", e);
            // Resetting here matters because dataStr already holds the raw JSON at this point;
            // without it an encoding failure would return an unencoded body instead of an empty
            // one.
            dataStr = "";
        }
        Logger.logDetail(TAG, "getData", "END");
        return dataStr;
    }

    /**
     * HTTPリクエストの実行
     *
     * @return リクエスト結果
     */
    public HashMap<String, String> execute() throws SslCertificateException {
        Logger.logDetail(TAG, "request", "START");
        Map<String, String> headers = createHeader();
        byte[] postBody = createBodyBytes();

        // Header and body are built once and reused; if either is null, null is returned without
        // posting.
        if (headers != null && postBody != null) {
            HttpPostRequest request = new HttpPostRequest(this.url, headers, postBody);
            Logger.logDetail(TAG, "request", "END");
            // The END log is written before the post runs, and any SslCertificateException from
            // the post propagates.
            return request.execute(this.context);
        } else {
            Logger.logDetail(TAG, "request parameter error", "END");
            return null;
        }
    }
}
