/*
 * Builds OAuth token and access-key values from a JSON response. The constructor calls bind, which
 * reads "result" and, only when it is 0, decrypts the "acs_t" and "acs_k" strings. It splits each
 * of those into key=value pairs joined by "&" and sets the matching public fields by reflection,
 * then stores "emd_t" and registers the device token. Any other result fills errorCode and msg
 * instead. bind swallows every exception, so callers must check isSuccess before calling
 * getAccessToken or getAccessKey, which build library objects from whatever fields were set.
 */
package jp.co.belnovan.android.watashimove2.model;

import android.content.Context;
import android.util.JsonReader;

import com.google.gson.Gson;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.belnovan.android.watashimove2.util.CryptoUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.opal.AccessKey;

import org.json.JSONObject;

/**
 * 取得したアクセスキーを保持するModelクラスです。
 *
 */
public class OpalAccessInfo {

    private static final String TAG = OpalAccessInfo.class.getSimpleName();

    /**
     * Each key appears in the decrypted key=value text, and getFieldName turns it into the
     * camel-case name of a public field below (oauth_token becomes oauthToken); renaming such a
     * field stops that value from binding, and the only sign is a logged warning.
     */
    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    private static final String OAUTH_SESSION_HANDLE = "oauth_session_handle";
    private static final String OAUTH_EXPIRES_IN = "oauth_expires_in";
    private static final String OAUTH_AUTHORIZATION_EXPIRES_IN = "oauth_authorization_expires_in";
    private static final String ACCESS_KEY = "access_key";
    private static final String ACCESS_KEY_SECRET = "access_key_secret";
    private static final String ACCESS_KEY_EXPIRES = "access_key_expires";

    /**
     * These fields must stay public Strings, because setFieldValue finds them with Class.getField,
     * which sees only public fields, and assigns String values to them.
     */
    public String oauthToken;
    public String oauthTokenSecret;
    public String oauthSessionHandle;
    public String oauthExpiresIn;
    public String oauthAuthorizationExpiresIn;
    public String accessKey;
    public String accessKeySecret;
    public String accessKeyExpires;
    public String errorCode;
    public String msg;
    /**
     * Stays null when "result" is missing or not numeric, because parseInt then throws inside bind
     * before the assignment.
     */
    public Integer result;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param response レスポンス文字列
     */
    public OpalAccessInfo(Context context, String response) {
        // All side effects of bind, including storing "emd_t" and registering the device token,
        // happen during construction.
        bind(context, response);
    }

    /**
     * 取得したアクセスキーのステータスチェックを行います。
     */
    public boolean isSuccess() {
        // Null-safe: a response without a usable "result" leaves result null and gives false;
        // otherwise the Integer is unboxed and compared with 0.
        return result != null && result == 0;
    }

    /**
     * 取得したアクセストークンをAccessToken形式で返します。
     * @return AccessToken形式のAPIKEY
     */
    public AccessToken getAccessToken() {
        AccessToken token = new AccessToken(oauthToken, oauthTokenSecret);
        token.setOauthSessionHandle(oauthSessionHandle);
        // A null string becomes 0, while a non-numeric string makes parseInt throw
        // NumberFormatException out of this method.
        token.setOauthAuthorizationExpiresIn(oauthAuthorizationExpiresIn != null ? Integer.parseInt(oauthAuthorizationExpiresIn) : 0);
        token.setOauthExpiresIn(oauthExpiresIn != null ? Integer.parseInt(oauthExpiresIn) : 0);

        TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
        Calendar cal = Calendar.getInstance(tz);
        // Seconds become minutes by integer division, and 5 minutes are then taken off: an expiry
        // of 3600 gives 60 - 5 = 55 minutes from now, and 90 gives 1 - 5 = -4 minutes. The time
        // zone changes only the Calendar's fields, not the instant it holds.
        cal.add(Calendar.MINUTE, token.getOauthExpiresIn() / 60);
        // 終了時刻
        cal.add(Calendar.MINUTE, -5);
        token.setTokenExpiresIn(cal);

        return token;
    }

    /**
     * 取得したアクセスキーをAccessKey形式で返します。
     * @return AccessKey形式のAPIKEY
     */
    public AccessKey getAccessKey() {
        AccessKey key = new AccessKey();
        key.setAccessKey(accessKey);
        key.setAccessKeySecret(accessKeySecret);
        // As in getAccessToken, a missing expiry becomes 0 and a non-numeric one throws.
        key.setAccessKeyExpires(accessKeyExpires != null ? Integer.parseInt(accessKeyExpires) : 0);
        return key;
    }

    /**
     * JSONをフィールドに取り込みます。
     * @param context コンテキスト
     * @param response JSON形式のレスポンス
     */
    private void bind(Context context, String response) {
        try {
            // parse can return null, in which case parseInt throws and the catch below leaves
            // result null.
            result = Integer.parseInt(parse(response, "result"));

            if (isSuccess()) {
                // Steps run in order, so if decrypting "acs_k" throws, the token fields are
                // already set, while the key fields, the stored "emd_t" and the device
                // registration are all skipped.
                bindFromAccessToken(context, CryptoUtil.decryptWithSecondaryKey(parse(response, "acs_t")));
                bindFromAccessKey(context, CryptoUtil.decryptWithSecondaryKey(parse(response, "acs_k")));
                SharedPreferencesUtil.writeEncryptedEmdToken(context, parse(response, "emd_t"));
                DeviceTokenManager.registerDeviceToken(context);
            } else {
                // Error details are read only on the failure path; on success both fields stay
                // null.
                errorCode = parse(response, "error_code");
                msg = parse(response, "msg");
            }
        } catch (Exception e) {
            // 値はトークン等の秘密情報を含み得るため、例外の種類のみ出力する
            Logger.logWarning(TAG, String.format("Access Info Bind:Failure (%s)", e.getClass().getSimpleName()));
        }
    }

