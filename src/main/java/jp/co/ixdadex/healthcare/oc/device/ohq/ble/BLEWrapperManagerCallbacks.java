package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Callback of the manager layer
 *
 * Callback class to interface to link with the manager layer and the wrapper layer
 *
 */
public interface BLEWrapperManagerCallbacks {

    void mgrDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);


    /**
     * No-op implementation; every found device, RSSI and scan record is ignored.
     */
    class Null implements BLEWrapperManagerCallbacks {

        @Override
        public void mgrDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    }
}
