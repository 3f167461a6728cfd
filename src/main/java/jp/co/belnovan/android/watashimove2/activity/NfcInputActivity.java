/*
 * Runs an NFC upload from a measuring device and then hands off to a follow-up screen. onResume
 * obtains the EquipmentManager and, on the first eligible resume, calls activate, whose success
 * callback posts uploadVitalData. Upload callbacks report status codes, and UI work from them is
 * posted through uiHandler. That work switches between the waiting and loading layouts, advances
 * the progress bar, shows an error dialog, or opens the next screen chosen by the reported device
 * code. The flags paused, loading, uploadEnded and dataReady are shared by lifecycle methods and
 * callbacks. A battery receiver, registered between onStart and onStop, stops the reader and warns
 * once when a charger is connected.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Date;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.api.EquipmentManager;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;

/**
 * <pre>
 * NFC読み取り画面Activity.
 * </pre>
 */
public class NfcInputActivity extends ToolbarActivity implements SimpleDialogFragment.DialogEventListener {

    /**
     * ログ識別用TAG.
     */
    private static final String TAG = NfcInputActivity.class.getSimpleName();

    /**
     * NFC通信管理.
     */
    private EquipmentManager nfcReader;
    /**
     * プログレスバー{@link ProgressBar}.
     */
    private ProgressBar progressBar;
    /**
     * NFC検知フラグ.
     */
    private boolean detectFlag;
    /**
     * 選択された転送デバイス.
     */
    private int selectedDevice;
    /**
     * DeviceId.
     */
    private String deviceId;
    /**
     * 一時停止中フラグ.
     */
    private boolean paused;
    /**
     * 充電ケーブル接続警告フラグ.
     */
    private boolean cableWarningShown;
    /**
     * UIスレッド処理用Handler.
     */
    private Handler uiHandler = new Handler(Looper.myLooper());

    /**
     * プログレスバー表示フラグ true：表示中 falseフラグ：非表示中.
     */
    private boolean loading = false;

    /**
     * アップロード終了フラグ.
     */
    private boolean uploadEnded = false;

    /**
     * 転送完了.
     */
    private boolean dataReady = false;

