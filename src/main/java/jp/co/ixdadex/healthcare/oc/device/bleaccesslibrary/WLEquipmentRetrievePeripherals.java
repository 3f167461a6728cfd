/*
 * Scans for a peripheral and then connects to it, reporting success through onRetrievePeripheral
 * and failures through onFailToConnectPeripheral. run sets the run and scan flags and starts a
 * scan whose listener branches on the error code. On one code it rescans in 60-second slices until
 * the stored interval is used up, then falls back to the driver for the first UUID. A stop notice
 * either answers a stop request or leads on to the connection. A discovered device is recorded in
 * the name, driver and UUID maps before the scan is stopped. doConnect sets connection parameters,
 * registers a state-change listener and calls connect.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

final class WLEquipmentRetrievePeripherals extends WLEquipmentBase implements Runnable {

    private static final int HASH_ID_LENGTH = 16;

    /** サービス発見 タイムアウト時間(ms) */
    private static final int CUSTOM_DISCOVER_SERVICE_TIMEOUT	= 1000 * 7;

    /** 1回のスキャン時間の上限(秒) */
    protected static final int SCAN_RETRY_INTERVAL = 60;

    private static WLEquipmentRetrievePeripherals instance = null;

    /** ScanをStopした際に呼び出すCallback */
    private WLAPIEquipmentCallbackAdapter stopRetrieveCallback = null;

    /**
     * WLEquipmentRetrievePeripheralsのコンストラクタ。
     */
    private WLEquipmentRetrievePeripherals() {
    }

    static WLEquipmentRetrievePeripherals getInstance() {
        if (instance == null) {
            instance = new WLEquipmentRetrievePeripherals();
        }
        return instance;
    }

    private OHQDriverCommonApi getOHQDriverCommonApi() {
        return ohqDriverCommonApi;
    }

    public void execute(WLAPIEquipmentCallbackAdapter callback) {
        // Clearing the stop callback means a stop request from an earlier run cannot answer this
        // run's stop notice; setStopRetrieveCallback has effect only when called after execute.
        stopRetrieveCallback = null;
        this.callback = callback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        final WLEquipmentRetrievePeripherals equipment = this;

        startRunFlag();
        startRunScanFlg();

        // The stored interval is in seconds: 0 becomes 15 and is saved back, and anything above 60
        // is capped for this first scan only, while the stored value keeps its full length so the
        // rescan branch can count it down.
        int setScanInterval = (int) this.getTimeInterval();
        if (setScanInterval == 0) {
            setScanInterval = 15;
            this.setTimeInterval(15);
        } else if (setScanInterval > 60) {
            // 60 seconds is upper limit.
            setScanInterval = SCAN_RETRY_INTERVAL;
        }

        final WLEquipmentCentralManagerCallbackAdapter wlEquipmentCentralManagerCallbackAdapter = new WLEquipmentCentralManagerCallbackAdapter() {
            public void onScanListener(OHQDriverCommonApi bleDriver, int scanResumeResult, Bundle discoveredDevice, OCLErrorInfo bleErrorCode) {
                // Every scan event, including one that starts a rescan, finishes the run flag.
                finishRunFlag();

                String errCode = bleErrorCode.toString();

                WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "BLEErrorCode:" + errCode);

                // On this code, the time left is the stored interval minus 60. With 150 stored,
                // the first event leaves 90 and rescans, the next leaves 30 and rescans, and the
                // third gives -30 and moves to the fallback. Each rescan lasts a full 60 seconds
                // even when less time remains.
                if (errCode.equals("0x200000011")) {
                    int setScanInterval = (int) getTimeInterval() - SCAN_RETRY_INTERVAL;
                    if (setScanInterval > 0) {
                            WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "rescan start");
                            setTimeInterval(setScanInterval);

                            try {
                                WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "rescan wait 1.0s");
                                // The rescan starts only after a 1-second pause on the thread that
                                // delivered the event; an interrupt is only logged, and the rescan
                                // still happens.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                WLUtilLogUtils.outputLog("thread sleep InterruptedException");
                            }

                            WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "rescan execute");
                            // Passing this reuses the same listener, so the next scan result comes
                            // back through this method.
                            ohqBleManager.startScan(getUuidArray(), null, false, SCAN_RETRY_INTERVAL, this);
                            return;
                    } else {
                        // With no time left, the scan flag is cleared and the driver is looked up
                        // by the first UUID instead of by discovery.
                        finishRunScanFlg();

                        String[] uuids = getUuidArray();

                        // A null or empty first UUID fails with the unknown error type and no
                        // connection attempt.
                        if (null == uuids[0] || uuids[0].isEmpty()) {
                            WLUtilLogUtils.outputLog("null == uuids[0] || uuids[0].isEmpty()");
                            final WLAPIException uuidException = new WLAPIException(WLEnumErrorType.WLAPIErrorUnknownType, "UUIDs is null");
                            new Thread(new Runnable() {
                                public void run() {
                                    equipment.callback.onFailToConnectPeripheral(uuidException);
                                }
                            }).start();
                            return;
                        }

                        OHQDriverCommonApi ohqDriver = ohqBleManager.getBleDriver(uuids[0]);
                        if (null == ohqDriver) {
                            WLUtilLogUtils.outputLog("null == ohqDriver");
                            final WLAPIException driverException = new WLAPIException(WLEnumErrorType.WLAPIErrorUnknownType, "Fail to getBleDriver");
                            new Thread(new Runnable() {
                                public void run() {
                                    equipment.callback.onFailToConnectPeripheral(driverException);
                                }
                            }).start();
                            return;
                        }
                        // The found driver becomes the current one, and control falls through to
                        // doConnect at the end of the method.
                        setOhqDriverCommonApi(ohqDriver);
                    }
                } else if (errCode.equals("0x20000000e")) {
                    // ScanをStopした場合
                    finishRunScanFlg();

                    // A stop notice with no stop request pending is the one that follows a
                    // discovery; it falls through to doConnect with the driver recorded there.
                    if (stopRetrieveCallback != null) {
                        // StopRetrieveが呼ばれた場合
                        new Thread(new Runnable() {
                            public void run() {
                                stopRetrieveCallback.onStopRetrieve();
                            }
                        }).start();
                        return;
                    }
                } else {
                    if (discoveredDevice != null) {
                        // localName and uuid come from the discovered-device bundle; the driver
                        // maps are filled only when a driver came with the event, while hashUuid
                        // is filled in either case.
                        String localName = discoveredDevice.getString("localName");

                        WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "localName:" + localName);

                        String uuId = discoveredDevice.getString("uuid");
                        WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "uuId:" + uuId);

                        if (null != bleDriver) {
                            hashObject.put(localName, bleDriver);
                            hashLocalName.put(bleDriver, localName);
                            WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "startScan" + " " + "ohqDriverCommonApi:" + bleDriver.hashCode());
                            setOhqDriverCommonApi(bleDriver);
                        }

                        hashUuid.put(localName, uuId);

                        // 接続はScan停止の通知を受けてから行う
                        ohqBleManager.stopScan(null);
                        // Returning here leaves the connection to the stop notice handled above.
                        return;
                    } else {
                        // Any other result without device data ends the scan and is reported as a
                        // manager error carrying the code.
                        finishRunScanFlg();
                        final WLAPIException wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorOHQBleManagerErrorCodeType, "BLEErrorCode=[" + bleErrorCode + "]");
                        new Thread(new Runnable() {
                            public void run() {
                                WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + " " + "record is null");
                                callback.onFailToConnectPeripheral(wlapiException);
                            }
                        }).start();
                        return;
                    }
                }

                // Reached only after the fallback lookup or after a stop notice with no stop
                // request pending; every other branch returns.
                doConnect();

            }
        };
        // The first scan uses the possibly capped interval; the listener above handles every
        // result from it and from each rescan.
        ohqBleManager.startScan(getUuidArray(), null, false, setScanInterval, wlEquipmentCentralManagerCallbackAdapter);

    }

    /**
     * Runs on the thread that delivered the triggering scan event and connects the current driver,
     * after setting bleDuplicateConnection to true and the service-discovery timeout to 7 × 1000 =
     * 7000 ms.
     */
    public void doConnect() {
        startRunConnectFlg();

        OHQDriverCommonApi ohqDriverCommonApi = getOHQDriverCommonApi();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bleDuplicateConnection", true);
        bundle.putInt("bleDiscoverServiceTimeout", CUSTOM_DISCOVER_SERVICE_TIMEOUT);

        ((OHQBleDriver) ohqDriverCommonApi).setDeviceParameter(bundle);
        setOhqDriverCommonApi(ohqDriverCommonApi);

        OHQBleDriver ohqBleDriver = (OHQBleDriver)ohqDriverCommonApi;

        // Registered before connect, so the state changes caused by that call reach it; each event
        // finishes the run flag.
        ohqBleDriver.setOnDeviceStateChangeListener(new WLEquipmentCentralManagerCallbackAdapter() {
            boolean isReceived = false;

            public void onDeviceStateChangeListener(int oldState, int newState, int event, OCLErrorInfo bleErrorCode) {
                finishRunFlag();

                if (!isReceived) {
                    WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "connect" + " " + "oldState:" + oldState + "newState:" + newState + "event:" + event);

                    boolean isSuccess = bleErrorCode.isSuccess();
                    Thread thread;
                    if (isSuccess) {
                        // 接続完了の場合
                        if (3 == newState) {
                            finishRunConnectFlg();

                            // Only a successful move to state 3 ends the connect flag and sets
                            // isReceived; other successful states return below and keep waiting.
                            isReceived = true;
                            WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "connect" + " " + "SUCCESS:" + bleErrorCode.getErrorCode());

                            // The communicator wraps the current driver at event time, read
                            // through the getter.
                            final WLAPIPeripheralCommunicator wlapiPeripheralCommunicator = new WLAPIPeripheralCommunicator(getOHQDriverCommonApi());
                            WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "connect" + " " + "ohqDriverCommonApi:" + getOHQDriverCommonApi().hashCode());
                            thread = new Thread(new Runnable() {
                                public void run() {
                                    WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + " " + "callback.onRetrievePeripheral");
                                    callback.onRetrievePeripheral(wlapiPeripheralCommunicator);
                                }
                            });
                        }
                        else {
                            WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "connect" + " " + "newState:" + newState);
                            return;
                        }
                    }
                    // 接続失敗およびリトライ失敗の場合
                    else {
                        // Failure also ends the connect flag but leaves isReceived false, so a
                        // later failed event reports again.
                        finishRunConnectFlg();

                        WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + "#" + "connect" + " " + "FAILED:" + bleErrorCode);

                        final WLAPIException wlapiException;
                        // Same rule as the immediate-failure path below: one exact code maps to a
                        // connection timeout, and every other code maps to a driver error.
                        if (bleErrorCode.toString().equals("0x200000012")) {
                            wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorConnectionTimeoutErrorType,
                                "BLEErrorCode=[" + bleErrorCode + "]");
                        } else {
                            wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorOHQBleDriverErrorCodeType,
                                "BLEErrorCode=[" + bleErrorCode + "]");
                        }

                        thread = new Thread(new Runnable() {
                            public void run() {
                                WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + " " + "callback.onFailToConnectPeripheral");
                                callback.onFailToConnectPeripheral(wlapiException);
                            }
                        });
                    }

                    thread.start();
                }
            }
        });

        boolean result;

        byte[] deviceKey = new byte[HASH_ID_LENGTH];
        // The first 16 bytes of the hash id form the device key.
        System.arraycopy(this.getHashId(), 0, deviceKey, 0, HASH_ID_LENGTH);

        WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + " " + "connect start");
        OHQBleDriver bleDriver = (OHQBleDriver)ohqDriverCommonApi;
        // On a successful return nothing is reported here; onRetrievePeripheral comes only from
        // the listener.
        OCLErrorInfo bleErrorCode = bleDriver.connect(1, deviceKey, 1, 15);
        result = bleErrorCode.isSuccess();
        if (!result) {
            // An immediate failure clears both the run and connect flags itself before reporting
            // on a new thread.
            finishRunFlag();
            finishRunConnectFlg();

            WLUtilLogUtils.outputLog("connect error");

            final WLAPIException wlapiException;
            if (bleErrorCode.toString().equals("0x200000012")) {
                wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorConnectionTimeoutErrorType,
                    "BLEErrorCode=[" + bleErrorCode + "]");
            } else {
                wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorOHQBleDriverErrorCodeType,
                    "BLEErrorCode=[" + bleErrorCode + "]");
            }

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    WLUtilLogUtils.outputLog("WLEquipmentRetrievePeripherals" + " " + "callback.onFailToConnectPeripheral");
                        callback.onFailToConnectPeripheral(wlapiException);
                }
            });
            thread.start();
        }
    }

    /**
     * Only takes effect after execute, which resets it; once set, the next stop notice calls
     * onStopRetrieve instead of connecting.
     */
    void setStopRetrieveCallback(WLAPIEquipmentCallbackAdapter callback) {
        this.stopRetrieveCallback = callback;
    }

}
