/*
 * Coordinates BLE scanning and connection scheduling for the process through a single lazily
 * created instance. Scan requests are registered with a BLEScanningDevice registry after the
 * wrapper starts the radio scan, and each advertisement the wrapper reports is matched by address
 * and name so every matching listener receives its own new driver. Connection requests arrive as
 * messages on a dedicated handler thread, which moves drivers between a first-attempt queue, a
 * retry queue, a list of in-progress connections and a connected list, bounded by static limits
 * that setParameter can change. Delayed optimization messages stop connection attempts that take
 * too long and requeue them. Adapter broadcasts update the cached Bluetooth state, notify a
 * listener and trigger cleanup when Bluetooth turns off.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;
import jp.co.ixdadex.healthcare.oc.device.utility.ObjectCopy;
import jp.co.ixdadex.healthcare.oc.device.utility.UiUtils;

/**
 * @class BLEManager.java
 * @brief manage BLE connection/scan.
 *
 */
public class BLEManager {
    private final static String TAG = BLEManager.class.getSimpleName();

    /**
     * Custom action string added to the receiver's filter in bleInitialize, next to the platform
     * Bluetooth actions, so pairing requests reach the same receiver.
     */
    static final String ACTION_PAIRING_REQUEST_JB = "android.bluetooth.device.action.PAIRING_REQUEST";

    static final String EXTRA_PAIRING_VARIANT_JB = "android.bluetooth.device.extra.PAIRING_VARIANT";

    /**
     * Created on the first getInstance call and then reused; it is never reset to null in this
     * class.
     */
    private static BLEManager sInstance = null;

    // default connectable device max count (device limitation).
    private static final int MAX_CONNECTED_DEVICE_DEFAULT = 3;

    // default max connectable device count (multiple mode limitation).
    private static final int MAX_MULTIPLE_CONNECT_DEVICE_DEFAULT = 1;

    // default connect interval timer.
    private static final int CONNECT_OPTIMIZE_INTERVAL_TIME = 5;

    /**
     * Default for sSendRequestBluetoothEnable; when that flag is true, startScan asks the UI to
     * turn Bluetooth on instead of only returning an error.
     */
    private static final boolean SEND_REQUEST_BLUETOOTH_ENABLE = false;

    /**
     * Called from the broadcast callback only when the cached state actually changes, so repeated
     * STATE_ON broadcasts produce one notification.
     */
    private BLEOnBluetoothStateChangeListener mOnBluetoothStateChangeListener = null;

    /**
     * Registered with the context in bleInitialize for the adapter state, ACL, bond state and
     * pairing request actions.
     */
    private BLEBtBroadCastReceiver mBloadCast = new BLEBtBroadCastReceiver();

    /**
     * Created in bleInitialize; it supplies the adapter, the system Bluetooth manager, radio scan
     * start and stop, the Bluetooth state and the GATT server calls used here.
     */
    private BLEManagerWrapper mBleWrapper = null;

    /**
     * Registry of active scan listeners; startScan, stopScan and handleFoundDevice each
     * synchronize on this object before using it.
     */
    private BLEScanningDevice mScanningDevice = null;

    private Context mContext = null;

    /**
     * Filled by setScanFilterWithServiceUUIDs; set to null when that method gets null or an empty
     * array.
     */
    private UUID[] mUuidsFilter = null;

    /**
     * Cached Bluetooth state: the broadcast callback stores 2 on STATE_ON and 1 on STATE_OFF or
     * STATE_TURNING_OFF, and startScan refuses to scan unless it is 2.
     */
    private int mBtState = 0;

    /**
     * Runs on mHandlerThread, so every connection-control message is handled one at a time on that
     * single thread, in the order it was sent or as its delay expires.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private static final String HANDLER_THREAD_NAME = "BLEManagerHandler";

    // The waiting connection list(1st priority).
    private LinkedList<BLEDriverForManager> mFirstConnectionWaitQueue;

    // The waiting connection list(2nd priority).
    private LinkedList<BLEDriverForManager> mRetryConnectionWaitQueue;

    // The processing connecting list.
    private LinkedList<BLEDriverForManager> mParallelConnectingList;
    /**
     * Guards mParallelConnectingList; code outside handleMessage, such as the broadcast callback
     * and isContainParallelConnectingList, reads the list only while holding this lock.
     */
    private final Object mParallelConnectingListLock = new Object();

    // The Connected list.
    private ArrayList<BLEDriverForManager> mConnectedList;

    /**
     * Limit on drivers in mParallelConnectingList; the handler also caps that list by
     * sMaxConnectedDevice, so the smaller of the two applies. Being static, a value set with
     * setParameter before getInstance is honoured.
     */
    private static int sMaxMultipleConnectingDevice = MAX_MULTIPLE_CONNECT_DEVICE_DEFAULT;

    /**
     * Compared in isConnectedListMax against both this manager's connected list and the system's
     * GATT connections.
     */
    private static int sMaxConnectedDevice = MAX_CONNECTED_DEVICE_DEFAULT;

    private static boolean sSendRequestBluetoothEnable = SEND_REQUEST_BLUETOOTH_ENABLE;

    /**
     * In seconds; sendConnectOptimizationEvent multiplies it by 1000, so the default 5 gives a
     * 5000 ms delay.
     */
    private static int sConnectOptimizeIntervalTime = CONNECT_OPTIMIZE_INTERVAL_TIME;

    private static final int CONNECTION_GUARD_TIME_DEFAULT =  500;  // 500ms
    /**
     * Milliseconds that guardTimer sleeps on the handler thread before a queued driver is
     * connected; no other message is handled during that sleep.
     */
    private static int sConnectionGuardTime = CONNECTION_GUARD_TIME_DEFAULT;

    // CTS server enable.
    private static boolean CTS_SERVER_ENABLE = true;
    /**
     * openGattServer posts the GATT server setup only while this is true; setParameter changes it
     * through the "bleCTSServerEnabled" key.
     */
    private static boolean sCTSServerEnabled = true;
    /**
     * Constructor
     */
    private BLEManager(Context context) {
        // Lists and the handler thread are set up before bleInitialize because that step registers
        // the receiver and callbacks whose code uses mHandler and the four lists.
        DebugLog.v(TAG, "BLEManager Start");
        mContext = context;
        connectCtrlInitialize();
        threadInitialize();
        bleInitialize(context);
        DebugLog.v(TAG, "BLEManager End");
    }

