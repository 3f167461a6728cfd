/*
 * Gets two kinds of credentials. getAccessInfo sends a session key and option flags to a token
 * endpoint through WatashiMoveOAuthClient and wraps the raw response in an OpalAccessInfo.
 * getEmdToken calls the EMD token API only when the network is up and returns the token from a
 * successful body. It also stores that token encrypted in SharedPreferences, or stores an empty
 * string when the API answers with a failure.
 */
package jp.co.belnovan.android.watashimove2.consent;

import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;

import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.api.request.EmdTokenRequest;
import jp.co.belnovan.android.watashimove2.api.request.WatashiMoveOAuthClient;
import jp.co.belnovan.android.watashimove2.model.OpalAccessInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenHelper {

    private static final String TAG = "h";

    /**
     * Nothing is caught here, so any exception from the request reaches the caller, and
     * OpalAccessInfo is built only from a response that came back.
     */
    public static OpalAccessInfo getAccessInfo(String sessionKey, int acsKeyOption, Context context) throws WatashiMoveException {

        Logger.logDetail(TAG, "getAccessInfo", "START");

        // Hashtable rejects null values, so a null sessionKey throws NullPointerException before
        // any request is made.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("sk", sessionKey);
        params.put("acs_key_option", String.valueOf(acsKeyOption));
        params.put("acs_token_option", "1");

        // リクエストURL生成
        String url = String.format("%s/%s", "https://auth.health-portal.example", "api/get_token");

        WatashiMoveOAuthClient oAuthClient = new WatashiMoveOAuthClient();
        String res = oAuthClient.requestWithCertificate(url, params, false);

        Logger.logDetail(TAG, "getAccessInfo", "END");

        return new OpalAccessInfo(context, res);
    }

    /**
     * Returns null unless the HTTP status is 200 and the body's result is 0. When offline or when
     * fetchEmdToken returns null, the stored token is left as it was. A non-200 status, a non-zero
     * result or unreadable JSON overwrite it with an empty string.
     */
    public static String getEmdToken(Context context) {

        Logger.logDetail(TAG, "getEmdToken", "START");

        String token = null;

        if (!AppUtils.isNetworkConnected(context)) {
            Logger.logDetail(TAG, "getEmdToken", "EmdTokenGetApi out of service.");
        } else {
            EmdTokenRequest emdTokenRequest = new EmdTokenRequest(context);
            // API実行
            HashMap<String, String> map = emdTokenRequest.fetchEmdToken();
            if (null != map) {
                // A missing or non-numeric StatusCode makes Integer.valueOf throw
                // NumberFormatException, which the JSONException catch below does not handle.
                int statusCode = Integer.valueOf(map.get("StatusCode"));
                if (200 == statusCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(map.get("HttpResponse"));
                        // A body without result makes getInt throw JSONException, so the catch
                        // clears the stored token.
                        if (0 == jsonObject.getInt("result")) {
                            Logger.logDetail(TAG, "getEmdToken", "EMDトークン取得成功");
                            // EMDトークン
                            token = jsonObject.getString("emd_t");
                            // 暗号化してSharedPreferencesにEMDトークン保存
                            SharedPreferencesUtil.writeEncryptedEmdToken(context, token);
                        } else {
                            // 失敗
                            String error = jsonObject.getString("error_code");
                            String message = jsonObject.getString("msg");
                            Logger.logWarning(TAG, "getEmdToken EMDトークン取得失敗" + ": error: " + error + ", message: " + message);
                            // 失敗の場合はSharedPreferencesUtil.writeEncryptedEmdToken()に空文字を設定しトークンなしとする
                            SharedPreferencesUtil.writeEncryptedEmdToken(context, "");
                        }
                    } catch (JSONException e) {
                        Logger.logErrorDetail(TAG, "getEmdToken", e);
                        SharedPreferencesUtil.writeEncryptedEmdToken(context, "");
                    }
                } else {
                    Logger.logDetail(TAG, "getEmdToken", "status code:" + statusCode + " errorMessage: " + map.get("HttpResponse"));
                    // 失敗の場合はSharedPreferencesUtil.writeEncryptedEmdToken()に空文字を設定しトークンなしとする
                    SharedPreferencesUtil.writeEncryptedEmdToken(context, "");
                }
            } else {
                // Unlike the failure branches, this path leaves the previously stored token
                // untouched.
                Logger.logDetail(TAG, "getEmdToken", "getEmdToken response is null");
            }
        }

        Logger.logDetail(TAG, "getEmdToken", "END");

        return token;
    }
}
