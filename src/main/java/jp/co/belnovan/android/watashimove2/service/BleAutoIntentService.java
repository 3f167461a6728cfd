/*
 * Runs one Bluetooth data transfer per queued work item, picking the path from the intent's "mode"
 * extra ("PUSH", "AUTO" or "BOOT"). onHandleWork checks the service state and Bluetooth support,
 * re-arms the AUTO alarm, and gates on the auto-transfer setting. fetchUserInfo then looks for a
 * registered "WMB-03" device, and shouldTransfer and, for AUTO, the sleep-interval check decide
 * whether to go on. retrieveInBackground connects by the stored UUID and uploadMb3 uploads vital
 * data; every outcome ends in exitTransfer, disconnectDevice and recordTransferResult, which reset
 * status, notify the listener and on success save battery history. The static equipment,
 * communicator, retrieveStatus and transferListener are shared between instances and the static
 * forceDisconnect.
 */
package jp.co.belnovan.android.watashimove2.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AlignmentSpan;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.LauncherActivity;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.BluetoothEquipmentManager;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.api.TopVitalUpdater;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.BluetoothSupport;
import jp.co.belnovan.android.watashimove2.util.CrashReporter;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.MoveBandEqSetting;
import jp.co.belnovan.android.watashimove2.model.MoveBandSettingInfo;
import jp.co.belnovan.android.watashimove2.receiver.ServiceReceiver;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.storage.TransferHistory;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;
import jp.co.belnovan.android.watashimove2.storage.WmContract;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipmentCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIException;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIPeripheralCommunicator;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPISequenceCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumCancelReasonType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumDeviceStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumProgressStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumSequenceType;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.GetUserInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work arrives through enqueue and runs on JobIntentService's worker thread, but the Bluetooth
 * callbacks below fire later, and each of them continues the transfer from the point where the
 * previous step stopped.
 */
public class BleAutoIntentService extends JobIntentService {
    private static final String TAG = BleAutoIntentService.class.getSimpleName();
    /**
     * Connection to the peripheral, set in onRetrievePeripheral and set back to null by the
     * disconnect callbacks; static so that forceDisconnect can reach it without a service
     * instance.
     */
    private static WLAPIPeripheralCommunicator communicator = null;
    /**
     * Set in fetchUserInfo once a "WMB-03" device is found, and never cleared here; while it is
     * still null, shouldTransfer returns false and forceDisconnect only notifies the listener.
     */
    private static BluetoothEquipmentManager equipment = null;
    /**
     * Application context assigned in onHandleWork before any other step runs; later methods read
     * it for preferences, API calls and the content resolver, so they depend on that assignment
     * having happened.
     */
    private Context context;
    /**
     * Single static listener shared by every instance; each call site checks it for null, so with
     * no listener set the transfer still runs and only the UI callbacks are skipped.
     */
    private static AutoTransferCallback transferListener = null;
    /**
     * Starts as the value saved in preferences and is replaced by the hash returned from the
     * server in fetchUserInfo; it is passed to retrieveWithUuid.
     */
    private String hashId;
    /**
     * Kept so that BluetoothEquipmentManager.getInstance receives the work intent that started
     * this run.
     */
    private Intent intent = null;
    /**
     * Mode from the "mode" extra; later steps compare it with "PUSH", "AUTO" and "BOOT" to choose
     * alarms, listener calls and the step that follows a transfer.
     */
    private String transferMode;
    /**
     * RUNNING from just before retrieveWithUuid until one of its callbacks fires; forceDisconnect
     * calls stopRetrieve only while it is RUNNING.
     */
    private static int retrieveStatus = RetrieveStatus.DEFAULT;
    /**
     * Looper.myLooper() is read when the service object is built, and Android builds services on
     * the main thread, so posts to this handler run there; saveBatteryInfo uses it to show its
     * toast.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * True only when this run moved processing status 0 from idle (0) to 1; the method that ends
     * the run writes 2 (cancelled) or 3 (success) and clears it, so a run that found the slot busy
     * never overwrites another run's status.
     */
    boolean transferStarted = false;

    /**
     * Callbacks to the UI: onTransferStart when a retrieve begins, onStop at each disconnect or
     * finish, onSuccess after a successful non-AUTO upload, and onTransferCancel from
     * cancelTransfer in BOOT mode.
     */
    public interface AutoTransferCallback {

        void onTransferStart();

        void onStop();

        void onSuccess();

        void onTransferCancel();
    }

    /**
     * Common exit for the retrieve and upload paths; true is passed only from the upload onSuccess
     * callback, and it selects the success branch of recordTransferResult.
     */
    private void exitTransfer(boolean isTargetIncrease) {
        Logger.logDetail(TAG, "exitAutoTransfer", "START");

        disconnectDevice(isTargetIncrease);
        Logger.logDetail(TAG, "exitAutoTransfer", "END");
    }

    /**
     * Ends a run that never reached the device, such as missing extras, no BLE, no registered
     * device or a busy transfer.
     */
    private void cancelTransfer() {
        Logger.logDetail(TAG, "Cancel", "START");

        // The listener hears about a cancel only in BOOT mode; PUSH and AUTO cancels go unreported
        // to it.
        if (transferListener != null && "BOOT".equals(transferMode)) {
            // Status 2 is written only when this run claimed the slot in onHandleWork, so a second
            // run that was turned away leaves the first run's status as it is.
            if (transferStarted) {
                ((WmApplication) getApplication()).setProcessingStatus(0, 2);
                transferStarted = false;
            }
            transferListener.onTransferCancel();
        }

        // Sent whether or not a listener exists, so a progress bar waiting on "progress_end" is
        // closed on every cancel path.
        sendProgressBroadcast("progress_end");
        Logger.logDetail(TAG, "CancelUpdate", "END");
    }


    /**
     * Only DEFAULT and RUNNING are used; they gate stopRetrieve in forceDisconnect.
     */
    private static class RetrieveStatus {
        static final int DEFAULT = 0;
        private static final int RUNNING = 3;
    }

    public BleAutoIntentService() {
        super();
    }

    /**
     * JobIntentService requires one job id per service class, so every enqueue of this service
     * shares id 1011 and the work items are handled one after another.
     */
    public static void enqueue(Context context, Intent work) {
        JobIntentService.enqueueWork(context, BleAutoIntentService.class, 1011, work);
    }

