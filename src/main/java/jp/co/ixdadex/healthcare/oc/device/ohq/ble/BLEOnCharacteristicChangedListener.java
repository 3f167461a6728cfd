package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Characteristic change notification listener.
 *
 */
public interface BLEOnCharacteristicChangedListener extends EventListener {
    /**
     * notify end of Characteristic change
     *
     * @param characteristic characteristic object
     * @param data           change data
     * @param errorInfo      error information object
     */
    void onCharacteristicChangedListener(BLECharacteristic characteristic,
                                         byte[] data,
                                         OCLErrorInfo errorInfo);
}
