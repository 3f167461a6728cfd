/*
 * Queries step records through the shared reference endpoint with category vdsteps. getData casts
 * the parameters to the step parameter type and adds measuredate_from and measuredate_to only when
 * they are set, sending their values as given. execute posts the URL-encoded form field through
 * the inherited header and body builders. It returns null when either is missing and lets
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
import jp.co.belnovan.android.watashimove2.model.request.EmdValidicStepRequestParameters;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歩数情報参照リクエスト
 */
public class ValidicStepRequest extends SignedRequest {
    private static final String TAG = "g";
    /**
     * Must be an EmdValidicStepRequestParameters instance, because getData casts it without
     * checking.
     */
    private EmdBaseRequestParameters params = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param userToken ユーザートークン
     * @param params リクエストパラメータ
     */
    public ValidicStepRequest(Context context, String userToken, EmdBaseRequestParameters params) {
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
            JSONObject json = new JSONObject();
            EmdValidicStepRequestParameters stepParams = (EmdValidicStepRequestParameters)this.params;
            // リクエストデータの作成
            json.put("category", "vdsteps");
            // With both bounds null the body is just {"category":"vdsteps"}.
            if (stepParams.getMeasuredateFrom() != null) {
                json.put("measuredate_from", stepParams.getMeasuredateFrom());
            }
            if (stepParams.getMeasuredateTo() != null) {
                json.put("measuredate_to", stepParams.getMeasuredateTo());
            }
            // json.toString() is compact, so the form value looks like
            // data=%7B%22category%22%3A%22vdsteps%22%7D plus any bounds; a JSON or encoding error
            // leaves dataStr empty.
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

        // Header and body are built once; null from either returns null without any network call.
        if (headers != null && postBody != null) {
            HttpPostRequest request = new HttpPostRequest(this.url, headers, postBody);
            Logger.logDetail(TAG, "request", "END");
            // The END log precedes the post, so it does not mark completion of the request.
            return request.execute(this.context);
        } else {
            Logger.logDetail(TAG, "request parameter error", "END");
            return null;
        }
    }

}
