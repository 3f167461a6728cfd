/*
 * Holds the result of registering a crash report: the number of added records, read from
 * add_count, and an AccessToken.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * クラッシュ情報登録のレスポンスEntityです。
 */
public class AddCrashReportResponse extends BaseResponse {

    /**
     * アクセストークン
     */
    private AccessToken accessToken;
    /**
     * 登録件数
     */
    private @JsonProperty("add_count") Integer addCount;

    /**
     * アクセストークンを取得します。
     *
     * @return アクセストークン
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * 登録件数を取得します。
     *
     * @return 登録件数
     */
    public Integer getAddCount() {
        return addCount;
    }

    /**
     * アクセストークンを設定します。
     *
     * @param accessToken アクセストークン
     */
    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 登録件数を設定します。
     *
     * @param addCount 登録件数
     */
    public void setAddCount(Integer addCount) {
        this.addCount = addCount;
    }

    /**
     * 現在保持しているデータ情報を文字列として取得します。
     *
     * @return 現在保持しているデータの文字列情報
     */
    @Override
    public String toString() {
        // The access token is printed through AccessToken.toString, so all its fields appear
        // nested in this text.
        return "AddCrashReportResponse [" +
            "addCount=" + addCount +
            ", accessToken=" + accessToken +
            "]";
    }
}
