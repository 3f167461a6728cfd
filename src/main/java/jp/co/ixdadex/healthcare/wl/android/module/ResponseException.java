package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * Carries a numeric code, which stays 0 unless passed in.
 */
class ResponseException extends Exception {
    private int errorCode = 0;

    public ResponseException() {
    }

    public ResponseException(int i, String str) {
        this(str);
        this.errorCode = i;
    }

    public ResponseException(String str) {
        super(str);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
