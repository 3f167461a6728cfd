package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Failure talking to the device cloud (/cs/ scripts): a network or HTTP error, or an error status
 * in its answer.
 */
class WLErrHttpException extends WLAPIException {

    WLErrHttpException(WLEnumErrorType type) {
        super(type);
    }

    WLErrHttpException(WLEnumErrorType type, String message) {
        super(type, message);
    }
}
