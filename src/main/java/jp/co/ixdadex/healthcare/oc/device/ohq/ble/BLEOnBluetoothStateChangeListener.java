package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Bluetooth status change listener.
 *
 */
public interface BLEOnBluetoothStateChangeListener extends EventListener {
    /**
     * notify Bluetooth status change.
     *
     * @param state Bluetooth status
     */
    void onBluetoothStateChangeListener(int state);
}
