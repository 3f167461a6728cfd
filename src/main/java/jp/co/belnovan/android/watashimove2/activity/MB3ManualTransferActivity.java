/*
 * Runs a one-off data pull from a previously connected Bluetooth LE device while this screen is in
 * the foreground, showing progress and then a result screen. onResume checks Bluetooth power and
 * an application-wide status, then startManualTransfer reconnects by the stored UUID and
 * uploadVitalData runs the library's upload sequence. Every end path funnels into
 * exitManualTransfer, which disconnects and resets the status through recordTransferResult. The
 * paused flag, retrieveState and the static communicator are shared by the lifecycle methods and
 * the asynchronous library callbacks, so a callback arriving after onPause still updates state but
 * shows no dialog. A successful upload also schedules the next automatic-transfer alarm.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.BluetoothEquipmentManager;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.BluetoothSupport;
import jp.co.belnovan.android.watashimove2.util.CrashReporter;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.receiver.ServiceReceiver;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipmentCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIException;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIPeripheralCommunicator;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPISequenceCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumCancelReasonType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumDeviceStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumProgressStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumSequenceType;

/**
 * MB3転送中のActivity
 */
public class MB3ManualTransferActivity extends ToolbarActivity implements SimpleDialogFragment.DialogEventListener {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = MB3ManualTransferActivity.class.getSimpleName();

    /**
     * Every dialog on this screen is shown under this one fragment tag.
     */
    private static final String DIALOG_TAG = "MB3ManualTransferActivity";

    /**
     * Holds the refusal text that isTransferAllowed sets and onResume shows; onSuccess later
     * overwrites it with the sync-complete label.
     */
    private String mStatusMessage;
    /**
     * プログレスバー
     */
    private ProgressBar progressBar;

    /**
     * BLE API 通信オブジェクト
     */
    private static WLAPIPeripheralCommunicator bleCommunicator;

    /**
     * Obtained only in onCreate when Bluetooth LE is supported and stays null otherwise; onResume
     * relies on that null to know the unsupported dialog was already shown.
     */
    private BluetoothEquipmentManager equipmentManager;
    /**
     * ハンドラ
     */
    private Handler mainHandler;
    /**
     * ハッシュID
     */
    private String hashId;
    /**
     * Activity停止
     */
    private boolean paused = false;

    /**
     * 転送中状態ID
     */
    private static final int STATUS_CANCELED = 0;
    /**
     * retrieveState only ever holds STATUS_CANCELED or this value. It is set just before
     * retrieveWithUuid and cleared by the retrieve, disconnect and stop callbacks, so onStop can
     * tell whether a retrieve is still waiting.
     */
    private static final int STATUS_RETRIEVING = 3;
    /**
     * 現在の状態 Retrieving
     */
    private int retrieveState = STATUS_CANCELED;

    /**
     * 転送完了後に結果画面へ遷移したかどうか
     */
    private boolean transferCompleted = false;

    /**
     * context
     */
    private Context appContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDetail(LOG_TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mb3_data_transport);

        // The bar uses a 0..100 scale, which updateProgress fills in fixed steps of 20 to 100.
        progressBar = ((ProgressBar) findViewById(R.id.layout_progress));
        progressBar.setMax(100);

        // Bound to the looper of the thread running onCreate, so posted Runnables from library
        // callbacks run there: the dialogs, exitManualTransfer and the upload start.
        mainHandler = new Handler(Looper.myLooper());