    /**
     * The nested checks end the run early in several ways; except when the service has ended, each
     * early exit goes through cancelTransfer, while the full path continues in fetchUserInfo on
     * this same worker thread.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Logger.logDetail(TAG, "onHandleWork", "START");

        // A null intent has no mode to act on, so the run is cancelled before any state is read.
        if (intent == null) {
            Logger.logDetail(TAG, "onHandleWork", "intent is null");
            cancelTransfer();
        } else {
            final Bundle extras = intent.getExtras();

            // Without extras there is no "mode"; an empty bundle is treated the same as a missing
            // one.
            if (extras == null || extras.isEmpty()) {
                Logger.logDetail(TAG, "onHandleWork", "mode nothing");
                cancelTransfer();
            } else {
                // Saved before the mode is read so that fetchUserInfo can hand it to
                // BluetoothEquipmentManager.getInstance.
                this.intent = intent;
                // 転送種別判定
                transferMode = extras.getString("mode");
                Logger.logDetail(TAG, "onHandleWork", "Transfer mode: " + transferMode);
                // Must be set here, before any later step reads this.context.
                context = getApplicationContext();

                // Once the service has ended, the AUTO alarm is still re-armed so the periodic
                // chain keeps running, and the method returns before touching processing status or
                // sending any broadcast.
                if (AppUtils.isServiceEnded(getApplicationContext())) {
                    if (transferMode.equals("AUTO")) {
                        scheduleNextAlarm();
                    }
                    return;
                }

                // Slot 0 is claimed only if it is idle (0); a run that finds it busy leaves
                // transferStarted false.
                WmApplication application = (WmApplication) getApplication();
                if (application.getProcessingStatus(0) == 0) {
                    transferStarted = true;
                    application.setProcessingStatus(0, 1);
                }

                // Fallback value, used until fetchUserInfo reads a newer one from the server.
                hashId = SharedPreferencesUtil.readHashId(context);

                // BLEチェック
                if (!BluetoothSupport.isBluetoothLeSupported(this)) {
                    Logger.logDetail(TAG, "onHandleWork", "Not support BLE.");
                    // No BLE support means no transfer is possible; in AUTO mode the run also
                    // stops before re-arming the alarm, so the periodic chain ends here.
                    cancelTransfer();
                } else {
                    // 次回の自動転送予約
                    if (transferMode.equals("AUTO")) {
                        // The next alarm is set before the transfer so that the chain of AUTO runs
                        // goes on even when this run is skipped or fails.
                        scheduleNextAlarm();
                    }

                    // 自動Bluetooth転送の設定状態によって転送処理を実施
                    boolean autoDataTransferChecked = SharedPreferencesUtil.readAutoDataTransferChecked(context);

                    // PUSH always goes ahead; AUTO and BOOT go ahead only when the user has turned
                    // on auto data transfer.
                    if (transferMode.equals("PUSH") || autoDataTransferChecked) {
                        // Raised for the rest of this worker thread's life so the network and
                        // Bluetooth steps that follow are not starved.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
                        Logger.logDetail(TAG, "onHandleWork", "Set thread priority: foreground");
                        fetchUserInfo();
                    } else {
                        Logger.logDetail(TAG, "onHandleIntent", "do nothing! autoDataTransferChecked:" + autoDataTransferChecked);
                        // Auto transfer is off and the mode is not PUSH, so the run ends through
                        // the normal cancel path.
                        cancelTransfer();
                        Logger.logDetail(TAG, "onHandleIntent", "END");
                        return;
                    }
                }
            }
        }
        Logger.logDetail(TAG, "onHandleWork", "END");
    }

    /**
     * 会員データを取得し、登録済みのMB3があれば転送処理を開始
     */
    private void fetchUserInfo() {
        // Makes a blocking network call, so it relies on running on the worker thread from
        // onHandleWork.
        Logger.logDetail(TAG, "getUserInfoExecution", "START");

        String localName = null;
        GetUserInfoResponse response;
        try {
            // Any WatashiMoveException is logged and turned into a null response, so all server
            // errors end in the same cancel branch.
            response = WatashiMoveApiHelper.fetchUserInfo(this.context);
        } catch (WatashiMoveException e) {
            Logger.logErrorDetail(TAG, e.getClass().getSimpleName(), e);
            response = null;
        }

        // Without user info the registered device cannot be known, so the run is cancelled.
        if (response == null) {
            Logger.logDetail(TAG, "getUserInfoExecution", "response null");
            cancelTransfer();
        } else {
            Logger.logDetail(TAG, "getUserInfoExecution", "response:" + String.valueOf(response.getUserinfo()));

            // deviceCount becomes 0 when the user info, equipment info or device array is missing,
            // which makes the loop below skip and leads to cancel.
            int deviceCount;
            if (response.getUserinfo() == null) {
                Logger.logDetail(TAG, "getUserInfoExecution", "getUserinfo() null");
                deviceCount = 0;
            } else if (response.getUserinfo().getEquipmentinfo() == null) {
                Logger.logDetail(TAG, "getUserInfoExecution", "getEquipmentinfo() null");
                deviceCount = 0;
            } else if (response.getUserinfo().getEquipmentinfo().getDeviceinfo() != null) {
                deviceCount = response.getUserinfo().getEquipmentinfo().getDeviceinfo().length;
            } else {
                Logger.logDetail(TAG, "getUserInfoExecution", "getDeviceinfo() null");
                deviceCount = 0;
            }

            String partNumber = null;
            // The loop does not break, so when several entries have the MoveBand id, the last
            // one's local name and part number win; for example, with two matches at indexes 0 and
            // 2, index 2 is used.
            for (int index = 0; index < deviceCount; index++) {
                if (response.getUserinfo().getEquipmentinfo().getDeviceinfo()[index].getDeviceId()
                        .equals(DeviceId.MoveBand)) {
                    localName = response.getUserinfo().getEquipmentinfo().getDeviceinfo()[index].getLocalName();
                    partNumber = response.getUserinfo().getEquipmentinfo().getDeviceinfo()[index].getPartNumber();
                    Logger.logDetail(TAG, "getUserInfoExecution", "localNameInServer:" + localName);
                }
            }

            // A hash id from the server replaces the one read from preferences; when other info is
            // missing, the preference value stays.
            if (response.getUserinfo() == null) {
                Logger.logDetail(TAG, "getUserInfoExecution", "userInfo.getUserinfo() Null");
            } else if (response.getUserinfo().getOtherinfo() != null) {
                hashId = response.getUserinfo().getOtherinfo().getUserHashId();
            } else {
                Logger.logDetail(TAG, "getUserInfoExecution", "userInfo.getUserinfo().getOtherinfo() Null");
            }

            // Only a non-empty id is written back, so a missing server value never blanks the
            // stored one.
            if (!TextUtils.isEmpty(hashId)) {
                SharedPreferencesUtil.writeHashId(this.context, hashId);
                Logger.logDetail(TAG, "getUserInfoExecution", "hashId: " + hashId);
            }

            // Both fields must be present and the part number must be exactly "WMB-03"; any other
            // MoveBand model is treated as not registered.
            if (localName != null && partNumber != null && partNumber.equals("WMB-03")) {
                Logger.logDetail(TAG, "getUserInfoExecution", "Registered MB3");
                // Assigned to the static field so that later steps and forceDisconnect use this
                // same manager.
                equipment = BluetoothEquipmentManager.getInstance(this.context, this.intent);
                Logger.logDetail(TAG, "onHandleIntent", "BLE instance created.");

                // shouldTransfer also records a pending re-transfer when a PUSH arrives while
                // another transfer is running.
                if (!shouldTransfer()) {
                    Logger.logDetail(TAG, "getUserInfoExecution", "転送不可");
                    cancelTransfer();
                } else {
                    // Only AUTO runs go through the user's sleep-interval setting; PUSH and BOOT
                    // start the retrieve at once.
                    if (transferMode.equals("AUTO")) {
                        checkAutoModeSetting();
                    } else {
                        retrieveInBackground();
                    }
                    Logger.logDetail(TAG, "getUserInfoExecution", "会員データ取得 API実行完了");
                }
            } else {
                // No registered "WMB-03" device, so nothing is connected.
                cancelTransfer();
                Logger.logDetail(TAG, "getUserInfoExecution", "会員データ取得 API実行完了");
            }
        }

        Logger.logDetail(TAG, "getUserInfoExecution", "END");
    }

