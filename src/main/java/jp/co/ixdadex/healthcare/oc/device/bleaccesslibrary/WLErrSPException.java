package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Failure reading or writing the library's local files (wlblesp<n>).
 */
class WLErrSPException extends WLAPIException {

    WLErrSPException(WLEnumErrorType type, String message) {
        super(type, message);
    }
}
