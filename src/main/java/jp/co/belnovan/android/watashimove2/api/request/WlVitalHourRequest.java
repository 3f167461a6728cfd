/*
 * Queries hourly vital records through the shared reference endpoint with category wlvitalhour.
 * getData casts the parameters to the hourly vital parameter type and adds each filter only when
 * it is set, sending index ids as a JSON array. execute posts the URL-encoded form through the
 * inherited header and body builders. It returns null when either is missing and lets
 * SslCertificateException propagate.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.model.request.EmdBaseRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdWlVitalHourRequestParameters;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 時間単位バイタル情報参照リクエスト
 *
 */
public class WlVitalHourRequest extends SignedRequest {
	private static final String TAG = "h";
    /**
     * Must be an EmdWlVitalHourRequestParameters instance, as getData casts it without checking.
     */
    private EmdBaseRequestParameters params = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param userToken ユーザートークン
     * @param params リクエストパラメータ
     */
    public WlVitalHourRequest(Context context, String userToken,
            EmdBaseRequestParameters params) {
        this.context = context;
        this.userToken = userToken;
        this.params = params;
        this.url = String.format("%s%s", "https://api.service.example", "/appli/gpapplireference");
    }

    /**
     * リクエストデータの作成
     */
    @Override
    protected String getData() {
        Logger.logDetail(TAG, "getData", "START");
        String dataStr = "";
        try {

            EmdWlVitalHourRequestParameters vitalParams = (EmdWlVitalHourRequestParameters)this.params;
            JSONObject json = new JSONObject();
            // リクエストデータの作成
            json.put("category", "wlvitalhour");
            // The measurement-date range, the update-date range and data_type are each optional
            // and sent as given.
            if (vitalParams.getMesuredateFrom() != null) {

                json.put("measuredate_from", vitalParams.getMesuredateFrom());
            }
            if (vitalParams.getMesuredateTo() != null) {
                json.put("measuredate_to", vitalParams.getMesuredateTo());
            }
            if (vitalParams.getUpdFrom() != null) {
                json.put("upd_from", vitalParams.getUpdFrom());
            }
            if (vitalParams.getUpdTo() != null) {
                json.put("upd_to", vitalParams.getUpdTo());
            }
            if (vitalParams.getDataType() != null) {
                json.put("data_type",vitalParams.getDataType());
            }
            if (vitalParams.getIndexId() != null) {
            	// index_id is sent only for a non-null, non-empty array; ids {3, 7} become
            	// "index_id":[3,7] in array order, while an empty array leaves the key out
            	// entirely.
            	if(vitalParams.getIndexId().length > 0) {
            		JSONArray indexArray = new JSONArray();
            		for(Integer idx : vitalParams.getIndexId()) {
            			indexArray.put(idx);
            		}
                    json.put("index_id", indexArray);
            	}
            }
            // The raw JSON is logged before encoding and the form value after it.
            Logger.logDetail(TAG, "getData", json.toString());

            // A JSON or encoding error leaves dataStr as the empty string, which is then returned.
            dataStr = "data=" + URLEncoder.encode(json.toString(), "UTF-8");
            Logger.logDetail(TAG, "getData", "data: " + dataStr);
        } catch (JSONException | UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "getData", e);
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

        // Header and body are each built once; null from either returns null without posting, and
        // the END log precedes the post itself.
        if (headers != null && postBody != null) {
            HttpPostRequest request = new HttpPostRequest(this.url, headers, postBody);
            Logger.logDetail(TAG, "request", "END");
            return request.execute(this.context);
        } else {
            Logger.logDetail(TAG, "request parameter error", "END");
            return null;
        }
    }
}
