/*
 * Fetches an Emd token from the token API with a form-encoded POST, blocking the calling thread.
 * fetchEmdToken takes its payload from createBody, which gets it from getData. getData builds a
 * query string from the five fields of the current OAuth access token, encrypts it with
 * CryptoUtil's secondary key and URL-encodes it as acs_token. The SAF Authorization header carries
 * the client id and API token from ApiConfig. The raw map from HttpPostRequest is returned without
 * checking its status code.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.CryptoUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.AccessToken;

public class EmdTokenRequest {
    private static final String logTag = "m";
    /**
     * APIを特定するURL
     */
    private String url;

    /**
     * Contextのセット
     */
    private Context context;

    /**
     * コンストラクタ
     * @param context Context
     */
    public EmdTokenRequest(Context context) {
        this.context = context;
        this.url = String.format("%s%s", "https://token-api.example", "/api/get_emd_token");
    }

    /**
     * Body を作成します。
     * @return Body（バイト配列）
     */
    private byte[] createBody() {
        Logger.logDetail(logTag, "createBodyBytes", "START");
        String body = getData();
        // Only a placeholder is logged, because the body holds the encrypted access token.
        Logger.logDetail(logTag, "createBodyBytes", "body: ****");
        Logger.logDetail(logTag, "createBodyBytes", "END");
        // getData returns "" on failure, so the body is then an empty array, not null, and
        // fetchEmdToken does not send the request.
        return body.getBytes();
    }

    /**
     * Header を作成します。
     * @return Header 引数
     */
    private Map<String, String> createHeaders() {
        Logger.logDetail(logTag, "createHeader", "START");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The value has the form "SAF <clientId>:<apiToken>"; HttpPostRequest masks this header
        // when it logs request headers.
        headers.put("Authorization", "SAF " + ApiConfig.getClientId() + ":"
                + ApiConfig.getApiToken());
        Logger.logDetail(logTag, "createHeader", "END");
        return headers;
    }

    /**
     * Emdtoken 発行時に必要なデータを取得します。
     * @return Emdtoken 発行時に必要なデータ
     */
    private String getData() {
        Logger.logDetail(logTag, "getData", "START");
        // Starts empty, so when an exception is caught the method returns "", which fetchEmdToken
        // turns into a null result.
        String data = "";
        try {
            AccessToken token = WatashiMoveApiHelper.getApi(context).getAccessToken();
            // The fields are joined as key=value pairs with '&' and are not encoded one by one;
            // only the encrypted whole is URL-encoded below.
            String nhcToken = "oauth_token=" + token.getOauthToken() + "&"
                    + "oauth_token_secret=" + token.getOauthTokenSecret() + "&"
                    + "oauth_session_handle=" + token.getOauthSessionHandle() + "&"
                    + "oauth_expires_in=" + token.getOauthExpiresIn().toString() + "&"
                    + "oauth_authorization_expires_in=" + token.getOauthAuthorizationExpiresIn().toString();
            Logger.logDetail(logTag, "getData", "nhcToken: ****");

            // 暗号化
            String encToken = CryptoUtil.encryptWithSecondaryKey(nhcToken);
            Logger.logDetail(logTag, "getData", "encToken: ****");

            // URL-encoding keeps characters of the encrypted text such as '+', '&' or '=', if
            // present, from breaking the form body.
            data = "acs_token=" + URLEncoder.encode(encToken, "UTF-8");
            Logger.logDetail(logTag, "getData", "data: ****");
        } catch (WatashiMoveException e) {
            Logger.logErrorDetail(logTag, "getData", e);
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorDetail(logTag, "getData", e);
        }
        Logger.logDetail(logTag, "getData", "END");
        return data;
    }

    /**
     * EMDtokenリクエスト処理を行います。
     * 同期処理を行っています
     * @return EMDtoken取得結果
     */
    public HashMap<String, String> fetchEmdToken() {
        Logger.logDetail(logTag, "request", "START");
        HashMap<String, String> ret = null;

        // execute http request
        byte[] body = this.createBody();
        // An empty body means getData failed, so null is returned without contacting the server.
        if (body.length == 0) {
            Logger.logDetail(logTag, "request", "END");
            return null;
        }
        HttpPostRequest request = new HttpPostRequest(this.url, this.createHeaders(), body);
        try {
            ret = request.execute(this.context);
        } catch (SslCertificateException e) {
            Logger.logDetail(logTag, "request", "END");
            return null;
        }
        Logger.logDetail(logTag, "request", "END");
        // May also be null after an I/O error in HttpPostRequest; a non-null map can still hold a
        // non-200 status.
        return ret;
    }
}
