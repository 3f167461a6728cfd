package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * Device scan manager class.
 *
 */
public class BLEScanDevice {

    // ===========================================================
    // Constants
    // ===========================================================

    /** Debug TAG */
    private static final String TAG = BLEScanDevice.class.getSimpleName();

    /** flag for looking for operations for scan timeout */
    private static final int TASK_MODE_TIMER = 0;
    /** flag for performing only the mandatory stop processing of scan */
    private static final int TASK_MODE_FORCE_STOP = 1;

    // ===========================================================
    // Fields
    // ===========================================================

    /**
     *  List of Services specified at the start of scanning operation.
     */
    private String[] mUuids;
    /**
     *  List of Local names specified at the start of scanning operation.
     */
    private String[] mLocalNames;
    /**
     * Timeout value specified at the start of scanning operation (msec).
     */
    private long mTimeOut;
    /**
     * Timer for scan timeout.
     */
    private Timer mScanningTimer = null;
    /**
     * TimerTask for scan timeout.
     */
    private TimerTask mTimerTask = null;
    /**
     * Listener that is specified at the start of scan operation.
     */
    private BLEOnScanListener mListener;
    /**
     * Callback object.
     */
    private BLEScanningDeviceCallback mCallback;
    /**
     * flag set during scanning operation.
     */
    private int mMode;

    // ===========================================================
    // Constructors
    // ===========================================================
    /**
     * constructor with arguments.
     *
     * @param uuids UUID list to discovery
     * @param localNames name list to discovery
     * @param timeOut timeout duration in millisecond
     * @param listener On event Listener object to discover
     * @param callback Listener for timeout and stop scanning
     */
    BLEScanDevice(String[] uuids,
                  String[] localNames,
                  long timeOut,
                  BLEOnScanListener listener,
                  BLEScanningDeviceCallback callback) {

        mUuids = uuids;
        mLocalNames = localNames;
        mTimeOut = timeOut;
        mCallback = callback;
        mListener = listener;
    }

    // ===========================================================
    // Usual methods
    // ===========================================================
    /**
     * get UUID array field to discover.
     *
     * @return service UUID
     */
    public String[] getUuids() {
        DebugLog.v(TAG, "getUuids Start/End");
        return mUuids;
    }

    /**
     * get device names array to discover.
     *
     * @return localNames
     */
    public String[] getLocalNames() {
        DebugLog.v(TAG, "getLocalNames Start/End");
        return mLocalNames;
    }

    /**
     * get timeout process flag field.
     *
     * @return mode flag
     */
    public int getMode() {
        DebugLog.v(TAG, "getMode : " + mMode);
        return mMode;
    }

    /**
     * get the callback argument of the discovery start process.
     *
     * @return listener event listener
     */
    public BLEOnScanListener getScanListener() {
        DebugLog.v(TAG, "getScanListener Start/End");
        return mListener;
    }

    /**
     * start first timer task.
     */
    public void startTimer() {
        DebugLog.v(TAG, "startTimer Start");
        // A timeout of 0 means no timeout timer is scheduled, and the scan runs until it is
        // stopped.
        if (0 != mTimeOut) {
            mTimerTask = new ScanTimerTask(this, TASK_MODE_TIMER, 0);
            // Timer(false) uses a non-daemon thread that lives until the timer is cancelled,
            // either here by stopTimer or updateTimer, or after the task runs.
            mScanningTimer = new Timer(false);
            mScanningTimer.schedule(mTimerTask, mTimeOut);
        }
        DebugLog.v(TAG, "startTimer End");
    }

    /**
     * start second or later timer task.
     *
     * @param reason discovery stop reason
     */
    public void stopTimer(int reason) {
        DebugLog.v(TAG, "stopTimer Start");
        if (mScanningTimer != null) {
            mScanningTimer.cancel();
            mScanningTimer = null;
            mTimerTask = null;
        }
        // Any pending timeout is cancelled first, then the force-stop callback is scheduled 1 ms
        // later on a new Timer thread. It therefore runs on that timer thread, not the caller's,
        // even when no timeout timer was running.
        mMode = TASK_MODE_FORCE_STOP;
        mTimerTask = new ScanTimerTask(this, TASK_MODE_FORCE_STOP, reason);
        mScanningTimer = new Timer(false);
        mScanningTimer.schedule(mTimerTask, 1);
        DebugLog.v(TAG, "stopTimer End");
    }

    /**
     * update timer task.
     *
     * @param uuids      UUID list to discovery
     * @param localNames name list to discovery
     * @param timeout    timeout duration in millisecond
     */
    public void updateTimer(String[] uuids,
                            String[] localNames,
                            long timeout) {
        DebugLog.v(TAG, "updateTimer Start");
        if (mScanningTimer != null) {
            mScanningTimer.cancel();
            mScanningTimer = null;
            mTimerTask = null;
        }

        mUuids = uuids;
        mLocalNames = localNames;
        mTimeOut = timeout;

        // The timeout restarts from now with the new value. With 0, no timer remains after the
        // update.
        if (0 != mTimeOut) {
            mScanningTimer = new Timer(false);

            mTimerTask = new ScanTimerTask(this, TASK_MODE_TIMER, 0);

            mScanningTimer.schedule(mTimerTask, mTimeOut);
        }
        DebugLog.v(TAG, "updateTimer End");
    }

    /**
     * Class for discovery process.
     * <p>
     * Runs separately in two cases:
     * <li>At the start of the discovery operation, when waiting for timeout process
     * <li>When the discovery operation is stopped, to delete the remaining timer tasks.
     *
     */
    public class ScanTimerTask extends TimerTask {
        private String       TAG = ScanTimerTask.class.getSimpleName();

        BLEScanDevice mDevice;
        int           mMode;
        private int   mReason;

        /**
         * Constructor.
         * @param device BLEScanDevice object
         * @param mode   flag for to run the discovery timer task
         * @param reason discovery stop reason
         */
        ScanTimerTask(BLEScanDevice device, int mode, int reason) {
            mDevice = device;
            mMode   = mode;
            mReason = reason;
        }

        /**
         * Timertask exec function.
         * <p>
         * <li>In timer mode, the timeout handling is executed by calling the
         * callback's timeoutScanning.
         * <li>In force stop mode, only the minimum of the process is performed by
         * calling the callback's stopScanning.
         * <li>regardless of which one to perform, the remaining timer task after you are
         * running will be deleted.
         */
        @Override
        public void run() {
            DebugLog.v(TAG, "run Start");

            if (mCallback != null) {
                // mMode here is the task's own mode. It hides the field of the same name in
                // BLEScanDevice.
                if (mMode == TASK_MODE_TIMER) {
                    mCallback.timeoutScanning(mDevice);
                } else {
                    mCallback.stopScanning(mDevice, mReason);
                }
            } else {
                DebugLog.v(TAG, "discover timeout. but callback is null.");
            }

            // After either callback, the outer timer is cancelled and both fields are cleared,
            // which ends the timer's thread. These are fields of the enclosing BLEScanDevice, not
            // of mDevice.
            BLEScanDevice.this.mScanningTimer.cancel();
            BLEScanDevice.this.mScanningTimer = null;
            BLEScanDevice.this.mTimerTask = null;

            DebugLog.v(TAG, "run End");
        }
    }
}
