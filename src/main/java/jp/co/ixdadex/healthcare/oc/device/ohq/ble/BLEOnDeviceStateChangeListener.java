package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Device status change listener.
 *
 */
public interface BLEOnDeviceStateChangeListener extends EventListener {
    /**
     * notification of current device status.
     *
     * @param newState  current device status
     * <li>{@link OCLConst.DeviceState#BLE_STATE_CONNECTED}
     * <li>{@link OCLConst.DeviceState#BLE_STATE_DISCONNECTED}
     * @param oldState  prvious device status
     * <li>{@link OCLConst.DeviceState#BLE_STATE_CONNECTED}
     * <li>{@link OCLConst.DeviceState#BLE_STATE_DISCONNECTED}
     * @param method    device status change method
     * <li>{@link OCLConst.ConnectedCancel#CANCELED}
     * <li>{@link OCLConst.ConnectedCancel#SYSTEM_CONNECTED}
     * <li>{@link OCLConst.ConnectedCancel#USER_CANCELED}
     * @param errorInfo error object
     */
    void onDeviceStateChangeListener(int newState, int oldState, int method,
                                     OCLErrorInfo errorInfo);
}
