/*
 * Holds a parsed sleep and lifestyle API response in two slots: a failure body with a code and a
 * message, and a success body whose only content is a URL read from the JSON key url. The failure
 * body implements Serializable; the success body and the outer holder do not.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 企業睡眠・生活習慣情報Web APIのレスポンスの値の格納用クラス
 */
public class CorporateFunctionSleepApiResponseValue {
    /**
     * APIのレスポンスがエラーだった場合の格納用
     */
    private FailedResponse mFailedResponse;

    /**
     * APIのレスポンスが正常だった場合の格納用
     */
    private SuccessResponse mSuccessResponse;

    public FailedResponse getFailedResponse() {
        return mFailedResponse;
    }

    public SuccessResponse getSuccessResponse() {
        return mSuccessResponse;
    }

    public void setFailedResponse(FailedResponse failedResponse) {
        this.mFailedResponse = failedResponse;
    }

    public void setSuccessResponse(SuccessResponse successResponse) {
        this.mSuccessResponse = successResponse;
    }

    /**
     * APIのレスポンスがエラーだった場合の格納用
     */
    public static class FailedResponse implements Serializable {
        /**
         * These fields have no annotations, so by default Jackson maps them to the keys code and
         * message through the accessor names.
         */
        private String mCode;
        private String mMessage;

        public String getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }

        public void setCode(String code) {
            this.mCode = code;
        }

        public void setMessage(String message) {
            this.mMessage = message;
        }
    }

    /**
     * APIのレスポンスが正常だった場合の格納用
     */
    public static class SuccessResponse {
        /**
         * Bound through the annotated getter and setter; when the key is missing, the setter is
         * not called and the field stays null.
         */
        private String mUrl;

        @JsonProperty("url")
        public String getUrl() {
            return mUrl;
        }

        @JsonProperty("url")
        public void setUrl(String url) {
            this.mUrl = url;
        }
    }
}
