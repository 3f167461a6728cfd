/*
 * Keeps a token record as one encrypted string. encryptEmdToken turns four JSON fields into an
 * ampersand-joined key=value string and encrypts it with CryptoUtil's secondary key, and
 * parseEmdToken decrypts such a string back into a map of those keys. getEmdToken reads the stored
 * encrypted string from SharedPreferencesUtil and parses it. It then uses the two date checks to
 * decide whether to return the string as is, fetch a new token through AccessTokenHelper, or ask
 * EmdMeasureApi to reissue it. Each network path first checks connectivity and returns null when
 * offline, so callers must handle null.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.consent.AccessTokenHelper;
import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emdトークンの暗号化・復号・取得を行う.
 */
public class EmdTokenManager {
    private static final String TAG = "j";

    /**
     * Emdトークンの復号.
     * @param context コンテキスト.
     * @param encryptedEmdToken 暗号化されたEmdトークン
     * @return 復号されたEmdトークン
     */
    public static HashMap<String, String> parseEmdToken(Context context, String encryptedEmdToken) {
        Logger.logDetail(TAG, "decryptEmdToken", "START");

        // Uses the same secondary key as encryptEmdToken, so a string written there decrypts back
        // to its key=value form.
        String emdTokenString = CryptoUtil.decryptWithSecondaryKey(encryptedEmdToken);

        HashMap<String, String> tokenMap = new HashMap<String, String>();

        // Each &-separated piece without '=' is skipped. Keys are matched by prefix in the order
        // emdtoken, secret_key, expiration_datetime, updatelimit_datetime. The split with limit 2
        // keeps any later '=' in the value, so secret_key=ab=c stores ab=c.
        String[] emdTokens = emdTokenString.split("&");
        for (String emdToken : emdTokens) {
            if (!emdToken.contains("=")) {
                continue;
            }
            String key = "emdtoken";
            if (emdToken.startsWith(key)) {
                emdToken = emdToken.split("=", 2)[1];
            } else {
                key = "secret_key";
                if (emdToken.startsWith(key)) {
                    emdToken = emdToken.split("=", 2)[1];
                } else {
                    key = "expiration_datetime";
                    if (emdToken.startsWith(key)) {
                        emdToken = emdToken.split("=", 2)[1];
                    } else {
                        key = "updatelimit_datetime";
                        if (!emdToken.startsWith(key)) {
                            // 対象外のキーが混在している場合を考慮して無視する.
                            continue;
                        }
                        emdToken = emdToken.split("=", 2)[1];
                    }
                }
            }
            // A repeated key overwrites the earlier value; a key absent from the string is simply
            // not in the map, so get returns null for it.
            tokenMap.put(key, emdToken);
        }

        Logger.logDetail(TAG, "decryptEmdToken", "END");

        return tokenMap;
    }

    /**
     * Emdトークンの暗号化
     * @param context コンテキスト
     * @param tokenJsonObject jsonオブジェクト
     * @return 暗号化された文字列
     * @throws JSONException 値の取得失敗
     */
    public static String encryptEmdToken(Context context, JSONObject tokenJsonObject) throws JSONException {
        Logger.logDetail(TAG, "encryptEmdToken", "START");

        // emdtoken → secret_key → expiration_datetime → updatelimit_datetimeの順で連結する
        StringBuilder builder = new StringBuilder();
        // getString throws JSONException when any of the four fields is absent, so a partial
        // object produces no output; for values a, b, c, d the plain text is
        // emdtoken=a&secret_key=b&expiration_datetime=c&updatelimit_datetime=d.
        builder.append("emdtoken");
        builder.append("=");
        builder.append(tokenJsonObject.getString("emdtoken"));
        builder.append("&");
        builder.append("secret_key");
        builder.append("=");
        builder.append(tokenJsonObject.getString("secret_key"));
        builder.append("&");
        builder.append("expiration_datetime");
        builder.append("=");
        builder.append(tokenJsonObject.getString("expiration_datetime"));
        builder.append("&");
        builder.append("updatelimit_datetime");
        builder.append("=");
        builder.append(tokenJsonObject.getString("updatelimit_datetime"));
        String emdTokenString = builder.toString();

        Logger.logDetail(TAG, "encryptEmdToken", "END");

        emdTokenString = CryptoUtil.encryptWithSecondaryKey(emdTokenString);
        return emdTokenString;
    }

