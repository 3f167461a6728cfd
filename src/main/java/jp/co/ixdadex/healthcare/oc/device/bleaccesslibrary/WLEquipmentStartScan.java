/*
 * Runs a BLE scan on a worker thread for the base class's filters and interval, and reports each
 * outcome on a new thread. run builds the name patterns and sets the service-UUID filter, then
 * passes startScan a listener. The listener records each discovery in the shared maps hashObject,
 * hashLocalName and hashUuid before reporting it. The scan and run flags are set at the start and
 * cleared by the first end event, or at once if startScan fails.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Bundle;
import android.os.ParcelUuid;

import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * Scans for devices whose advertised name matches the filtering list (as patterns, or literally
 * when regular expressions are off) for the time interval in seconds. Each device found is recorded
 * under its local name for a later connect and reported through onDiscoverPeripheral. The end of the
 * scan is reported through onDiscoverPeripheral with an exception (time-out or scanner error), or
 * through onStopScan of the callback set by setScanCallback when the scan was stopped.
 */
final class WLEquipmentStartScan extends WLEquipmentBase implements Runnable {

    private static WLEquipmentStartScan instance = null;

    /** Callback told when the scan is stopped. */
    private WLAPIEquipmentCallbackAdapter scanCallback = null;

    /**
     * WLEquipmentStartScanのコンストラクタ。
     */
    private WLEquipmentStartScan() {
    }

    /**
     * One instance is shared by every caller, so execute and setScanCallback on it affect every
     * scan.
     */
    static WLEquipmentStartScan getInstance() {
        if (instance == null) {
            instance = new WLEquipmentStartScan();
        }
        return instance;
    }

    public void execute(WLAPIEquipmentCallbackAdapter callback) {
        this.callback = callback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        startRunFlag();
        startRunScanFlg();

        // With regular expressions off, each filter is quoted: "WL-1.0" then matches only that
        // text, while the bare pattern would also match "WL-1x0".
        String[] filters = getArrayListToSting();
        String[] namePatterns = new String[filters.length];
        for (int i = 0; i < filters.length; i++) {
            namePatterns[i] = hasRegex() ? filters[i] : Pattern.quote(filters[i]);
        }

        ParcelUuid[] serviceUuids = getParcelUuid();
        // A null UUID array sets no UUID filter here.
        if (serviceUuids != null) {
            String[] uuidStrings = new String[serviceUuids.length];
            for (int i = 0; i < serviceUuids.length; i++) {
                uuidStrings[i] = serviceUuids[i].toString();
            }
            ohqBleManager.setScanFilterWithServiceUUIDs(uuidStrings);
        }

        // Kept in a local so this scan's listener reports to its own callback even if execute is
        // called again.
        final WLAPIEquipmentCallbackAdapter scanResultCallback = this.callback;
        WLEquipmentCentralManagerCallbackAdapter listener = new WLEquipmentCentralManagerCallbackAdapter() {
            public void onScanListener(OHQDriverCommonApi bleDriver, int rssi, Bundle discoveredDevice, OCLErrorInfo bleErrorCode) {
                String errCode = bleErrorCode.toString();
                WLUtilLogUtils.outputLog("WLEquipmentStartScan" + "#" + "startScan" + " " + "BLEErrorCode:" + errCode);

                // A discovery leaves the scan running and both flags set.
                if (bleErrorCode.isSuccess() && discoveredDevice != null) {
                    final String localName = discoveredDevice.getString("localName");
                    String uuid = discoveredDevice.getString("uuid");
                    WLUtilLogUtils.outputLog("WLEquipmentStartScan" + "#" + "startScan" + " " + "localName:" + localName + " uuid:" + uuid);
                    // A device without a local name is dropped, because the name keys all three
                    // maps.
                    if (localName == null) {
                        return;
                    }
                    if (bleDriver != null) {
                        // Two maps give lookups in both directions; a later device with the same
                        // name replaces the earlier entry.
                        hashObject.put(localName, bleDriver);
                        hashLocalName.put(bleDriver, localName);
                    }
                    if (uuid != null) {
                        hashUuid.put(localName, uuid);
                    }
                    final Bundle advertisementData = discoveredDevice;
                    // Each report runs on its own thread, so discovery callbacks can arrive in a
                    // different order than the devices were found.
                    new Thread(new Runnable() {
                        public void run() {
                            scanResultCallback.onDiscoverPeripheral(localName, advertisementData, null);
                        }
                    }).start();
                    return;
                }

                // Any other event ends the scan.
                finishRunScanFlg();
                finishRunFlag();
                // This code goes to onStopScan of the scan callback instead of
                // onDiscoverPeripheral; with no scan callback set, the stop is not reported at
                // all.
                if (errCode.equals("0x20000000e")) {
                    // ScanをStopした場合
                    final WLAPIEquipmentCallbackAdapter stopCallback = scanCallback;
                    if (stopCallback != null) {
                        new Thread(new Runnable() {
                            public void run() {
                                stopCallback.onStopScan();
                            }
                        }).start();
                    }
                } else {
                    // Time-outs and scanner errors reach the discovery callback as an exception.
                    reportEnd(scanResultCallback, bleErrorCode);
                }
            }
        };

        OCLErrorInfo result = ohqBleManager.startScan(null, namePatterns, true, (int) getTimeInterval(), listener);
        // A synchronous start failure clears both flags and reports through the same path as a
        // scan that ends in error.
        if (!result.isSuccess()) {
            finishRunScanFlg();
            finishRunFlag();
            WLUtilLogUtils.outputLog("WLEquipmentStartScan startScan error:" + result);
            reportEnd(scanResultCallback, result);
        }
    }

    /**
     * Null name and null advertisement data tell the callback that this report carries no device,
     * only the error code text.
     */
    private void reportEnd(final WLAPIEquipmentCallbackAdapter resultCallback, OCLErrorInfo bleErrorCode) {
        final WLAPIException wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorOHQBleManagerErrorCodeType,
            "BLEErrorCode=[" + bleErrorCode + "]");
        new Thread(new Runnable() {
            public void run() {
                resultCallback.onDiscoverPeripheral(null, null, wlapiException);
            }
        }).start();
    }

    /**
     * Sets the callback whose onStopScan reports a stop of the scan.
     */
    void setScanCallback(WLAPIEquipmentCallbackAdapter callback) {
        // Kept apart from the callback that execute sets, because stop events and discoveries are
        // reported to different callbacks.
        this.scanCallback = callback;
    }
}
