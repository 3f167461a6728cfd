package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * Failure talking to the BLE device: no answer, or an answer that breaks the frame rules.
 */
class WLErrDeviceException extends WLAPIException {

    WLErrDeviceException(WLEnumErrorType type, String message) {
        super(type, message);
    }
}
