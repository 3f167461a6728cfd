/*
 * Starts a BLE connection to one peripheral on a background thread and reports the outcome through
 * the stored WLAPIEquipmentCallbackAdapter. run first registers a state-change listener on the
 * shared driver. It then pushes timeout and retry parameters, copies a 16-byte device key from the
 * hash id and calls connect. A connect call that fails at once is reported directly. Otherwise the
 * listener waits for a successful change to state 3 and passes a WLAPIPeripheralCommunicator to
 * onConnectPeripheral, or reports a failed state change through onFailToConnectPeripheral.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

final class WLEquipmentConnectPeripheral extends WLEquipmentBase implements Runnable {

    private static final int HASH_ID_LENGTH = 16;

    /** タイムアウト時間保持Key：タイムアウト時間（初回通信目処時間(ms)） */
    public static final String KEY_CONNECTION_WAIT_TIMEOUT	= "bleFirstConnectionWaitTimeOut";
    /** タイムアウト時間保持Key：タイムアウト時間（サービス発見） */
    public static final String KEY_DISCOVER_SERVICE_TIMEOUT	= "bleDiscoverServiceTimeout";
    /** タイムアウト時間保持Key：タイムアウト時間（不安定接続タイマ(ms)） */
    public static final String KEY_UNSTABLE_CONNECTION_TIMEOUT	= "bleUnstableConnectionTimeout";
    /** 不安定接続判定Key：リトライ回数 */
    public static final String KEY_UNSTABLE_RETRY_COUNT		= "bleUnstableConnectionRetryCount";

    /** 不安定接続タイマ タイムアウト時間(ms) */
    private static final int CUSTOM_INSTABILITY_CONNECT_TIMEOUT	= 1200;
    /** 初回通信目処タイマ タイムアウト時間(ms) */
    private static final int CUSTOM_FIRST_COMMUNICATION_WAIT_TIMEOUT	= 1000;
    /** サービス発見 タイムアウト時間(ms) */
    private static final int CUSTOM_DISCOVER_SERVICE_TIMEOUT	= 1000 * 7;

    private static WLEquipmentConnectPeripheral instance = null;

    /**
     * WLEquipmentConnectPeripheralのコンストラクタ。
     */
    private WLEquipmentConnectPeripheral() {
    }

    /**
     * Lazily creates one shared instance that holds the callback and driver fields, so each
     * execute call replaces the callback used by any run still waiting on events.
     */
    static WLEquipmentConnectPeripheral getInstance() {
        if (instance == null) {
            instance = new WLEquipmentConnectPeripheral();
        }
        return instance;
    }

    private OHQDriverCommonApi getOHQDriverCommonApi() {
        return ohqDriverCommonApi;
    }

    /**
     * The callback is stored before the worker thread starts, so run and the listener it registers
     * read this callback; execute returns without waiting for the connection.
     */
    public void execute(WLAPIEquipmentCallbackAdapter callback) {
        this.callback = callback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        startRunFlag();

        try {
            OHQBleDriver ohqBleDriver = (OHQBleDriver) ohqDriverCommonApi;

            // The listener is registered before connect is called, so the state changes caused by
            // that call reach it.
            ohqBleDriver.setOnDeviceStateChangeListener(new WLEquipmentCentralManagerCallbackAdapter() {
                // Set only on a successful change to state 3; after that, each further event just
                // finishes the run flag and is otherwise ignored.
                boolean isReceived = false;

                public void onDeviceStateChangeListener(int oldState, int newState, int event, OCLErrorInfo bleErrorCode) {
                    finishRunFlag();
                    if (!isReceived) {
                        WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + "#" + "connect" + " " + "oldState:" + oldState + "newState:" + newState + "event:" + event);

                        boolean isSuccess = bleErrorCode.isSuccess();
                        Thread thread;
                        if (isSuccess) {
                            // 接続完了の場合
                            if (3 == newState) {
                                isReceived = true;
                                WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + "#" + "connect" + " " + "SUCCESS:" + bleErrorCode.getErrorCode());

                                final WLAPIPeripheralCommunicator wlapiPeripheralCommunicator = new WLAPIPeripheralCommunicator(getOHQDriverCommonApi());
                                thread = new Thread(new Runnable() {
                                    public void run() {
                                        WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + " " + "callback.onConnectPeripheral");
                                        callback.onConnectPeripheral(wlapiPeripheralCommunicator);
                                    }
                                });
                            }
                            else {
                                // A successful event in any state other than 3 is only logged;
                                // isReceived stays false, so a later event can still complete or
                                // fail the connection.
                                WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + "#" + "connect" + " " + "newState:" + newState);
                                return;
                            }
                        }
                        // 接続失敗およびリトライ失敗の場合
                        else {
                            // The failure path does not set isReceived, so each later failed event
                            // also produces an onFailToConnectPeripheral call.
                            WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + "#" + "connect" + " " + "FAILED:" + bleErrorCode);

                            final WLAPIException wlapiException;
                            // Only an exact string match on this one error code is classed as a
                            // connection timeout; every other code becomes the driver error type,
                            // and both messages carry the code text.
                            if (bleErrorCode.toString().equals("0x200000012")) {
                                wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorConnectionTimeoutErrorType,
                                    "BLEErrorCode=[" + bleErrorCode + "]");
                            } else {
                                wlapiException = new WLAPIException(WLEnumErrorType.WLAPIErrorOHQBleDriverErrorCodeType,
                                    "BLEErrorCode=[" + bleErrorCode + "]");
                            }

                            thread = new Thread(new Runnable() {
                                public void run() {
                                    WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + " " + "callback.onFailToConnectPeripheral");
                                    callback.onFailToConnectPeripheral(wlapiException);
                                }
                            });
                        }

                        // Starts whichever callback thread the branch built, so the callback does
                        // not run on the thread that delivered the state change.
                        thread.start();
                    }
                }
            });
        }
        catch (ClassCastException e) {
            // If the driver is not an OHQBleDriver, the run flag is cleared and run returns before
            // any parameter is set or connect is tried, with no callback.
            finishRunFlag();
            WLUtilLogUtils.outputLog("ClassCastException");
            return;
        }

        Bundle bundle = new Bundle();

        // Worked values: the first-communication wait is 1000 ms and service discovery is 7 × 1000
        // = 7000 ms, set on this driver instance.
        bundle.putInt(KEY_CONNECTION_WAIT_TIMEOUT, CUSTOM_FIRST_COMMUNICATION_WAIT_TIMEOUT);
        bundle.putInt(KEY_DISCOVER_SERVICE_TIMEOUT, CUSTOM_DISCOVER_SERVICE_TIMEOUT);
        OHQBleDriver ohqBleDriver = (OHQBleDriver) ohqDriverCommonApi;
        ohqBleDriver.setDeviceParameter(bundle);

        boolean result;

        // The same bundle is extended, so the static setParameter call receives all four keys: the
        // two timeouts above plus the 1200 ms unstable-connection timer and a retry count of 2.
        bundle.putInt(KEY_UNSTABLE_CONNECTION_TIMEOUT, CUSTOM_INSTABILITY_CONNECT_TIMEOUT);
        bundle.putInt(KEY_UNSTABLE_RETRY_COUNT, 2);
        OHQBleDriver.setParameter(bundle);

        byte[] deviceKey = new byte[HASH_ID_LENGTH];
        // Only the first 16 bytes of the hash id are used; System.arraycopy throws if the hash id
        // is shorter than that.
        System.arraycopy(this.getHashId(), 0, deviceKey, 0, HASH_ID_LENGTH);

        OHQBleDriver bleDriver = (OHQBleDriver)ohqDriverCommonApi;
        // On a successful return nothing is reported here; onConnectPeripheral comes only from the
        // listener registered above.
        OCLErrorInfo bleErrorCode = bleDriver.connect(0, deviceKey, 1, 15);
        result = bleErrorCode.isSuccess();
        // An immediate failure finishes the run flag, is mapped with the same
        // timeout-or-driver-error rule as the listener, and is reported on a new thread.
        if (!result) {
            finishRunFlag();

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
                    WLUtilLogUtils.outputLog("WLEquipmentConnectPeripheral" + " " + "callback.onFailToConnectPeripheral");
                    callback.onFailToConnectPeripheral(wlapiException);
                }
            });
            thread.start();
        }
    }
}
