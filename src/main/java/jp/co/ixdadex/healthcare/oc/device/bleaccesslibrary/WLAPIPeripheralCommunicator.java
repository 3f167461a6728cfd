/*
 * Wraps one OHQDriverCommonApi driver to report its connection state, look up its local name and
 * UUID in WLEquipmentBase's tables, and send single-task command frames. runSingleTask builds the
 * frame (length, command 0x30, task code, optional argument, XOR checksum). It then hands the
 * frame, the driver and a timeout to the WLEquipmentSingleTask instance, whose execute receives
 * the caller's callback. getUUIDString depends on getName, because the UUID table is keyed by the
 * name.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;

/**
 * <p>表題: WLAPIPeripheralCommunicator </p>
 * <p>説明: ルートクラスです。単一タスク用。</p>
 */
public class WLAPIPeripheralCommunicator {
    /**
     * Byte offsets within a frame: length at 0, command at 1, task code at 2, argument from 6;
     * bytes 3 to 5 are never written and stay 0.
     */
    private static final int POS_TASK_COMMAND = 0x01;
    private static final int POS_TASK_CODE = 0x02;
    private static final int POS_LEN = 0x00;
    private static final int POS_ARGUMENT = 0x06;

    private static final int TASK_TIMEOUT = 0x05;
    private static final byte TASK_COMMAND_CODE = 0x30;

    private OHQDriverCommonApi ohqDriverCommonApi = null;
    /**
     * Only stored and returned by setCallback and getCallback; runSingleTask uses its own callback
     * parameter instead.
     */
    private WLAPIPeripheralCommunicatorCallbackAdapter callback = null;

    /**
     * コンストラクタ
     *
     * @param ohqDriverCommonApi
     */
    public WLAPIPeripheralCommunicator(OHQDriverCommonApi ohqDriverCommonApi) {
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator start");
        if (ohqDriverCommonApi == null) {
            throw new IllegalArgumentException("ohqDriverCommonApi is null");
        }
        this.ohqDriverCommonApi = ohqDriverCommonApi;
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator#ohqDriverCommonApi:" + ohqDriverCommonApi.hashCode());
    }

    /**
     * フレームのチェックサムを求める
     *
     * @param data  フレームデータ
     * @param begin 開始位置
     * @param end   終了位置
     * @return チェックサム
     */
    private byte bcc(byte[] data, int begin, int end) {
        // XOR of every byte from begin to end inclusive; for {0x08, 0x30, 0x05} this gives
        // 0x08^0x30=0x38, then 0x38^0x05=0x3D.
        byte checksum = 0;
        for (int ii = begin; ii <= end; ii++) {
            checksum = (byte) (checksum ^ data[ii]);
        }

        return checksum;
    }

    /**
     * 設定されたコールバックを返す
     *
     * @return コールバック
     */
    public WLAPIPeripheralCommunicatorCallbackAdapter getCallback() {
        return callback;
    }

    /**
     * 機器名を返す
     *
     * @return 機器名
     */
    public String getName() {
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator#getName start");
        String localName = WLEquipmentBase.hashLocalName.get(ohqDriverCommonApi);
        return localName;
    }

    /**
     * OHQDriverCommonApi を返す
     *
     * @return OHQDriverCommonApi
     */
    public OHQDriverCommonApi getOhqDriverCommonApi() {
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator#getOhqDriverCommonApi start");
        return ohqDriverCommonApi;
    }

    /**
     * UUID 文字列を返す
     *
     * @return UUID文字列
     */
    public String getUUIDString() {
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator#getUUIDString start");
        return WLEquipmentBase.hashUuid.get(getName());
    }

    /**
     * BLE機器と接続中かどうかを返す
     *
     * @return true:接続中、false:切断中
     */
    public boolean isConnected() {
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator#isConnected start");
        int deviceState = ohqDriverCommonApi.getDeviceState();
        // Only driver states 2 and 3 count as connected; any other value returns false.
        if ((deviceState == 2) || (deviceState == 3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 単一タスク実行
     *
     * @param task_code タスクコード
     * @param argument  引数（nullだったらなし）
     * @param callback  コールバック
     */
    public void runSingleTask(byte task_code, byte[] argument, WLAPIPeripheralCommunicatorCallbackAdapter callback) {
        WLUtilLogUtils.outputLog("WLAPIPeripheralCommunicator#runSingleTask start");
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // Without an argument the frame is 8 bytes; with n argument bytes it is n+8, leaving one
        // zero byte after the argument and before the trailing checksum.
        byte[] frame = new byte[8];
        if (argument != null) {
            frame = new byte[6 + argument.length + 2];
        }

        // フレーム長設定
        frame[POS_LEN] = (byte) (frame.length & 0xFF);

        // タスクコマンド
        frame[POS_TASK_COMMAND] = TASK_COMMAND_CODE;

        // タスクコード
        frame[POS_TASK_CODE] = task_code;

        // Argument
        if (argument != null) {
            System.arraycopy(argument, 0, frame, POS_ARGUMENT, argument.length);
        }

        // BCC
        frame[frame.length - 1] = bcc(frame, 0, frame.length - 2);

        // 送信
        WLUtilLogUtils.outputLog("runSingleTask WLEquipmentSingleTask.getInstance");
        // Driver, frame and timeout are all set on the task object before execute, which is handed
        // the callback passed to this method.
        WLEquipmentSingleTask wlTask = WLEquipmentSingleTask.getInstance();
        wlTask.setOhqDriverCommonApi(ohqDriverCommonApi);
        WLUtilLogUtils.outputLog("runSingleTask setCommand");
        wlTask.setCommand(frame);
        WLUtilLogUtils.outputLog("runSingleTask setTimeout");
        wlTask.setTimeout(TASK_TIMEOUT);
        WLUtilLogUtils.outputLog("runSingleTask execute");
        wlTask.execute(callback);
    }

    /**
     * コールバック設定
     *
     * @param callback コールバック
     */
    public void setCallback(WLAPIPeripheralCommunicatorCallbackAdapter callback) {
        this.callback = callback;
    }
}
