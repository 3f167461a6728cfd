/*
 * Registers the device by POSTing a JSON body to the device registration endpoint and returns
 * whether the server accepted it. registerDevice builds the headers and body and sends them
 * through HttpPostRequest. It then judges the returned "StatusCode" and "HttpResponse" entries.
 * The body combines the "emdtoken" entry parsed from the stored Emd token, a fixed platform id, an
 * OS release and model string, and the UUID and registration id read from shared preferences.
 * Without a stored token no request is made and false is returned; SslCertificateException from
 * the request propagates to the caller.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar {
    private final static String logTag = "l";
    private String url;
    private Context context;

    /**
     * コンストラクタ
     * @param context Context
     */
    public DeviceRegistrar(Context context) {
        url = String.format("%s%s", "https://device-api.example", "/api/device/regist");
        this.context = context;
    }

    /**
     * Body 引数を作成します。
     * @return body 引数
     */
    private byte[] createBody() {
        Logger.logDetail(logTag, "createBodyBytes", "START");
        // A null token makes createBody return null, and registerDevice then skips the request.
        String emdToken = getEmdToken();
        if (emdToken != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("emd_token", emdToken);
                // The platform id is sent as the string "2", not as a JSON number.
                json.put("platform_type_id", String.valueOf(getPlatformTypeId()));
                json.put("device_type", getDeviceType());
                // JSONObject.put drops a key whose value is null, so a missing UUID or
                // registration id is omitted from the body rather than sent as null.
                json.put("device_key", getDeviceKey());
                json.put("device_token", getDeviceToken());
                Logger.logDetail(logTag, "createBodyBytes", "json:" + json.toString());
                Logger.logDetail(logTag, "createBodyBytes", "END");
                // getBytes uses the platform default charset, UTF-8 on Android, matching the
                // Content-Type header.
                return json.toString().getBytes();
            } catch (JSONException e) {
                Logger.logErrorDetail(logTag, "createBodyBytes", e);
            }
        } else {
            Logger.logDetail(logTag, "createBodyBytes", "Emd token get error.");
        }
        Logger.logDetail(logTag, "createBodyBytes", "END");
        // Reached after a JSON error or a missing token; null tells registerDevice not to send.
        return null;
    }

    /**
     * Header 引数を作成します。
     * @return header 引数
     */
    private Map<String, String> createHeaders() {
        Logger.logDetail(logTag, "createHeader", "START");
        Map<String, String> headers = new HashMap<String, String>();
        // Only Content-Type is set; no Authorization header is sent to this endpoint.
        headers.put("Content-Type", "application/json; charset=utf8");
        Logger.logDetail(logTag, "createHeader", "END");
        return headers;
    }

    /**
     * DeviceKeyを取得します。
     * @return DeviceKey(SharePferencesから取得したuuidをそのまま返す)
     */
    private String getDeviceKey() {
        Logger.logDetail(logTag, "getDeviceKey", "START");
        Logger.logDetail(logTag, "getDeviceKey", "END");
        return SharedPreferencesUtil.readUuid(context);
    }

    /**
     * DeviceTokenを取得します。
     * @return DeviceToken
     */
    private String getDeviceToken() {
        Logger.logDetail(logTag, "getDeviceToken", "START");
        Logger.logDetail(logTag, "getDeviceToken", "END");
        // The registration id stored in preferences is sent as device_token.
        return SharedPreferencesUtil.readRegistrationId(context);
    }

    /**
     * デバイス種別を取得する。
     * @return デバイス種別
     */
    private String getDeviceType() {
        Logger.logDetail(logTag, "getDeviceType", "START");
        // Joins the OS release and the model; for example, release 13 and model X1 give "Android
        // 13; X1".
        String result = String.format("Android %s; %s", Build.VERSION.RELEASE, Build.MODEL);
        Logger.logDetail(logTag, "getDeviceType", "END");
        return result;
    }

    /**
     * EmdTokenを取得します。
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
        // Only the "emdtoken" entry of the parsed map is used; if that key is absent, this returns
        // null and no request is sent.
        HashMap<String, String> tokenMap = EmdTokenManager
                .parseEmdToken(context, emdToken);
        Logger.logDetail(logTag, "getEmdToken", "END");
        return tokenMap.get("emdtoken");
    }

    /**
     * プラットホーム種別を取得する。
     * @return プラットホーム種別(Android固定値)
     */
    private int getPlatformTypeId() {
        Logger.logDetail(logTag, "getPlatformTypeId", "START");
        Logger.logDetail(logTag, "getPlatformTypeId", "END");
        // Constant platform id; createBody turns it into a string before sending.
        return 2;
    }

    /**
     * デバイストークン登録処理
     * @return 登録結果(trueの場合、登録成功。falseの場合、登録失敗。)
     */
    public boolean registerDevice() throws SslCertificateException {
        boolean isSuccessful = false;
        Logger.logDetail(logTag, "request", "START");
        // Create headers and body.
        Map<String, String> headers = this.createHeaders();
        byte[] body = this.createBody();
        if (headers != null && body != null) {
            // execute http request
            HttpPostRequest request = new HttpPostRequest(url, headers, body);
            HashMap<String, String> ret = request.execute(this.context);
            if (ret != null) {
                // HttpPostRequest stores the response code through String.valueOf, so parsing it
                // back gives the same int, which is reused in the error log below.
                int errorCode = Integer.valueOf(ret.get("StatusCode"));
                // 成功
                if (errorCode == 200) {
                    JSONObject json;
                    try {
                        // 成功した時はresult_codeが1
                        json = new JSONObject(ret.get("HttpResponse"));
                        // Success needs both HTTP 200 and result_code 1 in the reply; a 200 with
                        // any other result_code counts as a failure.
                        if (json.getInt("result_code") == 1) {
                            isSuccessful = true;
                            Logger.logInfo(logTag, "デバイストークン登録成功");
                        } else {
                            // getString throws when error or result_message is missing, so such a
                            // reply is logged by the catch below instead of as a warning.
                            String error = json.getString("error");
                            String message = json.getString("result_message");
                            Logger.logWarning(logTag, "デバイストークン登録失敗: error: " + error + ", message: " + message);
                        }
                    } catch (JSONException e) {
                        Logger.logErrorDetail(logTag, "onSuccess", e);
                    }
                } else {
                    // エラー
                    try {
                        JSONObject json = new JSONObject(ret.get("HttpResponse"));
                        // The whole error body is logged before its fields are read, so the reply
                        // is recorded even when getString throws on a missing key.
                        Logger.logInfo(logTag, "onError: デバイストークン登録失敗: errorCode: " + errorCode + ", jo: " + json.toString());
                        String error = json.getString("error");
                        String message = json.getString("result_message");
                        Logger.logWarning(logTag, "デバイストークン登録失敗: error: " + error + ", message: " + message);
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
}
