/*
 * Runs the screen that registers an NFC device to the user's account, then uploads the device's
 * vital data. When the EquipmentManager reports a read, the access key it returns is used to fetch
 * the device's user-number usage from the server. A user number is then picked, or confirmed
 * through dialogs, and the device is registered with a POST. Settings may then be sent with a PUT
 * before the upload over NFC runs. Each server call runs on its own worker thread, whose result is
 * handed back to the UI thread and decides the next step. Shared state lives in the static
 * deviceSetting and userNumber and in accessKey, and the paused flag keeps background callbacks
 * from opening dialogs.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Hashtable;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.EquipmentManager;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.EqBodyInfo;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.Errinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the two text links, receives the dialog button,
 * dismiss and cancel events keyed by the integer ids it passes to SimpleDialogFragment, and
 * receives the user-number choice from ChoiceDialogFragment.
 */
public class RegistDeviceActivity extends ToolbarActivity
            implements View.OnClickListener,
                SimpleDialogFragment.DialogEventListener,
                jp.co.belnovan.android.watashimove2.activity.dialog.
                    ChoiceDialogFragment.ItemChooseListener {

    /** LOG出力用タグ */
    private static final String LOG_TAG = RegistDeviceActivity.class.getSimpleName();
    
    /**
     * Null until the first onResume creates it through EquipmentManager.getInstance. After that,
     * onPause disables foreground dispatch, later resumes re-enable it, onStop interrupts it and
     * onDestroy finalizes it. activateRegister, activateUpload, uploadVitalData and the battery
     * receiver dereference it without a null check.
     */
    private EquipmentManager nfcCommunicator;
    /**
     * Created while the activity is constructed, so it is bound to the main looper.
     * EquipmentManager callbacks post their view and dialog work through it.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * Zero means no user number has been chosen yet. onCreate, the body-info decision tree and the
     * choice dialog all write it. Because it is static, it is shared by every instance of this
     * activity and can be read by the static success dialog fragment.
     */
    private static int userNumber;
    /**
     * Written by the registration callback when the device read completes, then read by
     * EqBodyInfoRunnable and RegistEquipmentRunnable on their worker threads.
     */
    private String accessKey;
    /**
     * True while the loading layout is on screen. It keeps repeated progress callbacks from
     * rebuilding the same views.
     */
    private boolean loadingShown = false;
    /**
     * Each of these three thread fields is non-null only while its worker is running. The starters
     * check for null so that only one worker of each kind runs at a time, and each onPostExecute
     * clears its own field on the UI thread.
     */
    private Thread eqBodyInfoThread = null;
    private Thread registEquipmentThread = null;
    private Thread eqSettingThread = null;

    /**
     * Set in onPause and cleared in onResume. NFC callbacks and the battery receiver check it and
     * skip dialogs while the screen is in the background.
     */
    private boolean paused = false;
    
    /**
     * 初回の登録か2回目以降か
     */
    private int registerMode = 1;

    /**
     * Decides whether onResume starts a new NFC activation. onCreate and a completed upload reset
     * it to false, onNewIntent sets it from changeIntent, and every onResume leaves it true.
     */
    private boolean detectFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(LOG_TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_device);

        detectFlag = false;
        
        //前画面から渡されたデータを取得
        try {
            // Any failure here ends the screen before the layout is wired, including a missing
            // extra and saved setting that leave deviceSetting null. Every later method reads
            // deviceSetting.
            deviceSetting = (DeviceSetting) getIntent().getSerializableExtra("device_setting");
            // The Intent extra wins. The saved bundle, which onSaveInstanceState fills, is used
            // only when the extra is absent.
            if (deviceSetting == null && savedInstanceState != null) {
                deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
            }
            // The extra is removed from this Intent, so a later read of it in this instance yields
            // nothing and the saved-state path is used instead.
            getIntent().removeExtra("device_setting");
            // Every create overwrites the static userNumber. For example, a setting carrying
            // useNumber 2 makes the pre-selected number 2 before any server data is read.
            userNumber = deviceSetting.useNumber;
        } catch (Exception e) {
            Logger.logInfo(LOG_TAG, e.getMessage());
            finish();
            return;
        }

        registerMode = getIntent().getIntExtra("register_mode", 1);
        // 画面の表示
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            // MoveBandの端末登録画面の場合
            // アクションバーのタイトル
            if (getActionBar() != null) {
                // アクションバーのタイトル
                getActionBar().setTitle(getString(R.string.title_activity_moveband));
            }
            // A register_mode of 0 or 1 (1 is the default when the extra is missing) shows the
            // first-time MoveBand text. Any other value shows the in-use text. showWaitImg and
            // showLoadingImg repeat this same test.
            if (registerMode == 1 || registerMode == 0) {
                // 初回の説明
                findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.VISIBLE);
                // 2回目以降の説明は非表示
                findViewById(R.id.regist_moveband_inuse_descriptions).setVisibility(View.GONE);
            } else {
                // 初回の説明は非表示
                findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.GONE);
                // 2回目以降の説明
                findViewById(R.id.regist_moveband_inuse_descriptions).setVisibility(View.VISIBLE);
            }
            // MoveBand以外の説明は非表示
            findViewById(R.id.regist_device_descriptions).setVisibility(View.GONE);
        }
        ((Button) findViewById(R.id.btn_activate)).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_id_select)).setOnClickListener(this);
        // Each of these calls sets the progress bar when it hides its link, and setProgressValue
        // acts only for MoveBand. A MoveBand therefore starts at 10 from showIdSelect and then 20
        // from showPrefectureText.
        showIdSelect(true);
        ((TextView) findViewById(R.id.weight_prefecture_link)).setOnClickListener(this);
        showPrefectureText(true);

        Logger.logDetail(LOG_TAG, "onCreate", "END");
    }
    
    @Override
    protected void onDestroy() {
        Logger.logDetail(LOG_TAG, "onDestroy", "START");
        super.onDestroy();
        
        // The manager exists only if onResume has run at least once.
        if (nfcCommunicator != null) {
            nfcCommunicator.finalizeDeviceService();
        }
        Logger.logDetail(LOG_TAG, "onDestroy", "END");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current static setting so that onCreate can recover it when no Intent extra is
        // present.
        outState.putSerializable("device_setting", deviceSetting);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.logDetail(LOG_TAG, "onNewIntent", "START");
        super.onNewIntent(intent);

        if (nfcCommunicator != null) {
            // Android calls onNewIntent before the onResume that follows, so the value stored here
            // decides whether that resume starts another activation. A true result suppresses it.
            detectFlag = nfcCommunicator.changeIntent(intent);
            Logger.logDetail(LOG_TAG, "onNewIntent", "mDetectFlag: " + detectFlag);
        }
        
        // 端末情報が渡された場合
        if (intent.hasExtra("device_setting")) {
            DeviceSetting providedDeviceSetting = (DeviceSetting) intent
                    .getSerializableExtra("device_setting");
            // Compares against the current setting, then adopts the provided one. Switching to a
            // different device clears the user number so that it is chosen again.
            if (deviceSetting.device != null && !deviceSetting.device.equals(providedDeviceSetting.device)) {
                // 端末が切り替わった場合は、利用者番号をリセット
                userNumber = 0;
            }
            // Link visibility depends on the device type, so both links are refreshed for the new
            // setting.
            deviceSetting = providedDeviceSetting;
            // 利用者番号選択・地域設定リンクの表示を更新
            showIdSelect(true);
            showPrefectureText(true);
        }
        
        Logger.logDetail(LOG_TAG, "onNewIntent", "END");
    }
    
    @Override
    public void onPause() {
        Logger.logDetail(LOG_TAG, "onPause", "START");
        super.onPause();
        // Set before the dispatch is disabled, so callbacks that arrive during or after the pause
        // already see it.
        paused = true;
        if (nfcCommunicator != null) {
            nfcCommunicator.disableForegroundDispatch(this);
        }
        Logger.logDetail(LOG_TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(LOG_TAG, "onResume", "START");
        super.onResume();
        if (nfcCommunicator != null) {
            nfcCommunicator.enableForegroundDispatch(this);
        } else {
            // On the first resume the manager is created here instead of having its dispatch
            // enabled.
            nfcCommunicator = EquipmentManager.getInstance(getApplicationContext(), getIntent());
        }
        
        // Sends a different screen name for MoveBand than for every other device type.
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            AnalyticsEvents.sendScreenView(getApplication(), "ムーヴバンド2操作案内");
        } else {
            AnalyticsEvents.sendScreenView(getApplication(), "機器設定NFC通信");
        }
        
        paused = false;
        
        // 未検出の場合はNFC接続処理を開始する
        if (detectFlag == false) {
            // Runs on the first resume and after any reset of detectFlag. For example, after a
            // completed upload sets it to false, the next resume starts a fresh registration.
            activateRegister();
        }
        // Set unconditionally, so another activation needs onNewIntent or an upload success to
        // clear the flag.
        detectFlag = true;

        Logger.logDetail(LOG_TAG, "onResume", "END");
    }
    
    @Override
    protected void onStart() {
        Logger.logDetail(LOG_TAG, "onStart", "START");
        super.onStart();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // charging state at once. A phone already on a cable triggers the receiver immediately.
        registerReceiver(batteryReceiver, filter);
        
        Logger.logDetail(LOG_TAG, "onStart", "END");
    }
    
    @Override
    protected void onStop() {
        Logger.logDetail(LOG_TAG, "onStop", "START");
        super.onStop();
        
        // アクティビティが見えなくなったら通信とワーカースレッドを中断
        if (nfcCommunicator != null) {
            // Stops the NFC session and all three workers, then clears each field so that the next
            // read can start new ones. A worker that has already finished may still have its
            // onPostExecute queued on the UI thread.
            nfcCommunicator.interrupt();
        }
        if (eqBodyInfoThread != null) {
            eqBodyInfoThread.interrupt();
            eqBodyInfoThread = null;
        }
        if (eqSettingThread != null) {
            eqSettingThread.interrupt();
            eqSettingThread = null;
        }
        if (registEquipmentThread != null) {
            registEquipmentThread.interrupt();
            registEquipmentThread = null;
        }
        // Pairs with the registration in onStart.
        unregisterReceiver(batteryReceiver);
        // Resets the view to the waiting state and sets loadingShown back to false, so the next
        // read can show the loading layout again.
        showWaitImg();
        // Removes pending messages with what 0 from this handler's queue.
        handler.removeMessages(0);
        Logger.logDetail(LOG_TAG, "onStop", "END");
    }
    
    /**
     * NFC接続処理を開始する
     */
    private void activateRegister() {
        Logger.logDetail(LOG_TAG, "activateRegister", "START");
        // The callback handles only two results. -1 shows the manager's error text in a dialog
        // with id 0, unless the screen is paused. 3 continues to the registration read on the main
        // thread. Any other result, and the progress and accessKey arguments, are ignored.
        nfcCommunicator.activate(getApplicationContext(), new EquipmentManager.ActivateCallback() {
            @Override
            public void onActivateResult(int result, int progress, String accessKey, final String errorMessage) {
                switch (result) {
                case -1:
                    // paused is checked on the callback's thread, before any work is posted.
                    if (paused) break;
                    handler.post(new Runnable() {
                       @Override
                       public void run() {
                           SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                   LOG_TAG,
                                   getString(R.string.error_title),
                                   errorMessage,
                                   getString(R.string.btn_positive),
                                   null,
                                   0);
                       } 
                    });
                    break;
                case 3:
                    handler.post(new Runnable() {
                       @Override
                       public void run() {
                           interimRegistEquipment();
                       } 
                    });
                    break;
                }
            }
        });
        
        Logger.logDetail(LOG_TAG, "activateRegister", "END");
    }
    
    /**
     * NFC接続処理を開始する
     */
    private void activateUpload() {
        Logger.logDetail(LOG_TAG, "activateUpload", "START");
        // Same shape as activateRegister. The difference is that result 3 calls uploadVitalData
        // directly from the callback instead of posting it to the handler.
        nfcCommunicator.activate(getApplicationContext(), new EquipmentManager.ActivateCallback() {
            @Override
            public void onActivateResult(int result, int progress, String accessKey, final String errorMessage) {
                switch (result) {
                case -1:
                    if (paused) break;
                    handler.post(new Runnable() {
                       @Override
                       public void run() {
                           SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                   LOG_TAG,
                                   getString(R.string.error_title),
                                   errorMessage,
                                   getString(R.string.btn_positive),
                                   null,
                                   0);
                       } 
                    });
                    break;
                case 3:
                    uploadVitalData();
                    break;
                }
            }
        });
        
        Logger.logDetail(LOG_TAG, "activateUpload", "END");
    }
    
    /**
     * 端末からアクセスキーを読み込み、仮登録情報の取得を開始する
     */
    private void interimRegistEquipment() {
        Logger.logDetail(LOG_TAG, "interimRegistEquipment", "START");
        // Result 1 reports progress, -1 reports failure and 3 delivers the access key that the
        // server calls need.
        nfcCommunicator.registEquipment(this, new EquipmentManager.RegistCallback() {
            @Override
            public void onRegistResult(int result, int progress, String accessKey, final String errorMessage) {
                switch (result) {
                // Progress values above 4 switch to the loading layout. For example, progress 4
                // leaves the waiting view and progress 5 posts showLoadingImg.
                case 1:
                    // 進捗が一定以上になったら読み込み中の表示に切り替える
                    if (progress > 4) {
                        if (!paused) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Several progress callbacks can be queued before the first
                                    // one runs, and this check keeps only the first from
                                    // redrawing.
                                    if (!loadingShown)
                                        showLoadingImg();
                                }
                            });
                        }
                    }
                    break;
                case -1:
                    // A failure with an empty message, or one that arrives while paused, shows
                    // nothing.
                    if (TextUtils.isEmpty(errorMessage) || paused) break;
                    handler.post(new Runnable() {
                       @Override
                       public void run() {
                           SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                   LOG_TAG,
                                   getString(R.string.error_title),
                                   errorMessage,
                                   getString(R.string.btn_positive),
                                   null,
                                   0);
                       } 
                    });
                    break;
                case 3:
                    // Stored on the activity so that both later server calls can read it.
                    RegistDeviceActivity.this.accessKey = accessKey;
                    Logger.logDetail(LOG_TAG, "interimRegistEquipment.registEquipment", "accessKey: " +accessKey);
                    
                    // For MoveBand, the stored gadget MAC address is deleted and the local name
                    // and UUID are overwritten with empty strings before registration continues.
                    if (DeviceId.MoveBand.equals(deviceSetting.device)) {
                        // MoveBandの場合は保存済みのMACアドレス、LOCALNAME、UUIDを削除する
                        SharedPreferencesUtil.deleteGadgetMacAddress(RegistDeviceActivity.this);
                        SharedPreferencesUtil.writeLocalName(RegistDeviceActivity.this, "");
                        SharedPreferencesUtil.writeDeviceUuid(RegistDeviceActivity.this, "");
                    }
                    
                    // A second read while a body-info request is running does not start another
                    // request.
                    if (eqBodyInfoThread == null) {
                        //非同期処理
                        eqBodyInfoThread = new Thread(new EqBodyInfoRunnable(getApplicationContext()));
                        eqBodyInfoThread.start();
                    }
                    break;
                }
            }
        });
        
        Logger.logDetail(LOG_TAG, "interimRegistEquipment", "END");
    }
    
    /**
     * Fetches the device's user-number usage for the read access key, then picks or confirms the
     * user number. Its methods carry AsyncTask-style names, but run() calls them directly on a
     * plain thread.
     */
    private class EqBodyInfoRunnable implements Runnable {
        /**
         * Filled in onPreExecute. doInBackground fetches it again only if that earlier attempt
         * threw and left it null.
         */
        WatashiMoveApi api;
        private Context context;

        public EqBodyInfoRunnable(Context context) {
            this.context = context;
        }
        
        /**
         * Sends a GET to api/eqbodyinfo.php with accesskey as the only parameter. A
         * WatashiMoveException is wrapped into an ApiResult instead of being thrown, so
         * onPostExecute always receives a result.
         */
        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#doInBackground", "START");
            Hashtable<String, String> param = new Hashtable<String, String>();
            param.put("accesskey", accessKey);
            
            try {
                if (api == null) api = WatashiMoveApiHelper.getApi(getApplicationContext());
                onProgressUpdate(30);
                
                ApiResult ret = new ApiResult(api.freeFormatGetRequest(
                        "api/eqbodyinfo.php", param));
                Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#doInBackground", "END");
                return ret;
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(LOG_TAG, e.getMessage(), e);
                Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        /**
         * Called from doInBackground on the worker thread, with 30 for this request.
         */
        protected void onProgressUpdate(Integer... values) {
            setProgressValue(values[0]);
        }

        protected void onPreExecute() {
            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPreExecute", "START");
            try {
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(LOG_TAG, e.getMessage(), e);
            }
            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPreExecute", "END");
        }

        /**
         * Tests the branches in order: unparsable body, wrong model, already registered to this
         * user, unused device, single-slot device, free slots, then all slots taken. If usednumber
         * has more entries than maxnumber, no branch matches and nothing further happens.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "START");
            // Cleared first, so that every return path below leaves the guard open for the next
            // read.
            eqBodyInfoThread = null;
            if (result.statusCode == 200) {
                EqBodyInfo eqBodyInfo = null;
                try {
                    // Only fields marked with @Expose in EqBodyInfo are read. A syntax error
                    // leaves eqBodyInfo null and is handled by the next branch.
                    eqBodyInfo = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(String.valueOf(result.value), EqBodyInfo.class);
                } catch (JsonSyntaxException e) {
                    Logger.logErrorDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute 機器登録用カラダ情報取得", e);
                }
                // The placeholder result with status 1 makes showSdkAlertDialog take its
                // error-object branch.
                if (eqBodyInfo == null) {
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 仮登録情報が取得失敗");
                    ApiResult tmpResult = new ApiResult();
                    tmpResult.statusCode = 1;
                    showSdkAlertDialog(tmpResult);
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                    return;
                } else if (!deviceSetting.model.equals(eqBodyInfo.deviceinfo.partNumber)) {
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: かざした機器が異なる");
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            LOG_TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.regist_device_different),
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            0);
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                    return;
                } else if (eqBodyInfo.oneself != null) {
                    Logger.logError("機器登録用カラダ情報取得", "自分自身がすでに利用中");
                    // This parses as (not blood pressure and not body composition) or userNumber
                    // == 0. For a blood pressure monitor where the user already picked 3, the
                    // number 3 is kept. For any other device type, oneself, unboxed to int,
                    // replaces it.
                    if (!jp.valradex.api.code.DeviceId.BloodPressure.equals(deviceSetting.device) &&
                        !jp.valradex.api.code.DeviceId.BodyComposition.equals(deviceSetting.device) ||
                        userNumber == 0) {
                        // 血圧計・体組成計以外の場合、もしくは個人番号が未選択の場合
                        userNumber = eqBodyInfo.oneself;
                    }
                    startRegistEquipment();
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                    return;
                } else if (eqBodyInfo.usednumber == null) {
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: まだ誰も使っていない");
                    if (userNumber == 0) {
                        userNumber = 1;
                    }
                    startRegistEquipment();
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                    return;
                } else if (eqBodyInfo.maxnumber == 1) {
                    userNumber = 1;
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 個人番号がひとつで、自分ではない誰かが利用中");
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            LOG_TAG,
                            getString(R.string.dialog_title_confirm),
                            getString(R.string.regist_device_override),
                            getString(R.string.regist_device_override_positive_btn_label),
                            getString(R.string.dialog_negative_button_label_default),
                            DIALOG_ID_CONFIRM_OVERRIDE);
                    Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                    return;
                } else if (eqBodyInfo.usednumber.size() < eqBodyInfo.maxnumber) {
                    Logger.logError("機器登録用カラダ情報取得", "誰かが利用中だが、個人番号に空きあり");
                    if (userNumber == 0) {
                        // Takes the lowest free number. For example, with maxnumber 4 and
                        // usednumber [1, 2], the loop skips 1 and 2 and stops at 3.
                        for (int i = 1; i <= eqBodyInfo.maxnumber; i++) {
                            if (!eqBodyInfo.usednumber.contains(i)) {
                                Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 個人番号を"+i+"に設定");
                                userNumber = i;
                                break;
                            }
                        }
                        startRegistEquipment();
                        Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                        return;
                    } else {
                        // Someone else holds the chosen number, so registering would take it over.
                        // The user must confirm that through the override dialog.
                        if (eqBodyInfo.usednumber.contains(userNumber)) {
                            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 選択した個人番号を誰かが登録している");
                            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                    LOG_TAG,
                                    getString(R.string.dialog_title_confirm),
                                    getString(R.string.regist_device_override),
                                    getString(R.string.regist_device_override_positive_btn_label),
                                    getString(R.string.dialog_negative_button_label_default),
                                    DIALOG_ID_CONFIRM_OVERRIDE);
                            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                            return;
                        } else {
                            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 選択した個人番号を誰も使っていない");
                            startRegistEquipment();
                            return;
                        }
                    }
                } else if (eqBodyInfo.usednumber.size() == eqBodyInfo.maxnumber) {
                    // No number to override was chosen. This error dialog uses id 7, which
                    // onClickPositiveButton maps to a reset and a new activation.
                    if (userNumber == 0) {
                        Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 誰かが利用中で、上書きしないと使えない");
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                LOG_TAG,
                                getString(R.string.dialog_title_error),
                                getString(R.string.regist_device_no_number),
                                getString(R.string.dialog_positive_button_label_default),
                                null,
                                7);
                        Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                        return;
                    } else {
                        Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 誰かが利用中で、上書きする番号も選ばれている");
                        // The chosen number is in use, so the override must be confirmed. A number
                        // outside the usage list registers directly.
                        if (eqBodyInfo.usednumber.contains(userNumber)) {
                            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得: 選択した個人番号を誰かが登録している");
                            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                    LOG_TAG,
                                    getString(R.string.dialog_title_confirm),
                                    getString(R.string.regist_device_override),
                                    getString(R.string.regist_device_override_positive_btn_label),
                                    getString(R.string.dialog_negative_button_label_default),
                                    DIALOG_ID_CONFIRM_OVERRIDE);
                            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
                            return;
                        } else {
                            startRegistEquipment();
                        }
                    }
                }
            } else {
                // Any status other than 200 goes to the error-dialog mapping.
                showSdkAlertDialog(result);
            }
            Logger.logDetail(LOG_TAG, "EqBodyInfoRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            // The first two steps run on this worker thread in order. onPostExecute is moved to
            // the UI thread.
            onPreExecute();
            // The varargs parameter receives an empty array.
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }
    
    /**
     * Registers the device under accessKey and userNumber with a POST. On success it goes on
     * either to sending settings or straight to the NFC upload.
     */
    private class RegistEquipmentRunnable implements Runnable {
        WatashiMoveApi api;
        private Context context;
        /**
         * Kept for runOnUiThread and to build the EqSettingRunnable that may follow.
         */
        private Activity activity;

        RegistEquipmentRunnable(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }
        
        protected ApiResult doInBackground() {
            Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#doInBackground", "START");
            // The body is built by string concatenation. For example, accessKey K1 and userNumber
            // 2 give {"accesskey":"K1","number":2}.
            String param = "{\"accesskey\":\"" + accessKey + "\",\"number\":" + userNumber + "}";
            try {
                if (api == null) api = WatashiMoveApiHelper.getApi(getApplicationContext());
                onProgressUpdate(40);
                ApiResult ret =  new ApiResult(api.freeFormatPostRequest("api/equipment.php", param));
                Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#doInBackground", "END");
                return ret;
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(LOG_TAG, "RegistEquipmentRunnable#onPreExecute", e);
                Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#doInBackground", "END");
                // Unlike the body-info request, the error result also carries the device model.
                return new ApiResult(e, context, deviceSetting.model);
            }
        }

        protected void onProgressUpdate(Integer... values) {
            setProgressValue(values[0]);
        }

        protected void onPreExecute() {
            Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPreExecute", "START");
            try {
                Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPreExecute", "機器登録: 開始");
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(LOG_TAG, "RegistEquipmentRunnable#onPreExecute 機器登録", e);
            }
            Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPreExecute", "END");
        }

        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "START");
            // Cleared before branching, so a retry can start a new registration worker.
            registEquipmentThread = null;
            int create_count = 0;
            if (result.statusCode == 200) {
                try {
                    JSONObject values = new JSONObject(String.valueOf(result.value));
                    // add_count is read as a string and then converted to Integer through Gson. A
                    // missing key throws JSONException, which leaves create_count at 0 and counts
                    // as failure.
                    create_count = new Gson().fromJson(values.getString("add_count"), Integer.class);
                } catch (JSONException e) {
                    Logger.logErrorDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute JsonException", e);
                }
                if (create_count == 1) {
                    Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: 成功");
                    Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: 型番：" + deviceSetting.model);
                    Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: カテゴリ：" + deviceSetting.device);
                    // 設定値送信
                    String json = makeEqSettingJson();
                    Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: json：" + json);
                    // Progress is set to 60 before the next step. The settings request later moves
                    // it to 80 and then 100.
                    setProgressValue(60);
                    // A null json means there are no settings to send, so NFC is activated again
                    // and the upload runs when it reports result 3. Otherwise the settings PUT
                    // runs first, and only one settings worker may run at a time.
                    if (json == null) {
                        Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: 設定更新がない");
                        // 送信する設定値がなければそのままバイタルデータを送る
                        activateUpload();
                    } else {
                        Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: 設定更新");
                        // 設定値の送信処理
                        if (eqSettingThread == null) {
                            // 非同期処理
                            eqSettingThread = new Thread(new EqSettingRunnable(activity, json));
                            eqSettingThread.start();
                        }
                    }
                } else {
                    Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: 失敗");
                    // A 200 response without exactly one added record is relabelled as status 1,
                    // so the error-object branch of showSdkAlertDialog handles it.
                    result.statusCode = 1;
                    showSdkAlertDialog(result);
                }
            } else {
                Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "機器登録: 失敗");
                // A non-200 status is passed through unchanged.
                showSdkAlertDialog(result);
            }
            Logger.logDetail(LOG_TAG, "RegistEquipmentRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Sends the JSON from makeEqSettingJson with a PUT. A single updated record leads to the NFC
     * upload; any other outcome shows an error dialog.
     */
    private class EqSettingRunnable implements Runnable {
        WatashiMoveApi api;
        private String requestBody;
        private Activity activity;
        private Context context;

        public EqSettingRunnable(Activity activity, String requestBody) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.requestBody = requestBody;
        }
        
        protected ApiResult doInBackground() {
            Logger.logDetail(LOG_TAG, "EqSettingRunnable#doInBackground", "START");
            // The JSON is sent as given, with nothing added.
            String param = requestBody;
            try {
                if (api == null) api = WatashiMoveApiHelper.getApi(getApplicationContext());
                onProgressUpdate(80);
                // Progress 80 is reported just before this call.
                ApiResult ret = new ApiResult(api.freeFormatPutRequest("api/eqsetting.php", param));
                Logger.logDetail(LOG_TAG, "EqSettingRunnable#doInBackground", "END");
                return ret;
            } catch (WatashiMoveException e) {
                Logger.logDetail(LOG_TAG, "EqSettingRunnable#doInBackground", "END");
                // Unlike the other two workers, this one does not log the exception.
                return new ApiResult(e, context, deviceSetting.model);
            }
        }

        protected void onProgressUpdate(Integer... values) {
            setProgressValue(values[0]);
        }

        protected void onPreExecute() {
            Logger.logDetail(LOG_TAG, "EqSettingRunnable#onPreExecute", "START");
            try {
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(LOG_TAG, "EqSettingRunnable#onPreExecute 機器設定", e);
            }
            Logger.logDetail(LOG_TAG, "EqSettingRunnable#onPreExecute", "END");
        }

        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(LOG_TAG, "EqSettingRunnable#onPostExecute", "START");
            // Cleared on the UI thread before the response is examined.
            eqSettingThread = null;
            if (result.statusCode == 200) {
                int update_count = 0;
                try {
                    JSONObject values = new JSONObject(String.valueOf(result.value));
                    // Parsed the same way as add_count in registration. A missing key leaves the
                    // count at 0.
                    update_count = new Gson().fromJson(values.getString("update_count"), Integer.class);
                } catch (JSONException e) {
                    Logger.logErrorDetail(LOG_TAG, "EqSettingRunnable#onPostExecute JsonException", e);
                }
                // With any other count, including 0 from a missing field, no upload starts and an
                // error dialog is shown. Progress still reaches 100.
                if (update_count == 1) {
                    // バイタルデータを送信する処理
                    uploadVitalData();
                } else {
                    ApiResult tmpResult = new ApiResult();
                    tmpResult.statusCode = 1;
                    showSdkAlertDialog(tmpResult);
                }
                // プログレスを100%に
                setProgressValue(100);
            } else {
                // Only a non-200 status reaches this path. A bad count was handled above with a
                // status-1 placeholder.
                showSdkAlertDialog(result);
            }
            Logger.logDetail(LOG_TAG, "EqSettingRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }
    
    /**
     * Returns null when no settings need sending: body composition monitors, blood pressure
     * monitors, activity meters whose model is not WMB_02C, models that DeviceModel does not
     * recognise, and recognised models not listed in the switch. Otherwise it returns the
     * per-model JSON built by WatashiMoveApiHelper.
     */
    private String makeEqSettingJson() {
        Logger.logDetail(LOG_TAG, "makeEqSettingJson", "START");
        // カテゴリ判別
        if (jp.valradex.api.code.DeviceId.BodyComposition.equals(deviceSetting.device)
                || jp.valradex.api.code.DeviceId.BloodPressure.equals(deviceSetting.device) ||
                // WMB_02C以外の活動量計は設定を送信しない
                (jp.valradex.api.code.DeviceId.Activity.equals(deviceSetting.device)
                        && !DeviceModel.WMB_02C.getModel(getApplicationContext()).equals(deviceSetting.model))) {
            Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
            return null;
        }
        // 型番判別
        DeviceModel deviceModel = DeviceModel.findByModel(deviceSetting.model, getApplicationContext());
        // findByModel returns null for a model string it does not map, and that also means nothing
        // is sent.
        if (deviceModel == null) {
            Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
            return null;
        }
        // Settings are read from the first currentinfo entry only.
        SettingInfo eqSetting = deviceSetting.currentinfo.get(0).settinginfo;
        // Each case passes the setting fields its model's helper takes. The two sleep-light models
        // also get the current time converted to ISO format.
        switch (deviceModel) {
        case HSL_002C:
        case HSL_001:
            Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
            return WatashiMoveApiHelper.toSleepDesignLightConfigJson(deviceSetting.model,
                    eqSetting.alarmKind,
                    eqSetting.alarmHour,
                    eqSetting.alarmMin,
                    eqSetting.alarmSoundVolume,
                    eqSetting.alarmSoundTime,
                    eqSetting.snoozeInterval,
                    eqSetting.alarmStartTimeWidth,
                    DateTimeUtil.toIsoDateTimeString(DateTimeUtil.getCurrentDateTimeString()));
        case WMB_02C:
            Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
            return WatashiMoveApiHelper.toMoveBandConfigJson(deviceSetting.model,
                    eqSetting.alarmKind,
                    eqSetting.alarmHour,
                    eqSetting.alarmMin,
                    eqSetting.alarmSoundTime,
                    eqSetting.snoozeInterval,
                    eqSetting.alarmStartTimeWidth,
                    eqSetting.goalStepAttainAlert,
                    eqSetting.goalStep,
                    eqSetting.goalStepNotAttainAlert,
                    eqSetting.goalStepNotAttainHour,
                    eqSetting.goalStepNotAttainMin);
        case MC_642L:
        case MC_652L:
            Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
            return WatashiMoveApiHelper.toBasalThermometerConfigJson(deviceSetting.model,
                    eqSetting.alarmHour,
                    eqSetting.alarmMin,
                    eqSetting.alarmSoundVolume,
                    eqSetting.buzzSoundVolume,
                    eqSetting.alarmOnOff,
                    eqSetting.buzzOnOff,
                    eqSetting.backLightOnOff);
        case HSL_101:
            Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
            return WatashiMoveApiHelper.toSleepDesignConfigJson(deviceSetting.model,
                    eqSetting.alarm,
                    eqSetting.alarmHour,
                    eqSetting.alarmMin,
                    eqSetting.autoCalcMode,
                    eqSetting.autoCalcModeStartHour,
                    eqSetting.autoCalcModeStartMin,
                    eqSetting.autoCalcModeEndHour,
                    eqSetting.autoCalcModeEndMin);
        // Recognised models without a case, such as the blood pressure models checked in
        // showIdSelect, fall through to null.
        default:
            break;
        }
        Logger.logDetail(LOG_TAG, "makeEqSettingJson", "END");
        return null;
    }
    
    /**
     * Runs the upload through the same manager. Result 3 completes the flow with the success
     * dialog, result 2 is ignored and any other result is treated as a failure.
     */
    private void uploadVitalData() {
        Logger.logDetail(LOG_TAG, "uploadVitalData", "START");
        nfcCommunicator.uploadVitalDataContinue(this, new EquipmentManager.UploadCallback() {
            @Override
            public void onUploadResult(int result, int progress, String accessKey, final String errorMessage) {
                switch (result) {
                case 2:
                    break;
                case 3:
                    // A completion that arrives while paused is dropped entirely, including the
                    // cache flags and the detectFlag reset.
                    if (paused) break;
                    // 正常送信完了
                    handler.post(new Runnable() {
                       @Override
                       public void run() {
                                // Cleared so that the next onResume starts a new activation for
                                // another device.
                                detectFlag = false;
                                showWaitImg();
                                showSuccessDialog();
                                // トップ画面のバイタル情報を更新対象にする
                                SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
                                ((WmApplication)getApplication()).setWalkCacheUpdated(true);
                       }
                    });
                    break;
                default:
                    int dialogId = 0;
                    // Failures reported at progress 12 or 14 use dialog id 3; all others use id 0,
                    // which onClickPositiveButton and onCancel map to finish(). For example, a
                    // failure at progress 12 gets id 3, which falls to the default case of
                    // onClickPositiveButton.
                    if (12 == progress || 14 == progress) {
                        dialogId = 3;
                    }
                    
                    // As with registration, an empty message or a paused screen shows nothing. The
                    // dialog id is copied to a final local so the posted Runnable can capture it.
                    if (TextUtils.isEmpty(errorMessage) || paused) break;
                    final int capturedDialogId = dialogId;
                    handler.post(new Runnable() {
                       @Override
                       public void run() {
                                // 失敗
                                showWaitImg();
                                SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                        LOG_TAG,
                                        getString(R.string.error_title),
                                        errorMessage,
                                        getString(R.string.btn_positive),
                                        null,
                                        capturedDialogId);
                       } 
                    });
                    break;
                }
            }
        });
        Logger.logDetail(LOG_TAG, "uploadVitalData", "END");
    }
    
    /**
     * Registered in onStart and unregistered in onStop. It aborts the NFC session when the phone
     * starts charging over USB or AC.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDetail(LOG_TAG, "mBatteryReceiver#onReceive", "START");
            String action = intent.getAction();
            
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // -1 is the value used when the extra is absent; it matches neither plug type, so
                // it is ignored.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                
                // Only these two plug types are checked; any other value does nothing.
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                    // cableConnected is only ever set to true in this file, so each activity
                    // instance aborts and warns at most once.
                    if (!cableConnected) {
                        // The NFC session is interrupted even when paused; only the dialog depends
                        // on paused.
                        nfcCommunicator.interrupt();
                        cableConnected = true;
                        
                        // MoveBand gets its own cable message; every other device type shares one.
                        String errorMessage = DeviceId.MoveBand.equals(deviceSetting.device)
                                ? getString(R.string.regist_moveband_connect_cable)
                                :
                                getString(R.string.regist_device_connect_cable)
                        ;
                        // The dialog uses id 0, so its positive button finishes the screen.
                        if (!paused) {
                            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            LOG_TAG,
                            getString(R.string.dialog_title_error),
                            errorMessage,
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            0);
                        }
                    }
                }
            }
            
            Logger.logDetail(LOG_TAG, "mBatteryReceiver#onReceive", "END");
        }
    };

    /**
     * Becomes true the first time a USB or AC cable is seen. The battery receiver is the only code
     * that reads or writes it.
     */
    private boolean cableConnected;
    /**
     * MoveBandの場合、進捗バーを進捗状況に合わせて設定する
     *
     * @param prog 進捗情報
     */
    private void setProgressValue(int prog) {
        // Only the MoveBand layout's progress bar is updated; for every other device type this
        // does nothing.
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.layout_progress_mb2);
            mProgressBar.setProgress(prog);
        }
    }
    
    /**
     * 機器登録待ち画面を表示する
     */
    private void showWaitImg() {
        Logger.logDetail(LOG_TAG, "showWaitImg", "START");
        
        // Restores the waiting layout, the reverse of showLoadingImg: title and descriptions
        // become visible, and the loading views are hidden.
        findViewById(R.id.title_regist_device).setVisibility(View.VISIBLE);
        // The description choice matches onCreate, including the registerMode 0 or 1 test.
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            // MoveBandの端末登録画面の場合
            if (registerMode == 1 || registerMode == 0) {
                // 初回の説明
                findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.VISIBLE);
                // 2回目以降の説明は非表示
                findViewById(R.id.regist_moveband_inuse_descriptions).setVisibility(View.GONE);
            } else {
                // 初回の説明は非表示
                findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.GONE);
                // 2回目以降の説明
                findViewById(R.id.regist_moveband_inuse_descriptions).setVisibility(View.VISIBLE);
            }
            // MoveBand以外の説明は非表示
            findViewById(R.id.regist_device_descriptions).setVisibility(View.GONE);
        } else {
            // MoveBand以外の端末
            findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.GONE);
            findViewById(R.id.regist_device_descriptions).setVisibility(View.VISIBLE);
        }
        // MoveBand hides its transport container; other devices hide their loading image, wait
        // label and NFC loading text.
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            findViewById(R.id.transporting_container_mb2).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.layout_loading).setVisibility(View.INVISIBLE);
            findViewById(R.id.label_device_connecting_wait).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_nfc_loading).setVisibility(View.INVISIBLE);
        }
        // Both links are re-evaluated, which can also push the MoveBand progress bar back to 10
        // and then 20.
        showIdSelect(true);
        showPrefectureText(true);
        
        // Cleared so that the next progress report above 4 shows the loading layout again.
        loadingShown = false;
        
        Logger.logDetail(LOG_TAG, "showWaitImg", "END");
    }
    
    /**
     * 機器登録中画面を表示する
     */
    private void showLoadingImg() {
        Logger.logDetail(LOG_TAG, "showLoadingImg", "START");
        
        // The visible parts of the waiting layout become INVISIBLE, which keeps their space; the
        // text for the mode not in use stays GONE.
        findViewById(R.id.title_regist_device).setVisibility(View.INVISIBLE);
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            // MoveBandの端末登録画面の場合
            if (registerMode == 1 || registerMode == 0) {
                // 初回の説明
                findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.INVISIBLE);
                // 2回目以降の説明は非表示
                findViewById(R.id.regist_moveband_inuse_descriptions).setVisibility(View.GONE);
            } else {
                // 初回の説明は非表示
                findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.GONE);
                // 2回目以降の説明
                findViewById(R.id.regist_moveband_inuse_descriptions).setVisibility(View.INVISIBLE);
            }
            // MoveBand以外の説明は非表示
            findViewById(R.id.regist_device_descriptions).setVisibility(View.GONE);
        } else {
            // MoveBand以外の端末
            findViewById(R.id.regist_moveband_first_descriptions).setVisibility(View.GONE);
            findViewById(R.id.regist_device_descriptions).setVisibility(View.INVISIBLE);
        }
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            findViewById(R.id.transporting_container_mb2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.label_device_connecting_wait).setVisibility(View.VISIBLE);
            findViewById(R.id.text_nfc_loading).setVisibility(View.VISIBLE);
        }
        // Passing false hides both links. For MoveBand, this also sets progress to 10 and then 20.
        showIdSelect(false);
        showPrefectureText(false);
        
        // Makes later progress callbacks skip this method until showWaitImg resets the flag.
        loadingShown = true;
        
        Logger.logDetail(LOG_TAG, "showLoadingImg", "END");
    }
    
    /**
     * 体組成計・血圧計選択時に利用者ID選択ボタンを表示・非表示する
     * 
     * @param show 表示する場合はtrue
     */
    private void showIdSelect(boolean show) {
        Logger.logDetail(LOG_TAG, "idSelectShow", "START");
        
        TextView idSelect = (TextView) findViewById(R.id.text_id_select);
        
        // The link can appear only when show is true and the device is a body composition or blood
        // pressure monitor. Every other case hides it and sets progress 10.
        if (show && (deviceSetting.device.equals(jp.valradex.api.code.DeviceId.BodyComposition)
                || deviceSetting.device.equals(jp.valradex.api.code.DeviceId.BloodPressure))) {
            DeviceModel deviceModel = DeviceModel.findByModel(deviceSetting.model, getApplicationContext());
            if (deviceModel != null) {
                // For these four blood pressure models the link's visibility is left as it is; no
                // case here sets it. Any other recognised model of either type shows it.
                switch (deviceModel) {
                case HEM_6300F:
                case HEM_7320F:
                case HEM_7324C:
                case HEM_7270C:
                    break;
                default:
                    idSelect.setVisibility(View.VISIBLE);
                    break;
                }
            } else {
                // An unrecognised model is treated like a device type without user numbers.
                idSelect.setVisibility(View.INVISIBLE);
                setProgressValue(10);
            }

        } else {
            idSelect.setVisibility(View.INVISIBLE);
            setProgressValue(10);
        }
        Logger.logDetail(LOG_TAG, "idSelectShow", "END");
    }
    
    /**
     * SDKエラーダイアログ表示
     * @param result API実行結果
     */
    private void showSdkAlertDialog(ApiResult result) {
        Logger.logDetail(LOG_TAG, "showSdkAlertDialog", "START");
        // Maps ApiResult.statusCode to the matching SdkErrorDialogs call with its own dialog id.
        // Any status not listed, including 200, shows nothing.
        switch(result.statusCode) {
        case 2:
            SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), result.apiError, 2);
            break;
        case 4:
            SdkErrorDialogs.showConfigError(this, getSupportFragmentManager(), result.configError, 3);
            break;
        case 3:
            String httpError = null;
            if (result.httpError != null) {
                httpError = result.httpError.getMessage();
            }
            Logger.logDetail(LOG_TAG, "showSdkAlertDialog", "httperror:" + httpError);
            SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), result.httpError, 1);
            break;
        case 1:
            String error = null;
            // For status 1, the type of the stored exception chooses between the HTTP, API and
            // unknown-error dialogs.
            if (result.error instanceof WatashiMoveHttpException) {
                WatashiMoveHttpException e = (WatashiMoveHttpException) result.error;
                SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), e, 1);
            } else if (result.error instanceof WatashiMoveApiException) {
                WatashiMoveApiException e = (WatashiMoveApiException) result.error;
                if (e.getErrinfo() != null) {
                    Errinfo[] errinfos = e.getErrinfo();
                    // Each Errinfo code and message is appended to a string that is only logged;
                    // the dialog gets the exception itself.
                    for (Errinfo info : errinfos) {
                        error += info.getCode();
                        error += info.getMessage();
                    }
                }
                Logger.logDetail(LOG_TAG, "showSdkAlertDialog", error);
                SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), e, 1);
            } else {
                // Any other error object, or none, goes to the generic dialog with id 0.
                SdkErrorDialogs.showUnknownError(this, getSupportFragmentManager(), result.error, 0);
            }
            break;
        }
        Logger.logDetail(LOG_TAG, "showSdkAlertDialog", "END");
    }
    /**
     * Static so that the static success dialog fragment can read it and so that it is shared by
     * every instance. Almost every method dereferences it, which is why onCreate finishes when it
     * cannot be loaded.
     */
    private static DeviceSetting deviceSetting;
    /**
     * Id of the override confirmation shown by the body-info decision tree. Its positive button
     * starts registration and its negative button finishes the screen.
     */
    private static final int DIALOG_ID_CONFIRM_OVERRIDE = 1;
    @Override
    public void onDismiss(int id) {
        Logger.logDetail(LOG_TAG, "onDismiss", "START");
    
        Logger.logDetail(LOG_TAG, "onDismiss", "id: " + id);
        
        // Ids 11, 9, 12 and 13 are the ones showSuccessDialog assigns. MoveBand records itself as
        // the activity and sleep device, id 9 records the activity device, id 12 records the sleep
        // device, and id 13 records nothing. All four then go to the main screen.
        switch (id) {
        case 11:
        	SharedPreferencesUtil.writeDeviceType(RegistDeviceActivity.this, DeviceType.MOVEBAND, RecordCategory.ACTIVITY);
        	SharedPreferencesUtil.writeDeviceType(RegistDeviceActivity.this, DeviceType.MOVEBAND, RecordCategory.SLEEP);
        	navigateToMainActivity();
            break;
            
        case 9:
        	SharedPreferencesUtil.writeDeviceType(RegistDeviceActivity.this, DeviceType.OHQ, RecordCategory.ACTIVITY);
            navigateToMainActivity();
            break;
            
        case 12:
        	SharedPreferencesUtil.writeDeviceType(RegistDeviceActivity.this, DeviceType.OHQ, RecordCategory.SLEEP);
            navigateToMainActivity();
            break;
            
        case 13:
            navigateToMainActivity();
            break;

        default:
            break;
        }
        Logger.logDetail(LOG_TAG, "onDismiss", "END");
    }
    
    @Override
    public void onCancel(int id) {
        Logger.logDetail(LOG_TAG, "onCancel", "START");

        switch (id) {
        // Only id 0 is handled; cancelling a dialog with any other id does nothing.
        case 0:
            // エラー時のキャンセルは画面終了
            finish();
            break;
        }
        Logger.logDetail(LOG_TAG, "onCancel", "END");
    }
    
    @Override
    public void onClickPositiveButton(int id) {
        Logger.logDetail(LOG_TAG, "onClickPositiveButton", "START");

        Logger.logDetail(LOG_TAG, "onClickPositiveButton", "id: " + id);
        switch (id) {
        // Runs the same guarded start as startRegistEquipment.
        case DIALOG_ID_CONFIRM_OVERRIDE:
            if (registEquipmentThread == null) {
                //非同期処理
                registEquipmentThread = new Thread(new RegistEquipmentRunnable(this));
                registEquipmentThread.start();
            }
            break;
            
        // Id 7 comes from the all-slots-taken error. The view is reset and a new NFC activation
        // begins.
        case 7:
        case 8:
            // もう一度機器登録をしなおす
            showWaitImg();
            activateRegister();
            break;
            
        // Id 0 is shared by the error dialogs in this file, so confirming any of them ends the
        // screen.
        case 0:
            // 終了
            finish();
            break;
            
        // Id 6 is never passed to a dialog by any code in this file.
        case 6:
            navigateToMainActivity();
            break;

        // Id 4 comes from the id-select caution dialog. Body composition monitors and every other
        // device type use different label arrays, and the current userNumber is pre-selected.
        case DIALOG_ID_CONFIRM_MODIFY_ID:
            showWaitImg();
            
            String[] itemsUserID;
            if (deviceSetting.device.equals(jp.valradex.api.code.DeviceId.BodyComposition)) {
                itemsUserID = getResources().getStringArray(R.array.dialog_entries_user_id_weight);
            } else {
                itemsUserID = getResources().getStringArray(R.array.dialog_entries_user_id_blood);
            }
            // The chooser uses id 5; onChooseItem ignores the id and stores the chosen number.
            ChoiceDialogFragment.newInstance(
                    this,
                    getString(R.string.title_select_user_id),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default),
                    itemsUserID,
                    userNumber,
                    DIALOG_ID_CHOOSE_USER_ID)
                    .show(getSupportFragmentManager(), "dialog");
            break;
            
        default:
            break;
        }
        Logger.logDetail(LOG_TAG, "onClickPositiveButton", "END");
    }
    
    @Override
    public void onClickNegativeButton(int id) {
        Logger.logDetail(LOG_TAG, "onClickNegativeButton", "START");
        Logger.logDetail(LOG_TAG, "onClickNegativeButton", "id: " + id);
        switch (id) {
        // Cancelling an id-0 dialog through its negative button only returns to the waiting view.
        case 0:
            showWaitImg();
            break;
        // Declining the override leaves the device unregistered and closes the screen.
        case DIALOG_ID_CONFIRM_OVERRIDE:
            // 登録をしない
            finish();
            break;
        }
        Logger.logDetail(LOG_TAG, "onClickNegativeButton", "END");
    }
    
    /**
     * A static nested fragment, so it reads the activity's static deviceSetting and userNumber
     * rather than instance fields. The message depends on the device type and, for some device
     * types, on the model.
     */
    public static class ActivitySuccessDialogFragment extends SimpleDialogFragment {

        public static ActivitySuccessDialogFragment newInstance(Activity activity, int id) {
            Logger.logDetail(LOG_TAG, "ActivitySuccessDialogFragment#newInstance", "START");
            ActivitySuccessDialogFragment newFragment = new ActivitySuccessDialogFragment();
            Bundle args = new Bundle();
            // Stored under the key id for SimpleDialogFragment; showSuccessDialog picks the value.
            args.putInt("id", id);
            newFragment.setCancelable(true);
            newFragment.setArguments(args);
            Logger.logDetail(LOG_TAG, "ActivitySuccessDialogFragment#newInstance", "END");
            return newFragment;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Logger.logDetail(LOG_TAG, "ActivitySuccessDialogFragment#onCreateDialog", "START");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // 登録成功ダイアログのレイアウトを設定
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_regist_activity_success, null);
            TextView text = (TextView) dialogView.findViewById(R.id.dialog_regist_activity_success);
            // Activity meters, both sleep device types and MoveBand show the graph-setting line.
            // MoveBand uses its own setting name.
            if (jp.valradex.api.code.DeviceId.Activity.equals(deviceSetting.device) || 
                    jp.valradex.api.code.DeviceId.SleepDesign.equals(deviceSetting.device) ||
                    jp.valradex.api.code.DeviceId.SleepDesignLight.equals(deviceSetting.device) ||
                    DeviceId.MoveBand.equals(deviceSetting.device)) {
                
                String settingName = getString(R.string.activity_setting_activity_ohq);
                if (DeviceId.MoveBand.equals(deviceSetting.device)) {
                    settingName = getString(R.string.activity_graph_setting_moveband);
                }
                
                TextView graphSettingText = (TextView) dialogView.findViewById(R.id.dialog_regist_graph_setting);
                graphSettingText.setVisibility(View.VISIBLE);
                graphSettingText.setText(getString(R.string.regist_device_success_graph_setting, settingName));
                
                if (jp.valradex.api.code.DeviceId.Activity.equals(deviceSetting.device)) {
                    
                    TextView textWalk = (TextView) dialogView.findViewById(R.id.dialog_regist_activity_success_walk_pace);
                    // Walk pace comes from the hosting activity's Intent and defaults to 0. For
                    // example, an extra of 70 is shown as 70, and a missing extra as 0.
                    textWalk.setText(getString(R.string.regist_device_success_activity_walk_pace,
                            String.valueOf(getActivity().getIntent().getIntExtra("walk_pace", 0))));
                    textWalk.setVisibility(View.VISIBLE);
                    // HJA_312 also shows the jog pace, which defaults to 0 the same way.
                    if (DeviceModel.HJA_312.getModel(getActivity()).equals(deviceSetting.model)) {
                        // 歩幅2つ持ち加速度計
                        TextView textJog = (TextView) dialogView.findViewById(R.id.dialog_regist_activity_success_jog_pace);
                        textJog.setText(getString(R.string.regist_device_success_activity_jog_pace,
                                String.valueOf(getActivity().getIntent().getIntExtra("jog_pace", 0))));
                        textJog.setVisibility(View.VISIBLE);
                    }
                    text.setText(getString(R.string.regist_device_success_activity));
                    dialogView.findViewById(R.id.dialog_regist_activity_success_caution).setVisibility(View.VISIBLE);
                }
            } else {
                // For the remaining device types the message is built step by step, and for body
                // composition and blood pressure a cache flag is set. These flags are set each
                // time this dialog view is built.
                StringBuilder message = new StringBuilder();
                if (jp.valradex.api.code.DeviceId.BodyComposition.equals(deviceSetting.device)) {
                    message.append(getString(R.string.regist_device_user_id_success,
                            userNumber));
                    
                    // HBF_252F appends a model-specific line after the user-number text.
                    if (DeviceModel.HBF_252F.getModel(getActivity()).equals(deviceSetting.model)) {
                        message.append(getString(R.string.regist_device_user_id_success_hbf252f));
                    }
                    //体重のキャッシュを更新対象にする
                    SharedPreferencesUtil.setKeyWeightCacheUpdate(getActivity().getApplicationContext(), true);
                } else if (jp.valradex.api.code.DeviceId.BloodPressure.equals(deviceSetting.device)) {
                    String model = deviceSetting.model;
                    // These four models, the same ones for which showIdSelect never shows the
                    // link, get the generic success text without a user number.
                    if (DeviceModel.HEM_6300F.getModel(getActivity()).equals(model) ||
                            DeviceModel.HEM_7320F.getModel(getActivity()).equals(model) ||
                            DeviceModel.HEM_7324C.getModel(getActivity()).equals(model) ||
                            DeviceModel.HEM_7270C.getModel(getActivity()).equals(model)) {
                        message.append(getString(R.string.regist_device_success));
                    } else {
                        message.append(getString(R.string.regist_device_user_id_success, userNumber));
                    }
                    //血圧のキャッシュを更新対象にする
                    SharedPreferencesUtil.setKeyBloodCacheUpdate(getActivity().getApplicationContext(), true);
                } else {
                    message.append(getString(R.string.regist_device_success));
                }
                text.setText(message.toString());
            }
            // Tags the inflated view with dialog.
            dialogView.setTag("dialog");
            builder.setView(dialogView);
            builder.setPositiveButton(getString(R.string.dialog_positive_button_label_default),
                    positiveClickListener);

            // Create the AlertDialog object and return it
            AlertDialog ret = builder.create();
            
            // タイトル非表示にする
            ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            Logger.logDetail(LOG_TAG, "ActivitySuccessDialogFragment#onCreateDialog", "END");
            return ret;
        }
    }

    /**
     * Chooses the dialog id that onDismiss later acts on: 11 for MoveBand, 9 for activity meters,
     * 12 for either sleep device and 13 for everything else. For example, a blood pressure monitor
     * gets 13, which only goes to the main screen.
     */
    private void showSuccessDialog() {
        Logger.logDetail(LOG_TAG, "showSuccessDialog", "START");
        int dialogId = 13;
        if (DeviceId.MoveBand.equals(deviceSetting.device)) {
            dialogId = 11;
        } else if (jp.valradex.api.code.DeviceId.Activity.equals(deviceSetting.device)) {
            dialogId = 9;
        } else if (jp.valradex.api.code.DeviceId.SleepDesign.equals(deviceSetting.device) || 
                jp.valradex.api.code.DeviceId.SleepDesignLight.equals(deviceSetting.device)) {
            dialogId = 12;
        }
        ActivitySuccessDialogFragment.newInstance(this, dialogId)
                .show(getSupportFragmentManager(), "dialog");
        Logger.logDetail(LOG_TAG, "showSuccessDialog", "END");
    }
    
    /**
     * Starts registration unless a registration worker is already running. The body-info decision
     * tree calls it on its no-confirmation paths.
     */
    private void startRegistEquipment() {
        Logger.logDetail(LOG_TAG, "startRegistEquipment", "START");
        if (registEquipmentThread == null) {
            //非同期処理
            registEquipmentThread = new Thread(new RegistEquipmentRunnable(this));
            registEquipmentThread.start();
        }
        Logger.logDetail(LOG_TAG, "startRegistEquipment", "END");
    }
    
    private void navigateToMainActivity() {
        Logger.logDetail(LOG_TAG, "translateMainActivity", "START");
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the main screen becomes
        // its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        Logger.logDetail(LOG_TAG, "translateMainActivity", "END");
    }

    @Override
    public void onClick(View v) {
        Logger.logDetail(LOG_TAG, "onClick", "START");

        Uri uri;
        // The id-select link opens a caution dialog with id 4. The area link opens the URI from
        // resources in whatever app handles ACTION_VIEW.
        switch (v.getId()) {
        case R.id.text_id_select:
            AnalyticsEvents.sendTapEvent(getApplication(), "機器設定NFC通信画面の登録済みタップ");
            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                    LOG_TAG,
                    null,
                    getString(R.string.regist_device_user_id_caution),
                    getString(R.string.dialog_positive_button_label_default),
                    null,
                    DIALOG_ID_CONFIRM_MODIFY_ID);
            break;

        case R.id.weight_prefecture_link:
            AnalyticsEvents.sendTapEvent(getApplication(), "機器設定NFC通信画面の地域設定変更リンクタップ");
            uri = Uri.parse(getString(R.string.uri_area_setting));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;
            
        }
        Logger.logDetail(LOG_TAG, "onClick", "END");
    }

    /**
     * Id for the caution dialog that leads to the user-number chooser.
     */
    private static final int DIALOG_ID_CONFIRM_MODIFY_ID = 4;
    /**
     * Id passed to the chooser.
     */
    private static final int DIALOG_ID_CHOOSE_USER_ID = 5;

    private void showPrefectureText(boolean show) {
        Logger.logDetail(LOG_TAG, "prefectureTextShow", "START");
        TextView area = (TextView) findViewById(R.id.weight_prefecture_link);
        // The area link is shown only for body composition monitors. In every other case it is
        // hidden and the progress bar is set to 20.
        if (show && deviceSetting.device.equals(jp.valradex.api.code.DeviceId.BodyComposition)) {
            area.setVisibility(View.VISIBLE);
        } else {
            area.setVisibility(View.INVISIBLE);
            setProgressValue(20);
        }
        Logger.logDetail(LOG_TAG, "prefectureTextShow", "END");
    }
    
    @Override
    public void onChooseItem(int id, int number, String value) {
        Logger.logDetail(LOG_TAG, "onChooseItem", "START");
        
        // The choice is stored for later use, whatever the dialog id. It takes effect the next
        // time the body-info decision tree or the registration request reads userNumber.
        userNumber = number;
        Logger.logError(LOG_TAG, String.valueOf(number));
        Logger.logDetail(LOG_TAG, "onChooseItem", "END");
    }
}
