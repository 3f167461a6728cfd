package jp.co.belnovan.android.watashimove2.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.belnovan.android.watashimove2.type.MembershipAction;

/**
 * ThirdPartyProvisionConsent API execution results.
 */
public class ThirdPartyProvisionConsentApiResponseValue {
    /** Failure response */
    private FailedResponse mFailedResponse;
    /** Success response */
    private SuccessResponse mSuccessResponse;

    /**
     * Get failure response
     *
     * @return Failure response
     */
    public FailedResponse getFailedResponse() {
        return mFailedResponse;
    }

    /**
     * Get success response
     *
     * @return Success response
     */
    public SuccessResponse getSuccessResponse() {
        return mSuccessResponse;
    }

    /**
     * Set failure response
     *
     * @param failedResponse Failure response
     */
    public void setFailedResponse(FailedResponse failedResponse) {
        mFailedResponse = failedResponse;
    }

    /**
     * Set success response
     *
     * @param successResponse Success response
     */
    public void setSuccessResponse(SuccessResponse successResponse) {
        mSuccessResponse = successResponse;
    }

    /**
     * Success response
     */
    public static class SuccessResponse {
        /** Result */
        private String mCode;

        /** Response type */
        private MembershipAction mType;

        /** External website address */
        private String mUrl;

        /**
         * Get result
         *
         * @return Result
         */
        @JsonProperty("code")
        public String getCode() {
            // Each accessor carries @JsonProperty, so Jackson reads and writes the JSON keys code,
            // type and url rather than deriving names from the m-prefixed fields.
            return mCode;
        }

        /**
         * Get response type
         *
         * @return Response type
         */
        @JsonProperty("type")
        public MembershipAction getResultType() {
            // Named getResultType, but the annotation maps it to the JSON key "type". This pairs
            // it with setType as one property even though the method names differ.
            return mType;
        }

        /**
         * Get external website address
         *
         * @return External website address
         */
        @JsonProperty("url")
        public String getUrl() {
            return mUrl;
        }

        /**
         * Set result
         *
         * @param code Result
         */
        @JsonProperty("code")
        public void setCode(String code) {
            mCode = code;
        }

        /**
         * Set response type
         *
         * @param type Response type
         */
        @JsonProperty("type")
        public void setType(MembershipAction type) {
            // Annotated with "type" to match getResultType, so the value is read and written under
            // a single key.
            mType = type;
        }

        /**
         * Set external website address
         *
         * @param url External website address
         */
        @JsonProperty("url")
        public void setUrl(String url) {
            mUrl = url;
        }
    }

    /**
     * Failure response
     */
    public static class FailedResponse {
        /** Error code */
        private String mCode;

        /** Error message */
        private String mMessage;

        /**
         * Get error code
         *
         * @return Error code
         */
        @JsonProperty("code")
        public String getCode() {
            // Same explicit mapping for the keys code and message. The private fields never supply
            // JSON names.
            return mCode;
        }

        /**
         * Get error message
         *
         * @return Error message
         */
        @JsonProperty("message")
        public String getMessage() {
            return mMessage;
        }

        /**
         * Set error code
         *
         * @param code Error code
         */
        @JsonProperty("code")
        public void setCode(String code) {
            mCode = code;
        }

        /**
         * Set error message
         *
         * @param message Error message
         */
        @JsonProperty("message")
        public void setMessage(String message) {
            mMessage = message;
        }
    }
}
