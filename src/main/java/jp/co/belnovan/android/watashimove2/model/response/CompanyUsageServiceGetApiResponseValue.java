/*
 * Holds a parsed service-list API response in two slots: a failure body with a code and a message,
 * and a success body with a list of service entries. Each entry carries a code, a service flag, a
 * URL and a display name, bound to JSON keys by Jackson @JsonProperty annotations on both getter
 * and setter. The success body copies the list it is given into its own ArrayList. It hands that
 * stored list out directly, so edits made through the getter change the held data.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 企業利用サービス一覧取得APIのレスポンスの値の格納用クラス
 */
public class CompanyUsageServiceGetApiResponseValue {
    /**
     * APIのレスポンスがエラーだった場合の格納用
     */
    private ServiceFailedResponse mServiceFailedResponse;

    public ServiceFailedResponse getServiceFailedResponse() {
        return mServiceFailedResponse;
    }

    /**
     * APIのレスポンスが正常だった場合の格納用
     */
    private ServiceSuccessResponse mServiceSuccessResponse;

    public ServiceSuccessResponse getServiceSuccessResponse() {
        return mServiceSuccessResponse;
    }

    public void setServiceFailedResponse(
            ServiceFailedResponse serviceFailedResponse) {
        this.mServiceFailedResponse = serviceFailedResponse;
    }

    public void setServiceSuccessResponse(
            ServiceSuccessResponse serviceSuccessResponse) {
        this.mServiceSuccessResponse = serviceSuccessResponse;
    }

    /**
     * APIのレスポンスがエラーだった場合の格納用
     */
    public static class ServiceFailedResponse {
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
    public static class ServiceSuccessResponse implements Serializable {

        private List<ResultData> mResultData;

        /**
         * Returns the stored list itself, not a copy.
         */
        public List<ResultData> getResultData() {
            return mResultData;
        }

        public void setResultData(List<ResultData> resultData) {
            // A null list throws NullPointerException from the ArrayList constructor; an empty
            // list gives an empty copy. The copy is an ArrayList, so the stored list is
            // Serializable like the class.
            this.mResultData = new ArrayList<ResultData>(resultData);
        }

        public static class ResultData implements Serializable {
            private String mCode;
            private String mServiceFlag;
            private String mUrl;
            private String mDisplayName;

            /**
             * Arguments go in the order code, service flag, URL, display name, which differs from
             * the order the accessors are declared in. For example, new ResultData("A", "1", url,
             * name) puts "1" in the service flag, not the display name.
             */
            public ResultData(String code, String service_flag, String url, String displayName) {
                this.mCode = code;
                this.mServiceFlag = service_flag;
                this.mUrl = url;
                this.mDisplayName = displayName;
            }

            @JsonProperty("code")
            public String getCode() {
                return mCode;
            }

            @JsonProperty("display_name")
            public String getDisplayName() {
                return mDisplayName;
            }

            @JsonProperty("service_flag")
            public String getServiceFlag() {
                return mServiceFlag;
            }

            @JsonProperty("url")
            public String getUrl() {
                return mUrl;
            }

            @JsonProperty("code")
            public void setCode(String code) {
                this.mCode = code;
            }

            @JsonProperty("display_name")
            public void setDisplayName(String displayName) {
                this.mDisplayName = displayName;
            }

            @JsonProperty("service_flag")
            public void setServiceFlag(String serviceFlag) {
                this.mServiceFlag = serviceFlag;
            }

            @JsonProperty("url")
            public void setUrl(String url) {
                this.mUrl = url;
            }
        }
    }
}
