/*
 * Holds a parsed API response in two slots, a failure body and a success body, each set and read
 * through plain accessors. The success body carries a request id and a list of per-company
 * entries, whose JSON keys Jackson binds through @JsonProperty on both getter and setter. The list
 * setters and the notifications getter copy into a fresh ArrayList, so the caller and this object
 * do not share those lists. A null list passed to any of them throws NullPointerException from the
 * ArrayList constructor.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 企業所属判定APIのレスポンスの値の格納用クラス
 */
public class CompanyJudgmentApiResponseValue {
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
    public static class FailedResponse {

    }

    /**
     * APIのレスポンスが正常だった場合の格納用
     */
    public static class SuccessResponse implements Serializable {
        private String mRequestId;
        private List<ResultData> mResultData;

        @JsonProperty("request_id")
        public String getRequestId() {
            return mRequestId;
        }

        /**
         * Returns the stored list itself, not a copy, so changes the caller makes to it show up
         * here.
         */
        public List<ResultData> getResultData() {
            return mResultData;
        }

        @JsonProperty("request_id")
        public void setRequestId(String requestId) {
            this.mRequestId = requestId;
        }

        public void setResultData(List<ResultData> resultData) {
            // Copies the incoming list, so later edits by the caller do not reach this object, and
            // the stored list is an ArrayList, which is Serializable like this class.
            this.mResultData = new ArrayList<ResultData>(resultData);
        }

        /**
         * One company entry; each property maps to a snake_case JSON key, for example
         * hashed_company_key to mHashedCompanyKey.
         */
        public static class ResultData implements Serializable {
            private String mCompanyName;
            private String mHashedCompanyKey;
            private List<String> mNotifications;
            private String mUUID;

            @JsonProperty("company_name")
            public String getCompanyName() {
                return mCompanyName;
            }

            @JsonProperty("hashed_company_key")
            public String getHashedCompanyKey() {
                return mHashedCompanyKey;
            }

            @JsonProperty("notifications")
            public List<String> getNotifications() {
                // Builds a new copy on each call, so edits to the result leave this entry
                // unchanged; if notifications was never set, copying null throws
                // NullPointerException.
                return new ArrayList<String>(mNotifications);
            }

            @JsonProperty("uuid")
            public String getUUID() {
                return mUUID;
            }

            @JsonProperty("company_name")
            public void setCompanyName(String companyName) {
                this.mCompanyName = companyName;
            }

            @JsonProperty("hashed_company_key")
            public void setHashedCompanyKey(String hashedCompanyKey) {
                this.mHashedCompanyKey = hashedCompanyKey;
            }

            @JsonProperty("notifications")
            public void setNotifications(List<String> notifications) {
                // A null list throws NullPointerException here; an empty list gives an empty copy.
                this.mNotifications = new ArrayList<String>(notifications);
            }

            @JsonProperty("uuid")
            public void setUUID(String uuid) {
                this.mUUID = uuid;
            }
        }
    }
}
