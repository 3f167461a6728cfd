/*
 * Wraps one BLEDriver connection behind the OHQWlpApi and OHQStpApi interfaces and acts as that
 * driver's listener for state, write, notification and descriptor events. With protocol 1,
 * sendWlCommand splits a request into 16-byte blocks written to up to four output characteristics,
 * arms a one-shot timer that resends until the retry count runs out, and rebuilds the reply from
 * up to four input characteristics gathered by notifications and reads. The reply is checked for
 * length and BCC, stored in the held command and passed to the receive listener. Otherwise most
 * BLE callbacks go straight to listeners the caller set. Device states are remapped, and the
 * System ID can be collected into a Bundle.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEDescriptor;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEDriver;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnCharacteristicChangedListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnCharacteristicWriteListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnDescriptorChangedListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnDescriptorWriteListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnDeviceStateChangeListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEOnNotificationSetListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEService;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEUuids;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;
import jp.co.ixdadex.healthcare.oc.device.utility.DataConvert;
import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;
import jp.co.ixdadex.healthcare.oc.device.utility.DebugUtils;

/**
 * One instance serves both API views, since getWlpApi and getStpApi both return this object, and
 * it is also registered on the BLEDriver for all six listener interfaces. Fields such as
 * mProtocol, mWlAccessing and the receive buffers are therefore shared by every caller and every
 * callback thread that reaches this object.
 */
public class OHQBleDriver implements OHQWlpApi, OHQStpApi, BLEOnDeviceStateChangeListener, BLEOnNotificationSetListener, BLEOnCharacteristicChangedListener, BLEOnCharacteristicWriteListener, BLEOnDescriptorChangedListener, BLEOnDescriptorWriteListener {
    /**
     * BLEコネクション接続状態：BLE接続中
     */
    private static final int OHQLIB_DRIVER_CON_STATE_BLE_CONNECTING = 5;

    /**
     * BLEコネクション接続状態：WLP通信準備中
     */
    private static final int OHQLIB_DRIVER_CON_STATE_WLP_PREPARING_COM = 9;

    /**
     * BLEコネクション接続状態：STP通信可能
     */
    private static final int OHQLIB_DRIVER_CON_STATE_STP_AVAILABLE_COM = 7;

    private static final int OHQLIB_DRIVER_CON_STATE_WLP_UNAVAILABLE_COM = 10;

    /**
     * These state numbers, with the ones above, only feed the log line built by
     * displayInternalConnectionState. They are never stored in mOhqConnectionState or
     * mWlCommandState, which hold their own small values.
     */
    private static final int OHQLIB_DRIVER_CON_STATE_WLP_PREPARE_COM = 6;
    private static final int OHQLIB_DRIVER_CON_STATE_WLP_AVAILABLE_COM = 8;
    private static final int OHQLIB_DRIVER_CON_STATE_WL_SEND_WAIT = 11;
    private static final int OHQLIB_DRIVER_CON_STATE_WL_SENDING = 12;
    private static final int OHQLIB_DRIVER_CON_STATE_WL_RECIVE_WAIT = 13;
    private static final int OHQLIB_DRIVER_CON_STATE_WL_RECEIVING = 14;
    private static final int OHQLIB_DRIVER_CON_STATE_WL_LOS_RECEIVING = 15;
    private static final int OHQLIB_DRIVER_CON_STATE_WL_SPLIT_RECEIVING = 16;

    /**
     * Event codes passed as the second argument of displayInternalConnectionState, next to the
     * literal events 2, 3 and 5 used elsewhere. They share numbers with the state constants above,
     * but they are only compared against the event argument, so the two sets never meet in one
     * switch.
     */
    private static final int OHQLIB_DRIVER_EVENT_WL_COMMAND_SENDED = 7;
    private static final int OHQLIB_DRIVER_EVENT_WL_COMMAND_SEND_ERROR = 10;
    private static final int OHQLIB_DRIVER_EVENT_WL_COMMAND_RECEIVE_LOS = 8;
    private static final int OHQLIB_DRIVER_EVENT_WL_COMMAND_RECEIVE_OK = 11;
    private static final int OHQLIB_DRIVER_EVENT_CONNECT_CANCEL = 9;

    private static final String TAG = OHQBleDriver.class.getSimpleName();
    private static final String HANDLER_THREAD_NAME = "OHQ_BLE_DRIVE_HANDLER";

    /**
     * Index of the first byte of a block-communication frame, which holds the frame length. Both
     * the outgoing split in blockComRequest and the incoming rebuild in notifyWlCommandResp read
     * their byte count from this position.
     */
    private static final char IDX_BLOCK_COM_DATA_LENGTH = 0;

    /**
     * Upper bound on a request packet accepted by sendWlCommand: four output characteristics times
     * 16 bytes per block gives 64, so a packet that passes the check never needs more than the
     * four entries of mBlockComOutCharacteristics.
     */
    private static final int BLE_WL_SEND_BLOCK_DATA_MAX_SIZE = 64;
    private static final int BLE_BLOCK_LENGTH = 16;

    /**
     * Pause in milliseconds that blockComRequest sleeps after each block write, 150 by default.
     * The field is static, so a value set through setParameter under the key
     * ohqBlockComWriteTimeInterval applies to every instance and to every later send.
     */
    private static int sWlCommandBlockWriteInterval = 150;

    /**
     * Order matters: block i of a request is written to entry i, so the first 16 bytes go to
     * output 01, the next 16 to output 02, and so on. Entries are kept as strings and turned back
     * into UUIDs at each write.
     */
    private static final String[] mBlockComOutCharacteristics = {
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_01.toString(),
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_02.toString(),
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_03.toString(),
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_04.toString()};
    /**
     * Entry i holds block i of a reply. The string forms here are the keys of mReceiveData and
     * mLossDatas, so any lookup in those maps has to use the same toString() form of the UUID.
     */
    private static final String[] mBlockComInCharacteristics = {
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString(),
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString(),
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString(),
            BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString()};

    /**
     * Number of input blocks the current reply should fill, taken from the frame length in the
     * first byte of input 01 and clamped to 0..4 by setShouldReadBlockNum. notifyWlCommandResp
     * puts it back to 0 once the reply has been delivered.
     */
    private int mShoudReadBlockNum;
    /**
     * Receive timeout in seconds for one send attempt; sendWlCommand sets it for each command and
     * uses 10 when the command gives a negative value.
     */
    private int mWlCommandSendingTimeout = 10;
    /**
     * Retry count taken from the current command, or 3 when the command gives a negative value; it
     * seeds mWlCommandSendRetry.
     */
    private int mWlCommandRetryNum = 3;
    private BLEDriver mBleDriver = null;
    private OHQOnDeviceStateChangeListener mDevStateListener = null;
    private OHQOnCharacteristicChangedListener mCharChangListener = null;
    private OHQOnCharacteristicWriteListener mCharWriteListener = null;
    private OHQOnNotificationSetListener mNotificationSetListener = null;
    private OHQOnDescriptorChangedListener mDescriptorChangedListener = null;
    private OHQOnDescriptorWriteListener mDescriptorWriteListener = null;
    private OHQOnReceiveWlCommandListener mRecvWlCommandListener = null;
    private OHQOnGetDeviceDetailsListener mGetDeviceDetailsListener = null;
    /**
     * Holds the converted state (0 to 4) from convertConnectionState; only
     * onDeviceStateChangeListener writes it, and it is used to drop repeated notifications of the
     * same converted state.
     */
    private int mOhqConnectionState = 0;
    /**
     * Progress of the current command as read through getWlCommandState: 1 while a send starts, 2
     * after its blocks were written, 3 whenever any characteristic change arrives, and 0 after the
     * response, an error or a timeout has been reported.
     */
    private int mWlCommandState = 0;

    /**
     * Protocol chosen by the last successful connect; 1 routes characteristic callbacks into block
     * communication and 2 forwards them to the caller's listeners. A failed connect leaves the
     * previous value.
     */
    private int mProtocol = 1;
    /**
     * The object returned by clone() in sendWlCommand. The timer reads its request packet for
     * resends, notifyWlCommandResp stores the verified reply in it, and it is the object handed to
     * the receive listener.
     */
    private OHQWlCommand mOhqWlCommand = null;
    /**
     * Busy flag for one command at a time. sendWlCommand rejects a new command while it is set,
     * and each completion, error, timeout and disconnect path clears it.
     */
    private boolean mWlAccessing = false;

