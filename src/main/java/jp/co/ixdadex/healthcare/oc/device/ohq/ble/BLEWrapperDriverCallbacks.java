/*
 * Defines the callbacks through which a driver layer reports Android GATT events upward: service
 * discovery, characteristic and descriptor reads and writes, notifications and connection-state
 * changes, each read or write carrying the status the GATT layer gave. The nested Null
 * implementation ignores every event, so it can fill a slot that needs a receiver when nothing
 * should react.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Callback class of driver layer
 */
public interface BLEWrapperDriverCallbacks {

    /**
     * Delivers the discovered services together with the discovery status.
     */
    void drvAvailableServices(int status, List<BluetoothGattService> services);

    void drvOnCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    void drvOnCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    void drvOnDescriptorRead(BluetoothGattDescriptor descriptor, int status);

    void drvOnDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    /**
     * Takes no status, unlike the read and write callbacks.
     */
    void drvGotNotification(BluetoothGattCharacteristic characteristic);

    /**
     * Passes both the GATT handle and the device, plus the status and new state values.
     */
    void drvConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int newState);

    /**
     * Every method body is empty, so events sent here are dropped.
     */
    class Null implements BLEWrapperDriverCallbacks {
        @Override
        public void drvAvailableServices(int status, List<BluetoothGattService> services) {
        }


        @Override
        public void drvOnCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        }


        @Override
        public void drvOnCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        }


        @Override
        public void drvOnDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
        }


        @Override
        public void drvOnDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        }


        @Override
        public void drvGotNotification(BluetoothGattCharacteristic characteristic) {
        }


        @Override
        public void drvConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int newState) {
        }
    }
}
