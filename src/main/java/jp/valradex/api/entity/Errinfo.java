package jp.valradex.api.entity;

import java.util.Arrays;

/**
 * APIエラーInfo
 */
public class Errinfo {

    /**
     * エラーコード
     */
    private String code;
    /**
     * エラーカラム
     */
    private String column;
    /**
     * エラーメッセージ
     */
    private String message;
    /**
     * 置換メッセージ
     */
    private String[] resMsg;

    /**
     * エラーコードを取得します。
     *
     * @return エラーコード
     */
    public String getCode() {
        // No field has @JsonProperty, so the JSON keys are the field names code, column, message
        // and resMsg.
        return code;
    }

    /**
     * エラーカラムを取得します。
     *
     * @return エラーカラム
     */
    public String getColumn() {
        return column;
    }

    /**
     * エラーメッセージを取得します。
     *
     * @return エラーメッセージ
     */
    public String getMessage() {
        return message;
    }

    /**
     * 置換メッセージを取得します。
     *
     * @return 置換メッセージ
     */
    public String[] getResMsg() {
        // The stored array itself is returned, so changes made by the caller alter this object.
        return resMsg;
    }

    /**
     * エラーコードを設定します。
     *
     * @param code エラーコード
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * エラーカラムを設定します。
     *
     * @param column エラーカラム
     */
    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * エラーメッセージを設定します。
     *
     * @param message エラーメッセージ
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 置換メッセージを設定します。
     *
     * @param resMsg 置換メッセージ
     */
    public void setResMsg(String[] resMsg) {
        // The given array is stored as is, without a copy.
        this.resMsg = resMsg;
    }

    /**
     * 現在保持しているデータ情報を文字列として取得します。
     *
     * @return 現在保持しているデータの文字列情報
     */
    @Override
    public String toString() {
        // resMsg is printed element by element, and a null array shows as "null".
        return "Errinfo [" +
            "column=" + column +
            ", code=" + code +
            ", message=" + message +
            ", resMsg=" + Arrays.toString(resMsg) +
            "]";
    }
}
