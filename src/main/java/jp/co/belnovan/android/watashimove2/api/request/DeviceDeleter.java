/*
 * Sends a device-delete request as a JSON POST and reports whether the server accepted it.
 * deleteDevice builds the headers and body and passes them to HttpPostRequest. It then judges the
 * "StatusCode" and "HttpResponse" entries of the returned map. The body pairs the "emdtoken" entry
 * parsed from the stored Emd token with the device key, which is the UUID kept in shared
 * preferences. Without a stored token no request is sent and false is returned; an
 * SslCertificateException from the request propagates to the caller.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDeleter {
    private final static String logTag = "k";
    /**
     * Full endpoint URL, fixed at construction by joining host and path.
     */
    private String url;
    private Context context;

    /**
     * コンストラクタ
     * @param context Context
     */
    public DeviceDeleter(Context context) {
        this.context = context;
        url = String.format("%s%s", "https://device-api.example", "/api/device/delete");
        this.context = context;
    }

    /**
     * Header を作成します。
     * @return Header 引数
     */
    private Map<String, String> createHeaders() {
        Logger.logDetail(logTag, "createHeader", "START");
        // Only Content-Type is set; unlike the Emd token request, this endpoint gets no
        // Authorization header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf8");
        Logger.logDetail(logTag, "createHeader", "END");
        return headers;
    }

    /**
     * Body を作成します。
     * @return Body（バイト配列）
     */
    public byte[] createBody() {
        Logger.logDetail(logTag, "createBodyBytes", "START");
        // A null token makes createBody return null, so deleteDevice sees a null body and skips
        // the request.
        String emdToken = getEmdToken();
        if (emdToken != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("emd_token", emdToken);
                // JSONObject.put with a null value removes the key, so if no UUID is stored,
                // device_key is left out of the body rather than sent as null.
                json.put("device_key", getDeviceKey());
                Logger.logDetail(logTag, "createBodyBytes", json.toString());
                Logger.logDetail(logTag, "createBodyBytes", "END");
                // getBytes uses the platform default charset, which on Android is UTF-8, matching
                // the declared Content-Type.
                return json.toString().getBytes();
            } catch (JSONException e) {
                Logger.logErrorDetail(logTag, "createBodyBytes", e);
            }
        } else {
            Logger.logDetail(logTag, "createBodyBytes", "Emd token get error.");
        }
        Logger.logDetail(logTag, "createBodyBytes", "END");
        // Reached after a JSON error or a missing token; null tells deleteDevice not to send
        // anything.
        return null;
    }

    /**
     * EmdTokenを取得します。
     *
     * @return EMDtoken
     */
    private String getEmdToken() {
        Logger.logDetail(logTag, "getEmdToken", "START");
        String emdToken = EmdTokenManager.getEmdToken(context);
        if (emdToken == null) {
            Logger.logDetail(logTag, "getEmdToken", "Emd token is null");
            Logger.logDetail(logTag, "getEmdToken", "END");
            return null;
        }
        // The stored value is parsed into a map and only its "emdtoken" entry is sent; a map
        // without that key makes this return null, which createBody treats like a missing token.
        HashMap<String, String> tokenMap = EmdTokenManager.parseEmdToken(
                context, emdToken);
        Logger.logDetail(logTag, "getEmdToken", "END");
        return tokenMap.get("emdtoken");
    }

    /**
     * デバイストークン削除処理
     * @return 削除結果 trueの場合、削除成功。falseの場合、削除失敗。
     */
    public boolean deleteDevice() throws SslCertificateException {
        boolean isSuccessful = false;
        Logger.logDetail(logTag, "request", "START");
        // Create headers and body.
        Map<String, String> headers = this.createHeaders();
        byte[] body = this.createBody();
        // createHeaders never returns null, so in practice this test is decided by the body.
        if (headers != null && body != null) {
            // execute http request
            HttpPostRequest request = new HttpPostRequest(this.url, headers, body);
            // execute returns null on an I/O failure or on a URL whose scheme is not http or
            // https, and throws SslCertificateException when the certificate check fails.
            HashMap<String, String> ret = request.execute(context);
            if (ret != null) {
                // 成功
                if (Integer.valueOf(ret.get("StatusCode")) == 200) {
                    JSONObject json;
                    try {
                        // 成功した時はresult_codeが1
                        json = new JSONObject(ret.get("HttpResponse"));
                        if (json.getInt("result_code") == 1) {
                            isSuccessful = true;
                            Logger.logInfo(logTag, "デバイストークン削除成功");
                        } else {
                            // getString throws JSONException when a key is absent, so a reply
                            // without error or result_message is logged by the catch below instead
                            // of as a warning.
                            String error = json.getString("error");
                            String message = json.getString("result_message");
                            Logger.logWarning(
                                    logTag, "デバイストークン削除失敗: error: " + error + ", message: " + message);
                        }
                    } catch (JSONException e) {
                        Logger.logErrorDetail(logTag, "onSuccess", e);
                    }
                } else {
                    // エラー
                    try {
                        // Any non-200 status is a failure; the body is parsed only to log the
                        // server's error and message.
                        JSONObject json = new JSONObject(ret.get("HttpResponse"));
                        String error = json.getString("error");
                        String message = json.getString("result_message");
                        Logger.logWarning(logTag, "デバイストークン削除失敗: error: " + error + ", message: " + message);
                    } catch (JSONException e) {
                        Logger.logErrorDetail(logTag, "onError", e);
                    }
                }
            } else {
                Logger.logDetail(logTag, "request", "response null");
            }
        } else {
            Logger.logDetail(logTag, "request", "internal parameter error.");
        }
        Logger.logDetail(logTag, "request", "END");
        // Stays false unless the path with status 200 and result_code 1 ran.
        return isSuccessful;
    }

    /**
     * DeviceKeyを取得します。
     * @return DeviceKey(SharePferencesから取得したuuidをそのまま返す)
     */
    private String getDeviceKey() {
        Logger.logDetail(logTag, "getDeviceKey", "START");
        Logger.logDetail(logTag, "getDeviceKey", "END");
        // Returns the stored UUID unchanged; no key is generated here when none is stored.
        return SharedPreferencesUtil.readUuid(context);
    }
}
