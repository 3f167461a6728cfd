/*
 * Serializable holder for the same token values as AccessToken, with the expiry deadline stored as
 * a Long of epoch milliseconds instead of a Calendar. setTokenExpiresIn keeps only the instant and
 * drops the Calendar's time zone. getTokenExpiresIn builds a fresh Calendar in the default time
 * zone on every call, so changing a returned Calendar never alters the stored value.
 */
package jp.valradex.api.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * AccessTokenのDataObjectです。
 */
public class AccessTokenData implements Serializable {

    /** シリアルID */
    private static final long serialVersionUID = -7596877576075029560L;

    /** アクセストークン認証許可有効期限(秒) */
    private Integer oauthAuthorizationExpiresIn;

    /** アクセストークンAPI有効期限(秒) */
    private Integer oauthExpiresIn;

    /** アクセストークンセッションハンドル */
    private String oauthSessionHandle;

    /** アクセストークン */
    private String oauthToken;

    /** アクセストークンシークレット */
    private String oauthTokenSecret;

    /** アクセストークン有効期限(ミリ秒) */
    private Long tokenExpiresInLong = null;

    /**
     * アクセストークン認証許可有効期限(秒)を取得します。
     *
     * @return アクセストークン認証許可有効期限(秒)
     */
    public Integer getOauthAuthorizationExpiresIn() {
        return oauthAuthorizationExpiresIn;
    }

    /**
     * アクセストークンAPI有効期限(秒)を取得します。
     *
     * @return アクセストークンAPI有効期限(秒)
     */
    public Integer getOauthExpiresIn() {
        return oauthExpiresIn;
    }

    /**
     * アクセストークンセッションハンドルを取得します。
     *
     * @return アクセストークンセッションハンドル
     */
    public String getOauthSessionHandle() {
        return oauthSessionHandle;
    }

    /**
     * アクセストークンを取得します。
     *
     * @return アクセストークン
     */
    public String getOauthToken() {
        return oauthToken;
    }

    /**
     * アクセストークンシークレットを取得します。
     *
     * @return アクセストークンシークレット
     */
    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    /**
     * アクセストークン有効期限を取得します。
     *
     * @return アクセストークン有効期限
     */
    public Calendar getTokenExpiresIn() {
        // A null stored value maps back to null, so a deadline that was never set, or was set to
        // null, comes back as null.
        if (tokenExpiresInLong == null) {
            return null;
        } else {
            // The instant is restored but the zone is the JVM default, so a Tokyo deadline comes
            // back equal in milliseconds but may show a different local hour.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(tokenExpiresInLong);
            return cal;
        }
    }

    /**
     * アクセストークン認証許可有効期限(秒)を設定します。
     *
     * @param oauthAuthorizationExpiresIn アクセストークン認証許可有効期限(秒)
     */
    public void setOauthAuthorizationExpiresIn(Integer oauthAuthorizationExpiresIn) {
        this.oauthAuthorizationExpiresIn = oauthAuthorizationExpiresIn;
    }

    /**
     * アクセストークンAPI有効期限(秒)を設定します。
     *
     * @param oauthExpiresIn アクセストークンAPI有効期限(秒)
     */
    public void setOauthExpiresIn(Integer oauthExpiresIn) {
        this.oauthExpiresIn = oauthExpiresIn;
    }

    /**
     * アクセストークンセッションハンドルを設定します。
     *
     * @param oauthSessionHandle アクセストークンセッションハンドル
     */
    public void setOauthSessionHandle(String oauthSessionHandle) {
        this.oauthSessionHandle = oauthSessionHandle;
    }

    /**
     * アクセストークンを設定します。
     *
     * @param oauthToken アクセストークン
     */
    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    /**
     * アクセストークンシークレットを設定します。
     *
     * @param oauthTokenSecret アクセストークンシークレット
     */
    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    /**
     * アクセストークン有効期限を設定します。
     *
     * @param tokenExpiresIn アクセストークン有効期限
     */
    public void setTokenExpiresIn(Calendar tokenExpiresIn) {
        // Only getTimeInMillis is kept: a Calendar at 1000 ms past the epoch is stored as 1000L.
        this.tokenExpiresInLong = (tokenExpiresIn == null) ? null : Long.valueOf(tokenExpiresIn.getTimeInMillis());
    }
}
