/*
 * Carries one set of OAuth access token values and converts them to and from an AES-encrypted
 * query string. encodeAccessToken writes the non-null fields as key=value pairs joined by "&" and
 * encrypts them with the configuration's site key. decodeAccessToken reverses this with the same
 * key, so both calls need a Configuration holding the same key. The local expiry deadline is kept
 * apart from the five wire fields: it is set by initTokenExpiresIn or setTokenExpiresIn and read
 * by isTokenExpiresIn, and it is neither encoded nor compared by equals.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.conf.Configuration;
import jp.valradex.api.internal.util.CryptUtility;
import jp.valradex.api.internal.util.WMUtility;

/**
 * アクセストークン情報を扱うEntityクラスです。
 */
public class AccessToken {
    /**
     * OAuthアクセストークン認証許可有効期限(秒)
     */
    private @JsonProperty("oauth_authorization_expires_in") Integer oauthAuthorizationExpiresIn;
    /**
     * OAuthアクセストークンAPI有効期限(秒)
     */
    private @JsonProperty("oauth_expires_in") Integer oauthExpiresIn;
    /**
     * OAuthアクセストークンセッションハンドル
     */
    private @JsonProperty("oauth_session_handle") String oauthSessionHandle;
    /**
     * OAuthアクセストークン
     */
    private @JsonProperty("oauth_token") String oauthToken;
    /**
     * OAuthアクセストークンシークレット
     */
    private @JsonProperty("oauth_token_secret") String oauthTokenSecret;

    /**
     * OAuthアクセストークン有効期限遅延秒数
     */
    private final int DELAY_TOKEN_EXPIRES_IN = 300;
    /**
     * OAuthアクセストークン有効期限(日本時間)
     */
    private Calendar tokenExpiresIn = null;

    /**
     * AccessTokenオブジェクトを新規作成します。
     */
    public AccessToken() {
        // 処理なし
    }

    /**
     * アクセストークンとアクセストークンシークレット値を使用してAccessTokenオブジェクトを新規作成します。
     * 
     * @param oauthToken アクセストークン
     * @param oauthTokenSecret アクセストークンシークレット値
     */
    public AccessToken(String oauthToken, String oauthTokenSecret) {
        super();
        // Only the token and secret are set; the other fields stay null, and with no expiry
        // deadline isTokenExpiresIn reports the token as valid.
        this.oauthToken = oauthToken;
        this.oauthTokenSecret = oauthTokenSecret;
    }

