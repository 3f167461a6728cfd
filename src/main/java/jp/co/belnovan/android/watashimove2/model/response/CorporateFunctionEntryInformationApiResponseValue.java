/*
 * Holds a parsed entry-information API response in two slots. One is a failure body with a code
 * and a message; the other is a success body with a company name, an operator code and a list of
 * entries, each holding a name, a sort number and a value. Jackson @JsonProperty annotations bind
 * the keys name and operator_code on the success body, and name, sort and value on each entry. The
 * entry list is copied when set but returned as is, and none of these types implement
 * Serializable.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 企業機能エントリー情報 Web API のレスポンスの値の格納用クラス
 */
public class CorporateFunctionEntryInformationApiResponseValue {
    /**
     * APIのレスポンスがエラーだった場合の格納用
     */
    private EntryInformationFailedResponse mEntryInformationFailedResponse;

    /**
     * APIのレスポンスが正常だった場合の格納用
     */
    private EntryInformationSuccessResponse mEntryInformationSuccessResponse;

    public EntryInformationFailedResponse getEntryInformationFailedResponse() {
        return mEntryInformationFailedResponse;
    }

    public EntryInformationSuccessResponse getEntryInformationSuccessResponse() {
        return mEntryInformationSuccessResponse;
    }

    public void setEntryInformationFailedResponse(
            EntryInformationFailedResponse entryInformationFailedResponse) {
        this.mEntryInformationFailedResponse = entryInformationFailedResponse;
    }

    public void setEntryInformationSuccessResponse(
            EntryInformationSuccessResponse entryInformationSuccessResponse) {
        this.mEntryInformationSuccessResponse = entryInformationSuccessResponse;
    }

    /**
     * APIのレスポンスがエラーだった場合の格納用
     */
    public static class EntryInformationFailedResponse {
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
    public static class EntryInformationSuccessResponse {
        /**
         * The JSON key name reaches this field through getCompanyname and setCompanyname; entries
         * in the list also use a key called name, for their own mName.
         */
        private String mCompanyname;
        private String mOperatorCode;
        private List<ResultData> mResultData;

        @JsonProperty("name")
        public String getCompanyname() {
            return mCompanyname;
        }

        @JsonProperty("operator_code")
        public String getOperatorCode() {
            return mOperatorCode;
        }

        /**
         * Returns the stored list itself, so a caller that reorders it, say by sort, changes the
         * order held here.
         */
        public List<ResultData> getResultData() {
            return mResultData;
        }

        @JsonProperty("name")
        public void setCompanyname(String name) {
            this.mCompanyname = name;
        }

        @JsonProperty("operator_code")
        public void setOperatorCode(String operator_code) {
            this.mOperatorCode = operator_code;
        }

        public void setResultData(List<ResultData> resultData) {
            // Copies the list so the caller's later edits do not reach it; a null argument throws
            // NullPointerException.
            this.mResultData = new ArrayList<ResultData>(resultData);
        }

        public static class ResultData {
            private String mName;
            /**
             * Kept as Integer rather than int, so an absent or null sort value stays null instead
             * of becoming 0; code that orders entries by it has to handle null.
             */
            private Integer mSort;
            private String mValue;

            @JsonProperty("name")
            public String getName() {
                return mName;
            }

            @JsonProperty("sort")
            public Integer getSort() {
                return mSort;
            }

            @JsonProperty("value")
            public String getValue() {
                return mValue;
            }

            @JsonProperty("name")
            public void setName(String name) {
                this.mName = name;
            }

            @JsonProperty("sort")
            public void setSort(Integer sort) {
                this.mSort = sort;
            }

            @JsonProperty("value")
            public void setValue(String value) {
                this.mValue = value;
            }
        }
    }
}
