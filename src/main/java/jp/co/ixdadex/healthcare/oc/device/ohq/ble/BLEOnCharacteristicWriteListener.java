package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.EventListener;

/**
 * Characteristic change listener.
 *
 */
public interface BLEOnCharacteristicWriteListener extends EventListener {
    /**
     * notification of end of Characteristic change.
     *
     * @param characteristic characteristic object
     * @param errorInfo      error information object
     */
    void onCharacteristicWriteListener(BLECharacteristic characteristic,
                                       OCLErrorInfo errorInfo);
}
