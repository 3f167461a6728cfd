/*
 * Storage error whose code is returned by getCode. READ_ERROR is 2 and WRITE_ERROR is 3, while
 * DEFAULT_ERROR has no initializer and so is 0.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class StorageException extends CodedException {
    public static int DEFAULT_ERROR;
    public static int READ_ERROR = 2;
    public static int WRITE_ERROR = 3;
    private int errorCode;

    public StorageException() {
        this.errorCode = DEFAULT_ERROR;
    }

    public StorageException(int errorCode, String message) {
        this(message);
        this.errorCode = errorCode;
    }

    public StorageException(String message) {
        super(message);
        this.errorCode = DEFAULT_ERROR;
    }

    @Override
    public int getCode() {
        return this.errorCode;
    }
}
