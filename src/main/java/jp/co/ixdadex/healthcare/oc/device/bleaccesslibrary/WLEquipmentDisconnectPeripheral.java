/*
 * Disconnects the current peripheral on a background thread and reports it through
 * onDisconnectPeripheral. run registers a state-change listener on the shared driver first and
 * only then calls connectCancel, so the resulting state change reaches that listener. On the first
 * event with newState 1, the listener finishes the run flag of the current WLSequenceOperation, if
 * any. It then passes a WLAPIPeripheralCommunicator built on the same driver to the callback on a
 * new thread.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

final class WLEquipmentDisconnectPeripheral extends WLEquipmentBase implements Runnable {

    private static WLEquipmentDisconnectPeripheral instance = null;

    private WLSequenceOperation wlSequenceOperation = null;

    /**
     * WLEquipmentDisconnectPeripheralのコンストラクタ。
     */
    private WLEquipmentDisconnectPeripheral() {
    }

    static WLEquipmentDisconnectPeripheral getInstance() {
        if (instance == null) {
            instance = new WLEquipmentDisconnectPeripheral();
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
                    finishRunFlag();

                    WLUtilLogUtils.outputLog("WLEquipmentDisconnectPeripheral" + " " + "oldState:" + oldState + "newState:" + newState + "event:" + event);

                    // Only the first event in state 1 is acted on; the others only finish the run
                    // flag and are logged.
                    if (!isReceived && 1 == newState) {
                        isReceived = true;

                        // Built from the ohqDriverCommonApi field at event time, so it wraps
                        // whatever driver the shared state holds then.
                        final WLAPIPeripheralCommunicator wlapiPeripheralCommunicator = new WLAPIPeripheralCommunicator(ohqDriverCommonApi);

                        wlSequenceOperation = WLAPISequence.getSequenceOperation();
                        if (wlSequenceOperation != null) {
                            WLUtilLogUtils.outputLog("WLEquipmentDisconnectPeripheral" + " " + "wlSequenceOperation finish");
                            wlSequenceOperation.finishRunFlag();
                        }

                        new Thread(new Runnable() {
                            public void run() {
                                callback.onDisconnectPeripheral(wlapiPeripheralCommunicator);
                            }
                        }).start();
                    }
                }
            });
        }
        catch (ClassCastException e) {
            finishRunFlag();
            WLUtilLogUtils.outputLog("ClassCastException:" + e);
            // Returning here skips connectCancel, whose cast would fail the same way.
            return;
        }

        ((OHQBleDriver) ohqDriverCommonApi).connectCancel(null);
    }
}
