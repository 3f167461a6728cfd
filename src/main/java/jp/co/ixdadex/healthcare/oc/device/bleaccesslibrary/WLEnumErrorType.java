/*
 * Error categories passed to WLErrDeviceException and related errors. The response validator uses
 * the WLAPIErrorDevice entries, one for each check: a null response, a wrong array length, a wrong
 * data length, a wrong frame byte count, a BCC mismatch, an 0xFF error reply, an unexpected code
 * or status, a nonzero error byte and a nonzero result byte.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumErrorType 
{
    WLAPIErrorUnknownType,
    WLAPIErrorAnotherThreadRunningType,
    WLAPIErrorInvalidParameterType,
    WLAPIErrorInvalidCommunicatorType,
    WLAPIErrorActivateNotExecutedType,
    WLAPIErrorNgLoginType,
    WLAPIErrorInvalidAuthkeyType,
    WLAPIErrorConfNotExistType,
    WLAPIErrorChecksumNgType,
    WLAPIErrorUnregisteredType,
    WLAPIErrorServerFailureType,
    WLAPIErrorServerCloseType,
    WLAPIErrorHttpErrorType,
    WLAPIErrorNetworkErrorType,
    WLAPIErrorClientRequestStateErrorType,
    WLAPIErrorSSLErrorType,
    WLAPIErrorConfFileErrorType,
    WLAPIErrorAuthFileWriteErrorType,
    WLAPIErrorConfFileWriteErrorType,
    WLAPIErrorProductIdFileWriteErrorType,
    WLAPIErrorLocalFileSystemErrorType,
    WLAPIErrorRuntimeErrorType,
    WLAPIErrorOHQBleManagerErrorCodeType,
    WLAPIErrorOHQBleDriverErrorCodeType,
    WLAPIErrorConnectionTimeoutErrorType,
    WLAPIErrorDeviceParityErrorType,
    WLAPIErrorDeviceIllegalResponseErrorType,
    WLAPIErrorDeviceIllegalResponseLengthErrorType,
    WLAPIErrorDeviceIllegalDataLengthErrorType,
    WLAPIErrorDeviceIllegalFrameByteNumErrorType,
    WLAPIErrorDeviceIllegalBccErrorType,
    WLAPIErrorDeviceResponseErrorType,
    WLAPIErrorDeviceResponseUnexpectedErrorType,
    /**
     * getData throws this for any nonzero error-code byte, whether or not its switch lists the
     * code.
     */
    WLAPIErrorDeviceErrorCodeType,
    WLAPIErrorDeviceIllegalResponseResultErrorType,
    WLAPIErrorDeviceTimeoutErrorType,
    WLAPIErrorTaskErrorType
}
