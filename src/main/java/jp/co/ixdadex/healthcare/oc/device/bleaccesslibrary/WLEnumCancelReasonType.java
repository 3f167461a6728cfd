/*
 * Causes a cancellation can carry: user interrupt, background, disconnect, or device.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

public enum WLEnumCancelReasonType {

    WLAPICancelByUserInterruptType,
    WLAPICancelByBackgroundType,
    WLAPICancelByDisconnectType,
    WLAPICancelByDeviceType,
}
