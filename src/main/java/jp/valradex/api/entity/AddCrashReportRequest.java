/*
 * Holds the parameters for registering one crash report. BaseRequest.makeParameter reads each
 * field through its getter and sends it under its JsonProperty name, such as user_id or
 * err_message. Values are turned into strings, and fields that are null are left out.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * クラッシュ情報登録のリクエストEntityです。
 */
public class AddCrashReportRequest extends BaseRequest {

    /**
     * ユーザーID
     */
    private @JsonProperty("user_id") Integer userId;
    /**
     * アプリケーションID
     */
    private @JsonProperty("application_id") Integer applicationId;
    /**
     * アプリケーションタイプ
     */
    private @JsonProperty("application_type") Short applicationType;
    /**
     * アプリケーションバージョン
     */
    private @JsonProperty("app_version") String appVersion;
    /**
     * 発生日時
     */
    private @JsonProperty("occur_date") String occurDate;
    /**
     * エラーコード
     */
    private @JsonProperty("err_code") String errCode;
    /**
     * エラーメッセージ
     */
    private @JsonProperty("err_message") String errMessage;
    /**
     * エラー詳細メッセージ
     */
    private @JsonProperty("free_message") String freeMessage;

    /**
     * アプリケーションバージョンを取得します。
     *
     * @return アプリケーションバージョン
     */
    public String getAppVersion() {
        // makeParameter finds this getter by capitalizing the field name, so appVersion needs a
        // getter named exactly getAppVersion; renaming either one makes the lookup fail with
        // NoSuchMethodException wrapped in WatashiMoveException.
        return appVersion;
    }

    /**
     * アプリケーションIDを取得します。
     *
     * @return アプリケーションID
     */
    public Integer getApplicationId() {
        return applicationId;
    }

    /**
     * アプリケーションタイプを取得します。
     *
     * @return アプリケーションタイプ
     */
    public Short getApplicationType() {
        // A Short is sent through String.valueOf, so a type of 2 becomes the parameter
        // application_type=2.
        return applicationType;
    }

    /**
     * エラーコードを取得します。
     *
     * @return エラーコード
     */
    public String getErrCode() {
        return errCode;
    }

    /**
     * エラーメッセージを取得します。
     *
     * @return エラーメッセージ
     */
    public String getErrMessage() {
        return errMessage;
    }

    /**
     * エラー詳細メッセージを取得します。
     *
     * @return エラー詳細メッセージ
     */
    public String getFreeMessage() {
        return freeMessage;
    }

    /**
     * 発生日時を取得します。
     *
     * @return 発生日時
     */
    public String getOccurDate() {
        // The occurrence date is held and sent as a string with no parsing or format check here,
        // so its format is whatever the caller sets.
        return occurDate;
    }

    /**
     * ユーザーIDを取得します。
     *
     * @return ユーザーID
     */
    public Integer getUserId() {
        // Integer IDs are sent as decimal text, for example user_id=42; a null ID leaves the
        // parameter out entirely rather than sending an empty value.
        return userId;
    }

    /**
     * アプリケーションバージョンを設定します。
     *
     * @param appVersion アプリケーションバージョン
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * アプリケーションIDを設定します。
     *
     * @param applicationId アプリケーションID
     */
    public void setApplicationId(Integer applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * アプリケーションタイプを設定します。
     *
     * @param applicationType アプリケーションタイプ
     */
    public void setApplicationType(Short applicationType) {
        this.applicationType = applicationType;
    }

    /**
     * エラーコードを設定します。
     *
     * @param errCode エラーコード
     */
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    /**
     * エラーメッセージを設定します。
     *
     * @param errMessage エラーメッセージ
     */
    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    /**
     * エラー詳細メッセージを設定します。
     *
     * @param freeMessage エラー詳細メッセージ
     */
    public void setFreeMessage(String freeMessage) {
        this.freeMessage = freeMessage;
    }

    /**
     * 発生日時を設定します。
     *
     * @param occurDate 発生日時
     */
    public void setOccurDate(String occurDate) {
        this.occurDate = occurDate;
    }

    /**
     * ユーザーIDを設定します。
     *
     * @param userId ユーザーID
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * 現在保持しているデータ情報を文字列として取得します。
     *
     * @return 現在保持しているデータの文字列情報
     */
    @Override
    public String toString() {
        // Lists every field in declaration order, including the free message text; nulls print as
        // "null".
        return "AddCrashReportRequest [" +
            "userId=" + userId +
            ", applicationId=" + applicationId +
            ", applicationType=" + applicationType +
            ", appVersion=" + appVersion +
            ", occurDate=" + occurDate +
            ", errCode=" + errCode +
            ", errMessage=" + errMessage +
            ", freeMessage=" + freeMessage +
            "]";
    }
}