    /**
     * Drivers whose retry counter is 0 go to the first queue and all others to the retry queue;
     * pollWaitingConnectQueue drains the first queue before the retry queue, so first attempts
     * take priority. For example, after a reconnect event calls countUp, a driver with counter 1
     * lands in the retry queue.
     */
    private void addWaitingConnectQueue(BLEDriverForManager drv) {
        DebugLog.v(TAG, "addQueue Start");
        if (drv.getCounter() == 0) {
            mFirstConnectionWaitQueue.add(drv);
        } else {
            mRetryConnectionWaitQueue.add(drv);
        }
        DebugLog.v(TAG, "addQueue End");
    }

    /**
     * Stops the radio scan and then removes every registered listener with the given reason; the
     * broadcast callback calls this with 2 when Bluetooth starts turning off.
     */
    private void allScanningStop(int reason) {
        DebugLog.v(TAG, "allScanningStop Start");
        mBleWrapper.stopScanning();
        mScanningDevice.removeAllScanDevice(reason);
        DebugLog.v(TAG, "allScanningStop End");
    }

    @SuppressLint("NewApi")
    private void bleInitialize(Context context) {
        DebugLog.v(TAG, "initialize Start");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(ACTION_PAIRING_REQUEST_JB);
        context.registerReceiver(mBloadCast, filter);
        mBleWrapper = new BLEManagerWrapper(context, mMgrCallbacks);
        mBleWrapper.initialize();
        BLEBtBroadCastReceiveCallback.getInstance().setCallback(context, mBroadCastCallback);
        // Runs after the wrapper exists because it reads the state from it; it seeds mBtState so
        // startScan can check it before any broadcast arrives.
        getBluetoothState();
        mScanningDevice = new BLEScanningDevice(mScanningDeviceCallback);
        DebugLog.v(TAG, "initialize End");
    }

    /**
     * Removes the pending optimization message (what 6) whose obj is this exact driver object,
     * since Handler matches message objects by identity. Returns true only when such a message was
     * pending.
     */
    private boolean cancelOptimaizeTimer(BLEDriverForManager driver) {
        if (mHandler.hasMessages(6, driver)) {
            mHandler.removeMessages(6, driver);
            DebugLog.v(TAG, "removed optimze event.");
            return true;
        }
        return false;
    }

