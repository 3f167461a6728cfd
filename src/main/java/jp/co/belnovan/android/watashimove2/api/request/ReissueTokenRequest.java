/*
 * Builds and sends the token reissue POST. The constructor fixes the endpoint and keeps the
 * context and user token. getData turns the secret_key held in the parsed user token into a form
 * field, and execute posts it using the inherited header and body builders. Unlike the sibling
 * requests, execute catches SslCertificateException and reports it as a null result, the same way
 * it reports a missing header or body.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トークン再発行リクエスト
 */
public class ReissueTokenRequest extends SignedRequest {

    private static final String TAG = "e";

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param userToken ユーザートークン
     */
    public ReissueTokenRequest(Context context, String userToken) {
        this.context = context;
        this.userToken = userToken;
        this.url = String.format("%s%s", "https://api.service.example", "/appli/reissuetoken");
    }

    /**
     * secret_key取得
     *
     * @return secret_key
     */
    private String getSecretKey() {
        Logger.logDetail(TAG, "getSecretKey", "START");
        // The secret key is read from the map parsed out of the user token; HashMap.get gives null
        // when that map has no secret_key entry.
        HashMap<String, String> emdToken = EmdTokenManager.parseEmdToken(this.context, this.userToken);
        Logger.logDetail(TAG, "getSecretKey", "END");
        return emdToken.get("secret_key");
    }

    /**
     * リクエストデータの作成
     */
    @Override
    protected String getData() {
        Logger.logDetail(TAG, "getData", "START");
        String dataStr = "";
        try {
            // リクエストデータの作成
            JSONObject requestJson = new JSONObject();
            requestJson.put("secret_key", getSecretKey());

            // The body is {"secret_key": ...} pretty-printed with a four-space indent, then
            // URL-encoded and prefixed with data=; on a JSON or encoding error dataStr stays the
            // empty string and that is what is returned.
            dataStr = "data=" + URLEncoder.encode(requestJson.toString(4), "UTF-8");
            // secret_keyを含むため内容はログに出さない
            Logger.logDetail(TAG, "getData", "data: [masked]");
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
    public HashMap<String, String> execute() {
        Logger.logDetail(TAG, "request", "START");
        // A post is built only when both header and body are non-null; otherwise null is returned
        // without any network call.
        if (createHeader() != null && createBodyBytes() != null) {
            HttpPostRequest request = new HttpPostRequest(this.url, createHeader(), createBodyBytes());
            try {
                HashMap<String, String> response = request.execute(this.context);
                Logger.logDetail(TAG, "request", "END");
                return response;
            } catch (SslCertificateException e) {
                Logger.logDetail(TAG, "request", "END");
                return null;
            }
        } else {
            return null;
        }
    }
}