    /**
     * Synchronized on the class, so concurrent callers do not refresh or reissue at the same time.
     * Returns the stored encrypted string while it is current, otherwise whatever the fetch or
     * reissue call returns, or null when offline or when the reissue response is null.
     */
    public static synchronized String getEmdToken(Context context) {
        Logger.logDetail(TAG, "getEmdToken", "START");

        String emdToken = "";

        // 暗号化されたEmdトークンの読み込み.
        String encryptedEmdToken = SharedPreferencesUtil.readEncryptedEmdToken(context);

        if (!TextUtils.isEmpty(encryptedEmdToken)) {
            Logger.logDetail(TAG, "getEmdToken", "has emd token");
            // すでにトークンが発行されている.

            // 暗号化されたEmdトークンの復号処理.
            HashMap<String, String> tokenMap = EmdTokenManager.parseEmdToken(context, encryptedEmdToken);

            // Let U mean the update limit is more than five minutes away and E mean the expiry is.
            // When U and E both hold, the stored token is returned. When E is false, a new token
            // is fetched whatever U is. Only U false with E true reaches the reissue branch. A
            // missing or unparsable date counts as false.
            if (isUpdateLimitEmdToken(tokenMap.get("updatelimit_datetime")) || !isExpirationEmdToken(tokenMap.get("expiration_datetime"))) {
                if (isExpirationEmdToken(tokenMap.get("expiration_datetime"))) {
                    Logger.logDetail(TAG, "getEmdToken", "no update emd token");
                    // 更新期限を過ぎていないので更新の必要はない
                    emdToken = encryptedEmdToken;
                } else {
                    Logger.logDetail(TAG, "getEmdToken", "expire expiration date time");

                    if (!AppUtils.isNetworkConnected(context)) {
                        Logger.logDetail(TAG, "getEmdToken", "EmdTokenGetApi out of service.");
                        Logger.logDetail(TAG, "getEmdToken", "END");
                        return null;
                    }

                    // 有効期限を過ぎているのでEmdトークンを再取得する.
                    emdToken = AccessTokenHelper.getEmdToken(context);
                }
            } else {
                Logger.logDetail(TAG, "getEmdToken", "expire update limit date time");

                if (!AppUtils.isNetworkConnected(context)) {
                    Logger.logDetail(TAG, "getEmdToken", "EmdTokenReissueApi out of service.");
                    Logger.logDetail(TAG, "getEmdToken", "END");
                    return null;
                }

                // 更新期限を過ぎたので再発行依頼.
                HashMap<String, String> reissueTokenMap = EmdMeasureApi.reissueEmdToken(context, encryptedEmdToken);
                if (reissueTokenMap == null) {
                    Logger.logDetail(TAG, "getEmdToken", "reissueEmdToken response is null");
                    Logger.logDetail(TAG, "getEmdToken", "END");
                    return null;
                }
                // Boolean.valueOf gives true only for the text true in any case, so a missing flag
                // means no retry. Without a retry, the reissued token is returned, which is null
                // if the response lacks that key.
                boolean isRetry = Boolean.valueOf(reissueTokenMap.get("reissue_retry_flag"));
                emdToken = reissueTokenMap.get("reissue_emd_token");

                if (isRetry) {
                    // 再発行リトライフラグが立っている場合は再取得.
                    emdToken = AccessTokenHelper.getEmdToken(context);
                }
            }

        } else {
            Logger.logDetail(TAG, "getEmdToken", "has not emd token");

            // 旧形式のトークン情報を削除
            SharedPreferencesUtil.deleteOldEmdTokenInfo(context);

            if (!AppUtils.isNetworkConnected(context)) {
                Logger.logDetail(TAG, "getEmdToken", "EmdTokenGetApi out of service.");
                Logger.logDetail(TAG, "getEmdToken", "END");
                return null;
            }

            // トークン未発行
            emdToken = AccessTokenHelper.getEmdToken(context);
        }

        Logger.logDetail(TAG, "getEmdToken", "END");

        return emdToken;
    }

    /**
     * トークンの有効期限チェック
     * @param expireDateTime 有効期限
     * @return true : 有効期限を過ぎていない, false : 有効期限を過ぎた
     */
    private static boolean isExpirationEmdToken(String expireDateTime) {
        Logger.logDetail(TAG, "isExpirationEmdToken", "START");

        if (!TextUtils.isEmpty(expireDateTime)) {

            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN);
                //有効期限の日時（ミリ秒）(5分前(5 * 60 * 1000)で有効期限切れとする)
                boolean ret = format.parse(expireDateTime).getTime() - (300 * 1000) > System.currentTimeMillis();
                Logger.logDetail(TAG, "isExpirationEmdToken", "END");
                return ret;
            } catch (ParseException e) {
                Logger.logErrorDetail(TAG, "isExpirationEmdToken", e);
            }
        }

        Logger.logDetail(TAG, "isExpirationEmdToken", "END");
        // Empty, null or unparsable input returns false, which getEmdToken treats as expired and
        // answers by fetching a new token.
        return false;
    }

    /**
     * トークンの更新期限チェック
     * @param expireDateTime 更新期限
     * @return true : 更新期限を過ぎていない, false : 更新期限を過ぎた
     */
    private static boolean isUpdateLimitEmdToken(String expireDateTime) {
        Logger.logDetail(TAG, "isUpdateLimitEmdToken", "START");

        if (!TextUtils.isEmpty(expireDateTime)) {

            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.JAPAN);
                //更新期限の日時（ミリ秒）(5分前(5 * 60 * 1000)で更新期限切れとする)
                boolean ret = format.parse(expireDateTime).getTime() - (300 * 1000) > System.currentTimeMillis();
                Logger.logDetail(TAG, "isUpdateLimitEmdToken", "END");
                return ret;
            } catch (ParseException e) {
                Logger.logErrorDetail(TAG, "isExpirationEmdToken", e);
            }
        }

        Logger.logDetail(TAG, "isUpdateLimitEmdToken", "END");
        return false;
    }

}