    private void closeGattServer() {
        DebugLog.v(TAG, "closeGattServer Start");
        // The GATT server is closed only when no driver is connected, connecting or waiting in
        // either queue.
        if (mConnectedList.isEmpty() && mParallelConnectingList.isEmpty()
                && mFirstConnectionWaitQueue.isEmpty() && mRetryConnectionWaitQueue.isEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(TAG, "cts server used");
                    try {
                        // NullPointerException thrown by the wrapper call is logged and swallowed
                        // so the handler thread keeps running.
                        mBleWrapper.closeGattServer();
                    } catch (NullPointerException e) {
                        DebugLog.d(TAG, e.getMessage());
                    }
                }
            });
        }
        DebugLog.v(TAG, "closeGattServer End");
    }

    private void connectCtrlInitialize() {
        mFirstConnectionWaitQueue = new LinkedList<BLEDriverForManager>();
        mRetryConnectionWaitQueue = new LinkedList<BLEDriverForManager>();
        mParallelConnectingList = new LinkedList<BLEDriverForManager>();
        mConnectedList = new ArrayList<BLEDriverForManager>();
    }

    /**
     * A return value of 0 means the driver accepted the request; only then is an optimization
     * timeout armed, so an attempt still pending after sConnectOptimizeIntervalTime seconds is
     * stopped and requeued by the handler's optimize case.
     */
    private int connectDriver(BLEDriverForManager driver) {
        DebugLog.v(TAG, "connectDriver Start");
        int ret = driver.requestConnect();
        if (ret == 0) {
            sendConnectOptimizationEvent(driver);
        }
        DebugLog.v(TAG, "connectDriver End. ret = [" + ret + "]");
        return ret;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context is used only on that
     * first call and ignored afterwards.
     */
    public static synchronized BLEManager getInstance(Context context) {
        DebugLog.v(TAG, "getInstance Start");
        if (sInstance == null) {
            sInstance = new BLEManager(context);
        }
        DebugLog.v(TAG, "getInstance End");
        return sInstance;
    }

    /**
     * Returns a bundle holding only the requested keys that it recognises; null or an empty list
     * yields an empty bundle. For example, ["bleConnectionLimit"] with defaults gives a bundle
     * with bleConnectionLimit = 3.
     */
    public static Bundle getParameter(List<String> keys) {
        DebugLog.v(TAG, "getParameter Start " + keys);
        Bundle parameters = new Bundle();
        if ((keys == null) || (keys.size() == 0)) {
            DebugLog.v(TAG, "getParameter. keys is null");
        } else {
            if (keys.contains("bleConnectionLimit")) {
                parameters.putInt("bleConnectionLimit", sMaxConnectedDevice);
            }

            if (keys.contains("bleParallelConnectionLimit")) {
                parameters.putInt("bleParallelConnectionLimit",
                        sMaxMultipleConnectingDevice);
            }

            if (keys.contains("bleOsMessageFromBluetooth")) {
                parameters.putBoolean("bleOsMessageFromBluetooth",
                        sSendRequestBluetoothEnable);
            }

            if (keys.contains("bleConnectionOptimizationTimeOut")) {
                parameters.putInt("bleConnectionOptimizationTimeOut",
                        sConnectOptimizeIntervalTime);
            }

            if (keys.contains("bleGardTimeOut")) {
                parameters.putInt("bleGardTimeOut", sConnectionGuardTime);
            }

            if (keys.contains("bleCTSServerEnabled")) {
                parameters.putBoolean("bleCTSServerEnabled", sCTSServerEnabled);
            }
        }
        DebugLog.v(TAG, "getParameter End");
        return parameters;
    }

    /**
     * Called through mMgrCallbacks for each advertisement the wrapper reports; it resolves a
     * device name, finds the scan registrations matching the address and name, and reports one new
     * driver to each of their listeners.
     */
    private void handleFoundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        DebugLog.v(TAG, "handleFoundDevice Start");
        // Parse AdvertisePacket.
        Bundle dat = BLEDriver.parseAdvertisePacket(scanRecord);

        String devName = device.getName();
        // When the system has no cached name, the local name parsed from the advertisement is used
        // instead.
        if (devName == null) {
            devName = dat.getString("localName");
        }

        if (device.getBluetoothClass() != null) {
            DebugLog.i(
                    TAG,
                    "Scan Device : " + devName + " : " + device.getAddress() + " : " + device.getType() + " "
                    + device.getBluetoothClass().getDeviceClass() + " : " + device.getBluetoothClass().getMajorDeviceClass());
        }

        // Check the find device list.
        List<BLEScanDevice> matchedDevices = null;
        synchronized (mScanningDevice) {
            matchedDevices = mScanningDevice.getMatchedScanDevice(device.getAddress(), devName);
        }

        // Second chance: if the advertised local name differs from the name already tried,
        // matching is repeated with it and it becomes devName. For example, system name "A" with
        // local name "B" is retried as "B"; a null local name, or one equal to "A", discards the
        // device.
        if ((matchedDevices == null) || (matchedDevices.size() == 0)) {
            DebugLog.v(TAG,"handleFoundDevice discard : deviceName mismatch");
            String localName = dat.getString("localName");
            if (localName != null) {
                if (localName.equals(devName) == false) {
                    synchronized (mScanningDevice) {
                        matchedDevices = mScanningDevice.getMatchedScanDevice(device.getAddress(), localName);
                    }
                    devName = localName;
                }
            }

            if ((matchedDevices == null) || (matchedDevices.size() == 0)) {
                DebugLog.v(TAG,"handleFoundDevice discard : localName mismatch");
                return;
            }
        } else {
            DebugLog.v(TAG, "matchedScanDevice[" + matchedDevices.size() + "]");
        }

        // Create a BLEDriver for the scanned device and notify each matched listener.
        for (BLEScanDevice scanDevice : matchedDevices) {
            BLEDriverForManager driver = null;
            // Each matching listener gets its own driver instance, so one listener's connection
            // handling does not share a driver object with another's.
            driver = new BLEDriverForManager(device, devName, mContext);
            setBleDriverParameter(driver);

            Bundle dat1 = new Bundle();
            dat1.putString("localName", devName);
            dat1.putString("uuid", device.getAddress());
            dat1.putByteArray("datas", scanRecord);
            dat1.putBundle("parseDatas", dat);
            // The bundle handed to the listener is replaced by the result of ObjectCopy.deepCopy,
            // built separately for each listener.
            dat1 = ObjectCopy.deepCopy(dat1);
            // Carries the same code pair that startScan returns on success.
            OCLErrorInfo info = new OCLErrorInfo(8589934592L, 0);
            scanDevice.getScanListener().onScanListener(driver, rssi, dat1, info);
        }
        DebugLog.v(TAG, "handleFoundDevice End");
    }

    /**
     * Asks the system for every GATT-connected device and compares addresses ignoring case; the
     * connect case uses this so a device already connected at system level is not queued even when
     * the limit is reached.
     */
    private boolean isContainConnectedDevice(BLEDriverForManager driver) {
        DebugLog.v(TAG, "isContainConnectedDevice start");
        boolean contain = false;
        for (BluetoothDevice connectedDevice : mBleWrapper.getManager()
                .getConnectedDevices(BluetoothProfile.GATT)) {
            if (connectedDevice.getAddress().equalsIgnoreCase(driver.getAddress())) {
                contain = true;
                break;
            }
        }
        DebugLog.v(TAG, "isContainConnectedDevice end [" + contain + "]");
        return contain;
    }

    /**
     * check containment of the processing connection list.
     *
     * @param checkDevice
     *            : check target.
     * @return true: contained : false: not contained.
     */
    private boolean isContainParallelConnectingList(BLEDriverForManager checkDevice) {
        DebugLog.v(TAG, "isContainParallelConnectingList Start");
        boolean contain = false;
        synchronized (mParallelConnectingListLock) {
            for (BLEDriverForManager parallelConnectingDevice : mParallelConnectingList) {
                DebugLog.v(TAG, "ParallelConnectingList:" + parallelConnectingDevice.getAddress());
                if (parallelConnectingDevice.equals(checkDevice)) {
                    contain = true;
                    DebugLog.v(TAG, "Contain ParallelConnectingList End");
                    return contain;
                }
            }
        }

        DebugLog.v(TAG, "isContainParallelConnectingList End");
        return contain;
    }

    /**
     * True only when both the first and the retry queues are empty.
     */
    private boolean isEmptyWaitingConnectQueue() {
        int firstSize = mFirstConnectionWaitQueue.size();
        int secondSize = mRetryConnectionWaitQueue.size();
        DebugLog.v(TAG, "isEmptyQueue Start/End 1st=[" + firstSize + "] 2nd=[" + secondSize
                + "]");
        boolean isEmpty = true;
        if ((firstSize != 0) || (secondSize != 0)) {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * Posted to the handler thread; the connect case calls this after every connect or reconnect
     * event, whatever the outcome of the request.
     */
    private void openGattServer() {
        DebugLog.v(TAG, "openGattServer Start");
        if (sCTSServerEnabled) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(TAG, "cts server used");
                    mBleWrapper.setupGattServer();
                }
            });
        }
        DebugLog.v(TAG, "openGattServer End");
    }

    /**
     * Takes the head of the first queue, falling back to the retry queue; returns null when both
     * are empty.
     */
    private BLEDriverForManager pollWaitingConnectQueue() {
        DebugLog.v(TAG, "pollQueue Start");
        BLEDriverForManager drv = mFirstConnectionWaitQueue.poll();
        if (drv == null) {
            drv = mRetryConnectionWaitQueue.poll();
        }
        DebugLog.v(TAG, "pollQueue End");
        return drv;
    }

    private void removeAllConnectionList(int cause) {
        DebugLog.v(TAG, "removeAllConnectionList Start");
        // One error object built from the cause is shared by every cancelled driver.
        OCLErrorInfo info = BLEErrorCode.makeError(cause);

        // Every driver in all four collections is cancelled before any collection is cleared, and
        // all of it happens under the list lock.
        synchronized (mParallelConnectingListLock) {
            for (BLEDriverForManager drv : mConnectedList) {
                drv.connectCancel(info);
            }
            for (BLEDriverForManager drv : mParallelConnectingList) {
                drv.connectCancel(info);
            }
            for (BLEDriverForManager drv : mFirstConnectionWaitQueue) {
                drv.connectCancel(info);
            }
            for (BLEDriverForManager drv : mRetryConnectionWaitQueue) {
                drv.connectCancel(info);
            }
            mConnectedList.clear();
            mParallelConnectingList.clear();
            mFirstConnectionWaitQueue.clear();
            mRetryConnectionWaitQueue.clear();
        }

        DebugLog.v(TAG, "removeAllConnectionList End");
    }

    /**
     * True when a driver equal to the argument was found and removed.
     */
    private boolean removeConnectedList(BLEDriverForManager driver) {
        return (removeListOfConnectionBLEDriver(mConnectedList, driver) != null);
    }

    /**
     * Removes only the first element equal to the driver and returns it, or null when none
     * matches. Returning right after the remove stops the loop before the iterator touches the
     * modified collection, which would otherwise throw ConcurrentModificationException.
     */
    private BLEDriverForManager removeListOfConnectionBLEDriver(
            AbstractCollection<BLEDriverForManager> list, BLEDriver driver) {
        BLEDriverForManager removedDriver = null;
        for (BLEDriverForManager target : list) {
            if (target.equals(driver)) {
                list.remove(target);
                removedDriver = target;
                return target;
            }
        }
        return removedDriver;
    }

    /**
     * Also cancels the optimization timer of the removed element, so a stale timeout cannot later
     * stop or requeue a driver that has already finished connecting. The timer is keyed by the
     * list element, which may be a different object than an equal argument.
     */
    private boolean removeParallelConnectingList(BLEDriverForManager driver) {
        DebugLog.v(TAG, "removeParallelConnectingList Start");

        BLEDriverForManager removedDriver = null;
        synchronized (mParallelConnectingListLock) {
            removedDriver = removeListOfConnectionBLEDriver(mParallelConnectingList, driver);
        }
        if (removedDriver == null) {
            return false;
        }
        cancelOptimaizeTimer(removedDriver);
        DebugLog.v(TAG, "removeParallelConnectingList End");
        return true;
    }

    /**
     * Checks both queues, removing at most one equal entry from each.
     */
    private void removeWaitingConnectQueue(BLEDriverForManager driver) {
        DebugLog.v(TAG, "removeQueue Start");
        // 1st, 2nd connect queue remove.
        removeListOfConnectionBLEDriver(mFirstConnectionWaitQueue, driver);
        removeListOfConnectionBLEDriver(mRetryConnectionWaitQueue, driver);
        DebugLog.v(TAG, "removeQueue End");
    }

    private void sendCleanConnectionList() {
        DebugLog.v(TAG, "sendCleanConnectionList Start");
        // Message 8 runs removeAllConnectionList(2) on the handler thread, so the cleanup is
        // ordered after the messages already queued.
        Message msg = mHandler.obtainMessage(8, null);
        mHandler.sendMessage(msg);
        DebugLog.v(TAG, "sendCleanConnectionList End");
    }

    /**
     * Schedules at most one pending optimization message per driver. A null driver means a general
     * retry that the handler's optimize case handles by starting the next queued driver when there
     * is room.
     */
    private void sendConnectOptimizationEvent(BLEDriverForManager driver) {
        DebugLog.v(TAG, "sendConnectOptimizationEvent Start");

        // An optimization event is already pending for this driver.
        if (mHandler.hasMessages(6, driver)) {
            DebugLog.v(TAG, "has sendConnectOptimizationEvent");
            return;
        }

        Message msg = mHandler.obtainMessage(6);
        if (driver != null) {
            msg.obj = driver;
            DebugLog.v(TAG, "optimize send: " + driver.getAddress());
        } else {
            DebugLog.v(TAG, "optimize send: empty driver");
        }
        // The interval is in seconds, so with the default of 5 the message fires after 5000 ms.
        mHandler.sendMessageDelayed(msg, sConnectOptimizeIntervalTime * 1000);
        DebugLog.v(TAG, "sendConnectOptimizationEvent End");
    }

    /**
     * handleMessage casts obj to BLEDriverForManager, so the driver passed here must be of that
     * type or null.
     */
    private void sendEventMessage(BLEDriver driver, int eventId) {
        DebugLog.v(TAG, "sendEventMessage Start");
        Message msg = mHandler.obtainMessage(eventId, driver);
        mHandler.sendMessage(msg);
        DebugLog.v(TAG, "sendEventMessage End");
    }

    /**
     * The bundle goes to the static BLEDriver.setParameter, so it applies at class level; the
     * driver argument is only checked for null.
     */
    private void setBleDriverParameter(BLEDriver driver) {
        Bundle parameter = new Bundle();
        parameter.putBoolean("bleOsMessageFromBluetooth", sSendRequestBluetoothEnable);
        if (driver != null) {
            BLEDriver.setParameter(parameter);
        }
    }

    /**
     * Negative values for the integer keys are ignored and the previous value kept, so -1 for
     * "bleConnectionLimit" changes nothing while 0 is accepted; boolean keys are taken as given.
     * The values are static and shared by every instance.
     */
    public static void setParameter(Bundle parameters) {
        DebugLog.v(TAG, "setParameter Start" + parameters);
        if (parameters == null) {
            DebugLog.v(TAG, "setParameter. parameter is null");
        } else {
            if (parameters.containsKey("bleConnectionLimit")) {
                int connectedDevice = parameters.getInt("bleConnectionLimit");
                sMaxConnectedDevice = ((connectedDevice < 0) ? sMaxConnectedDevice : connectedDevice);
            }

            if (parameters.containsKey("bleParallelConnectionLimit")) {
                int multipleConnectingDevice = parameters
                        .getInt("bleParallelConnectionLimit");

                sMaxMultipleConnectingDevice = ((multipleConnectingDevice < 0) ?
                        sMaxMultipleConnectingDevice : multipleConnectingDevice);
            }

            if (parameters.containsKey("bleOsMessageFromBluetooth")) {
                sSendRequestBluetoothEnable = parameters
                        .getBoolean("bleOsMessageFromBluetooth");
            }

            if (parameters.containsKey("bleConnectionOptimizationTimeOut")) {
                int optimizeTimeOut = parameters.getInt("bleConnectionOptimizationTimeOut");
                sConnectOptimizeIntervalTime = ((optimizeTimeOut < 0) ?
                                                    sConnectOptimizeIntervalTime : optimizeTimeOut);
            }

            if (parameters.containsKey("bleGardTimeOut")) {
                int guardTime = parameters.getInt("bleGardTimeOut");
                sConnectionGuardTime = ((guardTime < 0) ?  sConnectionGuardTime : guardTime);
            }

            if (parameters.containsKey("bleCTSServerEnabled")) {
                sCTSServerEnabled = parameters.getBoolean("bleCTSServerEnabled");
            }

            DebugLog.v(TAG, "setParameter End");
        }
    }

    private void threadInitialize() {
        // The thread is started before the handler is built because getLooper returns null for a
        // thread that was never started.
        mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        mHandlerThread.start();
        mHandler = new BLEManagerHandler(mHandlerThread.getLooper());
    }

    protected Handler getBLEManagerHandler() {
        DebugLog.v(TAG, "getBLEManagerHandler Start");
        DebugLog.v(TAG, "getBLEManagerHandler End");
        return mHandler;
    }

    /**
     * @brief Create a BLE driver for the device with the given address.
     *
     */
    public BLEDriver getBleDriver(String address) {
        DebugLog.v(TAG, "getBleDriver Start");
        if (mBleWrapper.getAdapter() == null) {
            DebugLog.e(TAG, "BluetoothAdapter is null");
            return null;
        }

        BluetoothDevice device = mBleWrapper.getAdapter().getRemoteDevice(address);
        BLEDriverForManager deviceDriver = null;
        if (device != null) {
            DebugLog.v(TAG, "getBleDriver getRemoteDevice");
            deviceDriver = new BLEDriverForManager(device, device.getName(), mContext);
            setBleDriverParameter(deviceDriver);
        }
        DebugLog.v(TAG, "getBleDriver End");
        return deviceDriver;
    }

    /**************************************************************************/
    /**
     * @fn public int getBluetoothState()
     * @brief Acquire the bluetooth state of terminal
     *
     * @return State of bluetooth
     */
    /**************************************************************************/
    public int getBluetoothState() {
        DebugLog.v(TAG, "getBluetoothState Start");
        mBtState = mBleWrapper.getBtState();
        DebugLog.v(TAG, "getBluetoothState End");
        return mBtState;
    }

    /**
     * @brief Check whether the maximum connection number.
     *
     * @return true: the connection count has reached the maximum.
     */
    protected boolean isConnectedListMax() {
        DebugLog.v(TAG, "isConnectedListMax Start");
        boolean max = false;
        if (sMaxConnectedDevice > mConnectedList.size()) {
            if ((mBleWrapper.getAdapter().getBondedDevices() == null)
                    || (mBleWrapper.getAdapter().getBondedDevices().isEmpty())) {
                max = false;
            } else {
                List<BluetoothDevice> list = mBleWrapper.getManager()
                        .getConnectedDevices(BluetoothProfile.GATT);
                for (BluetoothDevice connectedDevice : list) {
                    DebugLog.v(TAG, "[getConnectedDevices] connected device= "
                            + connectedDevice.getName());
                }
                if (sMaxConnectedDevice <= list.size()) {
                    max = true;
                }
            }
        } else {
            max = true;
        }
        DebugLog.v(TAG, "isConnectedListMax End [" + max + "]");
        return max;
    }

    /**
     * @brief Put the driver under connection management.
     * <p>
     * Send a connect request event to the connection control handler.
     *
     * @param driver
     *            Device BLE driver.
     */
    protected void putUnderConnectManagement(BLEDriver driver) {
        DebugLog.v(TAG, "sendConnectEvent Start");
        ((BLEDriverForManager) driver).resetCounter();
        sendEventMessage(driver, 1);
        DebugLog.v(TAG, "sendConnectEvent End");
    }

    /**
     * @brief All connections will be released.
     * <p>
     */
    public void releaseConnections() {
        DebugLog.v(TAG, "releaseConnections Start");
        sendCleanConnectionList();
        DebugLog.v(TAG, "releaseConnections End");
    }

    /**
     * Only a bonded device whose address equals the argument, compared case-sensitively, produces
     * a driver; otherwise the result is null.
     */
    public BLEDriver retrieve(String address) {
        DebugLog.v(TAG, "retrieve Start");
        if (mBleWrapper.getAdapter() == null) {
            DebugLog.e(TAG, "BluetoothAdapter is null");
            return null;
        }

        BluetoothDevice device = null;
        BLEDriverForManager deviceDriver = null;

        Set<BluetoothDevice> bondedDevices = mBleWrapper.getAdapter().getBondedDevices();
        if ((bondedDevices != null) && !bondedDevices.isEmpty()) {
            // Compare the device address to address.
            for (BluetoothDevice bondedDevice : bondedDevices) {
                if (bondedDevice.getAddress().equals(address)) {
                    device = bondedDevice;
                    deviceDriver = new BLEDriverForManager(device, device.getName(), mContext);
                    setBleDriverParameter(deviceDriver);
                    break;
                }
            }
        }
        DebugLog.v(TAG, "retrieve End");
        return deviceDriver;
    }

    /**
     * @fn     protected void sendCancelOptimizationEvent(BLEDriver driver)
     * @param  driver target BLEDriver
     * @brief  cancel the pending connection optimization event of the driver
     */
    protected void sendCancelOptimizationEvent(BLEDriver driver) {
        DebugLog.v(TAG, "sendCancelOptimizationEvent Start");

        sendEventMessage(driver, 7);

        DebugLog.v(TAG, "sendCancelOptimizationEvent End");
    }

    /**
     * @brief Transmits a connection successful event.
     * <p>
     * Connection successful request event is transmitted.
     *
     * @param driver
     *            Objects of successfully connected BLEDriver.
     */
    protected void sendConnectedEvent(BLEDriver driver) {
        DebugLog.v(TAG, "sendConnectedEvent Start");
        sendEventMessage(driver, 3);
        DebugLog.v(TAG, "sendConnectedEvent End");
    }

    /**
     * @brief Transmits a connection of the released event.
     * <p>
     * The connection of terminal device is released. Transmits a request event.
     *
     * @param driver
     *            Objects of BLEDriver released the connection.
     */
    protected void sendDisconnectedEvent(BLEDriver driver) {
        DebugLog.v(TAG, "sendDisconnectedEvent Start");
        sendEventMessage(driver, 4);
        DebugLog.v(TAG, "sendDisconnectedEvent End");
    }

    /**
     * @fn protected void sendReconnectEvent(BLEDriver driver)
     * @param driver target BLEDriver
     * @brief request reconnection of the driver
     */
    protected void sendReconnectEvent(BLEDriver driver) {
        DebugLog.v(TAG, "sendReconnectEvent Start");
        sendEventMessage(driver, 9);
        DebugLog.v(TAG, "sendReconnectEvent End");
    }

    /**
     * @brief Set the state change notification of bluetooth.
     * <p>
     * State change of bluetooth is communicated to the user.
     *
     * @param onBluetoothStateChangeListener
     *            bluetooth the object of interface implementation to be
     *            notified of the state change
     */
    public void setOnBluetoothStateChangeListener(
            BLEOnBluetoothStateChangeListener onBluetoothStateChangeListener) {
        DebugLog.v(TAG, "setOnBluetoothStateChangeListener Start");
        // Stored without synchronization and read by the broadcast callback; null disables the
        // notifications.
        mOnBluetoothStateChangeListener = onBluetoothStateChangeListener;
        DebugLog.v(TAG, "setOnBluetoothStateChangeListener End");
    }

    /**
     * @fn public void setScanFilterWithServiceUUIDs(String[] arrayOfUUIDs)
     * @brief   Specified uuid to be used as filter for scan
     * @param[in]  arrayOfUUIDs string array of uuid to be scanned target
     *
     */
    public void setScanFilterWithServiceUUIDs(final String[] arrayOfUUIDs) {
        DebugLog.v(TAG, "setScanFilterWithServiceUUIDs Start");
        if ((arrayOfUUIDs == null) || (arrayOfUUIDs.length == 0)) {
            DebugLog.e(TAG, "setScanFilterWithServiceUUIDs(null)");
            mUuidsFilter = null;
        } else {
            mUuidsFilter = null;
            mUuidsFilter = new UUID[arrayOfUUIDs.length];
            for (int i = 0; i < arrayOfUUIDs.length; i++) {
                DebugLog.v(TAG, "ScanFilter : uuid[i] = " + arrayOfUUIDs[i]);
                mUuidsFilter[i] = UUID.fromString(arrayOfUUIDs[i]);
            }
            DebugLog.v(TAG, "setScanFilterWithServiceUUIDs End");
        }
    }

    /**
     * @fn public OCLErrorInfo startScan(String[] serviceUUIDs,
     *     String[] deviceName, boolean enableAllMode, int timeout, BLEOnScanListener listener)
     * @brief     Scanning start with local name filter.
     * @param[in] serviceUUIDs    service uuid filter.
     * @param[in] deviceName      device name filter.
     * @param[in] enableAllMode   scan without filter.
     * @param[in] timeout         scanning timeout[sec]. "0" is auto stop disabled.
     * @param[in] listener        callback listener of BLEOnScanListener().
     * @return     error code
     */
    public OCLErrorInfo startScan(String[] serviceUUIDs, String[] deviceName, boolean enableAllMode,
            final int timeout, BLEOnScanListener listener) {
        DebugLog.v(TAG, "startScan Start");
        OCLErrorInfo error = new OCLErrorInfo();
        error.setErrorCode(8589934592L, 0);

        // check argument.
        if ((timeout < 0) || ((serviceUUIDs == null) && (deviceName == null)) || (listener == null)) {
            DebugLog.e(TAG, "illegal argument");
            error.setErrorCode(8589934592L, 4);
            return error;
        }

        if (mBleWrapper.initialize() == false) {
            DebugLog.e(TAG, "bluetooth unsupported");
            error.setErrorCode(8589934592L, 1);
            return error;
        }

        // Uses the cached state instead of querying the adapter; the broadcast callback sets 2 on
        // STATE_ON.
        if (2 != mBtState) {
            DebugLog.e(TAG, "bluetooth state off");
            if (sSendRequestBluetoothEnable) {
                UiUtils.sendRequestBluetoothOn(mContext);
            }
            error.setErrorCode(8589934592L, 2);
            return error;
        }

        boolean ret = false;
        // All mode passes no filters to the wrapper, but the filters are still recorded with the
        // listener below.
        if (enableAllMode) {
            ret = mBleWrapper.startScanning(null, null);
        } else {
            ret = mBleWrapper.startScanning(deviceName, serviceUUIDs);
        }

        if (ret == false) {
            DebugLog.e(TAG, "startScanning failed");
            error.setErrorCode(8589934592L, 15);
            return error;
        }
        synchronized (mScanningDevice) {
            mScanningDevice.addScanDevice(serviceUUIDs, deviceName, timeout, listener);
        }
        DebugLog.v(TAG, "startScan End");
        return error;
    }

    /**
     * A non-null listener with nothing registered does nothing; a non-null listener removes only
     * its own registration with reason 14; a null listener removes all of them. The radio scan
     * stops only once no registration remains.
     */
    public void stopScan(BLEOnScanListener listener) {
        DebugLog.v(TAG, "stopScan(BLEOnScanListener) Start");
        synchronized (mScanningDevice) {
            if ((listener != null) && (mScanningDevice.getScanDeviceNum() == 0)) {
                DebugLog.v(TAG, "nop");
            } else if ((listener != null) && (mScanningDevice.getScanDeviceNum() > 0)) {
                // BLE Scan stop.
                mScanningDevice.removeScanDevice(listener, 14);
            } else {
                // BLE Scan stop.
                mScanningDevice.removeAllScanDevice(14);
            }

            if (mScanningDevice.getScanDeviceNum() == 0) {
                mBleWrapper.stopScanning();
            }
        }
        DebugLog.v(TAG, "stopScan(BLEOnScanListener) End");
    }

    /**
     * @brief Bluetooth Broadcast receive.
     */
    private BLEBtBroadCastReceiveCallback.BroadCastCallBack mBroadCastCallback = Objects.requireNonNull(BLEBtBroadCastReceiveCallback.getInstance()).new BroadCastCallBack() {
        @Override
        public void callback(String action, Intent intent) {
            boolean stateUpdated = false;

            DebugLog.v(TAG, "BLEManager broadcast Start " + action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);

                switch (bluetoothState) {
                case BluetoothAdapter.STATE_ON:
                    DebugLog.d(TAG, "Bluetooth STATE_CHANGED: STATE_ON(" + bluetoothState + ")");
                    // The listener is notified only on a real transition into the on state.
                    if (mBtState != 2) {
                        stateUpdated = true;
                    }
                    mBtState = 2;
                    if ((mOnBluetoothStateChangeListener != null) && (stateUpdated)) {
                        mOnBluetoothStateChangeListener.onBluetoothStateChangeListener(mBtState);
                    }
                    break;

                case BluetoothAdapter.STATE_OFF:
                // Turning off is treated as off right away; scan stop and list cleanup happen only
                // for the turning-off broadcast, not for the later off broadcast.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    DebugLog.d(TAG, "Bluetooth STATE_CHANGED: STATE_OFF("
                            + bluetoothState + ")");
                    if (mBtState != 1) {
                        stateUpdated = true;
                    }
                    mBtState = 1;
                    if ((mOnBluetoothStateChangeListener != null) && (stateUpdated)) {
                        mOnBluetoothStateChangeListener.onBluetoothStateChangeListener(mBtState);
                    }
                    // Scanning and connections are cleaned up once turning off starts.
                    if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                allScanningStop(2);
                            }

                        });
                        sendCleanConnectionList();
                    }
                    break;

                default:
                    DebugLog.d(TAG, "Bluetooth STATE_CHANGED: UNKNOWN");
                    break;
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(action)) {
                DebugLog.i(TAG, "ACTION_ACL_CONNECTED");
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev != null) {
                    synchronized (mParallelConnectingListLock) {
                        for (BLEDriverForManager driver : mParallelConnectingList) {
                            if (dev.getAddress().equalsIgnoreCase(
                                    driver.getAddress())) {
                                cancelOptimaizeTimer(driver);
                            }
                        }
                    }
                    DebugLog.i(TAG, "ACTION_ACL_CONNECTED: " + dev.getAddress());
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
                DebugLog.i(TAG, "ACTION_ACL_DISCONNECTED");
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (dev != null) {
                    synchronized (mParallelConnectingListLock) {
                        for (BLEDriver driver : mParallelConnectingList) {
                            if (dev.getAddress().equalsIgnoreCase(
                                    driver.getAddress())) {
                                // Run the optimization of this driver at once.
                                if (!mHandler.hasMessages(6, driver)) {
                                    Message msg = mHandler.obtainMessage(6, driver);
                                    mHandler.sendMessage(msg);
                                    return;
                                }
                            }
                        }
                    }
                    sendConnectOptimizationEvent(null);
                    DebugLog.i(TAG, "ACTION_ACL_DISCONNECTED: " + dev.getAddress());
                }
            } else {
                DebugLog.d(TAG, "unused action : " + action.toString());
            }
            DebugLog.v(TAG, "callback End");
        }
    };

    /**
     *
     * BLEManagerのイベントを処理するハンドラ
     *
     */
    public class BLEManagerHandler extends Handler {
        private final String TAG = BLEManagerHandler.class.getSimpleName();

        public BLEManagerHandler(Looper looper) {
            super(looper);
            DebugLog.v(TAG, "BLEManagerHandler Start");
            DebugLog.v(TAG, "BLEManagerHandler End");
        }

        /**
         * @brief   Start connecting the next driver in the waiting queue.
         */
        private void execNextConnectDriver() {
            DebugLog.v(TAG, "execNextConnectDriver start");
            // check connection parallel count.
            synchronized (mParallelConnectingListLock) {
                if ((isConnectedListMax())
                        && ((!mConnectedList.isEmpty())
                                || (!mParallelConnectingList.isEmpty()) || (!isEmptyWaitingConnectQueue()))) {
                    // connected max(maximum connectable device).
                    DebugLog.v(TAG, "connected max");
                    sendConnectOptimizationEvent(null);
                    return;
                }

                // For example, with the default parallel limit of 1 and the connected limit of 3,
                // a new attempt starts only when the connecting list is empty.
                if ((mParallelConnectingList.size() < sMaxMultipleConnectingDevice)
                        && (mParallelConnectingList.size() < sMaxConnectedDevice)) {
                    if (!isEmptyWaitingConnectQueue()) {
                        // wait ms
                        guardTimer(sConnectionGuardTime);

                        BLEDriverForManager driver = null;
                        driver = pollWaitingConnectQueue();
                        if (driver != null) {
                            int ret = connectDriver(driver);
                            if (ret == 0) {
                                // request connect success.
                                mParallelConnectingList.add(driver);
                                DebugLog.v(TAG, "add Parallel" + driver.getAddress());
                            } else {
                                // request connect failed.
                                DebugLog.e(TAG, "connect error. ret = [" + ret + "]");
                                // The retry counter is not changed, so a first-attempt driver goes
                                // back to the tail of the first queue.
                                addWaitingConnectQueue(driver);
                                sendConnectOptimizationEvent(null);
                            }
                        }
                    }
                }
            }
            DebugLog.v(TAG, "execNextConnectDriver end");
        }

        /**
         * Blocks the handler thread; an interrupt is logged and swallowed, which leaves the
         * thread's interrupt flag cleared.
         */
        private void guardTimer(int guardTime) {
            DebugLog.v(TAG, "guardTimer Start");
            long s = guardTime;
            try {
                Thread.sleep(s);
            } catch (InterruptedException e) {
                DebugLog.e(TAG, "thread sleep InterruptedException");
            }
            DebugLog.v(TAG, "guardTimer End");
        }

        /**
         * @brief Device BLE
         * <p>
         * Process events received by the handler here.
         *
         * @param msg
         *            The messages to be received.
         */
        @Override
        public void handleMessage(Message msg) {
            BLEDriverForManager driver = null;
            DebugLog.v(TAG, "handleMessage Start. received msg = [" + msg.what + "]");
            // Every message except the general optimization and list-cleanup ones is expected to
            // carry a BLEDriverForManager.
            driver = (BLEDriverForManager) msg.obj;
            switch (msg.what) {
                // Removing the driver from the connecting list also cancels its timer; countUp
                // makes it land in the retry queue if it has to wait.
                case 9: // reconnect
                    removeConnectedList(driver);
                    // Remove parallel connect function.
                    removeParallelConnectingList(driver);
                    // Increase retry counter.
                    driver.countUp();
                    // Request the connection again.
                    //$FALL-THROUGH$
                case 1: // connect
                    // At the limit a device that is not already connected at system level is
                    // queued, and a general retry is scheduled to try it later.
                    if (isConnectedListMax()
                        && (isContainConnectedDevice(driver) == false)) {
                        addWaitingConnectQueue(driver);
                        sendConnectOptimizationEvent(null);
                    } else {
                        // check connection parallel count.
                        synchronized (mParallelConnectingListLock) {
                            if ((mParallelConnectingList.size() < sMaxMultipleConnectingDevice)
                                    && (mParallelConnectingList.size() < sMaxConnectedDevice)) {
                                int ret = connectDriver(driver);
                                if (ret == 0) {
                                    // request connect success.
                                    mParallelConnectingList.add(driver);
                                    DebugLog.v(TAG, "add Parallel: " + driver.getAddress());
                                } else {
                                    // request connect failed.
                                    DebugLog.e(TAG, "connect error. ret = [" + ret + "]");
                                    addWaitingConnectQueue(driver);
                                    sendConnectOptimizationEvent(null);
                                }
                            } else {
                                // No retry is scheduled here; the next free slot is filled by the
                                // connected, connection-failed, disconnected or optimize handling.
                                addWaitingConnectQueue(driver);
                            }
                        }
                    }
                    openGattServer();
                    break;

                // The driver moves from the connecting list to the connected list.
                case 3: // connected
                    // Change connected state parallel connect-> finish connect.
                    removeParallelConnectingList(driver);
                    // Add connected list.
                    mConnectedList.add(driver);
                    DebugLog.v(TAG, "add Connected: " + driver.getAddress());
                    synchronized (mParallelConnectingListLock) {
                        // If this connection reached the limit, every other attempt still in
                        // progress is stopped and requeued; otherwise the next queued driver is
                        // started.
                        if (isConnectedListMax()) {
                            // connected max.
                            if (!mParallelConnectingList.isEmpty()) {
                                // discard to processing connection.
                                for (BLEDriverForManager drv : mParallelConnectingList) {
                                    // Stop the connection in progress.
                                    drv.requestConnectStop();
                                    // put in waiting connection queue.
                                    addWaitingConnectQueue(drv);
                                }
                                // The list is cleared only after the loop, because removing inside
                                // the for-each would throw ConcurrentModificationException;
                                // addWaitingConnectQueue does not touch this list.
                                mParallelConnectingList.clear();
                            }
                        } else {
                            // not connected max.
                            if ((mParallelConnectingList.size() < sMaxMultipleConnectingDevice)
                                    && (mParallelConnectingList.size() < sMaxConnectedDevice)) {
                                // request connect.
                                driver = pollWaitingConnectQueue();
                                if (driver != null) {
                                    guardTimer(sConnectionGuardTime);
                                    int ret = connectDriver(driver);
                                    if (ret == 0) {
                                        // request connect success.
                                        mParallelConnectingList.add(driver);
                                        DebugLog.v(TAG, "add Parallel: " + driver.getAddress());
                                    } else {
                                        // request connect failed.
                                        DebugLog.e(TAG, "connect error. ret = [" + ret + "]");
                                        addWaitingConnectQueue(driver);
                                        sendConnectOptimizationEvent(null);
                                    }
                                } else {
                                    DebugLog.v(TAG, "connection wait queue empty");
                                }
                            } else {
                                // Parallel connection limit reached.
                                DebugLog.e(TAG, "unknown state");
                            }
                        }
                    }
                    break;

                // The driver is dropped from the connecting list and the queues before the next
                // queued driver is given its slot.
                case 2: // connection failed
                    // Remove parallel connect function.
                    removeParallelConnectingList(driver);
                    // Remove waiting queue.
                    removeWaitingConnectQueue(driver);
                    // make new connection parallel.
                    execNextConnectDriver();
                    break;

                case 4: // disconnected
                    // Remove connected list function.
                    removeConnectedList(driver);
                    // Remove parallel connect function.
                    removeParallelConnectingList(driver);
                    // Remove waiting queue.
                    removeWaitingConnectQueue(driver);

                    // make new connection parallel.
                    execNextConnectDriver();
                    // Runs after execNextConnectDriver, so the server stays open when another
                    // driver has just started connecting.
                    closeGattServer();
                    break;

                // A null driver is a general retry that starts the next queued driver only when
                // below the limit and something is waiting. A driver that is still connecting is
                // stopped, counted up and sent to the retry queue, and then the next queued driver
                // is tried.
                case 6: // optimize
                    // Connection retry. processing connection.
                    if (driver == null) {
                        if (!isConnectedListMax() && (isEmptyWaitingConnectQueue() == false)) {
                            execNextConnectDriver();
                        } else {
                            // nothing waiting queue.
                            DebugLog.v(TAG, "nothing waiting queue.");
                        }
                    } else {
                        if (isContainParallelConnectingList(driver)) {
                            int ret = driver.requestConnectStop();
                            // If the stop fails the driver stays in the connecting list with no
                            // timer left, and execNextConnectDriver still runs.
                            if (ret != 0) {
                                DebugLog.e(TAG, "connect cancel error =[" + ret + "]");
                            } else {
                                // Remove parallel connect list.
                                removeParallelConnectingList(driver);
                                driver.countUp();
                                addWaitingConnectQueue(driver);
                            }
                        } else {
                            // The driver has already left the connecting list, for example after
                            // connecting, so it is only logged.
                            String address = driver.getAddress();
                            DebugLog.w(TAG, "optimize event="
                                            + address);
                        }
                        execNextConnectDriver();
                    }
                    break;

                case 7: // cancel optimize
                    // remove optimize.
                    cancelOptimaizeTimer(driver);
                    break;

                case 8: // list cleanup
                    // Cancels every driver with an error built from cause 2 and empties all four
                    // collections.
                    removeAllConnectionList(2);
                    break;

                default:
                    DebugLog.e(TAG, "unexpected event = [" + msg.what + "]");
                    break;
            }

            DebugLog.v(TAG, "handleMessage End");
        }
    }

    /**
     * Runs on whatever thread the wrapper uses to report results; handleFoundDevice synchronizes
     * on mScanningDevice for the registry lookups.
     */
    private BLEWrapperManagerCallbacks mMgrCallbacks = new BLEWrapperManagerCallbacks() {
        @Override
        public void mgrDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Called from BLEManagerWrapper when a device is found.
            DebugLog.v(TAG, "mgrDeviceFound Start");
            handleFoundDevice(device, rssi, scanRecord);
            DebugLog.v(TAG, "mgrDeviceFound End");
        }
    };

    /**
     * Receives events from the scan registry: stopScanning reports a removal reason to one
     * listener, and timeoutScanning handles a listener whose timeout expired.
     */
    private BLEScanningDeviceCallback mScanningDeviceCallback = new BLEScanningDeviceCallback() {
        @Override
        public void stopScanning(final BLEScanDevice device, final int cause) {
            DebugLog.v(TAG, "stopScanning Start");
            OCLErrorInfo error = BLEErrorCode.makeError(cause);
            // callback stopScanning.
            device.getScanListener().onScanListener(null, 0, null, error);
            DebugLog.v(TAG, "stopScanning End");
        }

        @Override
        public void timeoutScanning(final BLEScanDevice device) {
            DebugLog.v(TAG, "timeoutScanning Start");
            // callback of the time-out.
            // Create error.
            OCLErrorInfo error = BLEErrorCode.makeError(17);
            device.getScanListener().onScanListener(null, 0, null, error);

            // Remove timeout objects.
            mScanningDevice.removeTimeoutScanDevice(device.getScanListener());
            if (mScanningDevice.getScanDeviceNum() == 0) {
                // Scanning stop request to wrapper.
                mBleWrapper.stopScanning();
            }
            DebugLog.v(TAG, "timeoutScanning End");
        }

    };
}