    private void checkAutoModeSetting() {
        Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "START");

        // Fetches the band's settings again from the server, then skips the connection when the
        // current hour falls inside the configured sleep window.
        ApiResult result;
        try {
            WatashiMoveApi api = WatashiMoveApiHelper.getApi(getApplicationContext());
            result = WatashiMoveApiHelper.getMoveBandEqSetting3(api);
        } catch (WatashiMoveException e) {
            Logger.logWarningDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", e);
            // The exception is wrapped in an ApiResult, so its status code decides the branch
            // below like that of any other response.
            result = new ApiResult(e, this.context, "WMB-03");
        }
        // A null result or any status other than 200 ends the check after logging; no retrieve is
        // started.
        if (result == null || result.statusCode != 200) {
            Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "MB3 not registered.");

        } else {
            if (result.value == null) {
                Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "MB3 setting get error.");
            } else {
                // The value is assumed to be a MoveBandNumberInfo, the type getMoveBandEqSetting3
                // puts there on success.
                MoveBandEqSetting.MoveBandNumberInfo numberInfo = (MoveBandEqSetting.MoveBandNumberInfo) result.value;
                MoveBandSettingInfo settingInfo = numberInfo.settinginfo;

                if (settingInfo == null) {
                    Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "MB3 setting is nothing.");

                } else {
                    // A true result, which includes missing setting data, means no retrieve in
                    // this run; the next alarm was already set in onHandleWork.
                    if (isAutoModeSleepInterval(settingInfo)) {
                        Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "auto sleep mode, do nothing.");
                    } else {
                        // Automatic BLE connection
                        retrieveInBackground();
                    }

                    Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "END");
                }
            }
        }

        Logger.logDetail(BleAutoIntentService.TAG, "checkAutoModeSetting", "END");
    }

    /**
     * Returns true when the transfer should be skipped: inside the sleep window, with missing
     * settings, or with a switcher value other than 1 or 2; returns false only when auto mode is
     * off (2) or on (1) with the current hour outside the window.
     */
    private boolean isAutoModeSleepInterval(MoveBandSettingInfo settingInfo) {
        Logger.logDetail(TAG, "isAutoModeSleepInterval", "START");

        // aroundSleepTimeSetting must hold at least two entries, the start hour at index 0 and the
        // end hour at index 1.
        if (settingInfo.autoModeSwitcher == null ||
                settingInfo.aroundSleepTimeSetting == null || settingInfo.aroundSleepTimeSetting.get(0) == null ||
                settingInfo.aroundSleepTimeSetting.get(1) == null) {
            Logger.logDetail(TAG, "isAutoModeSleepInterval", "settingInfo is nothing.");

            Logger.logDetail(TAG, "isAutoModeSleepInterval", "END");
            return true;
        }

        switch (settingInfo.autoModeSwitcher) {
            // With auto mode on, the window is [startHour, endHour) in local 24-hour time, and the
            // end hour itself is outside it.
            case 1:
                Logger.logDetail(TAG, "isAutoModeSleepInterval", "auto mode: ON");
                int startHour = settingInfo.aroundSleepTimeSetting.get(0);
                int endHour = settingInfo.aroundSleepTimeSetting.get(1);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // HOUR_OF_DAY is 0 to 23 in the device's default time zone.
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

                Logger.logDetail(TAG, "isAutoModeSleepInterval", "current hour: " + currentHour + " startHour: " + startHour + " endHour: " + endHour);

                // Window within one day; for example, start 1 and end 6 skip hours 1 to 5 and
                // transfer at 6.
                if (startHour < endHour) {
                    if (startHour <= currentHour && currentHour < endHour) {
                        Logger.logDetail(TAG, "isAutoModeSleepInterval", "END");
                        return true;
                    }
                } else {
                    // Window across midnight; for example, start 22 and end 6 skip 22 and 23 here
                    // and 0 to 5 in the branch below. When start equals end, such as 7 and 7, one
                    // of the two branches matches every hour, so every hour is skipped.
                    if (startHour <= currentHour && currentHour < 24) {
                        Logger.logDetail(TAG, "isAutoModeSleepInterval", "END");
                        return true;
                    } else if (currentHour >= 0 && currentHour < endHour) {
                        Logger.logDetail(TAG, "isAutoModeSleepInterval", "END");
                        return true;
                    }
                }
                break;
            // Auto mode off means there is no sleep window, so the transfer goes ahead.
            case 2:
                Logger.logDetail(TAG, "isAutoModeSleepInterval", "auto mode: OFF");
                break;
            // Any other switcher value is treated like missing data and skips the transfer.
            default:
                Logger.logDetail(TAG, "isAutoModeSleepInterval", "END");
                return true;
        }

        Logger.logDetail(TAG, "isAutoModeSleepInterval", "END");
        return false;
    }

    /**
     * 自動アップロード処理
     */
    private void retrieveInBackground() {
        Logger.logDetail(TAG, "doAutoTransferBackground", "START");

        // Maps the mode to the application's current status: PUSH 1, AUTO 2, BOOT 3, or 0 for any
        // other string. shouldTransfer treats any non-zero value as "transfer in progress".
        int status = 0;
        String mode = transferMode;
        switch (mode) {
            case "PUSH":
                status = 1;
                break;
            case "AUTO":
                status = 2;
                break;
            case "BOOT":
                status = 3;
                break;
            default:
                break;
        }
        // Each guard below ends the run through exitTransfer(false), so even a refused connection
        // records a failed result and closes the progress bar.
        if (equipment.getDeviceState() != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
            // Bluetooth OFFエラー
            Logger.logDetail(TAG, "doAutoTransferBackground", "Bluetooth OFF");
            exitTransfer(false);

        } else {
            // A null communicator passes this check; only a leftover connection that has already
            // dropped stops the run.
            if (communicator != null && !communicator.isConnected()) {
                // BLE切断中
                Logger.logDetail(TAG, "doAutoTransferBackground", "disconnecting");
                exitTransfer(false);

            } else {
                // A sequence of any type still running on the equipment means another transfer
                // owns the device.
                if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
                    // 本体転送処理中
                    Logger.logDetail(TAG, "doAutoTransferBackground", "WLAPISequence isRunning!");
                    exitTransfer(false);

                } else {
                    // The UUID saved in preferences identifies which peripheral to connect to;
                    // without it the connection cannot start.
                    String uuid = SharedPreferencesUtil.readDeviceUuid(this.context);

                    if (TextUtils.isEmpty(uuid)) {
                        // UUID存在しないエラー
                        Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] UUID not found!");
                        exitTransfer(false);

                    } else {
                        ((WmApplication) getApplication()).setCurrentStatus(status);
                        // Status is set before the listener hears onTransferStart, so a second run
                        // started now is turned away by shouldTransfer.
                        if (transferListener != null) {
                            transferListener.onTransferStart();
                        }

                        Logger.logDetail(TAG, "doAutoTransferBackground", "retrieve start");

                        // Passed to retrieveWithUuid as its timeout interval; the library defines
                        // the unit.
                        long reserveDurationTime = 10L;
                        Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] Start");
                        Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] UUID:" + uuid + " timeoutInterval:" + reserveDurationTime + "hashID:" + hashId);

                        // 測定開始予約
                        retrieveStatus = RetrieveStatus.RUNNING;
                        // Returns at once; the callbacks fire later and carry the run on, and
                        // exactly one of them is expected to end it or go on to uploadMb3.
                        equipment.retrieveWithUuid(uuid, reserveDurationTime, hashId, new WLAPIEquipmentCallbackAdapter() {
                            @Override
                            public void onRetrievePeripheral(WLAPIPeripheralCommunicator instance) {
                                // 成功
                                communicator = instance;
                                // Registers a handler for disconnects the device starts itself
                                // after the connection is made; it reports the error, clears the
                                // state and closes the run as a failure.
                                equipment.didDisconnect(communicator, new WLAPIEquipmentCallbackAdapter() {
                                    @Override
                                    public void onDidDisconnectPeripheral() {
                                        Logger.logDetail(TAG, "didDisconnect#onDisconnectPeripheral", "機器からの切断");
                                        // 転送失敗ログ記録
                                        BluetoothEquipmentManager.EquipmentException e = new BluetoothEquipmentManager.EquipmentException("切断", "Retrieveエラー", "");
                                        // The disconnect is reported as an error even when it
                                        // comes after a finished upload.
                                        CrashReporter.reportException(BleAutoIntentService.this, e);

                                        // Reset before exitTransfer so that forceDisconnect no
                                        // longer tries to stop a retrieve that has ended.
                                        retrieveStatus = RetrieveStatus.DEFAULT;
                                        exitTransfer(false);
                                        BleAutoIntentService.communicator = null;
                                        Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] WL対応機器とのRetrieve接続 : 切断");
                                    }
                                });

                                // Connected: the status goes back to DEFAULT and the upload runs
                                // straight from this callback.
                                retrieveStatus = RetrieveStatus.DEFAULT;
                                Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] 成功");
                                uploadMb3();
                            }

                            @Override
                            public void onFailToConnectPeripheral(WLAPIException e) {
                                // Connection failed: the library exception's type and message go
                                // into the crash report before the run ends as a failure.
                                Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] WL対応機器とのRetrieve接続 : 失敗 Message:" + e.getMessage() + "Type:" + e.getType());

                                // 転送失敗ログ記録
                                BluetoothEquipmentManager.EquipmentException ex = new BluetoothEquipmentManager.EquipmentException("接続エラー", e.getType().toString(), e.getMessage());
                                CrashReporter.reportException(BleAutoIntentService.this, ex);

                                retrieveStatus = RetrieveStatus.DEFAULT;
                                exitTransfer(false);
                            }

                            @Override
                            public void onDisconnectPeripheral(WLAPIPeripheralCommunicator instance) {
                                // 切断
                                BluetoothEquipmentManager.EquipmentException e = new BluetoothEquipmentManager.EquipmentException("切断", "Retrieveエラー", "");
                                // A disconnect during the retrieve itself is recorded as a
                                // failure, and communicator is cleared after exitTransfer has used
                                // it.
                                CrashReporter.reportException(BleAutoIntentService.this, e);

                                retrieveStatus = RetrieveStatus.DEFAULT;
                                exitTransfer(false);
                                BleAutoIntentService.communicator = null;
                                Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] WL対応機器とのRetrieve接続 : 切断");
                            }

                            @Override
                            public void onStopRetrieve() {
                                // The retrieve was stopped before it connected; the run is
                                // recorded as a failure.
                                Logger.logDetail(TAG, "doAutoTransferBackground", "[retrieve] onStopRetrieve");

                                BluetoothEquipmentManager.EquipmentException e = new BluetoothEquipmentManager.EquipmentException("切断", "Retrieveエラー", "");
                                CrashReporter.reportException(BleAutoIntentService.this, e);
                                retrieveStatus = RetrieveStatus.DEFAULT;

                                exitTransfer(false);
                            }
                        });
                    }
                }
            }
        }
    }

    private void uploadMb3() {
        Logger.logDetail(TAG, "uploadMB3", "START");

        // Repeats the power and connection guards from retrieveInBackground because the state may
        // have changed between the retrieve callback and this call.
        if (equipment.getDeviceState() != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
            // Bluetooth OFFエラー
            Logger.logDetail(TAG, "doAutoTransferBackground", "Bluetooth OFF");
            exitTransfer(false);
            return;

        } else {
            if (communicator != null && !communicator.isConnected()) {
                // 切断済みのエラー
                exitTransfer(false);
                // The early return skips the END log written at the bottom of this method.
                return;

            } else {
                // Another sequence started meanwhile, so this upload is dropped and the run ends
                // as a failure.
                if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
                    Logger.logDetail(TAG, "uploadMB3", "[upload] 既に実施中のため終了");
                    exitTransfer(false);

                } else {
                    // Asynchronous; exactly one of onSuccess, onFailure or onCancel ends the run,
                    // while onStart and onProgress only log.
                    equipment.uploadVitalData(communicator, new WLAPISequenceCallbackAdapter() {
                        @Override
                        public void onStart(WLEnumProgressStateType progressStateType) {
                            Logger.logDetail(TAG, "uploadMB3", "[upload] バイタルアップロード開始");
                        }

                        @Override
                        public void onProgress(WLEnumProgressStateType progressStateType, String value) {
                            Logger.logDetail(TAG, "uploadMB3", "[upload] バイタルアップロード処理中");
                        }

                        @Override
                        public void onSuccess(String result) {
                            // The only place that calls exitTransfer(true), which leads to saving
                            // battery information and refreshing the top-screen vitals.
                            exitTransfer(true);
                            Logger.logDetail(TAG, "uploadMB3", "[upload] バイタルアップロード正常終了");
                        }

                        @Override
                        public void onFailure(WLEnumProgressStateType progressStateType, WLAPIException exception) {
                            Logger.logDetail(TAG, "uploadMB3", "[upload] バイタルアップロード失敗 Message:" + exception.getMessage() + " Type: " + exception.getType());
                            // The message, the progress stage at failure and the exception type
                            // are packed into an EquipmentException for the crash report.
                            BluetoothEquipmentManager.EquipmentException equipmentException = new BluetoothEquipmentManager.EquipmentException(exception.getMessage(), progressStateType.toString(), exception.getType().toString());
                            CrashReporter.reportException(BleAutoIntentService.this, equipmentException);
                            exitTransfer(false);
                        }

                        @Override
                        public void onCancel(WLEnumProgressStateType progressStateType, WLEnumCancelReasonType cancelReasonType, String result) {
                            Logger.logDetail(TAG, "uploadMB3", "[upload] バイタルアップロード中止");
                            // A cancel is recorded with its reason and progress stage and then
                            // handled like a failure.
                            BluetoothEquipmentManager.EquipmentException equipmentException = new BluetoothEquipmentManager.EquipmentException(cancelReasonType.toString(), progressStateType.toString(), result);
                            CrashReporter.reportException(BleAutoIntentService.this, equipmentException);
                            exitTransfer(false);
                        }
                    });
                }
            }
        }

        Logger.logDetail(TAG, "uploadMB3", "END");
    }

    /**
     * 機器の切断処理
     */
    private void disconnectDevice(boolean isTargetIncrease) {
        // Finishes synchronously when nothing is connected; otherwise it asks the library to
        // disconnect and finishes in the callback. Either way recordTransferResult runs once for
        // each call.
        Logger.logDetail(TAG, "disconnectMB3", "START");

        // A missing manager, a missing connection or a dropped connection all count as already
        // disconnected.
        if (equipment == null || communicator == null || !communicator.isConnected()) {
            if (transferListener != null) {
                transferListener.onStop();
            }
            recordTransferResult(isTargetIncrease);

        } else {
            Logger.logDetail(TAG, "disconnectMB3", "Disconnected START");
            equipment.disconnect(communicator, new WLAPIEquipmentCallbackAdapter() {
                @Override
                public void onDisconnectPeripheral(WLAPIPeripheralCommunicator instance) {
                    // Cleared before the listener is told, so a check of communicator made in
                    // onStop already sees no connection.
                    communicator = null;
                    Logger.logDetail(TAG, "disconnectMB3", "BLE対応機器との接続解除完了");

                    if (transferListener != null) {
                        transferListener.onStop();
                    }

                    recordTransferResult(isTargetIncrease);
                }
            });
        }

        Logger.logDetail(TAG, "disconnectMB3", "END");
    }

    public static void forceDisconnect(Application applicationSos) {
        // Static entry point for stopping any transfer from outside the service; it stops a
        // pending retrieve, interrupts a running sequence, disconnects, and always sets the
        // application status back to 0 at the end.
        Logger.logDetail(TAG, "forceDisconnect", "START");

        // With no manager there is no device activity to stop, so only the listener is told.
        if (equipment != null) {
            // A retrieve still waiting to connect is stopped, and any connection is dropped in the
            // stop callback.
            if (retrieveStatus == RetrieveStatus.RUNNING) {
                equipment.stopRetrieve(new WLAPIEquipmentCallbackAdapter() {
                    @Override
                    public void onStopRetrieve() {
                        Logger.logDetail(TAG, "stopRetrieve#onStopRetrieve", "retrieve停止");
                        // The stop callback resets the flag itself, so it stays RUNNING until the
                        // library confirms the stop.
                        retrieveStatus = RetrieveStatus.DEFAULT;

                        // Disconnects only if the retrieve had already connected; otherwise onStop
                        // is sent straight away.
                        if (communicator != null && communicator.isConnected()) {
                            equipment.disconnect(communicator, new WLAPIEquipmentCallbackAdapter() {
                                @Override
                                public void onDisconnectPeripheral(WLAPIPeripheralCommunicator instance) {
                                    communicator = null;
                                    Logger.logDetail(TAG, "disconnect", "BLE対応機器との接続解除完了");
                                    if (transferListener != null) {
                                        transferListener.onStop();
                                    }
                                }
                            });

                        } else if (transferListener != null) {
                            transferListener.onStop();
                        }
                    }
                });
            }

            // Checked separately from the retrieve state, so an upload in progress is interrupted
            // even when no retrieve is pending.
            if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
                // Called before disconnect so that the running sequence stops before the link is
                // dropped.
                equipment.interrupt();

                if (communicator != null && communicator.isConnected()) {
                    equipment.disconnect(communicator, new WLAPIEquipmentCallbackAdapter() {
                        @Override
                        public void onDisconnectPeripheral(WLAPIPeripheralCommunicator instance) {
                            communicator = null;
                            Logger.logDetail(TAG, "disconnectMB3", "BLE対応機器との接続解除完了");

                            if (transferListener != null) {
                                transferListener.onStop();
                            }
                        }
                    });

                } else {
                    if (transferListener != null) {
                        transferListener.onStop();
                    }
                }
            }

        } else {
            // No equipment manager exists yet, so there is nothing to stop; the listener is told
            // right away.
            if (transferListener != null) {
                transferListener.onStop();
            }
        }

        WmApplication app = (WmApplication) applicationSos;
        // Runs at once, without waiting for the asynchronous stop or disconnect callbacks, so
        // shouldTransfer accepts a new transfer as soon as this method returns.
        app.setCurrentStatus(0);

        Logger.logDetail(TAG, "forceDisconnect", "END");
    }

    private void recordTransferResult(boolean isTargetIncrease) {
        // Final step of every run that reached exitTransfer; it resets status, reports to the
        // listener, and either handles failure (push alert cancel or a pending re-transfer) or
        // success (battery info, vitals refresh, onSuccess).
        Logger.logDetail(TAG, "recordAutoTransferResult", "START");

        ((WmApplication) getApplication()).setCurrentStatus(0);
        // Reset here as well as in the callbacks, so the flag is DEFAULT after every finished run.
        retrieveStatus = RetrieveStatus.DEFAULT;
        // Listener handling runs only when a listener exists; processing status is also changed
        // only on this path.
        if (transferListener != null) {
            WmApplication application = (WmApplication) getApplication();
            // The unbraced if covers only the inner if, so onStop is called whenever a listener
            // exists, whatever transferStarted holds.
            if (transferStarted)
                if (!isTargetIncrease && "BOOT".equals(transferMode) && !application.isGoogleFitReTransferFlag()) {
                    // A failed BOOT run marks the slot as cancelled unless a re-transfer is
                    // pending; in that case the status stays claimed for the retry that starts
                    // below.
                    application.setProcessingStatus(0, 2);
                    transferStarted = false;
                }
            transferListener.onStop();
        }

        if (!isTargetIncrease) {
            // After a failed PUSH, the band's push alert setting is sent back to the server.
            if (transferMode.equals("PUSH")) {
                putPushAlertCancel();
            } else {
                WmApplication application = (WmApplication) getApplication();
                // A pending re-transfer is consumed here: the flag is cleared first and then one
                // new attempt runs through the same mode's path.
                if (application.isGoogleFitReTransferFlag()) {
                    application.setGoogleFitReTransferFlag(false);

                    if (transferMode.equals("AUTO")) {
                        // auto
                        checkAutoModeSetting();
                    } else {
                        // boot transfer
                        retrieveInBackground();
                    }
                }
            }
        } else {
            // 電池残量情報の保存
            saveBatteryInfo();

            // バイタルデータ更新フラグON
            SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);

            ((WmApplication) getApplicationContext()).setWalkCacheUpdated(true);

            // トップ画面のバイタル情報の更新
            ApiResult result = TopVitalUpdater.fetchTopVitalData(this.context);
            // A null result is not logged; only a response with a status other than 200 is.
            if (result != null && result.statusCode != HttpURLConnection.HTTP_OK) {
                Logger.logDetail(TAG, "recordAutoTransferResult", "TOP vital data update error.");
            }

            // AUTO runs never report success to the listener, and in PUSH and BOOT runs,
            // processing status 3 is written only by the run that claimed the slot.
            if (transferListener != null && !transferMode.equals("AUTO")) {
                // 転送終了(成功の場合コレだけ)
                Logger.logDetail(TAG, "BleAutoIntentService", "Success");
                if (transferStarted) {
                    ((WmApplication) getApplication()).setProcessingStatus(0, 3);
                    transferStarted = false;
                }
                transferListener.onSuccess();
            }
        }

        // Sent on both success and failure, so the progress bar always gets "progress_end" once
        // the run finishes.
        sendProgressBroadcast("progress_end");

        Logger.logDetail(TAG, "recordAutoTransferResult", "END");
    }

    /**
     * 電池残量情報に関する処理
     */
    private void saveBatteryInfo() {
        Logger.logDetail(TAG, "saveBatteryInfo", "START");

        // -1 means the level is unknown; it suppresses the toast and notification and is still
        // stored in preferences and history.
        int batteryValue = -1;
        ApiResult result;

        try {
            WatashiMoveApi api = WatashiMoveApiHelper.getApi(getApplicationContext());
            // The setting is read from the server again after the upload so that remainingPower
            // reflects the data just sent.
            result = WatashiMoveApiHelper.getMoveBandEqSetting3(api);
        } catch (WatashiMoveException e) {
            Logger.logWarningDetail(TAG, "saveBatteryInfo: Error", e);
            result = new ApiResult(e, this.context, "WMB-03");
        }

        if (result != null && result.value != null) {
            MoveBandEqSetting.MoveBandNumberInfo numberInfo = (MoveBandEqSetting.MoveBandNumberInfo) result.value;
            // remainingPower is multiplied by 10 to give a percentage; for example, 3 becomes 30,
            // and missing setting info gives -1.
            batteryValue = numberInfo.settinginfo != null ? numberInfo.settinginfo.remainingPower * 10 : -1;
        } else {
            Logger.logDetail(TAG, "saveBatteryInfo", "Battery info is nothing.");
        }

        SharedPreferencesUtil.setLastBatteryStatus(this.context, batteryValue);
        // The time is stored together with the level so that the two describe the same reading.
        SharedPreferencesUtil.setLastBatteryTime(this.context, System.currentTimeMillis());

        // 電池残量に応じてトーストまたは通知を表示
        if (batteryValue != -1) {
            // With the app in the foreground a toast is shown; in the background a notification
            // may be shown, depending on the frequency setting.
            String batteryMsg = "";
            // アプリフォアグラウンドで電池残量認定時トースト表示
            if (((WmApplication) this.context).isApplicationInForeground()) {
                // Levels map to messages: 10 low, 20 to 50 middle, 60 to 90 high, 100 full; any
                // other value, such as 0, leaves the message empty and no toast is shown.
                switch (batteryValue) {
                    case 10:
                        batteryMsg = String.format("%s\n%s", getString(R.string.auto_transfer_remaining_power_toast_title), getString(R.string.auto_transfer_remaining_power_low));
                        break;
                    case 20:
                    case 30:
                    case 40:
                    case 50:
                        batteryMsg = String.format("%s\n%s", getString(R.string.auto_transfer_remaining_power_toast_title), getString(R.string.auto_transfer_remaining_power_middle));
                        break;
                    case 60:
                    case 70:
                    case 80:
                    case 90:
                        batteryMsg = String.format("%s\n%s", getString(R.string.auto_transfer_remaining_power_toast_title), getString(R.string.auto_transfer_remaining_power_high));
                        break;
                    case 100:
                        batteryMsg = String.format("%s\n%s", getString(R.string.auto_transfer_remaining_power_toast_title), getString(R.string.auto_transfer_remaining_power_full));
                        break;
                    default:
                        break;
                }
                // send toast notification
                if (!TextUtils.isEmpty(batteryMsg)) {
                    String toastText = batteryMsg;
                    // The new thread only posts to the handler; the toast itself is built and
                    // shown on the handler's looper three seconds later.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Spannable centeredText = new SpannableString(toastText);
                                    // Centers the text in the toast with an alignment span over
                                    // the string.
                                    centeredText.setSpan(
                                            new AlignmentSpan.Standard(
                                                    Layout.Alignment.ALIGN_CENTER),
                                            0,
                                            toastText.length() - 1,
                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                    );
                                    // Uses the context field, which holds the application context,
                                    // because the toast may appear after this work item has
                                    // finished.
                                    Toast.makeText(context, centeredText, Toast.LENGTH_LONG).show();
                                }
                            }, DateUtils.SECOND_IN_MILLIS * 3);
                        }
                    });
                    t.start();
                }
            } else {
                // アプリバックグラウンドで電池残量通知時の表示
                int notificationFreq = SharedPreferencesUtil.getBatteryLevelNotificationFrequency(this);
                // Frequency 2 notifies at any level from 10 to 50; frequency 1 notifies only when
                // the level drops from the previous record; any other value shows no notification.
                String title = "";
                switch (notificationFreq) {
                    // Setting 2 repeats the notification at every transfer while the level stays
                    // between 10 and 50.
                    case 2:
                        // 10～20残の場合に通知
                        // 30～50残の場合に通知
                        switch (batteryValue) {
                            case 10:
                            case 20:
                            case 30:
                            case 40:
                            case 50:
                                title = getString(R.string.auto_transfer_remaining_power_notification_title);
                                batteryMsg = getString(R.string.auto_transfer_remaining_power_notification_message);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Setting 1 compares with the most recent stored history row, which is read
                    // before this run's row is inserted below, so it holds the previous transfer.
                    case 1:
                        // 前回データベースへ記録された電池残量を取得
                        Integer prevBatteryStatus = null;
                        Cursor cursor = context.getContentResolver().query(WmContentProvider.getContentUri(TransferHistory.class),
                                null, null, null, "transferDate DESC LIMIT 1");
                        // Sorting by transferDate works because the stored format is zero-padded
                        // "yyyy/MM/dd HH:mm:ss", so string order matches time order.
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                TransferHistory transferHistory = WmContract.getObject(cursor, TransferHistory.class).get();
                                prevBatteryStatus = transferHistory.batteryStatus;
                            }
                            cursor.close();
                        }
                        // An empty table or an unknown previous level (-1) skips the notification.
                        if (prevBatteryStatus != null && prevBatteryStatus != -1) {
                            switch (prevBatteryStatus) {
                                // 前回記録が60～90％残の場合
                                case 60:
                                case 70:
                                case 80:
                                case 90:
                                    // 10～50残の場合に通知
                                    switch (batteryValue) {
                                        case 10:
                                        case 20:
                                        case 30:
                                        case 40:
                                        case 50:
                                            title = getString(R.string.auto_transfer_remaining_power_notification_title);
                                            batteryMsg = getString(R.string.auto_transfer_remaining_power_notification_message);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // 前回記録が100％残の場合
                                case 100:
                                    // 10残の場合に通知
                                    // 20～50残の場合に通知
                                    switch (batteryValue) {
                                        case 10:
                                        case 20:
                                        case 30:
                                        case 40:
                                        case 50:
                                            title = getString(R.string.auto_transfer_remaining_power_notification_title);
                                            batteryMsg = getString(R.string.auto_transfer_remaining_power_notification_message);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(batteryMsg)) {
                    // Tapping the notification opens LauncherActivity; CLEAR_TOP with SINGLE_TOP
                    // reuses an instance already on top of the stack instead of adding a new one.
                    Intent landingIntent = new Intent(context, LauncherActivity.class);
                    landingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, landingIntent, 0);

                    Notification.Builder builder = AppUtils.createNotificationBuilder(this.context, getString(R.string.notification_ble_channel_id));
                    builder.setTicker(getString(R.string.app_name));
                    builder.setContentTitle(title);
                    builder.setContentText(batteryMsg);
                    builder.setWhen(System.currentTimeMillis());
                    // The later setContentIntent call replaces this null, so the notification
                    // opens the pending intent.
                    builder.setContentIntent(null);
                    builder.setSmallIcon(R.drawable.ic_notification);
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();

                    NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The assignment replaces any flags the builder set, leaving only
                    // FLAG_AUTO_CANCEL, so the notification goes away when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // Fixed id 1, so each new battery notification replaces the one before it.
                    notificationManager.notify(1, notification);
                }
            }
        }

        // DB にデータ書き込み
        TransferHistory history = new TransferHistory();
        // Uses the same format that the history query sorts on.
        history.transferDate = this.formatNowDate(System.currentTimeMillis());
        history.batteryStatus = batteryValue;
        // Every row written here is labelled with the same fixed type string, whatever the mode.
        history.transferType = "自動転送";
        List<TransferHistory> historyList = new ArrayList<>();
        historyList.add(history);

        // Each ContentValues is first tried as an update matching its _ID; when no row changes, it
        // is inserted, so writing the same record twice does not duplicate it.
        for (Object contentValues : WmContract.getNotificationContentValuesArray(historyList).asSet()) {
            for (ContentValues value : (ContentValues[]) contentValues) {
                String[] selectionArgs = {value.getAsString(BaseColumns._ID)};
                if (getContentResolver().update(WmContentProvider.getContentUri(TransferHistory.class), value, BaseColumns._ID + " = ?", selectionArgs) == 0) {
                    getContentResolver().insert(WmContentProvider.getContentUri(TransferHistory.class), value);
                }
            }
        }

        // KPI計測のための最終実行日時の書き込み
        if (transferMode.equals("AUTO")) {
            // 前回の実行日
            long kpiDate = SharedPreferencesUtil.readKpiDate(this.context);
            // Both dates are cut to local midnight so that only the calendar day is compared; for
            // example, a last run at 23:50 and a current run at 00:10 the next day count as
            // different days.
            Calendar execCalendar = Calendar.getInstance();
            execCalendar.setTimeInMillis(kpiDate);
            execCalendar.set(Calendar.HOUR_OF_DAY, 0);
            execCalendar.set(Calendar.MINUTE, 0);
            execCalendar.set(Calendar.SECOND, 0);
            execCalendar.set(Calendar.MILLISECOND, 0);

            // 現在の日時
            long now = System.currentTimeMillis();
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTimeInMillis(now);
            nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
            nowCalendar.set(Calendar.MINUTE, 0);
            nowCalendar.set(Calendar.SECOND, 0);
            nowCalendar.set(Calendar.MILLISECOND, 0);

            Logger.logDetail(TAG, "saveBatteryInfo", "execTime: " + execCalendar.getTimeInMillis() + " nowTime: " + nowCalendar.getTimeInMillis());
            // True only on the first successful AUTO transfer of a new day, so the version check
            // runs at most once a day.
            if (nowCalendar.after(execCalendar)) {
                try {
                    Logger.logDetail(TAG, "saveBatteryInfo", "request version check");
                    LoginManager loginManager = new LoginManager(this.context);
                    // Errors are logged and ignored; the day is still saved below, so a failed
                    // check is not retried the same day.
                    loginManager.requestVersionCheck();
                } catch (WatashiMoveException e) {
                    Logger.logDetail(TAG, "saveBatteryInfo", "request version check, skip error.");
                }
                // 本日の日付を実行日として保存
                SharedPreferencesUtil.writeKpiDate(this.context, nowCalendar.getTimeInMillis());
            }

        }


        // A re-transfer requested during this run is started now; the flag is cleared first so
        // that it leads to only one more attempt.
        WmApplication application = (WmApplication) getApplication();
        if (application.isGoogleFitReTransferFlag()) {
            application.setGoogleFitReTransferFlag(false);

            if (transferMode.equals("AUTO")) {
                // auto
                checkAutoModeSetting();
            } else {
                // boot transfer
                retrieveInBackground();
            }
        }

        Logger.logDetail(TAG, "saveBatteryInfo", "END");
    }

    /**
     * Static, so one listener serves every instance; passing null removes it.
     */
    public static void setTransferListener(AutoTransferCallback listener) {
        transferListener = listener;
    }

    /**
     * Returns true only when the manager exists, Bluetooth is powered on and the application's
     * current status is 0.
     */
    private boolean shouldTransfer() {
        Logger.logDetail(TAG, "judgeDoTransfer", "START");

        boolean ret = false;

        // Returns before the END log, as does the power check below.
        if (equipment == null) {
            return false;
        }

        WLEnumDeviceStateType btState = equipment.getDeviceState();
        Logger.logInfo(TAG, btState.toString());

        // Any state other than powered on, such as powered off, refuses the transfer.
        if (btState != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
            return false;
        }

        int currentStatus = ((WmApplication) getApplication()).getCurrentStatus();
        // 0 means no transfer is running; retrieveInBackground sets 1, 2 or 3, and the finishing
        // or force-disconnect paths set it back to 0.
        if (currentStatus == 0) {
            ret = true;

        } else {
            Logger.logDetail(TAG, "judgeDoTransfer", "transfer status" + currentStatus);

            if (transferMode.equals("PUSH")) {
                ((WmApplication) getApplication()).setGoogleFitReTransferFlag(true);
                // Only PUSH requests are remembered for a retry; an AUTO or BOOT run that finds a
                // transfer running is dropped.
                Logger.logDetail(TAG, "judgeDoTransfer", "need re-transfer");
            }
        }

        Logger.logDetail(TAG, "judgeDoTransfer", "ret: " + String.valueOf(ret));
        Logger.logDetail(TAG, "judgeDoTransfer", "END");

        return ret;
    }

    private void scheduleNextAlarm() {
        Logger.logDetail(TAG, "setNextAlarmService", "START");

        // AUTO転送用のBroadcast Intent準備
        Intent serviceReceiver = new Intent(this.context, ServiceReceiver.class);
        // Request code -1 with FLAG_CANCEL_CURRENT replaces any earlier pending AUTO alarm intent,
        // so only one stays scheduled.
        serviceReceiver.putExtra("mode", "AUTO");

        // The "startup" extra goes to ServiceReceiver along with the mode.
        serviceReceiver.putExtra("startup", 1);

        // PendingIntent準備
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this,
                -1 /*requestcode*/,
                serviceReceiver, PendingIntent.FLAG_CANCEL_CURRENT);

        // The alarm fires a broadcast to ServiceReceiver rather than starting this service
        // directly.
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(ALARM_SERVICE);

        // 実行周期を設定
        int alarmPeriodInt = SharedPreferencesUtil.readAutoTransferInterval(this.context);
        // Minutes to milliseconds; for example, 30 gives 1,800,000. The product is computed in
        // int, so it is exact only up to 35,791 minutes.
        long alarmPeriodLong = alarmPeriodInt * 60 * 1000;

        // 実行時刻を取得
        long nextAlarmTime = System.currentTimeMillis();
        // The next run is measured from now, not from the previous alarm, so the periods drift by
        // how long each run takes to reach this point.
        nextAlarmTime += alarmPeriodLong;

        // 次回実行時刻をログ出力
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);  //←日付フォーマットを指定
        Date nextDate = new Date(nextAlarmTime);
        Logger.logDetail(TAG, "setNextAlarmService", "interval: " + alarmPeriodInt + " minutes, nextAlarmTime: " + sdf.format(nextDate));

        // 次回実行されるalarmTimeを保存
        SharedPreferencesUtil.writeNextAlarmTime(this.context, nextAlarmTime);

        // 自動実行(続き)を実行予定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, setExactAndAllowWhileIdle lets the alarm fire in Doze; API 19 to 22 use
            // setExact, and older versions use set.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);

            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent);
            }
        }

        Logger.logDetail(TAG, "setNextAlarmService", "END");
    }

    /**
     * Formats the given time, despite the "now" in its name, as "yyyy/MM/dd HH:mm:ss" in the
     * default time zone; callers pass the current time.
     */
    private String formatNowDate(long intended) {
        Logger.logDetail(TAG, "getNowDate", "START");
        // 日付フォーマットを取得
        SimpleDateFormat dateFormat;
        // Locale.US keeps the digits in Western form whatever the device locale is.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        // 現在時刻を取得
        String nowDate = dateFormat.format(new Date(intended));
        Logger.logDetail(TAG, "getNowDate", "ret: " + nowDate);
        Logger.logDetail(TAG, "getNowDate", "END");

        return nowDate;
    }

    /**
     * Reads the band's current setting, converts it with toMoveBandJson (argument 3) and sends it
     * back with a PUT to the equipment-setting endpoint, then starts a pending re-transfer if the
     * PUT succeeded.
     */
    private void putPushAlertCancel() {
        Logger.logDetail(TAG, "executePutPushAlertCancel", "START");
        ApiResult response = null;
        try {
            WatashiMoveApi api = WatashiMoveApiHelper.getApi(getApplicationContext());
            ApiResult moveBandResult = WatashiMoveApiHelper.getMoveBandEqSetting3(api);

            String pushAlertJsonData = null;
            // Only a 200 response yields JSON; otherwise nothing is sent and the failure is logged
            // below.
            if (moveBandResult.statusCode == HttpURLConnection.HTTP_OK) {
                MoveBandEqSetting.MoveBandNumberInfo numberInfo = (MoveBandEqSetting.MoveBandNumberInfo) moveBandResult.value;
                pushAlertJsonData = WatashiMoveApiHelper.toMoveBandJson(numberInfo, 3);
            }
            if (pushAlertJsonData != null) {
                // The raw PUT response is wrapped in an ApiResult so that its status code and body
                // can be checked the same way as other calls.
                response = new ApiResult(api.freeFormatPutRequest("api/eqsetting.php", pushAlertJsonData));
                Logger.logDetail(TAG, "executePutPushAlertCancel#doInBackground", "END");
            }
        } catch (WatashiMoveException e) {
            Logger.logDetail(TAG, "executePutPushAlertCancel#doInBackground", "END");
            // An exception becomes an ApiResult as well, so the status check below handles it.
            response = new ApiResult(e, this.context, "WMB-03");

        }
        if (response != null && response.statusCode == HttpURLConnection.HTTP_OK) {
            int updateCount = 0;
            String jsonData = String.valueOf(response.value);
            try {
                JSONObject entry = new JSONObject(jsonData);
                // update_count is read as a string and parsed by Gson, so a value like "1" becomes
                // 1.
                updateCount = new Gson().fromJson(entry.getString("update_count"), Integer.class);
            } catch (JSONException e1) {
                Logger.logErrorDetail(TAG, "executePutPushAlertCancel: JsonException", e1);
                Logger.logDetail(TAG, "executePutPushAlertCancel", "END");
                // Parse errors return at once, skipping the re-transfer check below.
                return;
            }

            // Any other count is not treated as an error; the method goes on to the re-transfer
            // check.
            if (updateCount == 1) {
                Logger.logDetail(TAG, "executePutPushAlertCancel", "Push機器設定完了");
            }
            WmApplication app = (WmApplication) getApplication();
            // After a successful PUT a pending re-transfer is started, cleared first as in the
            // other places that read this flag.
            if (app.isGoogleFitReTransferFlag()) {
                app.setGoogleFitReTransferFlag(false);
                if (transferMode.equals("AUTO")) {
                    checkAutoModeSetting();
                } else {
                    // boot transfer
                    retrieveInBackground();
                }
            }

        } else {
            Logger.logWarning(TAG, "executePutPushAlertCancel: Push機器設定失敗");
        }

        Logger.logDetail(TAG, "executePutPushAlertCancel", "END");
    }

    /**
     * プログレスバーのブロードキャスト
     *
     * @param message メッセージ
     */
    protected void sendProgressBroadcast(String message) {
        // Implicit broadcast with action "UPDATE_ACTION" and the text under the "message" extra;
        // callers here always pass "progress_end".
        Intent in = new Intent();
        in.putExtra("message", message);
        in.setAction("UPDATE_ACTION");
        // Sent through the base context, so any receiver registered for "UPDATE_ACTION" can get
        // it.
        getBaseContext().sendBroadcast(in);
    }


}