    /**
     * key=value を & で連結した文字列をフィールドにバインドします。
     *
     * @param context コンテキスト
     * @param response key=value を & で連結した文字列
     * @param keys
     *            {@link OpalAccessInfo#OAUTH_TOKEN},{@link OpalAccessInfo#OAUTH_TOKEN_SECRET}
     *            {@link OpalAccessInfo#OAUTH_SESSION_HANDLE},{@link OpalAccessInfo#OAUTH_EXPIRES_IN}
     *            {@link OpalAccessInfo#OAUTH_AUTHORIZATION_EXPIRES_IN},{@link OpalAccessInfo#ACCESS_KEY}
     *            {@link OpalAccessInfo#ACCESS_KEY_SECRET},{@link OpalAccessInfo#ACCESS_KEY_EXPIRES}
     */
    private void bind(Context context, String response, String[] keys) {
        // For each "&"-separated chunk, every key is tested; when a chunk contains "key=", every
        // occurrence of it is removed and the rest becomes the value, so "oauth_token=abc" sets
        // oauthToken to "abc". A key repeated later in the text overwrites the earlier value.
        String[] chunks = response.split("&");
        for (String chunk : chunks) {
            for (String key : keys) {
                if (chunk.contains(String.format("%s=", key))) {
                    String value = chunk.replace(String.format("%s=", key), "");
                    setFieldValue(getFieldName(key), value);
                }
            }
        }
    }

    /**
     * 検索用KEYを使って、アクセストークンをバインドします。
     */
    private void bindFromAccessToken(Context context, String response) {
        // Only these five keys can be set from the token text, so key-text entries in it are
        // ignored.
        bind(context, response, new String[] {
                OAUTH_TOKEN, OAUTH_TOKEN_SECRET, OAUTH_SESSION_HANDLE,
                OAUTH_EXPIRES_IN, OAUTH_AUTHORIZATION_EXPIRES_IN });
    }

    /**
     * 検索用KEYを使って、アクセスキーをバインドします。
     */
    private void bindFromAccessKey(Context context, String response) {
        bind(context, response, new String[] {
                ACCESS_KEY, ACCESS_KEY_SECRET, ACCESS_KEY_EXPIRES });
    }

    /**
     * 文字列のJSONからデータを検索します。
     *
     * @param response JSON文字列
     * @param key 検索キー
     */
    private String parse(String response, String key) {
        String parseRes;

        try {
            // org.json returns the value as text even for a number (result 0 gives "0"), and Gson
            // then reads that text as a String. A missing key or a throw in either step falls back
            // to parseByRender.
            JSONObject obj = new JSONObject(response);
            String resObj = obj.getString(key);
            parseRes = new Gson().fromJson(resObj, String.class);

        } catch (Exception e) {
            // 取得できない場合はJsonReaderで読み込む
            parseRes = parseByRender(response, key);
        }

        return parseRes;
    }

    /**
     * 文字列のJSONをJsonReader使って、プロパティ毎に読み込みます
     */
    private String parseByRender(String response, String key) {
        // Walks only the top-level properties with a lenient android.util.JsonReader, skipping the
        // others. It returns null if the key is absent or anything throws, such as a non-string
        // value, and the last match wins if the key repeats.
        String result = null;

        JsonReader jsonReader;
        try {
            jsonReader = new JsonReader(new StringReader(response));
            jsonReader.setLenient(true);

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String prop = jsonReader.nextName();
                if (key.equals(prop)) {
                    result = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }

            jsonReader.close();
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * 検索用KEYからフィールド名を生成します。 (Ex: oauth_token → oauthToken)
     *
     * @param name KEYの文字列
     */
    private String getFieldName(String name) {
        // Splits on "_" and capitalises the first letter of every part after the first:
        // oauth_session_handle gives oauth, session and handle, which become oauthSessionHandle.
        // Each part must be non-empty for substring(0, 1) to work, as every key constant is.
        String[] chunks = name.split("_");
        String result = "";
        int counter = 0;

        for (String chunk : chunks) {
            if (counter == 0) {
                result = chunk;
            } else {
                result = result.concat(chunk.substring(0, 1).toUpperCase() + chunk.substring(1));
            }
            counter++;
        }

        return result;
    }

    /**
     * フィールドを動的に扱うため、リフレクションを使って文字列をフィールドにセットします。
     *
     * @param name フィールド名
     * @param value フィールド値
     */
    private void setFieldValue(String name, String value) {
        try {
            // getField looks up public fields on the runtime class, including inherited ones; when
            // no such field exists, the warning logs only the name and the other keys still bind.
            Class<? extends OpalAccessInfo> c = getClass();
            Field f = c.getField(name);
            f.set(this, value);
        } catch (Exception e) {
            // 値はトークン等の秘密情報を含み得るため、ログには出力しない
            Logger.logWarning("", String.format("Field Value Bind:Falure (name: %s)", name));
        }
    }

}