    /**
     * アクティベート.
     */
    private void activate() {
        // Starts activation asynchronously. Only asyncResultStatus 3 continues to uploadVitalData;
        // any other result is just logged and leaves the screen waiting. Called from onResume and
        // again from the re-activate dialog (id 2) after the reader has been released.
        Logger.logDetail(TAG, "activate", "START");
        // アクティベート
        Logger.logDetail(TAG, "activate", "測定記録転送要求: activate");
        nfcReader.activate(getApplicationContext(), new EquipmentManager.ActivateCallback() {
            @Override
            public void onActivateResult(int asyncResultStatus, int deviceStatus, String deviceCode, String detailMessage) {
                // 3：成功
                if (asyncResultStatus != 3) {
                   Logger.logDetail(TAG, "onActivate", "Activate 失敗");
                } else {
                    // Posting runs the upload request on uiHandler's looper. That looper was
                    // captured when the activity object was constructed, which for an activity is
                    // the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadVitalData();
                        }
                    });
                }
            }
        });

        Logger.logDetail(TAG, "activate", "END");
    }

    /**
     * 通信中画面表示.
     */
    private void showLoadingImg() {
        // Swaps the wait image and prompt for the standard loading label and container. It points
        // progressBar at this layout's bar so updateProgress drives the visible one. Setting
        // loading makes later progress reports update the bar instead of showing the layout again.
        Logger.logDetail(TAG, "showLoadingImg", "START");
        findViewById(R.id.img_upload_vital_data).setVisibility(View.INVISIBLE);
        findViewById(R.id.label_nfc_input).setVisibility(View.GONE);
        findViewById(R.id.label_nfc_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.transporting_container).setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.layout_progress);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        Logger.logDetail(TAG, "showLoadingImg", "END");
    }

    /**
     * 通信中画面表示(Mb2).
     */
    private void showLoadingMb2Img() {
        // Same switch as showLoadingImg, but onto the separate _mb2 views; only the bar assigned
        // here receives later progress.
        Logger.logDetail(TAG, "showLoadingImgMB2", "START");
        findViewById(R.id.img_upload_vital_data).setVisibility(View.INVISIBLE);
        findViewById(R.id.label_nfc_input).setVisibility(View.GONE);
        findViewById(R.id.label_nfc_loading_mb2).setVisibility(View.VISIBLE);
        findViewById(R.id.transporting_container_mb2).setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.layout_progress_mb2);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        Logger.logDetail(TAG, "showLoadingImgMB2", "END");
    }

    /**
     * タッチ待機画面表示.
     */
    private void showWaitImg() {
        // Hides both loading variants, since this method does not track which one was shown.
        // Clearing loading means the next progress report shows a loading layout again rather than
        // updating the old bar.
        Logger.logDetail(TAG, "showWaitImg", "START");
        findViewById(R.id.img_upload_vital_data).setVisibility(View.VISIBLE);
        findViewById(R.id.label_nfc_input).setVisibility(View.VISIBLE);
        findViewById(R.id.label_nfc_loading).setVisibility(View.GONE);
        findViewById(R.id.layout_progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.transporting_container).setVisibility(View.GONE);
        findViewById(R.id.label_nfc_loading_mb2).setVisibility(View.GONE);
        findViewById(R.id.layout_progress_mb2).setVisibility(View.INVISIBLE);
        findViewById(R.id.transporting_container_mb2).setVisibility(View.GONE);
        loading = false;
        Logger.logDetail(TAG, "showWaitImg", "END");
    }

    /**
     * プログレスバーを更新する.
     * @param deviceStatus ステータス
     */
    private void updateProgress(int deviceStatus) {
        // Maps device status codes to fixed percentages on the 0 to 100 bar set up by the show
        // methods. For example, status 12 gives 60 and status 17 gives 100. Statuses 10, 11 and
        // any unlisted value fall to default.
        int progress;
        switch (deviceStatus) {
            case 5 :
                progress = 10;
                break;
            case 6 :
                progress = 20;
                break;
            case 7 :
                progress = 30;
                break;
            case 8 :
                progress = 40;
                break;
            case 9 :
                progress = 50;
                break;
            case 12 :
                progress = 60;
                break;
            case 13 :
                progress = 70;
                break;
            case 14 :
                progress = 80;
                break;
            case 15 :
                progress = 90;
                break;
            case 16 :
                progress = 95;
                break;
            case 17 :
                progress = 100;
                break;
            default :
                // 0の場合はプログレスを更新しない
                progress = 0;
                break;
        }
        // Zero is never passed to setProgress, so an unlisted status leaves the bar at its last
        // value instead of emptying it.
        if (progress > 0) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * NFC読み取りデータアップロード.
     */
    private void uploadVitalData() {
        // Starts the transfer and dispatches every callback by asyncResultStatus. Progress reports
        // drive the loading UI, success records the device code and navigates, and failure resets
        // or closes the screen. Any other status shows an error dialog whose id decides what its
        // OK button does.
        Logger.logDetail(TAG, "uploadVitalData", "START");

        // NFCリーダーにデータ読み取りを指示
        Logger.logDetail(TAG, "uploadVitalData", "測定記録転送要求: uploadVitalData");
        nfcReader.uploadVitalData(this, new EquipmentManager.UploadCallback() {
            @Override
            public void onUploadResult(int asyncResultStatus, int deviceStatus, final String deviceCode, final String detailMessage) {
                // 1：処理中
                if (asyncResultStatus == 1) {
                    // Device statuses of 4 or below never reach the UI, so the loading screen
                    // appears only once a status above 4 is reported.
                    if (deviceStatus > 4) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // paused is checked inside the posted runnable because the
                                // activity can pause between the callback and the moment the
                                // runnable runs.
                                if (!paused) {
                                    // The first qualifying report only shows a loading layout, and
                                    // its own status is not applied to the bar; later reports go
                                    // to updateProgress. For example, statuses 5 then 6 show the
                                    // layout and then set 20.
                                    if (!loading) {
                                        Intent intent = getIntent();
                                        // The layout variant follows the selectTransferDevice
                                        // extra of the launching intent (default 0), compared with
                                        // one model's view id. It does not use the device code
                                        // reported by the reader.
                                        selectedDevice = intent.getIntExtra("selectTransferDevice", 0);
                                        if (selectedDevice == DeviceModel.WMB_02C.getViewId()) {
                                            showLoadingMb2Img();
                                        } else {
                                            showLoadingImg();
                                        }
                                    } else {
                                        updateProgress(deviceStatus);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    switch (asyncResultStatus) {
                        // 3：成功
                        case 3 :
                            // These fields are written before posting, so onDestroy and later
                            // callbacks see success even if the runnable has not run yet.
                            // dataReady also stops onDestroy from clearing the application back
                            // flag.
                            uploadEnded = true;
                            dataReady = true;
                            deviceId = deviceCode;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SimpleDialogFragment dialog =
                                            (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG);
                                    // If a dialog under this TAG is already showing, such as the
                                    // charger warning or an error, nothing navigates and the
                                    // screen stays on that dialog.
                                    if (dialog == null) {
                                        if (nfcReader != null) {
                                            // Releases the reader before handing off. nfcReader
                                            // stays non-null, so onDestroy calls
                                            // finalizeDeviceService again later.
                                            nfcReader.interrupt();
                                            nfcReader.finalizeDeviceService();
                                        }
                                        Intent intent;
                                        // 機器の種類に応じて遷移先を決める
                                        if (DeviceModel.WMB_02C.getDeviceCode().equals(deviceId)) {
                                            intent = new Intent(NfcInputActivity.this,
                                                    MoveBandDataTransportActivity.class);
                                            intent.putExtra("param_local_name",
                                                    DeviceId.MoveBand.toString());
                                            intent.putExtra("param_mode",
                                                    MoveBandDataTransportActivity.ConnectionType.NFC);
                                            intent.putExtra("param_last_sync_date",
                                                    new Date());
                                        } else if (DeviceModel.HEM_7500F.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_7320F.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_6310F.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_6300F.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_7250IT.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_7510C.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_7324C.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_7280C.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HEM_7270C.getDeviceCode().equals(deviceId)) {
                                            SharedPreferencesUtil.setKeyBloodCacheUpdate(getApplicationContext(), true);
                                            intent = new Intent(NfcInputActivity.this,
                                                    NfcEndActivity.class);
                                        } else if (DeviceModel.HBF_254C.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HBF_252F.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HBF_215.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HBF_208IT.getDeviceCode().equals(deviceId)
                                                || DeviceModel.HBF_253W.getDeviceCode().equals(deviceId)) {
                                            SharedPreferencesUtil.setKeyWeightCacheUpdate(getApplicationContext(), true);
                                            intent = new Intent(NfcInputActivity.this,
                                                    NfcEndActivity.class);
                                        } else {
                                            intent = new Intent(NfcInputActivity.this,
                                                    NfcEndActivity.class);
                                        }
                                        startActivity(intent);
                                        // Finishing after startActivity removes this screen, so
                                        // Back from the next screen does not return to it.
                                        finish();
                                    }
                                }
                            });
                            break;
                        // 2：失敗
                        case 2 :
                            // uploadEnded is set at the end of every callback, including progress
                            // reports, so a failure after any earlier report closes the screen.
                            // Only a failure arriving as the very first callback while resumed
                            // returns to the wait image for another touch.
                            if (uploadEnded || paused) {
                                finish();
                            } else {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWaitImg();
                                    }
                                });
                            }
                            break;
                        default :
                            final int dialogId;
                            // 特定のステータスでのエラーは再アクティベートさせる
                            if (deviceStatus == 12 || deviceStatus == 14) {
                                dialogId = 2;
                            } else {
                                dialogId = 0;
                            }
                            // 一時停止中の場合はダイアログ表示しない
                            if (paused) {
                                // No dialog can be shown while paused, so the screen closes
                                // instead.
                                finish();
                            } else {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWaitImg();
                                        // The message is the callback's detailMessage, and the
                                        // dialog id passed last decides what onClickPositiveButton
                                        // does.
                                        SimpleDialogFragment.showDialog(
                                                getSupportFragmentManager(),
                                                TAG,
                                            getString(R.string.error_title),
                                            detailMessage,
                                                getString(R.string.btn_positive),
                                                null,
                                                dialogId);
                                    }
                                });
                            }
                            break;
                    }
                }
                // Runs after every callback regardless of status. From then on, onResume will not
                // start another activation.
                uploadEnded = true;
            }
        });
        Logger.logDetail(TAG, "uploadVitalData", "END");
    }

    /**
     * @param requestCode Code
     * @param resultCode Code
     * @param intent Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A RESULT_OK from a started activity is passed on to this screen's caller and this screen
        // closes; any other result keeps it open.
        Logger.logDetail(TAG, "onActivityResult", "START");
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /**
     * @param dialogId Code
     */
    public void onCancel(int dialogId) {
        // Cancelling the generic error dialog (id 0) closes the screen. Cancelling the re-activate
        // dialog (id 2) only dismisses it and leaves the wait image.
        switch (dialogId) {
            case 0 :
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Both dialogs shown here pass null as the negative label, so there is nothing to handle.
     */
    @Override
    public void onClickNegativeButton(int dialogId) {

    }

    /**
     * @param dialogId Code
     */
    public void onClickPositiveButton(int dialogId) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        // For id 1, this screen moves on only when deviceId matches the one model; for any other
        // code it stays. Id 2 releases the reader and restarts activation on the same instance,
        // and id 0 finishes.
        switch (dialogId) {
            case 1 :
                if (nfcReader != null) {
                    nfcReader.interrupt();
                    nfcReader.finalizeDeviceService();
                }
                Logger.logDetail(TAG, "onClickPositiveButton", "NFC END DIALOG! mDeviceId: " + deviceId);
                if (DeviceModel.WMB_02C.getDeviceCode().equals(deviceId)) {
                    Intent intent = new Intent(NfcInputActivity.this,
                            MoveBandDataTransportActivity.class);
                    intent.putExtra("param_local_name",
                            DeviceId.MoveBand.toString());
                    intent.putExtra("param_mode",
                            MoveBandDataTransportActivity.ConnectionType.NFC);
                    intent.putExtra("param_last_sync_date",
                            new Date());
                    startActivity(intent);
                    finish();
                }
                break;
            case 2 :
                if (nfcReader != null) {
                    nfcReader.interrupt();
                    nfcReader.finalizeDeviceService();
                }
                // activate is called on the same EquipmentManager after interrupt and
                // finalizeDeviceService, and the flags are not reset.
                activate();
                break;
            case 0 :
                finish();
                break;
            default :
                break;
        }
    }

    /**
     * @param dialogId Code
     */
    public void onDismiss(int dialogId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only inflates the layout and clears detectFlag; the reader is created, and activation
        // started, in onResume.
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nfc_input);

        detectFlag = false;
        // postDate is used only in the log line below.
        String postDate = DateTimeUtil.getCurrentDateTimeString();
        Logger.logDetail(TAG, "onCreate", "detectFlag: " + detectFlag + " postDate: " + postDate);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        
        // The application-wide back flag is cleared only when no upload succeeded; after a success
        // it is left unchanged.
        boolean nfcCrashed = ((WmApplication) getApplication()).isBackFlag();
        // データ転送が完了しておらず、フラグが立っている場合はここでリセット.
        if (!dataReady && nfcCrashed) {
            ((WmApplication) getApplication()).setBackFlag(false);
        }

        if (nfcReader != null) {
            nfcReader.finalizeDeviceService();
        }

        // Writing -1 clears the marker set by onPause, so a later onResume does not treat it as an
        // existing detection.
        SharedPreferencesUtil.writeNfcInputActivity(getApplicationContext(), -1);

        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.logDetail(TAG, "onNewIntent", "START");
        super.onNewIntent(intent);
        if (nfcReader != null) {
            // onNewIntent runs while the activity is paused, so the following onResume checks this
            // result before deciding whether to activate.
            detectFlag = nfcReader.changeIntent(intent);
        }
        Logger.logDetail(TAG, "onNewIntent", "detectFlag: " + detectFlag);
        Logger.logDetail(TAG, "onNewIntent", "END");
    }

    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();

        if (nfcReader != null) {
            // Foreground dispatch stays off while the screen is not in front; onResume turns it
            // back on for an existing reader.
            nfcReader.disableForegroundDispatch(this);
        }

        paused = true;
        // The stored process id marks the screen as paused. onStop and onDestroy reset it to -1,
        // and onResume treats any other value as already detected.
        SharedPreferencesUtil.writeNfcInputActivity(getApplicationContext(), android.os.Process.myPid());
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        Logger.logDetail(TAG, "onResume", "detectFlag: " + detectFlag +
                " uploadEnd: " + uploadEnded + " pausing: " + paused);
        if (SharedPreferencesUtil.readNfcInputActivity(getApplicationContext()) != -1) {
            detectFlag = true;
        }
        // The first resume only obtains the reader from the launching intent.
        // enableForegroundDispatch runs on later resumes, once nfcReader is set.
        if (nfcReader != null) {
            nfcReader.enableForegroundDispatch(this);
        } else {
            nfcReader = EquipmentManager.getInstance(getApplicationContext(), getIntent());
        }
        // Activation starts here at most once per instance: detectFlag is forced true below and
        // uploadEnded becomes true on the first upload callback. Only the id 2 dialog path calls
        // activate directly after that.
        if (!detectFlag && !uploadEnded) {
            activate();
        }
        detectFlag = true;
        // paused is cleared last, so runnables posted from now on update the UI again.
        paused = false;

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once. A charger that is already connected triggers the warning right after start.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        if (nfcReader != null) {
            // The reader is interrupted here but finalized only in onDestroy. Unregistering pairs
            // with the registration in onStart.
            nfcReader.interrupt();
        }
        unregisterReceiver(batteryReceiver);
        SharedPreferencesUtil.writeNfcInputActivity(getApplicationContext(), -1);
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * 充電ケーブル接続確認まわり.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        /**
         * 通知時に呼ばれるメソッド.
         * @param context コンテキスト
         * @param intent　Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDetail(TAG, "mBatteryReceiver#onReceive", "START");

            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is missing. Only AC or USB power triggers the
                // warning; any other value is ignored.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    // cableWarningShown makes this run once per activity instance. Nothing in this
                    // class resets it, so connecting a charger again shows nothing.
                    if (!cableWarningShown) {
                        if (nfcReader != null) {
                            nfcReader.interrupt();
                            nfcReader.finalizeDeviceService();
                        }
                        cableWarningShown = true;
                        // When paused, the reader is still released but no dialog is shown, and
                        // the set flag keeps it from showing later. Dialog id 0 makes OK finish
                        // the screen.
                        if (!paused) {
                            SimpleDialogFragment.showDialog(
                                    getSupportFragmentManager(),
                                    TAG,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.nfc_input_connect_cable),
                                    getString(R.string.dialog_positive_button_label_default),
                                    null,
                                    0);
                        }
                    }
                }
            }

            Logger.logDetail(TAG, "mBatteryReceiver#onReceive", "END");
        }
    };

}