    /**
     * APIから返却されたAccessTokenを復号化します。<br>
     * 
     * @param encodedAccessToken 復号化したいAccessToken文字列
     * @param config 設定情報
     * @return 復号化したAccessTokenオブジェクト
     * @throws WatashiMoveException 設定情報にnullを指定した場合、または復号化に失敗した場合
     */
    public static AccessToken decodeAccessToken(String encodedAccessToken, Configuration config)
            throws WatashiMoveException
    {
        // A null string yields null rather than an exception, and this check comes before the
        // config check, so a null config with a null string also returns null.
        if (encodedAccessToken == null) {
            return null;
        }
        if (config == null) {
            throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "config"));
        }

        String[] tmp;
        try {
            // With limit 0, split drops trailing empty pieces, and any exception from decryption
            // is rethrown as WatashiMoveException with the original as its cause.
            tmp = CryptUtility.decryptAES(encodedAccessToken, config.getOpalSiteEncryptKey()).split("&", 0);
        } catch (Exception e) {
            throw new WatashiMoveException(e.getMessage(), e);
        }
        Map<String, String> data = new HashMap<String, String>();
        for (String s : tmp) {
            // 値が空の項目も保持するため末尾の空要素を残す
            String[] pair = s.split("=", 2);
            // Limit 2 keeps any further "=" inside the value, so "oauth_token=ab=c" gives key
            // oauth_token and value "ab=c"; a piece with no "=" at all, such as "xyz", has length
            // 1 and is skipped.
            if (pair.length < 2) {
                continue;
            }
            // A key seen twice keeps its last value, because put replaces the earlier one.
            data.put(pair[0], pair[1]);
        }

        // Keys absent from the decrypted text leave the matching field null, and unknown keys are
        // ignored.
        AccessToken result = new AccessToken();
        if (data.containsKey("oauth_token")) {
            result.setOauthToken(data.get("oauth_token"));
        }
        if (data.containsKey("oauth_token_secret")) {
            result.setOauthTokenSecret(data.get("oauth_token_secret"));
        }
        if (data.containsKey("oauth_session_handle")) {
            result.setOauthSessionHandle(data.get("oauth_session_handle"));
        }
        if (data.containsKey("oauth_expires_in")) {
            // An empty value maps to null, while a non-numeric value makes Integer.valueOf throw
            // NumberFormatException, which lies outside the try and so is not wrapped in
            // WatashiMoveException.
            if (!WMUtility.isEmpty(data.get("oauth_expires_in"))) {
                result.setOauthExpiresIn(Integer.valueOf(data.get("oauth_expires_in")));
            } else {
                result.setOauthExpiresIn(null);
            }
        }
        if (data.containsKey("oauth_authorization_expires_in")) {
            if (!WMUtility.isEmpty(data.get("oauth_authorization_expires_in"))) {
                result.setOauthAuthorizationExpiresIn(Integer.valueOf(data.get("oauth_authorization_expires_in")));
            } else {
                result.setOauthAuthorizationExpiresIn(null);
            }
        }

        return result;
    }

    /**
     * API用のAccessTokenを暗号化します。<br>
     * 
     * @param accessToken 暗号化したいAccessTokenオブジェクト
     * @param config 設定情報
     * @return 暗号化したAccessToken文字列
     * @throws WatashiMoveException 設定情報にnullを指定した場合、または暗号化に失敗した場合
     */
    public static String encodeAccessToken(AccessToken accessToken, Configuration config)
            throws WatashiMoveException
    {
        // A null token returns null before config is checked, the same as in decodeAccessToken.
        if (accessToken == null) {
            return null;
        }
        if (config == null) {
            throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "config"));
        }

        // LinkedHashMap keeps insertion order, so the pairs always come out as token, secret,
        // session handle, expires in and then authorization expires in, skipping any that are
        // null.
        Map<String, String> data = new LinkedHashMap<String, String>();
        if (accessToken.getOauthToken() != null) {
            data.put("oauth_token", accessToken.getOauthToken());
        }
        if (accessToken.getOauthTokenSecret() != null) {
            data.put("oauth_token_secret", accessToken.getOauthTokenSecret());
        }
        if (accessToken.getOauthSessionHandle() != null) {
            data.put("oauth_session_handle", accessToken.getOauthSessionHandle());
        }
        if (accessToken.getOauthExpiresIn() != null) {
            data.put("oauth_expires_in", accessToken.getOauthExpiresIn().toString());
        }
        if (accessToken.getOauthAuthorizationExpiresIn() != null) {
            data.put("oauth_authorization_expires_in", accessToken.getOauthAuthorizationExpiresIn().toString());
        }
        StringBuffer raw = new StringBuffer();
        String splitter = "";
        // The separator starts empty and becomes "&" after the first pair, so token "a", secret
        // "b" and expires in 3600 give "oauth_token=a&oauth_token_secret=b&oauth_expires_in=3600";
        // with all fields null the text is empty.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            raw.append(splitter).append(entry.getKey()).append("=").append(entry.getValue());
            if ("".equals(splitter)) {
                splitter = "&";
            }
        }

        String result;
        try {
            result = CryptUtility.encryptAES(raw.toString(), config.getOpalSiteEncryptKey());
        } catch (Exception e) {
            throw new WatashiMoveException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 比較対象のオブジェクトと等価であるかの判定を行います。
     * 
     * @param o 比較対象となるオブジェクト
     * @return true:等価である、false:等価でない
     */
    @Override
    public boolean equals(Object o) {
        // Each comparison is ANDed with the one before it, so the result is true only when all
        // five wire fields match; two nulls count as equal, and tokenExpiresIn is not compared.
        boolean result = false;
        if (o instanceof AccessToken) {
            AccessToken target = (AccessToken) o;

            String paramThis;
            String paramTarget;

            boolean equalsOauthToken = false;
            paramThis = this.oauthToken;
            paramTarget = target.getOauthToken();
            if (paramThis != null) {
                equalsOauthToken = paramThis.equals(paramTarget);
            } else {
                // Here paramThis is null, so == is true only when the other value is also null.
                equalsOauthToken = (paramThis == paramTarget);
            }

            boolean equalsOauthTokenSecret = false;
            paramThis = this.oauthTokenSecret;
            paramTarget = target.getOauthTokenSecret();
            if (paramThis != null) {
                equalsOauthTokenSecret = paramThis.equals(paramTarget) && equalsOauthToken;
            } else {
                equalsOauthTokenSecret = (paramThis == paramTarget) && equalsOauthToken;
            }

            boolean equalsOauthSessionHandle = false;
            paramThis = this.oauthSessionHandle;
            paramTarget = target.getOauthSessionHandle();
            if (paramThis != null) {
                equalsOauthSessionHandle = paramThis.equals(paramTarget) && equalsOauthTokenSecret;
            } else {
                equalsOauthSessionHandle = (paramThis == paramTarget) && equalsOauthTokenSecret;
            }

            boolean equalsOauthAuthorizationExpiresIn = false;
            Integer intThis = this.oauthAuthorizationExpiresIn;
            Integer intTarget = target.getOauthAuthorizationExpiresIn();
            if (intThis != null) {
                equalsOauthAuthorizationExpiresIn = intThis.equals(intTarget) && equalsOauthSessionHandle;
            } else {
                equalsOauthAuthorizationExpiresIn = (intThis == intTarget) && equalsOauthSessionHandle;
            }

            intThis = this.oauthExpiresIn;
            intTarget = target.getOauthExpiresIn();
            if (intThis != null) {
                result = intThis.equals(intTarget) && equalsOauthAuthorizationExpiresIn;
            } else {
                result = (intThis == intTarget) && equalsOauthAuthorizationExpiresIn;
            }
        }
        return result;
    }

    /**
     * OAuthアクセストークン認証許可有効期限(秒)を取得します。
     * 
     * @return OAuthアクセストークン認証許可有効期限(秒)
     */
    public Integer getOauthAuthorizationExpiresIn() {
        return oauthAuthorizationExpiresIn;
    }

    /**
     * OAuthアクセストークンAPI有効期限(秒)を取得します。
     * 
     * @return OAuthアクセストークンAPI有効期限(秒)
     */
    public Integer getOauthExpiresIn() {
        return oauthExpiresIn;
    }

    /**
     * OAuthアクセストークンセッションハンドルを取得します。
     * 
     * @return OAuthアクセストークンセッションハンドル
     */
    public String getOauthSessionHandle() {
        return oauthSessionHandle;
    }

    /**
     * OAuthアクセストークンを取得します。
     * 
     * @return OAuthアクセストークン
     */
    public String getOauthToken() {
        return oauthToken;
    }

    /**
     * OAuthアクセストークンシークレットを取得します。
     * 
     * @return OAuthアクセストークンシークレット
     */
    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    /**
     * OAuthアクセストークン有効期限(日本時間)を取得します。
     * 
     * @return OAuthアクセストークン有効期限(日本時間)
     */
    public Calendar getTokenExpiresIn() {
        return tokenExpiresIn;
    }

    /**
     * OAuthアクセストークン有効期限設定機能です。<br>
     * OAuthアクセストークン有効期限を有効期限遅延時間を考慮した有効期限(日本時間)をメンバに設定します。
     */
    public void initTokenExpiresIn() {
        // The deadline is now plus oauthExpiresIn minus the 300-second margin: with oauthExpiresIn
        // 3600 it falls 3300 seconds, or 55 minutes, after the call, and with a value under 300 it
        // already lies in the past. Calling this again restarts the count from the new current
        // time.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        if (this.oauthExpiresIn != null) {
            cal.add(Calendar.SECOND, this.oauthExpiresIn - DELAY_TOKEN_EXPIRES_IN);
        } else {
            // With no lifetime known the deadline is cleared, and isTokenExpiresIn treats that as
            // never expiring.
            cal = null;
        }
        this.tokenExpiresIn = cal;
    }

    /**
     * OAuthアクセストークン有効期限有効無効判定機能です。<br>
     * 判定時点の日本時間とOAuthアクセストークン有効期限(日本時間)より判定を行います。
     * 
     * @return true:OAuthアクセストークン有効期限有効、false:OAuthアクセストークン有効期限無効
     */
    public boolean isTokenExpiresIn() {
        // The result starts true, so a null deadline reports valid. Calendar.compareTo compares
        // instants, so the Tokyo zone does not change the outcome, and a deadline equal to now
        // already counts as expired.
        boolean result = true;
        if (tokenExpiresIn != null) {
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
            if (tokenExpiresIn.compareTo(now) <= 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * OAuthアクセストークン認証許可有効期限(秒)を設定します。
     * 
     * @param oauthAuthorizationExpiresIn OAuthアクセストークン認証許可有効期限(秒)
     */
    public void setOauthAuthorizationExpiresIn(Integer oauthAuthorizationExpiresIn) {
        this.oauthAuthorizationExpiresIn = oauthAuthorizationExpiresIn;
    }

    /**
     * OAuthアクセストークンAPI有効期限(秒)を設定します。
     * 
     * @param oauthExpiresIn OAuthアクセストークンAPI有効期限(秒)
     */
    public void setOauthExpiresIn(Integer oauthExpiresIn) {
        this.oauthExpiresIn = oauthExpiresIn;
    }

    /**
     * OAuthアクセストークンセッションハンドルを設定します。
     * 
     * @param oauthSessionHandle OAuthアクセストークンセッションハンドル
     */
    public void setOauthSessionHandle(String oauthSessionHandle) {
        this.oauthSessionHandle = oauthSessionHandle;
    }

    /**
     * OAuthアクセストークンを設定します。
     * 
     * @param oauthToken OAuthアクセストークン
     */
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * OAuthアクセストークンシークレットを設定します。
     * 
     * @param oauthTokenSecret OAuthアクセストークンシークレット
     */
    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    /**
     * OAuthアクセストークン有効期限(日本時間)を設定します。
     * 
     * @param tokenExpiresIn OAuthアクセストークン有効期限(日本時間)
     */
    public void setTokenExpiresIn(Calendar tokenExpiresIn) {
        this.tokenExpiresIn = tokenExpiresIn;
    }

    /**
     * 現在保持しているデータ情報を文字列として取得します。
     * 
     * @return 現在保持しているデータの文字列情報
     */
    @Override
    public String toString() {
        return "AccessToken [" +
            "oauthToken=" + oauthToken +
            ", oauthTokenSecret=" + oauthTokenSecret +
            ", oauthSessionHandle=" + oauthSessionHandle +
            ", oauthAuthorizationExpiresIn=" + oauthAuthorizationExpiresIn +
            ", oauthExpiresIn=" + oauthExpiresIn +
            ", tokenExpiresIn=" + tokenExpiresIn +
            "]";
    }
}
