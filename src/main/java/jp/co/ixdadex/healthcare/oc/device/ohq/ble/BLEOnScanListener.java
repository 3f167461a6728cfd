package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.os.Bundle;

import java.util.EventListener;

/**
 * Device scan result listener.
 *
 */
public interface BLEOnScanListener extends EventListener {
    /**
     * notify end of device search processing.
     *
     * @param driver    driver object
     * @param reason    scan stop reason
     * @param extras    relatives information object
     * @param errorInfo error information object
     */
    void onScanListener(BLEDriver driver, int reason, Bundle extras, OCLErrorInfo errorInfo);
}
