/*
 * Checked exception that carries an integer error code with its message; the constructors without
 * a code leave it at 0.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class ResponseException extends Exception {
    private int errorCode = 0;

    public ResponseException() {
    }

    public ResponseException(int errorCode, String message) {
        this(message);
        this.errorCode = errorCode;
    }

    public ResponseException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
