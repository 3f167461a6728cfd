/*
 * Exposes one process-wide wrapper over the BLE library's equipment and sequence objects, which
 * are created together on the first getInstance call. Equipment calls cover scanning, UUID lookup,
 * connecting, disconnecting, device state and activity dispatch. Sequence calls run activation,
 * equipment registration and vital-data upload. activate, registerEquipment and
 * uploadVitalDataWithActivity share one order: interrupt the running sequence, enable foreground
 * dispatch on the activity, block for 500 ms, then start the new sequence. Every method
 * null-checks the wrapped object it uses, so a missing object turns the call into a logged no-op.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipment;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipmentCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIPeripheralCommunicator;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPISequence;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPISequenceCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumDeviceStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumRegisterModeType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumSequenceType;

/**
 * A class that wraps the WLAPIEquipment and WLAPISequence classes of the BLE library.
 *
 */
public class BluetoothEquipmentManager {
    /**
     * log tag
     */
    private static final String LOG_TAG = "y";

    /**
     * Stays null until the first getInstance call and is then reused for the life of the process.
     */
    private static BluetoothEquipmentManager instance = null;

    /**
     * Wrapped library object for scanning, connecting, device state and activity dispatch.
     */
    private WLAPIEquipment equipment = null;
    /**
     * Wrapped library object for multi-step flows; interrupt, activate, registerEquipment and
     * uploadVitalData all go through it.
     */
    private WLAPISequence sequence = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BluetoothEquipmentManager() {

    }

    /**
     * get singleton instance of BluetoothEquipmentManager class
     */
    public static BluetoothEquipmentManager getInstance(Context context, Intent intent) {

        Logger.logDetail(LOG_TAG, "getInstance", "START");

        // Only the first call uses context and intent; later calls return the existing wrapper and
        // ignore both arguments.
        if (instance == null) {

            instance = new BluetoothEquipmentManager();
            // The equipment object gets both the context and the intent, while the sequence object
            // below gets only the context.
            instance.equipment = WLAPIEquipment.getInstance(context, intent);
            instance.sequence = WLAPISequence.getInstance(context);

        }

        Logger.logDetail(LOG_TAG, "getInstance", "END");

        return instance;
    }

    /**
     * interrupt the running sequence and start the activation sequence
     *
     * @param act                     the activity
     * @param sequenceCallbackHandler sequence callback listener
     */
    public void activate(Activity act, WLAPISequenceCallbackAdapter sequenceCallbackHandler) {
        Logger.logDetail(LOG_TAG, "activate", "START");

        // Stops whatever sequence is running so the activation below does not start on top of it.
        if (sequence != null) {
            sequence.interrupt();
        }
        if (equipment != null) {
            // Foreground dispatch is turned on for the caller's activity before the new sequence
            // starts.
            equipment.enableForegroundDispatch(act);
        }

        try {
            // Blocks the calling thread for 500 ms between the interrupt and the new sequence; on
            // the main thread this stalls the UI for that long.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interruption during the wait is only logged, and activation still goes ahead.
            Logger.logErrorDetail(LOG_TAG, "registEquipment", e);
        }

        if (sequence != null) {
            // Password and device secret are read from ApiConfig on each call, so changed values
            // take effect on the next activation.
            sequence.activate(
                    ApiConfig.getPassword(),
                    ApiConfig.getDeviceSecret(),
                    sequenceCallbackHandler
            );
        }


        Logger.logDetail(LOG_TAG, "activate", "END");

    }

    /**
     * get current device state
     */
    public WLEnumDeviceStateType getDeviceState() {

        Logger.logDetail(LOG_TAG, "deviceObjKind", "START");

        // Falls back to WLAPIDeviceStateUnknown when no equipment object exists, so the result is
        // never null from this path.
        WLEnumDeviceStateType deviceState = WLEnumDeviceStateType.WLAPIDeviceStateUnknown;
        if (equipment != null) {
            deviceState = equipment.deviceObjKind();
        }

        Logger.logDetail(LOG_TAG, "deviceObjKind", "END");

        return deviceState;
    }

    /**
     * connect to a peripheral by its name
     */
    public void connect(String deviceName, String password, WLAPIEquipmentCallbackAdapter callback) {

        Logger.logDetail(LOG_TAG, "connect", "START");

        if (equipment != null) {
            // Connects by peripheral name and password; the outcome comes back through callback,
            // not through a return value.
            equipment.connectPeripheralWithPeripheralName(deviceName, password, callback);
        }

        Logger.logDetail(LOG_TAG, "connect", "END");
    }

    /**
     * start scan
     */
    public void scan(ArrayList<String> uuidList, long timeout, WLAPIEquipmentCallbackAdapter callback) {

        Logger.logDetail(LOG_TAG, "scan", "START");

        if (equipment != null) {
            // The first filter argument is always null, so only uuidList and timeout narrow the
            // scan.
            equipment.startScanWithFilteringList(null, uuidList, timeout, callback);
        }

        Logger.logDetail(LOG_TAG, "scan", "END");
    }

    /**
     * stop scan
     */
    public void stopScan(WLAPIEquipmentCallbackAdapter callback) {

        Logger.logDetail(LOG_TAG, "stopScan", "START");

        if (equipment != null) {
            equipment.stopScan(callback);
        }

        Logger.logDetail(LOG_TAG, "stopScan", "END");
    }

