/*
 * Checked exception carrying a WLEnumErrorType and a message; every constructor starts the type at
 * WLAPIErrorUnknownType and overwrites it only when a type is passed in.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public class WLAPIException extends Exception {
    protected String message = "";
    protected WLEnumErrorType type;

    public WLAPIException() {
        this.type = WLEnumErrorType.WLAPIErrorUnknownType;
        this.message = null;
    }

    public WLAPIException(WLEnumErrorType wLEnumErrorType) {
        this.type = WLEnumErrorType.WLAPIErrorUnknownType;
        this.type = wLEnumErrorType;
    }

    public WLAPIException(WLEnumErrorType wLEnumErrorType, String str) {
        this.type = WLEnumErrorType.WLAPIErrorUnknownType;
        this.message = str;
        this.type = wLEnumErrorType;
    }

    public WLAPIException(String str) {
        this.type = WLEnumErrorType.WLAPIErrorUnknownType;
        this.message = str;
    }

    /**
     * Returns this class's own message field rather than the one Exception holds: null after the
     * no-argument constructor, "" after the type-only one.
     */
    public String getMessage() {
        return this.message;
    }

    public WLEnumErrorType getType() {
        return this.type;
    }
}