        // Application context used for preference reads and BLE error text, including inside the
        // asynchronous callbacks.
        appContext = getApplicationContext();
        // HashIDの取得
        hashId = SharedPreferencesUtil.readHashId(appContext);
        // BLEが有効かチェック
        if (!BluetoothSupport.isBluetoothLeSupported(this)) {
            // Request code 0 with no negative label; the positive button reaches
            // onClickPositiveButton, which finishes the activity.
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                    getString(R.string.dialog_title_error), getString(R.string.error_ble_unsupported),
                    getString(R.string.dialog_positive_button_label_default), null, 0);
        } else {
            // The launching intent is handed to the manager together with the application context.
            equipmentManager = BluetoothEquipmentManager.getInstance(getApplicationContext(), getIntent());
        }
        Logger.logDetail(LOG_TAG, "onCreate", "END");
    }

    @Override
    public void onResume() {

        Logger.logDetail(LOG_TAG, "onResume", "START");
        super.onResume();
        final String funcName;
        // Cleared on every resume, so callbacks during this foreground period may show dialogs
        // again.
        paused = false;
        if (equipmentManager == null) {
            // BLE非対応の場合はonCreateでダイアログ表示済み
            funcName = "onResume";
        } else if (isTransferAllowed()) {
            // Runs on every resume, not only after creation, so coming back to the screen starts a
            // new transfer when the checks pass.
            startManualTransfer();
            funcName = "onResume";
        } else {
            // Transfer refused: the reason stored by isTransferAllowed is shown, and pressing the
            // button finishes the screen.
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                    getString(R.string.dialog_title_error), mStatusMessage,
                    getString(R.string.dialog_positive_button_label_default), null, 0);
            funcName = "onCreate";
            Logger.logDetail(LOG_TAG, funcName, "ble auto transfer executing");
        }

        Logger.logDetail(LOG_TAG, funcName, "END");
    }

    @Override
    public void onPause() {
        Logger.logDetail(LOG_TAG, "onPause", "START");
        // Set before the manager's dispatch is disabled, so any callback from here on skips its
        // dialog.
        paused = true;
        super.onPause();
        if (equipmentManager != null) {
            equipmentManager.disableDispatch(this);
        }

        Logger.logDetail(LOG_TAG, "onPause", "END");

    }

    @Override
    public void onStop() {
        Logger.logDetail(LOG_TAG, "onStop", "START");
        super.onStop();
        // Any library sequence still running, such as an upload, is interrupted when the screen is
        // no longer visible.
        if (equipmentManager != null && equipmentManager.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
            // 実行中のシーケンスを中断する
            equipmentManager.interrupt();
        }
        // stopRetrieve is asked for only while a retrieve is waiting; retrieveState is reset only
        // in its callback, once the stop is confirmed.
        if (retrieveState == STATUS_RETRIEVING) {

            // retrieve のあと動作中のメソッドを中断してから切断する
            equipmentManager.stopRetrieve(new WLAPIEquipmentCallbackAdapter() {
                @Override
                public void onStopRetrieve() {
                    Logger.logDetail(LOG_TAG, "stopRetrieve#onStopRetrieve", "activity inactive");
                    // 停止を確認できた場合のみ状態を変更する
                    retrieveState = STATUS_CANCELED;

                    exitManualTransfer();
                }
            });
        }
        // Runs right away whether or not a retrieve was waiting, disconnecting a connected
        // communicator and setting the status back to 0; the stopRetrieve callback runs it a
        // second time.
        exitManualTransfer();

        Logger.logDetail(LOG_TAG, "onStop", "END");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The back flag is cleared when the screen is destroyed without reaching the result
        // screen; transferCompleted becomes true only when onSuccess opened that screen while in
        // the foreground.
        boolean backFlag = ((WmApplication) getApplication()).isBackFlag();
        // 転送失敗の場合
        if (!transferCompleted && backFlag) {
            ((WmApplication) getApplication()).setBackFlag(false);
        }
    }

    /**
     * 転送の実施の有無
     *
     * @return true:実施
     */
    private boolean isTransferAllowed() {
        // Both checks always run, and the later one overwrites the message. For example, with
        // Bluetooth off and status 2, ret is false and the auto-transfer-processing message is
        // shown, not the Bluetooth-off one.
        Logger.logDetail(LOG_TAG, "judgeDoTransfer", "START");
        boolean ret = true;
        if (equipmentManager.getDeviceState() != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
            ret = false;
            mStatusMessage = getString(R.string.mb3_not_bluetooth_off_error);
            Logger.logDetail(LOG_TAG, "onCreate", "Bluetooth setting is Off");
        }
        final int currentStatus = ((WmApplication) getApplication()).getCurrentStatus();
        // Status 1, 2 or 3 refuses the transfer; 0, written by recordTransferResult, and 4,
        // written by startManualTransfer, let it through.
        if ((currentStatus == 3 || currentStatus == 1 || currentStatus == 2)) {
            ret = false;
            mStatusMessage = getString(R.string.mb3_auto_transfer_processing_error);
        }

        Logger.logDetail(LOG_TAG, "judgeDoTransfer", "ret: " + ret);
        Logger.logDetail(LOG_TAG, "judgeDoTransfer", "END");
        return ret;
    }

    @Override
    public void onCancel(final int requestCode) {
        // NOP
    }

    @Override
    public void onClickPositiveButton(final int requestCode) {
        // Every dialog's positive button simply closes this screen.
        finish();
    }

    @Override
    public void onClickNegativeButton(final int requestCode) {
        finish();
        // Only the failure dialogs, built with request code 10000, carry a second button. Its
        // press finishes the screen and opens the help page, built from the base URI plus the help
        // path, with ACTION_VIEW.
        if (requestCode >= 10000) {
            final Uri bleHelp = Uri.parse(getString(R.string.wm_base_uri) + getString(R.string.uri_help_wm));
            final Intent helpIntent = new Intent(Intent.ACTION_VIEW, bleHelp);
            startActivity(helpIntent);
        }
    }

    @Override
    public void onDismiss(final int requestCode) {
        // NOP
    }

    /***
     * X-MB3からのデータ転送処理の開始
     */
    private void startManualTransfer() {
        // Status 4 is written before any check, so each early return below depends on
        // exitManualTransfer to bring it back to 0.
        Logger.logDetail(LOG_TAG, "doManualTransfer", "START");
        ((WmApplication) getApplication()).setCurrentStatus(4);
        final String uuid;
        // A communicator left over from an earlier connection that is no longer connected stops
        // the transfer; a null communicator, as on the first run, passes.
        if (bleCommunicator != null && !bleCommunicator.isConnected()) {
            if (!paused) {
                // BLE接続が切断中の場合は転送を停止
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                        getString(R.string.dialog_title_error), getString(R.string.mb3_disconnecting_error),
                        getString(R.string.dialog_positive_button_label_default), null, 0);
            }
            exitManualTransfer();
            return;
        }
        // Refuses to start while the library is already running any sequence, for example an
        // automatic transfer's connection.
        if (equipmentManager != null && equipmentManager.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
            // BLE接続処理が実行中の場合は転送を停止
            Logger.logDetail(LOG_TAG, "activateMB3", "WLAPISequence isRunning!");
            if (!paused) {
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                        getString(R.string.dialog_title_error), getString(R.string.mb3_connecting_error),
                        getString(R.string.dialog_positive_button_label_default), null, 0);
            }
            exitManualTransfer();
            return;
        }
        uuid = SharedPreferencesUtil.readDeviceUuid(appContext);
        // A null or empty UUID means no device was connected before. This dialog is shown even
        // while paused, unlike the other errors here.
        if (TextUtils.isEmpty(uuid)) {
            // 以前接続したことがない場合は接続せず
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                    getString(R.string.dialog_title_error), getString(R.string.mb3_different_uuid_transfer_error),
                    getString(R.string.dialog_positive_button_label_default), null, 0);
            exitManualTransfer();
            Logger.logDetail(LOG_TAG, "doManualTransfer", "uuid not found");
        } else {

            Logger.logDetail(LOG_TAG, "doManualTransfer", "[retrieve] Start");
            Logger.logDetail(LOG_TAG, "doManualTransfer",
                    "[retrieve] uuid:" + uuid + ", mHashID:" + hashId);

            // Set before the call, so an onStop that comes while the retrieve is still waiting
            // sends stopRetrieve.
            retrieveState = STATUS_RETRIEVING;
            // On success the communicator is handed over and the upload begins. A failed connect
            // and a disconnect during the retrieve each report the error and end the transfer.
            equipmentManager.retrieveWithUuid(uuid, 0L, hashId, new WLAPIEquipmentCallbackAdapter() {
                @Override
                public void onRetrievePeripheral(final WLAPIPeripheralCommunicator communicator) {
                    // Kept in the static field, where uploadVitalData and disconnectDevice read
                    // it.
                    bleCommunicator = communicator;
                    Logger.logDetail(LOG_TAG, "doManualTransfer onRetrievePeripheral", "[retrieve] 成功");
                    retrieveState = STATUS_CANCELED;
                    // 切断監視メソッドを呼び出し

                    equipmentManager.didDisconnect(bleCommunicator, new WLAPIEquipmentCallbackAdapter() {
                        @Override
                        public void onDidDisconnectPeripheral() {
                            bleCommunicator = null;
                            retrieveState = STATUS_CANCELED;
                            Logger.logDetail(LOG_TAG, "didDisconnect#onDisconnectPeripheral", "機器からの切断");
                            if (!paused) {
                                // Posted through the handler so the dialog and the exit run on the
                                // handler's thread, not the callback's.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                                                getString(R.string.dialog_title_error), getString(R.string.mb3_disconnect_from_device_error),
                                                getString(R.string.dialog_positive_button_label_default), null, 0);
                                        exitManualTransfer();
                                    }
                                });
                            }
                        }
                    });
                    if (!paused) {
                        // 接続できたらバイタルデータのアップロードを開始
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadVitalData();
                            }
                        });
                    }
                }

                @Override
                public void onFailToConnectPeripheral(final WLAPIException error) {
                    Logger.logDetail(LOG_TAG, "doManualTransfer onFailToConnectPeripheral", "[retrieve] WL対応機器とのRetrieve接続 : 失敗"
                            + " Message:" + error.getMessage() + "Type:" + error.getType());
                    retrieveState = STATUS_CANCELED;
                    final BluetoothEquipmentManager.EquipmentException e = new BluetoothEquipmentManager.EquipmentException("接続エラー",
                            error.getType().toString(), error.getMessage());
                    // エラーを報告
                    CrashReporter.reportException(MB3ManualTransferActivity.this, error);
                    // The transfer is ended before the dialog, so the disconnect and the status
                    // reset happen even when no dialog is shown.
                    exitManualTransfer();
                    // 最前列の画面の場合のみエラー表示を行う
                    Logger.logDetail(LOG_TAG, "onFailedToConnectPeripheral", "pause status" + paused);
                    if (!paused) {
                        // Request code 10000 sends the help button to onClickNegativeButton's help
                        // page; setCancelable(false) makes the user press one of the two buttons.
                        final SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(
                            getString(R.string.dialog_title_error),
                            AppUtils.getBleErrorMessage(appContext, error),
                            getString(R.string.btn_ble_close),
                            getString(R.string.btn_ble_help), 10000);
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
                    }
                }

                @Override
                public void onDisconnectPeripheral(final WLAPIPeripheralCommunicator communicator) {
                    bleCommunicator = null;
                    Logger.logDetail(LOG_TAG, "doManualTransfer onRetrievePeripheral", "[retrieve] WL対応機器とのRetrieve接続 : 切断");
                    // 切断された場合

                    retrieveState = STATUS_CANCELED;
                    // A disconnect during the retrieve is reported as an EquipmentException with
                    // fixed labels and an empty detail.
                    final BluetoothEquipmentManager.EquipmentException e = new BluetoothEquipmentManager.EquipmentException("切断",
                            "Retrieveエラー", "");
                    // エラーを報告
                    CrashReporter.reportException(MB3ManualTransferActivity.this, e);
                    exitManualTransfer();
                    if (!paused) {
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                                getString(R.string.dialog_title_error), getString(R.string.mb3_disconnect_from_device_error),
                                getString(R.string.dialog_positive_button_label_default), null, 0);
                    }
                }
            });
        }
        Logger.logDetail(LOG_TAG, "doManualTransfer", "END");
    }

    /***
     * X-MB3のからのデータ転送処理を終了
     */
    private void exitManualTransfer() {
        Logger.logDetail(LOG_TAG, "exitManualTransfer", "START");
        // All ending paths go through here, and it only delegates to disconnectDevice.
        disconnectDevice();

        Logger.logDetail(LOG_TAG, "exitManualTransfer", "END");
    }

    /**
     * MB3との切断
     */
    private void disconnectDevice() {
        Logger.logDetail(LOG_TAG, "disconnectMB3", "START");
        // When connected, the disconnect is asynchronous, and the state and status are reset only
        // when the library confirms it in onDisconnectPeripheral.
        if (bleCommunicator != null && bleCommunicator.isConnected()) {
            // 接続済みの場合
            Logger.logDetail(LOG_TAG, "disconnectMB3", "Disconnected START");
            equipmentManager.disconnect(bleCommunicator, new WLAPIEquipmentCallbackAdapter() {

                @Override
                public void onDisconnectPeripheral(final WLAPIPeripheralCommunicator communicator) {
                    retrieveState = STATUS_CANCELED;
                    bleCommunicator = null;
                    Logger.logDetail(LOG_TAG, "disconnectMB3 onDisconnectPeripheral",
                            "WL対応機器との接続解除完了");
                    recordTransferResult();
                }
            });
        } else {
            // With no live connection, the reset happens at once on the calling thread.
            retrieveState = STATUS_CANCELED;
            recordTransferResult();
        }
        Logger.logDetail(LOG_TAG, "disconnectMB3", "END");
    }

    /**
     * 転送状態をリセットし、必要に応じて再転送を依頼
     */
    private void recordTransferResult() {

        // Writes status 0 so that isTransferAllowed lets the next transfer in. When the
        // re-transfer flag is set, it queues BleAutoIntentService in PUSH mode; the flag itself is
        // left unchanged here.
        Logger.logDetail(LOG_TAG, "recordManualTransferResult", "START");

        ((WmApplication) getApplication()).setCurrentStatus(0);
        // 再転送フラグがtrueの時
        if (((WmApplication) getApplication()).isGoogleFitReTransferFlag()) {
            final Intent i = new Intent(getApplicationContext(), BleAutoIntentService.class);
            i.putExtra("mode", "PUSH");
            BleAutoIntentService.enqueue(getApplicationContext(), i);
        }
        Logger.logDetail(LOG_TAG, "recordManualTransferResult", "END");
    }

    /**
     * 次のアラームを設定して、X-MB3の自動転送を設定
     */
    private void scheduleNextAlarm() {

        Logger.logDetail(LOG_TAG, "setNextAlarmService", "START");

        // The alarm fires a broadcast to ServiceReceiver with mode AUTO and startup 1.
        final Intent restartLaunchIntent = new Intent(getApplicationContext(), ServiceReceiver.class);
        restartLaunchIntent.putExtra("mode", "AUTO");
        restartLaunchIntent.putExtra("startup", 1);
        // Request code -1 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
        // rescheduling replaces the pending alarm instead of adding another.
        final PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), -1, restartLaunchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        final AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // 自動転送間隔(分)を取得
        final int nextTime = SharedPreferencesUtil.readAutoTransferInterval(appContext);

        // The interval read from preferences is in minutes; for example, 15 gives 15 * 60 * 1000 =
        // 900000 ms added to the current time.
        final long nextAlarmTime = System.currentTimeMillis() + (nextTime * 60 * 1000);

        // The same time is logged, written to preferences and passed to the alarm, so the stored
        // value matches the scheduled one.
        Logger.logDetail(LOG_TAG, "setNextAlarmService",
                "interval: " + nextTime + " minutes, nextAlarmTime:" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(nextAlarmTime)));

        // 次のアラーム時刻を保存
        SharedPreferencesUtil.writeNextAlarmTime(appContext, nextAlarmTime);

        // From API 23, setExactAndAllowWhileIdle also fires in Doze idle; API 19 to 22 needs
        // setExact for an exact time; before 19, set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
        }
        Logger.logDetail(LOG_TAG, "setNextAlarmService", "END");
    }

    /**
     * プログレス表示
     *
     * @param type 実行中の処理の種類
     */
    private void updateProgress(WLEnumProgressStateType type) {
        Logger.logDetail(LOG_TAG, "setProgress", "START");
        Logger.logDetail(LOG_TAG, "setProgress", " type: " + type.toString());
        // Types missing from the switch leave 0, and the guard below then skips them, so the bar
        // never moves back during a run.
        int progressValue = 0;
        switch (type) {
            case WLAPIProgressAccessStartType:          //開始通知
                progressValue = 20;
                break;
            case WLAPIProgressReadEQDataType:           //機器情報取得中
                progressValue = 30;
                break;
            case WLAPIProgressRecvEQDataType:           //機器情報受信
                progressValue = 40;
                break;
            case WLAPIProgressReadSettingType:          //機器アラーム読み取り中
                progressValue = 50;
                break;
            case WLAPIProgressReadVitalType:            //バイタル受信中
                progressValue = 60;
                break;
            case WLAPIProgressSendVitalType:            //バイタル送信中
                progressValue = 70;
                break;
            case WLAPIProgressSuccessVitalType:         //バイタル送信中完了
                progressValue = 80;
                break;
            case WLAPIProgressRecvSettingType:          //機器アラーム受信中
                progressValue = 90;
                break;
            case WLAPIProgressAccessEndType:            //終了通知
                progressValue = 100;
                break;
            default:
                break;
        }
        if (0 < progressValue) {
            progressBar.setProgress(progressValue);
        }
        Logger.logDetail(LOG_TAG, "setProgress", "END");
    }

    /**
     * データ転送結果の表示画面を表示。
     * こちらのActivityは終了
     */
    private void showTransportResult() {
        Logger.logDetail(LOG_TAG, "showTransportResult", "START");
        // finish right after startActivity means Back from the result screen does not return to
        // this one.
        final Intent intent = new Intent(MB3ManualTransferActivity.this, MB3DataTransportResultActivity.class);
        startActivity(intent);
        // 結果画面の表示と同時にこちらのActivityは終了
        finish();
        Logger.logDetail(LOG_TAG, "showTransportResult", "END");
    }

    /**
     * BLEでの、本体からバイタルデータアップロード
     */
    private void uploadVitalData() {

        Logger.logDetail(LOG_TAG, "uploadVitalData", "START");

        // Rechecked because time has passed since onResume's check: the retrieve and the posted
        // Runnable both come in between.
        if (equipmentManager.getDeviceState() != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
            // Bluetooth が無効の時はエラー表示
            Logger.logDetail(LOG_TAG, "onCreate", "Bluetooth OFF");
            if (!paused) {
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                        getString(R.string.dialog_title_error), getString(R.string.mb3_not_bluetooth_off_error),
                        getString(R.string.dialog_positive_button_label_default), null, 0);
            }
            exitManualTransfer();
            return;
        }
        // The communicator may have been cleared by the disconnect watcher after the upload was
        // posted.
        if (bleCommunicator == null || !bleCommunicator.isConnected()) {
            if (!paused) {
                //切断されている場合
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                        getString(R.string.dialog_title_error), getString(R.string.mb3_disconnecting_error),
                        getString(R.string.dialog_positive_button_label_default), null, 0);
            }
            exitManualTransfer();
            return;
        }
        if (equipmentManager != null) {
            // Also refuses while another library sequence is running, as startManualTransfer does.
            if (equipmentManager.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
                // BLE接続処理が実行中の場合は転送を停止
                Logger.logDetail(LOG_TAG, "activateMB3", "WLAPISequence isRunning!");
                if (!paused) {
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                            getString(R.string.dialog_title_error), getString(R.string.mb3_connecting_error),
                            getString(R.string.dialog_positive_button_label_default), null, 0);
                }
                exitManualTransfer();
                return;
            }

            // The library drives the upload and reports progress, success, failure and cancel
            // through these callbacks; each ending callback calls exitManualTransfer.
            equipmentManager.uploadVitalDataWithActivity(this, bleCommunicator, new WLAPISequenceCallbackAdapter() {
                @Override
                public void onProgress(WLEnumProgressStateType type, String message) {
                    Logger.logDetail(LOG_TAG, "uploadVitalData onProgress",
                            "[upload] バイタルアップロード中" + type.toString() + " msg: " + message);
                    // onProgress and onStart both feed the same step mapping.
                    updateProgress(type);
                }

                @Override
                public void onSuccess(String message) {
                    Logger.logDetail(LOG_TAG, "uploadVitalData onSuccess",
                            "[upload] バイタルアップロード正常終了 " + "msg:" + message);
                    // Overwrites the refusal text slot; this path does not show it.
                    mStatusMessage = getString(R.string.label_gadjet_sync_complete);
                    // 次のアラームを設定
                    scheduleNextAlarm();
                    // The device is disconnected only after the next alarm is scheduled.
                    exitManualTransfer();

                    // Only a foreground success marks the transfer complete and opens the result
                    // screen; a background success still schedules and disconnects, but the screen
                    // stays.
                    if (!paused) {
                        transferCompleted = true;
                        showTransportResult();
                    }
                }

                @Override
                public void onStart(WLEnumProgressStateType type) {
                    Logger.logDetail(LOG_TAG, "uploadVitalData onStart",
                            "[upload] バイタルアップロード開始" + type.toString());
                    updateProgress(type);
                }

                @Override
                public void onFailure(WLEnumProgressStateType type, WLAPIException error) {
                    Logger.logDetail(LOG_TAG, "uploadVitalData onFailure",
                            "[upload] バイタルアップロード失敗 Message: " + error.getMessage()
                                    + " Type: " + error.getType() + " state: " + type.toString());
                    // The exception gets the library message, the progress state and the error
                    // type, in that order.
                    BluetoothEquipmentManager.EquipmentException connectionError =
                            new BluetoothEquipmentManager.EquipmentException(
                                    error.getMessage(), type.toString(),
                                    error.getType().toString());
                    CrashReporter.reportException(MB3ManualTransferActivity.this, connectionError);
                    // 転送を終了
                    exitManualTransfer();
                    if (!paused) {
                        final SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(
                                getString(R.string.dialog_title_error),
                                AppUtils.getBleErrorMessage(appContext, error),
                                getString(R.string.btn_ble_close),
                                getString(R.string.btn_ble_help), 10000);
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(getSupportFragmentManager(), DIALOG_TAG);
                    }
                }

                @Override
                public void onCancel(final WLEnumProgressStateType type, final WLEnumCancelReasonType cancelReason, final String message) {

                    Logger.logDetail(LOG_TAG, "uploadVitalData onCancel",
                            "[upload] バイタルアップロード中止" + cancelReason.toString() + " msg: " + message);
                    // A cancel is reported like a failure, with the reason, the state and the
                    // library's message.
                    BluetoothEquipmentManager.EquipmentException connectionError =
                            new BluetoothEquipmentManager.EquipmentException(
                                    cancelReason.toString(), type.toString(),
                                    message);
                    // エラーを報告
                    CrashReporter.reportException(MB3ManualTransferActivity.this, connectionError);
                    exitManualTransfer();
                    if (!paused) {
                        // The library's own cancel message is the dialog text.
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                                getString(R.string.dialog_title_error), message,
                                getString(R.string.dialog_positive_button_label_default), null, 0);
                    }
                }
            });
        } else {
            // Shown with the unknown-error text when no manager exists at upload time.
            Logger.logDetail(LOG_TAG, "uploadVitalData",
                    "[upload] 既に実施中のアクティビティーが存在した");
            exitManualTransfer();
            if (!paused) {
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), DIALOG_TAG,
                        getString(R.string.dialog_title_error), getString(R.string.mb3_unknown_error),
                        getString(R.string.dialog_positive_button_label_default), null, 0);
            }
        }

        Logger.logDetail(LOG_TAG, "uploadVitalData", "END");
    }
}