    /**
     * Looks up peripherals by the given id within the timeout and reports them through callback;
     * option is passed through unchanged.
     */
    public void retrieveWithUuid(String deviceId, long timeout, String option, WLAPIEquipmentCallbackAdapter callback) {

        Logger.logDetail(LOG_TAG, "retrieveWithUuid", "START");

        if (equipment != null) {
            equipment.retrievePeripheralsWithPeripheralUuid(deviceId, timeout, option, callback);
        }

        Logger.logDetail(LOG_TAG, "retrieveWithUuid", "END");
    }

    public void stopRetrieve(WLAPIEquipmentCallbackAdapter callback) {

        Logger.logDetail(LOG_TAG, "stopRetrieve", "START");

        if (equipment != null) {
            equipment.stopRetrieve(callback);
        }

        Logger.logDetail(LOG_TAG, "stopRetrieve", "END");
    }

    /**
     * Forwards to the library's didDisconnectPeripheral, while disconnect below calls
     * disconnectPeripheral.
     */
    public void didDisconnect(WLAPIPeripheralCommunicator peripheral, WLAPIEquipmentCallbackAdapter callback) {
        Logger.logDetail(LOG_TAG, "didDisconnect", "START");

        if (equipment != null) {
            equipment.didDisconnectPeripheral(peripheral, callback);
        }

        Logger.logDetail(LOG_TAG, "didDisconnect", "END");
    }

    public void disconnect(WLAPIPeripheralCommunicator peripheral, WLAPIEquipmentCallbackAdapter callback) {
        Logger.logDetail(LOG_TAG, "disconnect", "START");

        if (equipment != null) {
            equipment.disconnectPeripheral(peripheral, callback);
        }

        Logger.logDetail(LOG_TAG, "disconnect", "END");
    }

    /**
     * Calls the library's disableBackgroudDispatch with the activity.
     */
    public void disableDispatch(Activity act) {
        Logger.logDetail(LOG_TAG, "disableDispatch", "START");

        if (equipment != null) {
            equipment.disableBackgroudDispatch(act);
        }

        Logger.logDetail(LOG_TAG, "disableDispatch", "END");
    }

    /**
     * Runs the same interrupt, dispatch and 500 ms wait as activate, then starts registration in
     * the given mode for the peripheral.
     */
    public void registerEquipment(Activity act, WLEnumRegisterModeType mode, final WLAPIPeripheralCommunicator peripheral, WLAPISequenceCallbackAdapter sequenceCallbackHandler) {
        Logger.logDetail(LOG_TAG, "registEquipment", "START");

        if (sequence != null) {
            sequence.interrupt();
        }
        if (equipment != null) {
            equipment.enableForegroundDispatch(act);
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logErrorDetail(LOG_TAG, "registEquipment", e);
        }

        if (sequence != null) {
            sequence.registerEquipment(mode, peripheral, sequenceCallbackHandler);
        }


        Logger.logDetail(LOG_TAG, "registEquipment", "END");
    }

    /**
     * Reports false when no sequence object exists, so a false result does not prove the library
     * was asked.
     */
    public boolean isRunningSequence(WLEnumSequenceType type) {
        Logger.logDetail(LOG_TAG, "isRunningSequence", "START");

        boolean result = false;

        if (sequence != null) {
            result = sequence.isRunningSequence(type);
        }

        Logger.logDetail(LOG_TAG, "isRunningSequence", "END");

        return result;
    }

    /**
     * Interrupts the running sequence without enabling dispatch or waiting.
     */
    public void interrupt() {
        Logger.logDetail(LOG_TAG, "interrupt", "START");

        if (sequence != null) {
            sequence.interrupt();
        }

        Logger.logDetail(LOG_TAG, "interrupt", "END");
    }

    /**
     * Prepares like activate: interrupt, foreground dispatch on act and a 500 ms wait, then upload
     * from the peripheral.
     */
    public void uploadVitalDataWithActivity(Activity act, WLAPIPeripheralCommunicator peripheral, WLAPISequenceCallbackAdapter sequenceCallbackHandler) {
        Logger.logDetail(LOG_TAG, "uploadVitalData", "START");

        if (sequence != null) {
            sequence.interrupt();
        }

        if (equipment != null) {
            equipment.enableForegroundDispatch(act);
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logErrorDetail(LOG_TAG, "uploadVitalData", e);
        }

        if (sequence != null) {
            sequence.uploadVitalData(peripheral, sequenceCallbackHandler);
        }


        Logger.logDetail(LOG_TAG, "uploadVitalData", "END");
    }

    /**
     * Starts the upload at once, with no interrupt, dispatch or wait, so any sequence already
     * running is left in place.
     */
    public void uploadVitalData(WLAPIPeripheralCommunicator peripheral, WLAPISequenceCallbackAdapter sequenceCallbackHandler) {
        Logger.logDetail(LOG_TAG, "uploadVitalData", "START");

        if (sequence != null) {
            sequence.uploadVitalData(peripheral, sequenceCallbackHandler);
        }


        Logger.logDetail(LOG_TAG, "uploadVitalData", "END");
    }

    /**
     * custom exception class
     */
    public static class EquipmentException extends Exception {
        /**
         * Holds the text that getMessage returns.
         */
        String message;

        /**
         * The tag becomes the superclass message, but getMessage is overridden, so callers see
         * message and method is not stored.
         */
        public EquipmentException(String tag, String method, String message) {
            super(tag);
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
