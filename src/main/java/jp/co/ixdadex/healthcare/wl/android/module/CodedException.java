/*
 * Checked exception that exposes an integer code through getCode, which subclasses such as
 * ModuleError override.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class CodedException extends Exception {
    private int code;

    public CodedException() {
        super();
    }

    public CodedException(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }
}