    /**
     * Reason object passed to the device state listener. connectCancel replaces it with a copy of
     * the cancel reason's code, and onDeviceStateChangeListener overwrites its code in place when
     * the driver reports an error.
     */
    private OCLErrorInfo mCancelReason = OHQErrorCode.makeError(0);
    /**
     * Bundle filled by setDeviceDetails; getDeviceDetails replaces it with a new empty one before
     * each run.
     */
    private Bundle mDetails = null;
    /**
     * Thread and handler are created on the first handlerPost call and reused for every later
     * post.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * A fresh single-thread executor is made for each send attempt. stopWlCommandReceivingTimer
     * shuts it down and sets the field to null, so a null field means no receive timeout is
     * pending.
     */
    private ScheduledExecutorService mWlCommandReceiveTimer = null;
    /**
     * Resends left for the current command; the timer callback decrements it before each resend
     * and reports a timeout error once it reaches 0.
     */
    private int mWlCommandSendRetry = 0;
    /**
     * Latest value seen for each input characteristic, keyed by UUID string. A null value can be
     * stored when a callback brings no data, and checkLossData counts such an entry as missing.
     */
    private Map<String, byte[]> mReceiveData = new HashMap<>();
    /**
     * Input blocks still missing after input 01 was read, mapping UUID string to block index.
     * checkLossData rebuilds it, and confirmBlockComEnd removes entries as the missing blocks
     * arrive.
     */
    private Map<String, Integer> mLossDatas = new HashMap<>();
    /**
     * Set just before the first block is written and cleared by the first input notification or by
     * an error. While it stays set, the receive timer treats its expiry as no response and resends
     * or fails the command.
     */
    private boolean mBlockComStart = false;

    /**
     * コンストラクタ
     *
     * @param bleDriver BLEドライバ
     */
    OHQBleDriver(BLEDriver bleDriver) {
        // Only the state listener is registered here. Write, notification and change listeners are
        // attached later, either when a protocol 1 connection reaches converted state 3 or when
        // the caller sets its own listeners.
        DebugLog.v(TAG, "OHQBleDriver Start");
        mBleDriver = bleDriver;
        mBleDriver.setOnDeviceStateChangeListener(this);
        DebugLog.v(TAG, "OHQBleDriver End");
    }

