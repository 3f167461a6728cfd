/*
 * Queries sleep records through the shared reference endpoint, with category vdsleep selecting the
 * data. getData casts the parameters to the sleep parameter type and turns the optional day range
 * and source types into a compact JSON form field. execute posts it with the inherited header and
 * body builders, returns null when either is missing, and lets SslCertificateException propagate.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.model.request.EmdBaseRequestParameters;
import jp.co.belnovan.android.watashimove2.model.request.EmdValidicSleepRequestParameters;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠量情報参照リクエスト
 */
public class ValidicSleepRequest extends SignedRequest {

    private static final String TAG = "f";
    /**
     * Must be an EmdValidicSleepRequestParameters instance, since getData casts it without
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
    public ValidicSleepRequest(Context context, String userToken,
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
            JSONObject json = new JSONObject();
            EmdValidicSleepRequestParameters sleepParams = (EmdValidicSleepRequestParameters)this.params;
            // リクエストデータの作成
            json.put("category", "vdsleep");
            // start_time_from、to の年月日のみのデータとして扱うため、日付フォーマットに時間の書式設定しない
            SimpleDateFormat sdf_start = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00+09:00", Locale.US);
            // The time and offset in both patterns are literal text, so only the calendar day of
            // each Date is formatted. The start becomes that day with T00:00:00+09:00 and the end
            // becomes its day with T23:59:59+09:00, so both whole days are covered. The day itself
            // is taken in the formatter's default time zone.
            SimpleDateFormat sdf_end = new SimpleDateFormat("yyyy-MM-dd'T'23:59:59+09:00", Locale.US);
            if (sleepParams.getStartTime() != null) {
                json.put("start_time_from", sdf_start.format(sleepParams.getStartTime()));
            }
            // Either bound may be null and is then left out of the request.
            if (sleepParams.getEndTime() != null) {
                    json.put("start_time_to", sdf_end.format(sleepParams.getEndTime()));
            }
            // ソースタイプ
            if (sleepParams.getSourceType() != null) {
                    // Source types are sent as a JSON array; any JSON or encoding error is caught
                    // below and makes getData return the empty string.
                    json.put("source_type", new JSONArray(sleepParams.getSourceType()));
            }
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
