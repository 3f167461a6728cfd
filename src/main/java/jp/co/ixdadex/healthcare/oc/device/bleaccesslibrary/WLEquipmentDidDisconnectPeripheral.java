/*
 * Waits for the peripheral to reach state 1 and then reports the disconnection through
 * onDidDisconnectPeripheral. run only registers a state-change listener on the shared driver and
 * returns; it does not start a disconnect itself. On the first event with newState 1, the listener
 * also finishes the run flag of the current WLSequenceOperation, if WLAPISequence has one, before
 * the callback runs on a new thread.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

final class WLEquipmentDidDisconnectPeripheral extends WLEquipmentBase implements Runnable {

    private static WLEquipmentDidDisconnectPeripheral instance = null;

    /**
     * Holds the sequence operation read at the moment the disconnection was seen; it is assigned
     * only in the listener.
     */
    private WLSequenceOperation wlSequenceOperation = null;

    /**
     * WLEquipmentDidDisconnectPeripheralのコンストラクタ。
     */
    private WLEquipmentDidDisconnectPeripheral() {
    }

    /**
     * Lazily creates the one shared instance, so a new execute replaces the stored callback.
     */
    static WLEquipmentDidDisconnectPeripheral getInstance() {
        if (instance == null) {
            instance = new WLEquipmentDidDisconnectPeripheral();
        }
        return instance;
    }

    private OHQDriverCommonApi getOHQDriverCommonApi() {
        return ohqDriverCommonApi;
    }

    public void execute(WLAPIEquipmentCallbackAdapter callback) {
        this.callback = callback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        startRunFlag();

        try {
            OHQBleDriver ohqBleDriver = (OHQBleDriver) ohqDriverCommonApi;

            ohqBleDriver.setOnDeviceStateChangeListener(new WLEquipmentCentralManagerCallbackAdapter() {
                boolean isReceived = false;

                public void onDeviceStateChangeListener(int oldState, int newState, int event, OCLErrorInfo bleErrorCode) {
                    // Each event, whatever its state, finishes this object's run flag and is
                    // logged.
                    finishRunFlag();

                    WLUtilLogUtils.outputLog("WLEquipmentDidDisconnectPeripheral" + " " + "oldState:" + oldState + "newState:" + newState + "event:" + event);
                    // Only the first event with newState 1 acts; events in other states, and any
                    // after it, are ignored.
                    if (!isReceived && 1 == newState) {
                        isReceived = true;

                        wlSequenceOperation = WLAPISequence.getSequenceOperation();
                        if (wlSequenceOperation != null) {
                            WLUtilLogUtils.outputLog("WLEquipmentDidDisconnectPeripheral" + " " + "wlSequenceOperation finish");
                            wlSequenceOperation.finishRunFlag();
                        }

                        WLUtilLogUtils.outputLog("WLEquipmentDidDisconnectPeripheral" + " " + "didDisconnectCallback");
                        new Thread(new Runnable() {
                            public void run() {
                                callback.onDidDisconnectPeripheral();
                            }
                        }).start();
                    }
                }
            });
        }
        catch (ClassCastException e) {
            // On a driver that is not an OHQBleDriver, the run flag is cleared and no listener is
            // registered, so no callback follows.
            finishRunFlag();
            WLUtilLogUtils.outputLog("ClassCastException:" + e);
        }
    }
}
