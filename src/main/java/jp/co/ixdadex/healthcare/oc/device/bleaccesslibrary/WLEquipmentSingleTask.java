/*
 * Runs one request-and-answer exchange with the device through the WL command API, on a new thread
 * for each execute call. The caller sets the frame and the timeout on the shared instance, then
 * calls execute with a communicator callback. run installs a one-shot answer listener and sends
 * the frame. Each outcome goes through report, which clears the run flag and calls
 * onReceiveSingleTask on a thread of its own.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnReceiveWlCommandListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQWlpApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * Sends one task command frame (built by WLAPIPeripheralCommunicator.runSingleTask) on a worker
 * thread and reports the data of the device's answer, or the error, through
 * onReceiveSingleTask.
 */
final class WLEquipmentSingleTask extends WLEquipmentBase implements Runnable {

    /** Resends after a time-out. */
    private static final int TASK_RETRY = 1;

    /**
     * Lazily created and shared by every getInstance caller, so command, timeout and taskCallback
     * hold whatever the latest set calls stored.
     */
    private static WLEquipmentSingleTask instance = null;

    private byte[] command;
    private int timeout;
    private WLAPIPeripheralCommunicatorCallbackAdapter taskCallback;

    /**
     * WLEquipmentSingleTaskのコンストラクタ。
     */
    private WLEquipmentSingleTask() {
    }

    static WLEquipmentSingleTask getInstance() {
        if (instance == null) {
            instance = new WLEquipmentSingleTask();
        }
        return instance;
    }

    void setCommand(byte[] command) {
        this.command = command;
    }

    /**
     * @param timeout seconds to wait for the answer
     */
    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A task reports to a WLAPIPeripheralCommunicatorCallbackAdapter only.
     */
    public void execute(WLAPIEquipmentCallbackAdapter callback) {
        // This overload always throws, which leaves the package-private overload below as the only
        // working entry.
        throw new IllegalArgumentException("a single task reports to a WLAPIPeripheralCommunicatorCallbackAdapter");
    }

    void execute(WLAPIPeripheralCommunicatorCallbackAdapter callback) {
        this.taskCallback = callback;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        startRunFlag();
        // Copied into a local so that this run's listener and report keep its callback even if a
        // later execute overwrites taskCallback.
        final WLAPIPeripheralCommunicatorCallbackAdapter resultCallback = taskCallback;
        final OHQWlpApi wlpApi = ohqDriverCommonApi.getWlpApi();

        wlpApi.setOnReceiveWlCommandListener(new OHQOnReceiveWlCommandListener() {
            @Override
            public void onReceiveResponseCommandListener(OHQWlCommand wlCommand, OCLErrorInfo errorInfo) {
                // Removed before anything else, so the listener handles one answer only.
                wlpApi.setOnReceiveWlCommandListener(null);
                // A transport failure is reported with the time-out error type and no data.
                if (!errorInfo.isSuccess()) {
                    WLUtilLogUtils.outputLog("WLEquipmentSingleTask FAILED:" + errorInfo);
                    report(resultCallback, null, new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceTimeoutErrorType,
                        "BLEErrorCode=[" + errorInfo + "]"));
                    return;
                }
                byte resultCode = wlCommand.getResultCodeFromResCommandPacketData();
                byte[] data = wlCommand.getDataFromResCommandPacketData();
                // A device error code still passes along the answer's data, together with the
                // exception.
                if (resultCode != WLDeviceBLEResponseValidator.ECODE_NONE_ERROR) {
                    report(resultCallback, data, new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType,
                        "error code[" + resultCode + "] was received"));
                } else {
                    report(resultCallback, data, null);
                }
            }
        });

        // The timeout is in seconds; with TASK_RETRY, the frame is sent once more after a first
        // time-out.
        OHQWlCommand wlCommand = new OHQWlCommand(timeout, TASK_RETRY);
        wlCommand.setReqCommandPacketData(command);
        OCLErrorInfo errorInfo = wlpApi.sendWlCommand(wlCommand);
        // A failed send reports here, and the listener is removed so nothing is left waiting on
        // this run.
        if (!errorInfo.isSuccess()) {
            wlpApi.setOnReceiveWlCommandListener(null);
            WLUtilLogUtils.outputLog("WLEquipmentSingleTask sendWlCommand failed:" + errorInfo);
            report(resultCallback, null, new WLErrDeviceException(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType,
                "sendWlCommand failed"));
        }
    }

    private void report(final WLAPIPeripheralCommunicatorCallbackAdapter resultCallback, final byte[] result, final WLAPIException e) {
        // The flag is cleared before the callback thread starts, so another task can begin while
        // the callback is still running.
        finishRunFlag();
        new Thread(new Runnable() {
            public void run() {
                resultCallback.onReceiveSingleTask(result, e);
            }
        }).start();
    }
}
