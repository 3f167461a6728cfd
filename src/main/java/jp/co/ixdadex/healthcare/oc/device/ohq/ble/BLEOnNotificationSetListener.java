package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Notification set listener.
 *
 */
public interface BLEOnNotificationSetListener extends EventListener {
    /**
     * notification of {@link BluetoothGatt#setCharacteristicNotification}
     * processing.
     *
     * @param characteristic characteristic object
     * @param errorInfo      error information object
     */
    void onNotificationSetListener(BLECharacteristic characteristic,
                                   OCLErrorInfo errorInfo);
}