    /**
     * Block Communication Request 送信
     *
     * @param packetData WL通信するパケットデータ(HEXデータ)
     * @return 送信可否
     */
    private boolean blockComRequest(byte[] packetData) {
        // Splits the packet by the length in its first byte and writes each piece to the matching
        // output characteristic, pausing after every write. Example: a first byte of 38 gives
        // pieces of 16, 16 and 6 bytes written to outputs 01, 02 and 03. The method returns false
        // on a null packet, a characteristic the device lacks or a failed write.
        DebugLog.v(TAG, "blockComRequest Start");
        OCLErrorInfo errorStatus = OHQErrorCode.makeError(0);
        ArrayList<byte[]> arrayData = new ArrayList<>();
        //1）パケットデータ検査。
        if (packetData == null) {
            DebugLog.e(TAG, "packetData ERROR");
            return false;
        }
        DebugLog.i(TAG, "blockdata(" + packetData.length + ") = 0x" + DataConvert.byteToHexString(packetData));
        //2) BFL16byte単位でデータを分割。
        int bfl = packetData[IDX_BLOCK_COM_DATA_LENGTH];
        int i = 0;
        while (bfl > 0) {
            int length = BLE_BLOCK_LENGTH;
            // For the tail piece bfl is already under 16, so the remainder is bfl itself: with 6
            // bytes left the piece is 6 bytes long.
            if (bfl < BLE_BLOCK_LENGTH) {
                length = bfl % BLE_BLOCK_LENGTH;
            }
            byte[] temp = new byte[length];
            DebugLog.v(TAG, "arraycopy bfl=" + bfl + " length = " + length);
            // Piece i always starts at offset i * 16 of the packet, because every piece before the
            // last one is a full 16 bytes.
            System.arraycopy(packetData, i * BLE_BLOCK_LENGTH, temp, 0, length);
            //2-1) データ減算。
            bfl -= length;
            //2-2) 16バイト単位でデータ分割。
            arrayData.add(temp);
            i++;
        }
        //3) 送信用データ設定。
        int idx = 0;
        //3-1) 上記にて取得したデータ分繰り返す。
        for (byte[] data : arrayData) {
            DebugLog.i(TAG, "BlockCom" + idx + "1< length = " + data.length + ",data = " + DataConvert.byteToHexString(data) + " >");
            //3-2) Block Com Out データを取得。
            UUID uuid = UUID.fromString(mBlockComOutCharacteristics[idx]);
            BLECharacteristic bleCharacteristic = searchBLECharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, uuid);
            if (bleCharacteristic == null) {
                DebugLog.e(TAG, "Device dose not have " + uuid.toString());
                return false;
            }
            DebugLog.i(TAG, "UUID = " + bleCharacteristic.getUuid().toString());
            // The start flag is raised before the first write goes out, so a notification that
            // comes back quickly is already seen as the start of the reply.
            if (idx == 0) {
                mBlockComStart = true;
            }
            //3-3) Block Com Out XX characteristic へwrite。
            if (idx == (arrayData.size() - 1)) {
                //最終データの場合。
                OCLErrorInfo result = mBleDriver.writeCharacteristic(bleCharacteristic, data, 1);
                if (!result.isSuccess()) {
                    DebugLog.e(TAG, "writeCharacteristic failed");
                    return false;
                }
            } else {
                //最終データ以外の場合。
                OCLErrorInfo result = mBleDriver.writeCharacteristic(bleCharacteristic, data, 0);
                if (!result.isSuccess()) {
                    DebugLog.e(TAG, "writeCharacteristic failed");
                    return false;
                }
            }
            //所定時間待ち
            try {
                // The pause also follows the final write. An interrupt only skips the rest of the
                // current pause and is logged; writing goes on with the next piece.
                Thread.sleep(sWlCommandBlockWriteInterval);
            } catch (InterruptedException e) {
                DebugLog.w(TAG, "sleep failed");
            }
            //次Dataへ。
            idx++;
        }
        DebugLog.v(TAG, "blockComRequest End");
        return true;
    }

    /**
     * Block Communication通信開始時のresponse処理
     */
    private void blockComStartFirstResponse() {
        // Called when the first input notification arrives after a send. It stops the receive
        // timer so no resend fires, then reads input 01 so its full value comes back through
        // setBlockComData on the path where mBlockComStart is already false.
        DebugLog.v(TAG, "blockComStartFirstResponse Start");
        // Block Communication通信開始。
        try {
            // 送信タイマーを停止。
            stopWlCommandReceivingTimer();
        } catch (SecurityException e) {
            DebugLog.e(TAG, "stopWlCommandReceivingTimer failed");
        }

        // Read操作でIn01データを取得する。
        BLECharacteristic bleCharacteristic = searchBLECharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01);
        // A missing input 01 characteristic gives null here, which readCharacteristic reports as
        // error 8, so that case ends the command through the same failure report.
        OCLErrorInfo result = readCharacteristic(bleCharacteristic);
        if (!result.isSuccess()) {
            DebugLog.e(TAG, "requestCharacteristicValue failed");

            //Error通知。
            mWlAccessing = false;
            notifyWlCommandResp(result);
        }
        DebugLog.v(TAG, "blockComStartFirstResponse End");
    }

    /**
     * OHQOnGetDeviceDetailsListener のコールバック通知。
     */
    private void callOnGetDeviceDetails(final OCLErrorInfo errorInfo) {
        // The result is delivered on the handler thread, not the caller's. The listener is read
        // when the Runnable runs and cleared afterwards, which also stops setDeviceDetails from
        // matching later changes, since it requires a non-null listener.
        handlerPost(new Runnable() {
            public void run() {
                if (mGetDeviceDetailsListener != null) {
                    mGetDeviceDetailsListener.onGetDeviceDetailsListener(mDetails, errorInfo);
                } else {
                    DebugLog.e(TAG, "mGetDeviceDetailsListener is null");
                }

                mGetDeviceDetailsListener = null;
            }
        });
    }

    /*
     * Block Communication 欠落データ確認。
     *
     * @return 欠落データの有無
     */
    private boolean checkLossData() {
        // Rebuilds mLossDatas from scratch and returns true if any expected block is absent.
        // Example: with 3 blocks expected and only inputs 01 and 03 stored, the map becomes input
        // 02 mapped to index 1, and the result is true.
        DebugLog.v(TAG, "checkLossData Start");
        // 欠落データ検出時に使用するデータを初期化。
        mLossDatas.clear();

        // The expected count is clamped to the four input characteristics, so the index never runs
        // past the array.
        int blockNum = Math.min(mShoudReadBlockNum, mBlockComInCharacteristics.length);
        for (int blockIndex = 0; blockIndex < blockNum; blockIndex++) {
            // 未受信のブロックを欠落データとして記録。
            if (mReceiveData.get(mBlockComInCharacteristics[blockIndex]) == null) {
                mLossDatas.put(mBlockComInCharacteristics[blockIndex], blockIndex);
            }
        }
        boolean ret = (mLossDatas.size() > 0);
        DebugLog.v(TAG, "checkLossData End");
        return ret;
    }

    /**
     * Block Communication通信終了確認。
     *
     * @param bleCharacteristic In 0X・Notificationを通知したCharacteristic
     */
    private void confirmBlockComEnd(BLECharacteristic bleCharacteristic) {
        DebugLog.v(TAG, "confirmBlockComEnd Start");
        //1）引数で受け取ったCharacteristicのデータを除去。
        OCLErrorInfo errorStatus;
        errorStatus = OHQErrorCode.makeError(0);
        // The key is the characteristic's UUID string, the same form used when the loss map was
        // filled.
        mLossDatas.remove(bleCharacteristic.getUuid());

        // When the last missing block arrives, success is reported and the reply is assembled from
        // mReceiveData. Otherwise the next missing block is read, so missing blocks are fetched
        // one at a time.
        if (mLossDatas.size() == 0) {
            //2）LossDataが0なら通信完了Callback通知
            mWlAccessing = false;
            notifyWlCommandResp(errorStatus);
        } else {
            //3）LossDataが0ではない場合、残りの欠落データを読み込む。
            readLossData();
        }
        DebugLog.v(TAG, "confirmBlockComEnd End");
    }

    /**
     * OCL内部コネクション接続状態から OHQ内部コネクション接続状態へ変換を行う。
     *
     * @param state OCL内部コネクション接続状態
     * @return OHQ内部コネクション接続状態
     */
    private int convertConnectionState(int state) {
        // Maps the BLE driver state to the converted state seen by callers: 0 and 1 map to
        // themselves, 2 and 5 both map to 2, 4 stays 4, and 6 maps to 3. Any other value is logged
        // and gives 0.
        DebugLog.v(TAG, "convertConnectionState Start");
        int conState = 0;
        switch (state) {
            case 0:
                conState = 0;
                break;
            case 1:
                conState = 1;
                break;
            case 2:
            case 5:
                conState = 2;
                break;
            case 4:
                conState = 4;
                break;
            case 6:
                conState = 3;
                break;
            default:
                DebugLog.e(TAG, "unknown connection state");
                break;
        }
        DebugLog.v(TAG, "convertConnectionState End");
        return conState;
    }

    /**
     * OHQ内部コネクション接続状態をログ出力する。
     *
     * @param conState BLE接続状態(-1は指定なし)
     * @param state イベント(-1は指定なし)
     * @return 常に0
     */
    private synchronized int displayInternalConnectionState(int conState, int state) {
        // BLE接続状態から変換。
        int convState;
        // Only writes a log line and always returns 0; no field is changed. Passing -1 as conState
        // falls through to the current mOhqConnectionState, and -1 as the event takes the default
        // branch that clears the notify state.
        int bleState;
        switch (conState) {
            case 0:
                convState = 0;
                bleState = 0;
                break;
            case 1:
                convState = 1;
                bleState = 0;
                break;
            case 2:
            case 5:
                convState = 2;
                bleState = OHQLIB_DRIVER_CON_STATE_BLE_CONNECTING;
                break;
            case 4:
                convState = 4;
                bleState = 0;
                break;
            case 6:
                convState = 3;
                bleState = OHQLIB_DRIVER_CON_STATE_STP_AVAILABLE_COM;
                break;
            default:
                convState = mOhqConnectionState;
                bleState = 0;
                break;
        }

        // Four derived values are logged side by side: converted BLE state, BLE notify state,
        // command notify state and internal receive state. Example: event 8 keeps the defaults of
        // 8 and 14 and sets the internal state to 15.
        int convBleState = convState;
        int bleNotifyState = OHQLIB_DRIVER_CON_STATE_WLP_AVAILABLE_COM;
        int ohqNotifyState = OHQLIB_DRIVER_CON_STATE_WL_RECEIVING;
        int ohqInternalState = 0;

        // イベントから変換。
        switch (state) {
            case 2:
                convBleState = 3;
                ohqNotifyState = OHQLIB_DRIVER_CON_STATE_WL_SEND_WAIT;
                break;
            case 3:
                ohqNotifyState = OHQLIB_DRIVER_CON_STATE_WL_SENDING;
                break;
            case 5:
                ohqInternalState = OHQLIB_DRIVER_CON_STATE_WL_SPLIT_RECEIVING;
                break;
            case OHQLIB_DRIVER_EVENT_WL_COMMAND_SENDED:
                ohqNotifyState = OHQLIB_DRIVER_CON_STATE_WL_RECIVE_WAIT;
                break;
            case OHQLIB_DRIVER_EVENT_WL_COMMAND_RECEIVE_LOS:
                ohqInternalState = OHQLIB_DRIVER_CON_STATE_WL_LOS_RECEIVING;
                break;
            case OHQLIB_DRIVER_EVENT_CONNECT_CANCEL:
                bleNotifyState = OHQLIB_DRIVER_CON_STATE_WLP_PREPARE_COM;
                ohqNotifyState = OHQLIB_DRIVER_CON_STATE_WLP_UNAVAILABLE_COM;
                break;
            case OHQLIB_DRIVER_EVENT_WL_COMMAND_RECEIVE_OK:
                ohqNotifyState = OHQLIB_DRIVER_CON_STATE_WL_SEND_WAIT;
                break;
            default:
                bleNotifyState = bleState;
                ohqNotifyState = 0;
                break;
        }
        DebugLog.v(TAG, "ohq out state: [" + convBleState + "," + bleNotifyState + "," + ohqNotifyState + "," + ohqInternalState + "] event=[" + state + "]  bleState=[" + conState + "]");
        return 0;
    }

    /**
     * WlCommand送信実行処理。
     *
     * @param sendData 送信するデータ
     * @return 処理実行可否
     */
    private boolean execSendingWlCommand(final byte[] sendData) {
        // Arms the receive timer before writing the blocks, so the timeout covers the writes and
        // their pauses too. Example: with three blocks and the default 150 ms pause, about 450 ms
        // of a 10 s timeout has passed before the last write returns.
        DebugLog.v(TAG, "execSendingWlCommand Start");
        //1）Retry分のタイマ設定。
        try {
            // A new executor is made for each attempt. When this runs from the timer callback,
            // that callback has already stopped the old one, so only one timer is pending at a
            // time on that path.
            mWlCommandReceiveTimer = Executors.newSingleThreadScheduledExecutor();
            startWlCommandReceivingTimer(mWlCommandSendingTimeout);
        } catch (RejectedExecutionException e) {
            DebugLog.e(TAG, "startWlCommandReceivingTimer failed");
            return false;
        }

        //2) 通信する。
        boolean result = blockComRequest(sendData);
        // When the writes fail, the timer is stopped so no resend fires for a command that has
        // already been reported as failed by the caller.
        if (!result) {
            // タイマ停止。
            DebugLog.e(TAG, "blockComRequest failed");
            try {
                stopWlCommandReceivingTimer();
            } catch (SecurityException e) {
                DebugLog.e(TAG, "stopWlCommandReceivingTimer failed");
            }
        }
        DebugLog.v(TAG, "execSendingWlCommand End");
        return result;
    }

    /**
     * BLEデータ送信において分割して送る場合のblock数計算。
     *
     * @param dataLength Bluetooth LE通信する総データ数
     * @return BLE通信時の分割block数
     */
    private int getBlockNum(int dataLength) {
        DebugLog.v(TAG, "getBlockNum length = " + dataLength);
        // Rounds up to whole 16-byte blocks: 16 gives 1, 17 gives 2 and 64 gives 4. Because Java
        // division truncates toward zero, 0 also gives 1. Frame lengths come from signed bytes, so
        // first bytes of 0x80 or more arrive here as negative values.
        return ((dataLength - 1) / BLE_BLOCK_LENGTH) + 1;
    }

    /**
     * Device Information 次のcharacteristicから取得する。
     *
     * @param bleCharacteristic 前回取得したBLECharacteristic(初回はnull)
     */
    private void getDeviceDetailsNext(BLECharacteristic bleCharacteristic) {
        // Walks the System ID characteristics of the Device Information service one at a time. A
        // null argument starts with the first one. Otherwise it takes the one after the given
        // characteristic, and when none is left it reports success with the filled Bundle. Error
        // 11 is reported when the service or the characteristic is absent.
        DebugLog.v(TAG, "getDeviceDetailsNext Start");
        OCLErrorInfo result;
        BLEService[] services = getServices(new UUID[]{BLEUuids.Service.DEVICE_INFORMATION});
        if (services == null || services.length == 0) {
            callOnGetDeviceDetails(OHQErrorCode.makeError(11));
        } else {
            BLECharacteristic[] bleCharacteristics = services[0].getBleCharacteristics(new UUID[]{BLEUuids.Characteristic.SYSTEM_ID});

            if (bleCharacteristics == null || bleCharacteristics.length == 0) {
                callOnGetDeviceDetails(OHQErrorCode.makeError(11));
            } else {
                //次のcharacteristicを取得。
                BLECharacteristic nextCharacteristic = null;
                boolean startNext = false;

                if (bleCharacteristic == null) {
                    startNext = true;
                }

                for (BLECharacteristic bleChar : bleCharacteristics) {

                    if (startNext) {
                        nextCharacteristic = bleChar;
                        break;
                    }

                    // The match is by reference, so the walk only advances when the characteristic
                    // delivered to the change callback is the same object that
                    // getBleCharacteristics returns; otherwise no next one is found and the run
                    // ends with success.
                    if (bleChar == bleCharacteristic) {
                        startNext = true;
                    }
                }

                if (nextCharacteristic == null) {
                    callOnGetDeviceDetails(OHQErrorCode.makeError(0));
                    DebugLog.v(TAG, "getDeviceDetailsNext End");
                } else {
                    // The read result returns through onCharacteristicChangedListener, where
                    // setDeviceDetails stores the value and calls this method again with that
                    // characteristic. Only a failure to start the read is reported from here.
                    result = readCharacteristic(nextCharacteristic);

                    if (!result.isSuccess()) {
                        callOnGetDeviceDetails(result);
                    }
                }
            }
        }
    }

    /**
     * 設定パラメータを取得する。
     *
     * @param key 取得対象のパラメータキー
     * @return パラメータキーに紐づくパラメータを含んだBundle
     */
    public static Bundle getParameter(List<String> key) {
        // Adds the block write interval to whatever the BLE driver reports, and only when that key
        // is among the requested keys.
        DebugLog.v(TAG, "getParameter Start" + key);
        Bundle params;
        params = BLEDriver.getParameter(key);
        if (key != null && key.contains("ohqBlockComWriteTimeInterval")) {
            params.putInt("ohqBlockComWriteTimeInterval", sWlCommandBlockWriteInterval);
        }
        DebugLog.v(TAG, "getParameter End");
        return params;
    }

    /**
     * ハンドラスレッド上でRunnableを実行する。
     *
     * @param runnable 実行する処理
     */
    private void handlerPost(Runnable runnable) {
        // Starts the handler thread lazily on first use, so later posts run one after another on
        // the same looper thread.
        if (mHandler == null) {
            mHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        mHandler.post(runnable);
    }

    /**
     * WlCommandレスポンス通知を行う。
     *
     * @param errorInfo エラー情報
     */
    private void notifyWlCommandResp(OCLErrorInfo errorInfo) {
        // Builds the reply from the stored input blocks and calls the receive listener
        // synchronously on the current thread. Example: input 01 starting with 38 copies 16 bytes
        // from input 01, 16 from input 02 and 6 of input 03, giving 38 bytes. On any check failure
        // the code in the passed errorInfo is overwritten, and the receive state is reset
        // afterwards in every case.
        DebugLog.v(TAG, "notifyWlCommandResp Start");
        //1) 受信データをセット
        if (errorInfo.isSuccess()) {
            byte[] recvData = mReceiveData.get(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString());
            int recvDataLength = (recvData != null) ? recvData.length : 0;
            DebugLog.i(TAG, "Receive Data = 0x" + DataConvert.byteToHexString(recvData));
            // A reply of two bytes or fewer, or no input 01 at all, is rejected with detail code 4
            // before any further parsing.
            if (recvDataLength <= 2) {
                DebugLog.e(TAG, "Data Error");
                errorInfo.setErrorCode(4294967296L, 4);
            } else if (recvData[0] <= 0 || getBlockNum(recvData[0]) > mBlockComInCharacteristics.length) {
                DebugLog.e(TAG, "wlCommand frame length check error");
                errorInfo.setErrorCode(4294967296L, 4);
            } else {
                int frameLength = recvData[0];
                byte[] wlResp = new byte[frameLength];
                int offset = 0;
                int blockNum = Math.min(mShoudReadBlockNum, mBlockComInCharacteristics.length);
                for (int i = 0; i < blockNum; i++) {
                    byte[] inData = mReceiveData.get(mBlockComInCharacteristics[i]);
                    // Copying stops at the first missing block. The rest of wlResp then stays
                    // zero-filled, which normally makes the BCC check below fail.
                    if (inData == null || offset >= frameLength) {
                        break;
                    }
                    //最終Sequenceの場合、あまりは切り捨てる。
                    System.arraycopy(inData, 0, wlResp, offset, Math.min(inData.length, frameLength - offset));
                    offset += inData.length;
                }

                //1-1) 受信パケットの長さを検査。
                if (frameLength == wlResp.length) {
                    //1-2) 受信パケットのBCC検査。
                    if (!mOhqWlCommand.verifyBcc(wlResp)) {
                        DebugLog.e(TAG, "wlCommand bcc check error");
                        errorInfo.setErrorCode(4294967296L, 2);
                    } else {
                        DebugLog.i(TAG, "wlcommand responce data = 0x" + DataConvert.byteToHexString(wlResp));
                        //1-3) 受信パケットをOHQWlCommandオブジェクトへセット。
                        mOhqWlCommand.setResCommandPacketData(wlResp);
                    }
                } else {
                    DebugLog.e(TAG, "wlCommand frame length check error");
                    errorInfo.setErrorCode(4294967296L, 4);
                }
            }
        }
        //2) WlCommand実行情報クリア。
        mWlCommandState = 0;
        //3) コールバック。
        if (mRecvWlCommandListener != null) {
            mRecvWlCommandListener.onReceiveResponseCommandListener(mOhqWlCommand, errorInfo);
        }

        //4）受信状態, データバッファの初期化。
        mShoudReadBlockNum = 0;
        mReceiveData.clear();
        DebugLog.v(TAG, "notifyWlCommandResp End");
    }

    /**
     * 欠落データ読込
     * 1)欠落したIn0Xのうち1つを取得するReadを発行。
     * 2)Read完了後、欠落データがなくなるまで1)を繰り返す。
     */
    private void readLossData() {
        // Reads one missing block per call; confirmBlockComEnd calls back here after each one
        // arrives until none is left. HashMap iteration order decides which missing block goes
        // first, not the block index. An empty loss map does nothing.
        DebugLog.v(TAG, "readLossData Start");
        OCLErrorInfo errorInfo;
        errorInfo = OHQErrorCode.makeError(0);
        Iterator<Integer> it = mLossDatas.values().iterator();
        if (it.hasNext()) {
            Integer lossDataIndex = it.next();
            UUID uuid = UUID.fromString(mBlockComInCharacteristics[lossDataIndex]);
            DebugLog.i(TAG, "LossData uuid : " + uuid.toString());
            BLECharacteristic bleCharacteristic = searchBLECharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK, uuid);
            // A device without the needed input characteristic ends the command with detail code 8
            // instead of waiting for the timer.
            if (bleCharacteristic == null) {
                DebugLog.e(TAG, "Device dose not have " + uuid.toString());
                errorInfo.setErrorCode(4294967296L, 8);
                mWlAccessing = false;
                notifyWlCommandResp(errorInfo);
                return;
            }

            OCLErrorInfo result = readCharacteristic(bleCharacteristic);
            if (!result.isSuccess()) {
                DebugLog.e(TAG, "readCharacteristic failed");
                mWlAccessing = false;
                notifyWlCommandResp(result);
            }
        }

        DebugLog.v(TAG, "readLossData End");
    }

    /**
     * 受信データ設定、受信済か確認の上、受信データをループ待ちとする処理を行う。
     *
     * @param characteristic 受信したBLECharacteristic
     * @param receiveData 受信したByte配列
     * @param errorStatus 受信ステータス
     */
    private synchronized void setBlockComData(BLECharacteristic characteristic, byte[] receiveData, OCLErrorInfo errorStatus) {
        // Routes each input characteristic event of protocol 1. Synchronized on this, it shares a
        // lock with the timer callback, so a timeout and an arriving block are never handled at
        // the same moment. An error status or a null characteristic stops the timer and reports
        // the error. Any other characteristic is ignored.
        DebugLog.v(TAG, "setBlockComData Start");
        //1)Error dataで通信エラーの場合
        OCLErrorInfo errorInfo = OHQErrorCode.makeError(0);
        if (!errorStatus.isSuccess() || characteristic == null) {
            DebugLog.e(TAG, "setBlockComData errorStatus : " + errorStatus.getErrorCode());
            mBlockComStart = false;
            stopWlCommandReceivingTimer();
            mWlAccessing = false;
            //3) WlCommandレスポンスコールバック呼び出し。
            notifyWlCommandResp(errorStatus);
        } else {
            String uuid = characteristic.getUuid();
            // Input 01 is the only block that starts and finishes a reply. Its first notification
            // after a send starts the read, and the value read back sets the expected block count
            // and either completes the reply or fetches the missing blocks.
            if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01.toString())) {
                int conStateIndex = OHQLIB_DRIVER_CON_STATE_BLE_CONNECTING;
                //Block Communication通信開始
                if (mBlockComStart) {
                    //Block Communication通信開始のnotificationを受信した場合
                    mBlockComStart = false;

                    //タイマーを停止し、In01をReadで取得する。
                    blockComStartFirstResponse();

                    if (receiveData != null) {
                        DebugLog.d(TAG, "In01 rawValue(" + receiveData.length + ") = 0x" + DataConvert.byteToHexString(receiveData));
                    } else {
                        DebugLog.d(TAG, "In01 rawValue is null");
                    }

                    //受信データをHashMapに保存。
                    mReceiveData.put(uuid.toString(), receiveData);

                    // 受信すべきブロック数を設定。
                    setShouldReadBlockNum(receiveData);
                } else {
                    DebugLog.i(TAG, "Get Read Data");
                    // 受信すべきブロック数を設定。
                    setShouldReadBlockNum(receiveData);

                    if (receiveData != null) {
                        DebugLog.d(TAG, "In01 rawValue(" + receiveData.length + ") = 0x" + DataConvert.byteToHexString(receiveData));
                    } else {
                        DebugLog.d(TAG, "In01 rawValue is null");
                    }

                    //受信データをHashMapに保存。
                    mReceiveData.put(uuid.toString(), receiveData);

                    //2-3) 受信確認。
                    if (checkLossData()) {
                        //Loss dataを読み込み。
                        conStateIndex = OHQLIB_DRIVER_EVENT_WL_COMMAND_RECEIVE_LOS;
                        readLossData();
                    } else {
                        //受信完了
                        conStateIndex = OHQLIB_DRIVER_EVENT_WL_COMMAND_RECEIVE_OK;
                        mWlAccessing = false;
                        //3) WlCommandレスポンスコールバック呼び出し。
                        notifyWlCommandResp(errorInfo);
                    }
                }
                // Logs the default event when this was the start notification, the loss event when
                // blocks are still missing, or the completion event.
                displayInternalConnectionState(-1, conStateIndex);
            } else if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString())) {
                // Any block can be the first notification after a send. It then stops the timer
                // and starts the input 01 read even though input 01 has not notified.
                if (mBlockComStart) {
                    mBlockComStart = false;
                    blockComStartFirstResponse();
                }

                if (receiveData != null) {
                    DebugLog.d(TAG, "In02 rawValue(" + receiveData.length + ") = 0x" + DataConvert.byteToHexString(receiveData));
                } else {
                    DebugLog.d(TAG, "In02 rawValue is null");
                }

                //受信データをHashMapに保存。
                mReceiveData.put(uuid.toString(), receiveData);
                // A block is only checked for completion when it was listed as missing.
                // Notifications that arrive before input 01 has been read are just stored and are
                // found by checkLossData later.
                if (mLossDatas.containsKey(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02.toString())) {
                    confirmBlockComEnd(characteristic);
                }

            } else if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString())) {
                if (mBlockComStart) {
                    mBlockComStart = false;
                    blockComStartFirstResponse();
                }

                if (receiveData != null) {
                    DebugLog.d(TAG, "In03 rawValue(" + receiveData.length + ") = 0x" + DataConvert.byteToHexString(receiveData));
                } else {
                    DebugLog.d(TAG, "In03 rawValue is null");
                }

                //受信データをHashMapに保存。
                mReceiveData.put(uuid.toString(), receiveData);
                if (mLossDatas.containsKey(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03.toString())) {
                    confirmBlockComEnd(characteristic);
                }
            } else if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString())) {
                if (mBlockComStart) {
                    mBlockComStart = false;
                    blockComStartFirstResponse();
                }

                if (receiveData != null) {
                    DebugLog.d(TAG, "In04 rawValue(" + receiveData.length + ") = 0x" + DataConvert.byteToHexString(receiveData));
                } else {
                    DebugLog.d(TAG, "In04 rawValue is null");
                }

                //受信データをHashMapに保存。
                mReceiveData.put(uuid.toString(), receiveData);
                if (mLossDatas.containsKey(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04.toString())) {
                    confirmBlockComEnd(characteristic);
                }
            } else {
                DebugLog.d(TAG, "Other characteristic : nop");
            }
            DebugLog.v(TAG, "setBlockComData End");
        }
    }

    /**
     * Stores the System ID as a hex string only while a getDeviceDetails run is pending, that is
     * mDetails and the listener are both set. Returning true makes the change callback advance the
     * walk. The UUID match ignores case.
     */
    private boolean setDeviceDetails(BLECharacteristic characteristic) {
        DebugLog.v(TAG, "setDeviceDetails Start");
        boolean ret = false;

        if ((mDetails != null) && (mGetDeviceDetailsListener != null) && (characteristic != null)) {
            String uuid = characteristic.getUuid();
            if ((uuid != null) && (uuid.equalsIgnoreCase(BLEUuids.Characteristic.SYSTEM_ID.toString()))) {
                String obj = DataConvert.byteToHexString(characteristic.getValue());
                mDetails.putString(OHQDeviceDetailsKey.SYSTEM_ID, obj);
                ret = true;
            }
        }

        DebugLog.v(TAG, "setDeviceDetails End");
        return ret;
    }

    /**
     * OHQ向けの設定パラメータを設定する。
     *
     * @param parameter 設定するパラメータを含んだBundle
     */
    public static void setParameter(Bundle parameter) {

        // Passes the whole bundle to the BLE driver first, then takes the write interval from it
        // when present. Negative or absent values keep the current interval; 0 is accepted and
        // removes the pause between block writes.
        DebugLog.v(TAG, "setParameter Start" + parameter);
        BLEDriver.setParameter(parameter);
        final String PARAM_KEY_BLOCK_COM_WRITE_TIME_INTERVAL = "ohqBlockComWriteTimeInterval";

        int bleMifWriteTimeInterval = -1;
        if (parameter != null && parameter.containsKey(PARAM_KEY_BLOCK_COM_WRITE_TIME_INTERVAL)) {
            bleMifWriteTimeInterval = parameter.getInt(PARAM_KEY_BLOCK_COM_WRITE_TIME_INTERVAL, -1);
        }
        if (bleMifWriteTimeInterval >= 0) {
            sWlCommandBlockWriteInterval = bleMifWriteTimeInterval;
        }
        DebugLog.d(TAG, "mWlCommandBlockWriteInterval = " + sWlCommandBlockWriteInterval);
        DebugLog.v(TAG, "setParameter End");
    }

    /**
     * 受信データのFrameからfragment総数を取得
     *
     * @param data 受信したByte配列
     */
    private void setShouldReadBlockNum(byte[] data) {
        // A null or empty value leaves the previous count unchanged. Otherwise the count is
        // clamped to 0..4. Example: a first byte of 80 gives 5 blocks, which is cut to 4.
        DebugLog.v(TAG, "setShouldReadBlockNum Start");
        if (data == null) {
            DebugLog.e(TAG, "Data ERROR");
            return;
        }
        if (data.length > 0) {
            int blockNum = getBlockNum(data[0]); //Frameの先頭1byteはFrame Length
            if (blockNum < 0) {
                blockNum = 0;
            } else if (blockNum > mBlockComInCharacteristics.length) {
                blockNum = mBlockComInCharacteristics.length;
            }
            mShoudReadBlockNum = blockNum;
        }
        DebugLog.v(TAG, "setShouldReadBlockNum End");
    }

    /**
     * WLP通信受信監視タイマーを開始する。
     *
     * @param timeout タイムアウト時間(Second)
     */
    private void startWlCommandReceivingTimer(int timeout) {
        DebugLog.v(TAG, "startWlCommandReceivingTimer Start");
        // One-shot task that runs on the executor thread after timeout seconds, so a timeout of 0
        // runs it at once. It takes the object's lock, stops its own executor, and acts only if no
        // input notification has arrived since the send.
        mWlCommandReceiveTimer.schedule(new Runnable() {
            public void run() {
                DebugLog.v(TAG, "startWlCommandReceivingTimer run Start");
                OCLErrorInfo errorStatus = OHQErrorCode.makeError(0);
                synchronized (OHQBleDriver.this) {
                    //1）送信タイマをクリア。
                    try {
                        stopWlCommandReceivingTimer();
                    } catch (SecurityException e) {
                        DebugLog.e(TAG, "stopWlCommandReceivingTimer failed");
                    }

                    if (mBlockComStart) {
                        //各contactのタイムアウトを処理。
                        DebugLog.i(TAG, "WlCommandReceivingTimer : timed out.");
                        //2)再送処理。
                        if (mWlCommandSendRetry > 0) {
                            //2-1)Retry－1。
                            mWlCommandSendRetry--;
                            //2-2)Statusをセット。
                            displayInternalConnectionState(-1, 3);
                            //2-3)Statusをセット。
                            mWlCommandState = 1;
                            //2-4)データを取得。
                            byte[] sendData = mOhqWlCommand.getReqCommandPacketData();
                            //2-5)送信処理開始。
                            boolean ret = execSendingWlCommand(sendData);
                            //2-6)送信処理開始失敗の場合。
                            if (!ret) {
                                //2-6-1)状態クリア。
                                mWlCommandState = 0;
                                mWlAccessing = false;
                                //2-6-2)送信処理結果Notification。
                                errorStatus.setErrorCode(4294967296L, 10);
                                if (mRecvWlCommandListener != null) {
                                    mRecvWlCommandListener.onReceiveResponseCommandListener(mOhqWlCommand, errorStatus);
                                }
                            } else {
                                //送信ステータスへ
                                mWlCommandState = 2;
                            }
                            displayInternalConnectionState(-1, OHQLIB_DRIVER_EVENT_WL_COMMAND_SENDED);
                        } else {
                            //3-1)アクセス中フラグをクリア。
                            mWlAccessing = false;
                            //3-2)WlCommandレスポンスコールバック呼び出し。
                            if (mRecvWlCommandListener != null) {
                                //3-2-1)エラーコード作成。
                                errorStatus.setErrorCode(4294967296L, 9);
                                //3-2-2)通知。
                                mRecvWlCommandListener.onReceiveResponseCommandListener(mOhqWlCommand, errorStatus);
                            }
                            //3-3)送信メッセージ結果をクリア。
                            mWlCommandState = 0;
                            displayInternalConnectionState(-1, OHQLIB_DRIVER_EVENT_WL_COMMAND_SEND_ERROR);
                        }
                    }
                }
                DebugLog.v(TAG, "startWlCommandReceivingTimer run End");
            }
        }, timeout, TimeUnit.SECONDS);
        DebugLog.v(TAG, "startWlCommandReceivingTimer End");
    }

    /**
     * WLP通信受信監視タイマーを停止する。
     */
    private void stopWlCommandReceivingTimer() {
        DebugLog.v(TAG, "stopWlCommandReceivingTimer Start");
        // shutdownNow cancels the pending check, and the field is set to null, so repeated calls
        // are harmless. mBlockComStart is not touched here.
        if (mWlCommandReceiveTimer != null) {
            mWlCommandReceiveTimer.shutdownNow();
            mWlCommandReceiveTimer = null;
        }
        DebugLog.v(TAG, "stopWlCommandReceivingTimer End");
    }

    @Override
    public OCLErrorInfo connect(int retryType, int protocolType, int timeout) {
        DebugLog.v(TAG, "connect Start");
        // Delegates with a null address, so this form only suits protocol 2, which connects
        // without one.
        return connect(retryType, null, protocolType, timeout);
    }

    @Override
    public OCLErrorInfo connect(int retryType, byte[] mac, int protocolType, int timeout) {
        DebugLog.v(TAG, "connect Start");
        OCLErrorInfo result;
        result = OHQErrorCode.makeError(0);

        // A negative timeout, a retry type other than 0 or 1, or a protocol other than 1 or 2
        // returns detail code 8 without calling the driver.
        if (timeout < 0) {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        }

        int bleRetryType;

        if (0 == retryType) {
            bleRetryType = 0;
        } else if (1 == retryType) {
            bleRetryType = 1;
        } else {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        }

        // Protocol 2 connects without an address and protocol 1 passes the given one; mProtocol
        // changes only after the driver accepts the request.
        if (2 == protocolType) {
            result = mBleDriver.connect(bleRetryType, timeout);
        } else if (1 == protocolType) {
            result = mBleDriver.connect(bleRetryType, mac, timeout);
        } else {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        }

        if (!result.isSuccess()) {
            DebugLog.e(TAG, "connect failed : " + result.getErrorCode());
        } else {
            mProtocol = protocolType;
        }
        DebugLog.v(TAG, "connect End");
        return result;
    }


    @Override
    public OCLErrorInfo connectCancel(OCLErrorInfo reason) {
        DebugLog.v(TAG, "connectCancel Start: " + reason);
        // A null reason becomes code 0. For protocol 1 the block listeners are detached first, so
        // late write, notification and change callbacks are no longer handled. mCancelReason takes
        // the reason's code only when the driver accepts the cancel, and the state listener
        // receives it later.
        OCLErrorInfo result = OHQErrorCode.makeError(0);

        if (reason == null) {
            reason = OHQErrorCode.makeError(0);
        }
        if (1 == mProtocol) {
            mBleDriver.setOnCharacteristicWriteListener(null);
            mBleDriver.setOnNotificationSetListener(null);
            mBleDriver.setOnCharacteristicChangedListener(null);
        }
        result = mBleDriver.connectCancel(reason);
        if (result.isSuccess()) {
            mCancelReason = new OCLErrorInfo(reason.getErrorCode());
        } else {
            DebugLog.e(TAG, "connectCancel failed : " + result.getErrorCode());
        }
        DebugLog.v(TAG, "connectCancel End");
        return result;
    }

    /**
     * bleDriver取得（テスト用）。
     *
     * @return mBleDriver bleDriver
     */
    public BLEDriver getBLEDriverForTest() {
        // Gives tests direct access to the wrapped driver, bypassing this class's state tracking.
        DebugLog.v(TAG, "getBLEDriverForTest Start");
        DebugLog.v(TAG, "getBLEDriverForTest End");
        return mBleDriver;
    }

    @Override
    public void getDeviceDetails(OHQOnGetDeviceDetailsListener listener) {
        // 内部変数クリア
        mDetails = new Bundle();
        // コールバック保持
        mGetDeviceDetailsListener = listener;
        //Get処理呼び出し
        getDeviceDetailsNext(null);
    }

    public Bundle getDeviceParameter(List<String> connectionId) {
        DebugLog.v(TAG, "getDeviceParameter Start");
        // Passes the list straight to the BLE driver; no OHQ parameters are added here.
        Bundle bundle = mBleDriver.getDeviceParameter(connectionId);
        DebugLog.v(TAG, "getDeviceParameter End");
        return bundle;
    }

    @Override
    public int getDeviceState() {
        DebugLog.v(TAG, "getDeviceState Start");
        DebugLog.v(TAG, "getDeviceState End [" + mOhqConnectionState + "]");
        return mOhqConnectionState;
    }

    @Override
    public BLEService[] getServices(UUID[] uuids) {
        DebugLog.v(TAG, "getServices Start");
        BLEService[] result = mBleDriver.getServices(uuids);
        DebugLog.v(TAG, "getServices End");
        return result;
    }

    @Override
    public OHQStpApi getStpApi() {
        DebugLog.v(TAG, "getStpApi Start");
        DebugLog.v(TAG, "getStpApi End");
        return this;
    }

    @Override
    public int getWlCommandState() {
        DebugLog.v(TAG, "getWlCommandState Start");
        DebugLog.v(TAG, "getWlCommandState End");
        return mWlCommandState;
    }

    @Override
    public OHQWlpApi getWlpApi() {
        DebugLog.v(TAG, "getWlpApi Start");
        DebugLog.v(TAG, "getWlpApi End");
        return this;
    }

    @Override
    public void onCharacteristicChangedListener(BLECharacteristic characteristic, byte[] data, OCLErrorInfo errorInfo) {
        DebugLog.v(TAG, "onCharacteristicChangedListener Start");
        // Every characteristic change sets state 3, including reads made for device details.
        mWlCommandState = 3;
        if (1 == mProtocol) {
            setBlockComData(characteristic, data, errorInfo);
        } else {
            if (mCharChangListener != null) {
                mCharChangListener.onCharacteristicChangedListener(characteristic, data, errorInfo);
            }
        }
        // Device details are checked after the protocol routing, so a System ID read is handled
        // with either protocol.
        if (setDeviceDetails(characteristic)) {
            getDeviceDetailsNext(characteristic);
        }
        DebugLog.v(TAG, "onCharacteristicChangedListener End");
    }

    @Override
    public void onCharacteristicWriteListener(BLECharacteristic characteristic, OCLErrorInfo errorInfo) {
        DebugLog.v(TAG, "onCharacteristicWriteListener Start");
        // Under protocol 1 a failed write cancels the whole connection with that error, and
        // successful writes need no handling because replies arrive as notifications.
        if (1 == mProtocol) {
            if (!errorInfo.isSuccess() || characteristic == null) {
                DebugLog.e(TAG, "onCharacteristicWriteListener errorStatus : " + errorInfo.getErrorCode());
                mBleDriver.connectCancel(errorInfo);
                return;
            }
        } else {
            if (mCharWriteListener != null) {
                mCharWriteListener.onCharacteristicWriteListener(characteristic, errorInfo);
            }
        }
        DebugLog.v(TAG, "onCharacteristicWriteListener End");
    }

    @Override
    public void onDescriptorChangedListener(BLEDescriptor descriptor, byte[] data, OCLErrorInfo errorInfo) {
        DebugLog.v(TAG, "onDescriptorChangedListener Start");
        // Descriptor events are forwarded only for protocol 2; protocol 1 drops them.
        if (mProtocol == 2) {
            if (mDescriptorChangedListener != null) {
                mDescriptorChangedListener.onDescriptorChangedListener(descriptor, data, errorInfo);
            }
        }
        DebugLog.v(TAG, "onDescriptorChangedListener End");
    }

    @Override
    public void onDescriptorWriteListener(BLEDescriptor descriptor, OCLErrorInfo errorInfo) {
        DebugLog.v(TAG, "onDescriptorWriteListener Start");
        if (mProtocol == 2) {
            if (mDescriptorWriteListener != null) {
                mDescriptorWriteListener.onDescriptorWriteListener(descriptor, errorInfo);
            }
        }
        DebugLog.v(TAG, "onDescriptorWriteListener End");
    }

    @Override
    public void onDeviceStateChangeListener(int oldState, int newState, int reason, OCLErrorInfo errorInfo) {
        DebugLog.v(TAG, "onDeviceStateChangeListener Start");

        DebugLog.i(TAG, "oldState : " + oldState + ", newState : " + newState + ", event : " + reason
                + ", error : " + String.format(Locale.US, "%x", errorInfo.getErrorCode()));

        // Both states are converted first, so driver states 2 and 5, which both give 2, are
        // treated as the same state by the check below.
        int oldConState = convertConnectionState(oldState);
        int newConState = convertConnectionState(newState);

        // A repeated converted state returns early, so neither the listeners nor the state field
        // change.
        if (mOhqConnectionState == newConState) {
            DebugLog.i(TAG, "current State and newState is same state");
            return;
        }

        displayInternalConnectionState(newState, -1);

        if (1 == mProtocol) {
            // Under protocol 1, reaching converted state 3 attaches the block listeners, and
            // dropping to 1 clears the busy flag, buffers and timer and detaches them.
            if (3 == newConState) {
                mBleDriver.setOnCharacteristicWriteListener(this);
                mBleDriver.setOnNotificationSetListener(this);
                mBleDriver.setOnCharacteristicChangedListener(this);
            } else if (1 == newConState) {
                mWlAccessing = false;
                mReceiveData.clear();
                mLossDatas.clear();
                stopWlCommandReceivingTimer();
                mBleDriver.setOnCharacteristicWriteListener(null);
                mBleDriver.setOnNotificationSetListener(null);
                mBleDriver.setOnCharacteristicChangedListener(null);
            }
        }

        mOhqConnectionState = newConState;

        if (mDevStateListener != null) {
            // On error the shared reason object takes the driver's code before it is passed on.
            // The listener always gets the reason object, and the fixed value 1 as the event.
            if (!errorInfo.isSuccess()) {
                mCancelReason.setErrorCode(errorInfo.getErrorCode());
            }
            OCLErrorInfo.copyGAInfo(errorInfo, mCancelReason);
            mDevStateListener.onDeviceStateChangeListener(oldConState, newConState, 1, mCancelReason); // 固定値
            DebugUtils.notifyOhqDebugState(newConState);
        }
        DebugLog.v(TAG, "onDeviceStateChangeListener End");
    }

    @Override
    public void onNotificationSetListener(BLECharacteristic characteristic, OCLErrorInfo errorInfo) {
        DebugLog.v(TAG, "onNotificationSetListener Start");
        if (1 == mProtocol) {
            // Under protocol 1 a failed notification setup cancels the connection; successful ones
            // are not forwarded.
            if (!errorInfo.isSuccess() || characteristic == null) {
                mBleDriver.connectCancel(errorInfo);
                return;
            }
        } else {
            if (mNotificationSetListener != null) {
                mNotificationSetListener.onNotificationSetListener(characteristic, errorInfo);
            }
        }
        DebugLog.v(TAG, "onNotificationSetListener End");
    }

    @Override
    public OCLErrorInfo readCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        OCLErrorInfo result;

        // A null service or characteristic UUID returns error 8 without calling the driver.
        if (serviceUUID == null || characteristicUUID == null) {
            DebugLog.e(TAG, "illegal argument");
            result = OHQErrorCode.makeError(8);
        } else {
            result = mBleDriver.readCharacteristic(serviceUUID, characteristicUUID);
        }

        return result;
    }

    @Override
    public OCLErrorInfo readCharacteristic(BLECharacteristic characteristic) {
        DebugLog.v(TAG, "readCharacteristic Start");
        OCLErrorInfo result;
        result = OHQErrorCode.makeError(0);
        // Block communication and the device details walk both call this, so a null characteristic
        // there ends up as detail code 8 in their failure reports.
        if (characteristic == null) {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        } else {
            result = mBleDriver.readCharacteristic(characteristic);
            if (!result.isSuccess()) {
                DebugLog.e(TAG, "readCharacteristic failed status : " + result.getErrorCode());
            }
        }
        DebugLog.v(TAG, "readCharacteristic End");
        return result;
    }

    @Override
    public OCLErrorInfo readDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        OCLErrorInfo result;

        // All three UUIDs must be non-null before the driver is called.
        if (serviceUUID == null || characteristicUUID == null || descriptorUUID == null) {
            DebugLog.e(TAG, "illegal argument");
            result = OHQErrorCode.makeError(8);
        } else {
            result = mBleDriver.readDescriptor(serviceUUID, characteristicUUID, descriptorUUID);
        }

        return result;
    }

    @Override
    public OCLErrorInfo readDescriptor(BLEDescriptor descriptor) {
        OCLErrorInfo result;
        if (descriptor == null) {
            DebugLog.e(TAG, "illegal argument");
            result = OHQErrorCode.makeError(8);
        } else {
            result = mBleDriver.readDescriptor(descriptor);
        }
        return result;
    }

    @Override
    public BLECharacteristic searchBLECharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        DebugLog.v(TAG, "searchBLECharacteristic Start");
        BLECharacteristic characteristic;
        // Used by block writes and missing-block reads; a null result there ends the command.
        characteristic = mBleDriver.searchBLECharacteristic(serviceUUID, characteristicUUID);
        DebugLog.v(TAG, "searchBLECharacteristic End");
        return characteristic;
    }

    @Override
    public BLEDescriptor searchBLEDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        DebugLog.v(TAG, "searchBLEDescriptor Start");
        BLEDescriptor descriptor;
        descriptor = mBleDriver.searchBLEDescriptor(serviceUUID, characteristicUUID, descriptorUUID);
        DebugLog.v(TAG, "searchBLEDescriptor End");
        return descriptor;
    }

    @Override
    public OCLErrorInfo sendWlCommand(OHQWlCommand command) {
        // Checks the command, takes the busy flag, resets the receive buffers and retry count,
        // then writes the first attempt. A null command or packet gives detail code 8, a packet
        // over 64 bytes gives 1, and a command already running gives 6. The reply itself comes
        // later through the receive listener.
        DebugLog.v(TAG, "sendWlCommand Start");
        //1）パラメータをチェック。
        OCLErrorInfo result = OHQErrorCode.makeError(0);
        if (command == null) {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        }

        byte[] command_data = command.getReqCommandPacketData();
        if (command_data == null) {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        }
        //1-1)パラメータ異常の場合、ERROR返却。
        if (command_data.length > BLE_WL_SEND_BLOCK_DATA_MAX_SIZE) {
            DebugLog.e(TAG, "wlcommand data size too long");
            result.setErrorCode(4294967296L, 1);
            return result;
        }
        //2) 通信ビジー中の場合、ERROR返却。
        if (mWlAccessing) {
            DebugLog.e(TAG, "wlcommand communication busy");
            result.setErrorCode(4294967296L, 6);
            return result;
        }
        //それ以外Flagセット。
        mWlAccessing = true;
        // Old blocks are cleared before sending, so a reply from an earlier command cannot be
        // mixed into this one.
        mReceiveData.clear();
        //3) OHQWlCommandのインスタンス保持。
        mOhqWlCommand = command.clone();
        //4-1) タイムアウト設定。
        if (command.getWlCommandSendingTimeout() >= 0) {
            mWlCommandSendingTimeout = command.getWlCommandSendingTimeout();
        } else {
            mWlCommandSendingTimeout = 10;
        }
        //4-2) リトライ回数を設定。
        if (command.getWlCommandRetryNum() >= 0) {
            mWlCommandRetryNum = command.getWlCommandRetryNum();
        }else {
            mWlCommandRetryNum = 3;
        }
        //5）リトライ回数を保持(MinusCount Mode用)。
        mWlCommandSendRetry = mWlCommandRetryNum;
        //6）状態更新。
        displayInternalConnectionState(-1, 3);
        //7）Wl状態更新。
        mWlCommandState = 1;
        //8）各パケットを順番に通信。
        boolean result_send = execSendingWlCommand(command_data);
        // When the first send fails, the error is returned directly and the receive listener is
        // not called.
        if (!result_send) {
            //8-1-1) 送信フラグをクリア。
            mWlAccessing = false;
            //8-1-2) エラーコード生成。
            result.setErrorCode(4294967296L, 10);
            //8-1-3) 状態更新。
            displayInternalConnectionState(-1, OHQLIB_DRIVER_EVENT_WL_COMMAND_SEND_ERROR);
            // 8-1-4) 送信メッセージ結果をクリア。
            mWlCommandState = 0;
            return result;
        } else {
            //状態更新（SendingACK）
            mWlCommandState = 2;
            displayInternalConnectionState(-1, OHQLIB_DRIVER_EVENT_WL_COMMAND_SENDED);
        }
        DebugLog.v(TAG, "sendWlCommand End");
        return result;
    }

    @Override
    public OCLErrorInfo setDeviceParameter(Bundle parameter) {
        DebugLog.v(TAG, "setDeviceParameter Start");
        if (parameter == null) {
            // A null bundle is only logged and is still passed to the driver.
            DebugLog.v(TAG, "setDeviceParameter. parameter is null");
        }
        DebugLog.v(TAG, "setDeviceParameter End");
        return mBleDriver.setDeviceParameter(parameter);
    }

    @Override
    public OCLErrorInfo setNotificationValue(UUID serviceUUID, UUID characteristicUUID, boolean enable) {
        DebugLog.v(TAG, "setNotificationValue Start");
        OCLErrorInfo result = mBleDriver.setNotificationValue(serviceUUID, characteristicUUID, enable);
        DebugLog.v(TAG, "setNotificationValue End");
        return result;
    }

    @Override
    public OCLErrorInfo setNotificationValue(BLECharacteristic characteristic, boolean enable) {
        DebugLog.v(TAG, "setNotificationValue Start");
        OCLErrorInfo result;

        result = OHQErrorCode.makeError(0);
        if (characteristic == null) {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        }

        // A null characteristic is rejected above with detail code 8; otherwise the driver's
        // result is returned as is.
        result = mBleDriver.setNotificationValue(characteristic, enable);

        if (!result.isSuccess()) {
            DebugLog.e(TAG, "setNotificationValue failed status : " + result.getErrorCode());
        }
        DebugLog.v(TAG, "setNotificationValue End");

        return result;
    }

    @Override
    public void setOnCharacteristicChangedListener(OHQOnCharacteristicChangedListener listener) {
        DebugLog.v(TAG, "setOnCharacteristicChangedListener Start");
        // Each setter stores the caller's listener and attaches or detaches this object on the
        // driver. Under protocol 1, passing null also detaches the block communication path until
        // the next state change to 3 attaches it again.
        mCharChangListener = listener;
        if (listener == null) {
            mBleDriver.setOnCharacteristicChangedListener(null);
        } else {
            mBleDriver.setOnCharacteristicChangedListener(this);
        }
        DebugLog.v(TAG, "setOnCharacteristicChangedListener End");
    }

    @Override
    public void setOnCharacteristicWriteListener(OHQOnCharacteristicWriteListener listener) {
        DebugLog.v(TAG, "setOnCharacteristicWriteListener Start");
        mCharWriteListener = listener;
        if (listener == null) {
            mBleDriver.setOnCharacteristicWriteListener(null);
        } else {
            mBleDriver.setOnCharacteristicWriteListener(this);
        }
        DebugLog.v(TAG, "setOnCharacteristicWriteListener End");
    }

    @Override
    public void setOnDescriptorChangedListener(OHQOnDescriptorChangedListener listener) {
        DebugLog.v(TAG, "setOnDescriptorWriteListener Start");
        mDescriptorChangedListener = listener;
        if (listener == null) {
            mBleDriver.setOnDescriptorChangedListener(null);
        } else {
            mBleDriver.setOnDescriptorChangedListener(this);
        }
        DebugLog.v(TAG, "setOnDescriptorWriteListener End");
    }

    @Override
    public void setOnDescriptorWriteListener(OHQOnDescriptorWriteListener listener) {
        DebugLog.v(TAG, "setOnDescriptorWriteListener Start");
        mDescriptorWriteListener = listener;
        if (listener == null) {
            mBleDriver.setOnDescriptorWriteListener(null);
        } else {
            mBleDriver.setOnDescriptorWriteListener(this);
        }
        DebugLog.v(TAG, "setOnDescriptorWriteListener End");
    }

    @Override
    public void setOnDeviceStateChangeListener(OHQOnDeviceStateChangeListener listener) {
        DebugLog.v(TAG, "setOnDeviceStateChangeListener Start");
        // Only stored here; this object was registered on the driver for state changes in the
        // constructor.
        mDevStateListener = listener;
        DebugLog.v(TAG, "setOnDeviceStateChangeListener End");
    }

    @Override
    public void setOnNotificationSetListener(OHQOnNotificationSetListener listener) {
        DebugLog.v(TAG, "setOnNotificationSetListener Start");
        mNotificationSetListener = listener;
        if (listener == null) {
            mBleDriver.setOnNotificationSetListener(null);
        } else {
            mBleDriver.setOnNotificationSetListener(this);
        }
        DebugLog.v(TAG, "setOnNotificationSetListener End");
    }

    @Override
    public void setOnReceiveWlCommandListener(OHQOnReceiveWlCommandListener listener) {
        DebugLog.v(TAG, "setOnReceiveWlCommandListener Start");
        // The listener is called on whatever thread delivers the reply or the timeout: a BLE
        // callback thread or the timer thread, never the handler thread.
        mRecvWlCommandListener = listener;
        DebugLog.v(TAG, "setOnReceiveWlCommandListener End");
    }

    @Override
    public OCLErrorInfo writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, int writeType) {
        OCLErrorInfo result;

        if (serviceUUID == null || characteristicUUID == null) {
            DebugLog.e(TAG, "illegal argument");
            result = OHQErrorCode.makeError(8);
        } else {
            // Only a write type of 1 is passed through; every other value becomes 0.
            int bleWriteType = 0;
            if (1 == writeType) {
                bleWriteType = 1;
            }

            result = mBleDriver.writeCharacteristic(serviceUUID, characteristicUUID, data, bleWriteType);
        }

        return result;
    }

    @Override
    public OCLErrorInfo writeCharacteristic(BLECharacteristic characteristic, byte[] data, int writeType) {
        DebugLog.v(TAG, "writeCharacteristic Start");
        OCLErrorInfo result;
        result = OHQErrorCode.makeError(0);

        if (characteristic == null) {
            DebugLog.e(TAG, "illegal argument");
            result.setErrorCode(4294967296L, 8);
            return result;
        } else {
            int bleWriteType = 0;

            // Same mapping as above: a write type of 1 stays 1, anything else becomes 0.
            if (1 == writeType) {
                bleWriteType = 1;
            }

            result = mBleDriver.writeCharacteristic(characteristic, data, bleWriteType);

            if (!result.isSuccess()) {
                DebugLog.e(TAG, "writeCharacteristic failed status : " + result);
            }
        }
        DebugLog.v(TAG, "writeCharacteristic End");
        return result;
    }

    @Override
    public OCLErrorInfo writeDescriptor(UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] data) {
        OCLErrorInfo result;
        // All three UUIDs must be non-null; the data array is passed on unchecked.
        if (serviceUUID == null || characteristicUUID == null || descriptorUUID == null) {
            DebugLog.e(TAG, "illegal argument");
            result = OHQErrorCode.makeError(8);
        } else {
            result = mBleDriver.writeDescriptor(serviceUUID, characteristicUUID, descriptorUUID, data);
        }

        return result;
    }

    @Override
    public OCLErrorInfo writeDescriptor(BLEDescriptor descriptor, byte[] data) {
        OCLErrorInfo result;
        // Only the descriptor is checked for null before the driver is called.
        if (descriptor == null) {
            DebugLog.e(TAG, "illegal argument");
            result = OHQErrorCode.makeError(8);
        } else {
            result = mBleDriver.writeDescriptor(descriptor, data);
        }

        return result;
    }

}
