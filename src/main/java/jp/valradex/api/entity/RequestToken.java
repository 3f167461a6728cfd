/*
 * Carries the OAuth request-token reply that Jackson binds from JSON, and builds the user
 * authorization URL from it. The stored user_authorization_url value stays as the bare base
 * address. getAuthenticationURL appends the token and, when one is present, the consumer name on
 * every call, and never writes the composed form back. toString prints the raw base field, not the
 * composed URL.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.valradex.api.internal.util.WMUtility;

/**
 * oauthリクエストトークンを返すレスポンス
 *
 */
public class RequestToken {
    /**
     * リクエストトークン
     */
    @JsonProperty(value = "oauth_token")
    private String oauthToken;

    /**
     * リクエストトークンシークレット
     */
    @JsonProperty(value = "oauth_token_secret")
    private String oauthTokenSecret;

    /**
     * oauthトークン有効期限
     */
    @JsonProperty(value = "oauth_expires_in")
    private Integer oauthExpiresIn;

    /**
     * コールバック確認コード
     */
    @JsonProperty(value = "oauth_callback_confirmed")
    private Integer oauthCallbackConfirmed;

    /**
     * コンシューマ名
     */
    @JsonProperty(value = "consumer_name")
    private String consumerName;

    /**
     * 認証用URL
     */
    @JsonProperty(value = "user_authorization_url")
    private String authenticationURL = null;

    /**
     * 認証用URLを取得する。
     * @return 認証用URL
     */
    public String getAuthenticationURL() {
        // The suffix is "" when WMUtility.isEmpty reports no consumer name. Otherwise it adds
        // consumer_name as a second query parameter, appended as-is without URL encoding.
        String consumerNameUrl = !WMUtility.isEmpty(consumerName) ?
                "&consumer_name=" + consumerName : "";
        // Base "B", token "T" and name "C" give "B?oauth_token=T&consumer_name=C"; with no name
        // the result is "B?oauth_token=T". A null token is concatenated as the text null.
        if (this.authenticationURL != null) {
            return this.authenticationURL + "?oauth_token=" + oauthToken + consumerNameUrl;
        }
        // Reached only when the base is null, so null is returned and the computed suffix is
        // discarded.
        return authenticationURL;
    }

    /**
     * コンシューマ名を取得する。
     * @return コンシューマ名
     */
    public String getConsumerName() {
        return consumerName;
    }

    /**
     * コールバック確認コードを取得する。
     * @return コールバック確認コード
     */
    public Integer getOauthCallbackConfirmed() {
        return oauthCallbackConfirmed;
    }

    /**
     * oauthトークン有効期限を取得する。
     * @return oauthトークン有効期限
     */
    public Integer getOauthExpiresIn() {
        return oauthExpiresIn;
    }

    /**
     * リクエストトークンを取得する。
     * @return リクエストトークン
     */
    public String getOauthToken() {
        return oauthToken;
    }

    /**
     * リクエストトークンシークレットを取得する。
     * @return リクエストトークンシークレット
     */
    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    /**
     * 認証用URLを設定する。
     * @param authenticationURL 認証用URL
     */
    public void setAuthenticationURL(String authenticationURL) {
        // Stores the base address only, because the getter adds the query each time. Passing an
        // already composed URL would therefore repeat the parameters.
        this.authenticationURL = authenticationURL;
    }

    /**
     * コンシューマ名を設定する。
     * @param consumerName コンシューマ名
     */
    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    /**
     * コールバック確認コードを設定する。
     * @param oauthCallbackConfirmed コールバック確認コード
     */
    public void setOauthCallbackConfirmed(Integer oauthCallbackConfirmed) {
        this.oauthCallbackConfirmed = oauthCallbackConfirmed;
    }

    /**
     * oauthトークン有効期限を設定する。
     * @param oauthExpiresIn oauthトークン有効期限
     */
    public void setOauthExpiresIn(Integer oauthExpiresIn) {
        this.oauthExpiresIn = oauthExpiresIn;
    }

    /**
     * リクエストトークンを設定する。
     * @param oauthToken リクエストトークン
     */
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * リクエストトークンシークレットを設定する。
     * @param oauthTokenSecret リクエストトークンシークレット
     */
    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    /**
     * 本オブジェクトを文字列化する。
     */
    @Override
    public String toString() {
        // Shows authenticationURL as stored, without the token and consumer-name parameters that
        // the getter adds.
        return "RequestToken [oauthToken=" + oauthToken + ", oauthTokenSecret="
                + oauthTokenSecret + ", oauthExpiresIn=" + oauthExpiresIn
                + ", oauthCallbackConfirmed=" + oauthCallbackConfirmed
                + ", consumerName=" + consumerName + ", authenticationURL="
                + authenticationURL + "]";
    }

}
