/*
 * Shows and edits the user's body information (weight, height, sex, birthday) for a device being
 * registered or configured, then sends it to the server. Each resume starts GetBodyInfoTask on a
 * worker thread, which fetches the stored user info and fills the views back on the UI thread. The
 * next button checks the typed weight. If the weight differs from the fetched one, updateUserInfo
 * sends it first and the send listeners then start UpdateUserInfoTask; otherwise
 * UpdateUserInfoTask runs at once. UpdateUserInfoTask PUTs the body-info JSON and either opens the
 * registration screen or returns changedDeviceSetting to the caller. The fields taskThread,
 * workerThread, lastClickedId, beforeWeight and changedDeviceSetting carry state between these
 * steps.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.WeightDataTask;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.Errinfo;
import jp.valradex.api.entity.GetUserInfoResponse;

/**
 * ムーブバンド3お客様情報設定画面
 */
public class MB3BodyInfoSettingActivity extends DeviceSettingActivity implements SimpleDialogFragment.DialogEventListener,
        ChoiceDialogFragment.ItemChooseListener, View.OnClickListener {
    private final static String TAG = MB3BodyInfoSettingActivity.class.getSimpleName();
    
    /** 体重（整数部）入力EditText */
    private EditText weightIntegerEditText;
    /** 体重（小数部）入力EditText */
    private EditText weightDecimalEditText;
    /** 身長入力LinearLayout */
    private LinearLayout heightContainer;
    /** 身長表示領域 */
    private TextView heightText;
    /** 性別入力LinearLayout */
    private LinearLayout sexContainer;
    /** 性別表示領域 */
    private TextView sexText;
    /** 誕生日入力LinearLayout */
    private LinearLayout birthdayContainer;
    /** 誕生日表示領域 */
    private TextView birthdayText;
    /** 次へボタン */
    private Button nextButton;
    /** 操作タイプ */
    private int lastClickedId;
    /** ユーザー情報リクエスター */
    private WeightDataTask userInfoRequester;

    /** 処理中スレッド */
    private Thread taskThread = null;
    /** 変更前の体重 */
    private float beforeWeight = 0;
    /** 体重入力LinearLayout */
    private LinearLayout weightContainer;
    
    /**
     * デバイス設定のディープコピーを作成する
     */
    private DeviceSetting deepCopyDeviceSetting() {
        // Builds a working copy that holds only one CurrentInfo, whose SettingInfo gets each field
        // copied from the first entry of deviceSetting. Other top-level fields such as device and
        // model are not copied here; showRegisterDeviceActivity assigns them before the copy is
        // passed on. deviceSetting must already be set and its currentinfo list must be non-empty,
        // or get(0) throws.
        Logger.logDetail(TAG, "deviceSettingDeepCopy", "START");
        SettingInfo copyFromSettingInfo = deviceSetting.currentinfo.get(0).settinginfo;
        DeviceSetting copyToDeviceSetting = new DeviceSetting();
        copyToDeviceSetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
        // CurrentInfo is an inner class, so it is created through the new DeviceSetting instance
        // that will own it.
        DeviceSetting.CurrentInfo currentInfoToAdd = copyToDeviceSetting.new CurrentInfo();
        SettingInfo settingInfo = new SettingInfo();
        settingInfo.goalStepAttainAlert = copyFromSettingInfo.goalStepAttainAlert;
        settingInfo.goalStep = copyFromSettingInfo.goalStep;
        settingInfo.goalStepNotAttainAlert = copyFromSettingInfo.goalStepNotAttainAlert;
        settingInfo.goalStepNotAttainHour = copyFromSettingInfo.goalStepNotAttainHour;
        settingInfo.goalStepNotAttainMin = copyFromSettingInfo.goalStepNotAttainMin;
        settingInfo.fastStepAlert = copyFromSettingInfo.fastStepAlert;
        settingInfo.fastStepAlertInterval = copyFromSettingInfo.fastStepAlertInterval;
        settingInfo.alarmKind = copyFromSettingInfo.alarmKind;
        settingInfo.alarmSun = copyFromSettingInfo.alarmSun;
        settingInfo.alarmMon = copyFromSettingInfo.alarmMon;
        settingInfo.alarmTue = copyFromSettingInfo.alarmTue;
        settingInfo.alarmWed = copyFromSettingInfo.alarmWed;
        settingInfo.alarmThu = copyFromSettingInfo.alarmThu;
        settingInfo.alarmFri = copyFromSettingInfo.alarmFri;
        settingInfo.alarmSat = copyFromSettingInfo.alarmSat;
        settingInfo.alarmStartTimeWidth = copyFromSettingInfo.alarmStartTimeWidth;
        settingInfo.alarmSoundTime = copyFromSettingInfo.alarmSoundTime;
        settingInfo.snoozeInterval = copyFromSettingInfo.snoozeInterval;
        settingInfo.remainingPower = copyFromSettingInfo.remainingPower;
        settingInfo.autoModeSwitcher = copyFromSettingInfo.autoModeSwitcher;
        settingInfo.aroundSleepTimeSetting = copyFromSettingInfo.aroundSleepTimeSetting;
        settingInfo.pushAlert = copyFromSettingInfo.pushAlert;
        currentInfoToAdd.settinginfo = settingInfo;
        copyToDeviceSetting.currentinfo.add(currentInfoToAdd);
        Logger.logDetail(TAG, "deviceSettingDeepCopy", "END");
        return copyToDeviceSetting;
    }

    /**
     * 変更後のデバイス設定
     */
    private DeviceSetting changedDeviceSetting;

    /** デバイス設定変更済みフラグ */
    protected boolean deviceSettingChanged;

    /** データ送信結果リスナー（成功） */
    private ActionCallback vitalDataSentListener = new ActionCallback() {
        @Override
        public void onDone() {
            // The body-info PUT follows a successful weight send only when the next button was the
            // last tap. lastClickedId is set only in the next-button branch of onClick, so before
            // that tap a successful send is not followed by an update.
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "START");
            if (lastClickedId == R.id.next_button) {
                new Thread(new UpdateUserInfoTask(MB3BodyInfoSettingActivity.this)).start();
            }
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "END");
        }
    };

    /** データ送信結果リスナー（失敗） */
    private ApiErrorListener vitalDataErrorListener = new ApiErrorListener() {
        @Override
        public void onHttpError(WatashiMoveHttpException exception) {
            // Unlike onDone, the error handlers do not check lastClickedId. They hide the progress
            // dialog and still start the body-info update, so a failed weight send does not block
            // the rest of the save.
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "START");
            hideProgressDialog();
            new Thread(new UpdateUserInfoTask(MB3BodyInfoSettingActivity.this)).start();
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "END");
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException exception) {
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "START");
            hideProgressDialog();
            new Thread(new UpdateUserInfoTask(MB3BodyInfoSettingActivity.this)).start();
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "END");
        }

        @Override
        public void onApiError(WatashiMoveApiException exception) {
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "START");
            hideProgressDialog();
            // Any returned error entry with this one code stops the flow with an API error dialog
            // (callback id 7, which has no branch in onClickPositiveButton). Any other API error
            // falls through and continues with the body-info update.
            if (exception != null) {
                Errinfo[] errorInfos = exception.getErrinfo();
                if (errorInfos != null) {
                    for (Errinfo errorInfo : errorInfos) {
                        if (errorInfo.getCode().equals("E002U4070026")) {
                            SdkErrorDialogs.showApiError(MB3BodyInfoSettingActivity.this, getSupportFragmentManager(), exception, 7);
                            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "END");
                            return;
                        }
                    }
                }
            }
            new Thread(new UpdateUserInfoTask(MB3BodyInfoSettingActivity.this)).start();
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "END");
        }

        @Override
        public void onResultReceived(SslCertificateException exception) {
            // A certificate error is the only failure here that shows an alert and does not go on
            // to the body-info update.
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "START");
            hideProgressDialog();
            SdkErrorDialogs.showCertificateRevocationAlert(mActivity, getSupportFragmentManager(), exception, 98);
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "END");

        }

        @Override
        public void onConfigurationError(ConfigurationException exception) {
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "START");
            hideProgressDialog();
            new Thread(new UpdateUserInfoTask(MB3BodyInfoSettingActivity.this)).start();
            Logger.logDetail(TAG, "OnVitalDataErrorListener#onError", "END");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_body_info;
    }

    @Override
    protected void initViews() {
        // Finds every view used later and wires the listeners; the fields set here are read by
        // every dialog and task below.
        Logger.logDetail(TAG, "initView", "START");
        // 体重入力のためのレイアウト部品を取得
        weightContainer = (LinearLayout) findViewById(R.id.weight_container);
        weightIntegerEditText = (EditText) findViewById(R.id.weight_integer_edit_text);
        weightDecimalEditText = (EditText) findViewById(R.id.weight_decimal_edit_text);
        // お客様情報を表示するためのレイアウト部品を取得
        heightContainer = (LinearLayout) findViewById(R.id.height_body_info_container);
        heightText = (TextView) findViewById(R.id.height_body_info_text_view);
        sexContainer = (LinearLayout) findViewById(R.id.sex_body_info_container);
        sexText = (TextView) findViewById(R.id.sex_body_info_text_view);
        birthdayContainer = (LinearLayout) findViewById(R.id.birthday_body_info_container);
        birthdayText = (TextView) findViewById(R.id.birthday_body_info_text_view);
        // ボタンを取得
        nextButton = (Button) findViewById(R.id.next_button);
        // 設定モードで起動された場合はボタンのテキストを変更する
        int mode = getIntent().getIntExtra("register_mode", 1);
        // register_mode defaults to 1 when absent. UpdateUserInfoTask treats modes 0 and 1 as
        // registration and any other value as settings, so only mode 2 relabels the button.
        if (mode == 2) {
            nextButton.setText(R.string.btn_setting);
        }

        // リクエスター初期化
        userInfoRequester = new WeightDataTask(mActivity);

        // Routes taps on the height, sex and birthday rows and on the next button to onClick.
        setClickListeners();

        ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 10);

        // The editor action only sends an analytics tap event. Returning false leaves the action
        // unconsumed, so the keyboard's default handling still runs.
        weightIntegerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                Logger.logDetail(TAG, "setOnEditorActionListener#onEditorAction mWeightIntegerEditText", "START");
                AnalyticsEvents.sendTapEvent(MB3BodyInfoSettingActivity.this.getApplication(),
                        "ムーヴバンド3お客様情報設定画面の設定タップ");
                Logger.logDetail(TAG, "setOnEditorActionListener#onEditorAction mWeightIntegerEditText", "END");
                return false;
            }
        });

        Logger.logDetail(TAG, "initView", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens, even though a weight field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // After recreation both settings come from the saved bundle. On a fresh start the original
        // comes from the intent and the working copy is derived from it. The copy must be made
        // after deviceSetting is assigned, because deepCopyDeviceSetting reads it.
        if (savedInstanceState != null) {
            changedDeviceSetting = (DeviceSetting) savedInstanceState
                    .getSerializable("change_device_setting");
            deviceSetting = (DeviceSetting) savedInstanceState
                    .getSerializable("device_setting");
        } else {
            deviceSetting = (DeviceSetting) getIntent().getSerializableExtra(
                    "device_setting");
            changedDeviceSetting = deepCopyDeviceSetting();
        }

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(MB3BodyInfoSettingActivity.this.getApplication(),
                "ムーヴバンド3お客様情報設定");

        // ユーザー情報取得
        if (AppUtils.isNetworkConnected(this) == true) {
            // The null check stops a second fetch while one is running. The thread is cleared in
            // onPause and in GetBodyInfoTask.onPostExecute, so each later resume fetches again.
            if (taskThread == null) {
                taskThread = new Thread(new GetBodyInfoTask(this));
                taskThread.start();
            }
        } else {
            // Callback id 8 makes the positive button re-check the network and retry the fetch in
            // onClickPositiveButton.
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                    getString(R.string.error_title), getString(R.string.error_network_nhc),
                    getString(R.string.dialog_positive_button_label_retry), null, 8);
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // ユーザー情報取得スレッド終了
        if (taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onChooseItem(int callbackId, int which, String item) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        // The sex chooser is the only dialog opened with this callback id; its chosen label is
        // shown as is and later mapped to "1" or "2" in createPutUserInfo.
        if (callbackId == R.id.sex_body_info_container) {
            sexText.setText(item);
        }
        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        // Results for request codes 1 and 2 replace the working copy. They also set
        // deviceSettingChanged, which DeviceSettingSyncTask.onFinished checks before overwriting
        // the copy.
        if (requestCode == 1
                || requestCode == 2) {
            changedDeviceSetting = (DeviceSetting) data
                    .getSerializableExtra("device_setting");
            deviceSettingChanged = true;
        }
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(TAG, "onBackPressed", "START");
        // Back returns the original deviceSetting with RESULT_CANCELED, so edits held in
        // changedDeviceSetting are dropped.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
        Logger.logDetail(TAG, "onBackPressed", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        // Every options item, not just the toolbar's up button, cancels the screen the same way as
        // back.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(RESULT_CANCELED, intent);
        finish();
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    public void onCancel(int callbackId) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onClickPositiveButton(int callbackId) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", " id: " + callbackId);
        // Callback ids 0 to 3 start a device-setting sync on the inherited workerThread. Ids 5 and
        // 8 restart the user-info fetch, and id 6 retries the whole save through updateUserInfo.
        if (callbackId == 0
                || callbackId == 1
                || callbackId == 2
                || callbackId == 3) {
            workerThread = new Thread(new DeviceSettingSyncTask());
            workerThread.start();
        } else if (callbackId == 5) {
            if (taskThread == null) {
                taskThread = new Thread(new GetBodyInfoTask(this));
                taskThread.start();
            }
        } else if (callbackId == 6) {
            // Id 6 is the callback that UpdateUserInfoTask passes on failure. The retry goes
            // through updateUserInfo, so the weight is sent again even when it was unchanged.
            updateUserInfo();
        } else if (callbackId == 8) {
            // When still offline, the same dialog with id 8 is shown again, so the user can keep
            // retrying until a connection exists.
            if (AppUtils.isNetworkConnected(this) == true) {
                if (taskThread == null) {
                    taskThread = new Thread(new GetBodyInfoTask(this));
                    taskThread.start();
                }
            } else {
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                        getString(R.string.error_title), getString(R.string.error_network_nhc),
                        getString(R.string.dialog_positive_button_label_retry), null,
                        8);
            }
        }

        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(int callbackId) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onDismiss(int callbackId) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", " id: " + callbackId);
        if (callbackId == 0
                || callbackId == 1
                || callbackId == 2
                || callbackId == 3) {
            // The screen closes on dismiss only when no sync thread is recorded. workerThread is
            // set when a sync starts and cleared by DeviceSettingSyncTask.onPrepare.
            if (workerThread == null) {
                finish();
            }
        }
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onClick(View view) {
        Logger.logDetail(TAG, "onClick", "START");
        int viewId = view.getId();

        switch (viewId) {
        case R.id.height_body_info_container:
            AnalyticsEvents.sendTapEvent(MB3BodyInfoSettingActivity.this.getApplication(), "ムーヴバンド3お客様情報設定画面の設定タップ");
            showHeightDialog();
            break;
        case R.id.sex_body_info_container:
            AnalyticsEvents.sendTapEvent(MB3BodyInfoSettingActivity.this.getApplication(), "ムーヴバンド3お客様情報設定画面の設定タップ");
            showSexDialog();
            break;
        case R.id.birthday_body_info_container:
            AnalyticsEvents.sendTapEvent(MB3BodyInfoSettingActivity.this.getApplication(), "ムーヴバンド3お客様情報設定画面の設定タップ");
            showBirthdayDialog();
            break;
        case R.id.next_button:
            AnalyticsEvents.sendTapEvent(MB3BodyInfoSettingActivity.this.getApplication(), "ムーヴバンド3お客様情報設定画面の次へタップ");
            // Remembered so the weight-send success listener knows the update was asked for by
            // this button.
            lastClickedId = viewId;

            String strWeightInteger = weightIntegerEditText.getText().toString();
            String strWeightDecimal = weightDecimalEditText.getText().toString();
            String strWeight = "";

            // The two weight fields are joined with a dot, and an empty half becomes "0". For
            // example, "60" and "" give "60.0", "" and "5" give "0.5", and "60" and "05" give
            // "60.05". When both are empty, strWeight stays empty and the error dialog is shown.
            if (TextUtils.isEmpty(strWeightInteger) && TextUtils.isEmpty(strWeightDecimal)) {
                Logger.logInfo(TAG, "onClick next_button strWeightInteger and strWeightDecimal isEmpty");
            }
            else {
                if (TextUtils.isEmpty(strWeightInteger)) {
                    Logger.logInfo(TAG, "onClick next_button strWeightInteger isEmpty");
                    strWeightInteger = "0";
                }

                if (TextUtils.isEmpty(strWeightDecimal)) {
                    Logger.logInfo(TAG, "onClick next_button strWeightDecimal isEmpty");
                    strWeightDecimal = "0";
                }

                strWeight = strWeightInteger + "." + strWeightDecimal;
            }

            // Empty input or a weight outside 2.0 to 135.0 falls through to the error dialog
            // below. The two valid branches break out early.
            if (TextUtils.isEmpty(strWeight)) {
                Logger.logInfo(TAG, "onClick next_button strWeight isEmpty");
            }
            else if ((Float.valueOf(strWeight) < 2.0f) || (Float.valueOf(strWeight) > 135.0f)) {
                Logger.logInfo(TAG, "onClick next_button Weight < 2.0f or 135.0f < Weight");
            }
            else if (beforeWeight != Float.valueOf(strWeight)) {
                Logger.logInfo(TAG, "onClick next_button mBeforeWeight != Weight");
                updateUserInfo();
                break;
            }
            else {
                Logger.logInfo(TAG, "onClick next_button mBeforeWeight = Weight");
                // With the weight unchanged, only the body-info PUT runs, on its own thread.
                new Thread(new UpdateUserInfoTask(this)).start();
                break;
            }

            // Only the empty and out-of-range cases reach this dialog. Callback id 7 has no
            // positive-button action, so the user simply corrects the input.
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.error_title),
                    getString(R.string.error_input_weight), getString(R.string.btn_positive), null, 7);
            break;
        default:
            break;
        }

        Logger.logDetail(TAG, "onClick", "END");
    }

    /**
     * 設定項目設定のリスナを設定する
     */
    private void setClickListeners() {
        Logger.logDetail(TAG, "setClickListener", "START");
        heightContainer.setOnClickListener(this);
        sexContainer.setOnClickListener(this);
        birthdayContainer.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        Logger.logDetail(TAG, "setClickListener", "END");
    }

    /**
     * 身長変更のダイアログを表示します。
     */
    private void showHeightDialog() {
        // The displayed height is split to seed the pickers. "170.5cm" splits on "." into "170"
        // and "5cm", then on "c" into "5" and "m", giving 170 and 5. With no dot, height[1] throws
        // before either value is set. If the fraction is not numeric, the integer part is already
        // kept.
        Logger.logDetail(TAG, "onHeightInput", "START");

        int heightInteger = 0;
        int heightDecimal = 0;
        try {
            // 身長表示からダイアログで初期値として表示するため、小数点以下と整数部に変換
            String[] height = heightText.getText().toString().split("\\.");
            String[] heightEx = height[1].split("c");
            heightInteger = Integer.valueOf(height[0]);
            heightDecimal = Integer.valueOf(heightEx[0]);
        } catch (Throwable throwable) {
            Logger.logDetail(TAG, "onHeightInput", "parse error");
        }
        // An unparsed or empty height opens the picker at 160.0.
        if (heightInteger == 0) {
            heightInteger = 160;
        }

        final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, R.layout.simple_dialog);
        final NumberPicker heightIntegerPicker = new NumberPicker(themeWrapper);
        final NumberPicker heightDecimalPicker = new NumberPicker(themeWrapper);

        // NumberPickerの値を選択したときの処理を変数に格納
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(final NumberPicker picker, final int oldValue, final int newValue) {

                // 整数部の値が199なのに小数点以下の値が5を超えている場合は5に設定し直す
                if (heightIntegerPicker.getValue() == 199) {
                    if (heightDecimalPicker.getValue() > 5) {
                        heightDecimalPicker.setValue(5);
                    }
                }
            }
        };

        // NumberPickerの入力欄にフォーカスが当たらないようにする
        heightIntegerPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        heightDecimalPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // margin定義をつくる
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, and the same LayoutParams instance is given to both pickers.
        layoutParams.setMargins(10, 4, 10, 4);

        // 整数部分
        heightIntegerPicker.setMaxValue(199);
        heightIntegerPicker.setMinValue(100);
        heightIntegerPicker.setValue(heightInteger);
        // 整数部分の値が変わるとOnValueChangeListenerを呼び出すようにする
        heightIntegerPicker.setOnValueChangedListener(listener);
        heightIntegerPicker.setLayoutParams(layoutParams);

        // 小数点以下
        heightDecimalPicker.setMaxValue(9);
        heightDecimalPicker.setMinValue(0);
        heightDecimalPicker.setValue(heightDecimal);
        // 小数点以下の値が変わるとOnValueChangeListenerを呼び出すようにする
        heightDecimalPicker.setOnValueChangedListener(listener);
        heightDecimalPicker.setLayoutParams(layoutParams);

        final LinearLayout horizontalLayout = new LinearLayout(this);

        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        horizontalLayout.addView(heightIntegerPicker);
        horizontalLayout.addView(heightDecimalPicker);
        horizontalLayout.setGravity(Gravity.CENTER);

        // 新しくダイアログを作成
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        // タイトルの設定
        builder.setTitle("身長");
        // 作成したLayoutを独自のlayoutとして設定する
        builder.setView(horizontalLayout);
        builder.setCancelable(true);

        // ダイアログの「OK」ボタン
        builder.setPositiveButton(getString(R.string.dialog_positive_button_label_default), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 選択された値で身長の表示を変更する
                heightText.setText(heightIntegerPicker.getValue() + "." + heightDecimalPicker.getValue() + "cm");
            }
        });
        // ダイアログの「キャンセル」ボタン
        builder.setNegativeButton(getString(R.string.dialog_negative_button_label_default), null);

        // ダイアログを表示
        builder.show();
        Logger.logDetail(TAG, "onHeightInput", "END");
    }

    /**
     * 性別変更のダイアログを表示
     */
    private void showSexDialog() {
        Logger.logDetail(TAG, "onSexInput", "START");
        // Index 0 is preselected only when the text is exactly "男性". Any other text, including an
        // empty field, preselects index 1.
        int checkedIndex = 1;
        if (sexText.getText().toString().equals("男性")) {
            checkedIndex = 0;
        }
        // The view id passed as callback id routes the choice back to onChooseItem.
        ChoiceDialogFragment.newInstance(this, "性別", "OK",
                "キャンセル", new String[] { "男性", "女性" }, checkedIndex, R.id.sex_body_info_container)
                .show(getSupportFragmentManager(), "sex_choose_dialog");
        Logger.logDetail(TAG, "onSexInput", "END");
    }

    /**
     * 誕生日変更のダイアログを表示
     */
    private void showBirthdayDialog() {
        Logger.logDetail(TAG, "onBirthdayInput", "START");

        String strDate = birthdayText.getText().toString();
        int year = 0;
        int month = 0;
        int day = 0;

        // "1985年7月3日" splits into 1985, 7 - 1 = 6 (the picker uses 0-based months) and 3. If a
        // split fails, all three values stay 0 and fall back to 1 January 1980. The month check
        // also turns -1, from a shown "0月", into January.
        try {
            // 画面に表示されている誕生日を初期値としてDatePickerDialogに表示するため変換
            String yearSplit[] = strDate.split("年");
            String monthSplit[] = yearSplit[1].split("月");
            String daySplit[] = monthSplit[1].split("日");
            year = Integer.parseInt(yearSplit[0]);
            month = Integer.parseInt(monthSplit[0]) - 1;
            day = Integer.parseInt(daySplit[0]);
        } catch (Throwable throwable) {
            Logger.logDetail(TAG, "onBirthdayInput", "parse error");
        }
        if (year == 0) {
            year = 1980;
        }
        if (month <= 0) {
            month = 0;
        }
        if (day == 0) {
            day = 1;
        }

        // 表示可能な最小の誕生日を1902年1月1日に設定
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the lower bound keeps the current time of day. The
        // bound is passed as the last argument of showDatePickerWithDate.
        calendar.set(1902, 0, 1);
        Date date = calendar.getTime();

        // 誕生日設定のダイアログを表示
        SimpleDatePickerDialog.showDatePickerWithDate(this, getString(R.string.wm_dialog_title_birthday), null,
                year, month, day, getString(R.string.dialog_positive_button_label_default),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus first lets a value still being typed into the picker's
                        // fields be taken before the date is read.
                        SimpleDatePickerDialog.datePicker.clearFocus();
                        // 選択した誕生日で画面に表示
                        birthdayText.setText("" + SimpleDatePickerDialog.datePicker.getYear()
                                + "年" + (SimpleDatePickerDialog.datePicker.getMonth() + 1)
                                + "月" + SimpleDatePickerDialog.datePicker.getDayOfMonth()
                                + "日");
                    }
                }, getString(R.string.dialog_negative_button_label_default), null, date);
        Logger.logDetail(TAG, "onBirthdayInput", "END");
    }

    /**
     * ムーブバンドの基本設定をAPI連携実施する
     */
    private class DeviceSettingSyncTask extends DeviceSettingTask {
        /**
         * API連携終了時の処理
         */
        @Override
        void onPrepare() {
            // Clearing workerThread lets onDismiss finish the screen for callback ids 0 to 3.
            workerThread = null;
        }

        /**
         * API連携終了時の処理
         */
        @Override
        void onFinished() {
            // When no child screen returned a setting, the working copy is replaced by the same
            // object as the original deviceSetting, not by a separate copy.
            if (deviceSettingChanged == false) {
                changedDeviceSetting = deviceSetting;
            }
        }
    }

    /**
     * ユーザー情報取得処理
     */
    private class GetBodyInfoTask implements Runnable {

        private final Context context;

        GetBodyInfoTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the worker thread. A WatashiMoveException gives null, which onPostExecute treats
         * as no data and still finishes its UI work.
         */
        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "START");

            GetUserInfoResponse response;
            try {
                // ユーザー情報取得APIをコール
                response = WatashiMoveApiHelper.fetchUserInfo(context);
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground",
                        "END");
                return null;
            }

            Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "END");
            return new ApiResult(response);
        }

        /**
         * Runs on the UI thread because run posts it through runOnUiThread.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "START");

            // Clearing the reference here lets onResume and the retry dialogs start another fetch.
            taskThread = null;

            // All three levels are checked before use. A missing result, userinfo or bodyinfo
            // leaves the views unchanged but still shows the weight area and hides the progress
            // dialog.
            if (result != null && ((GetUserInfoResponse) result.value).getUserinfo() != null
                    && ((GetUserInfoResponse) result.value).getUserinfo().getBodyinfo() != null) {
                // ユーザーの体情報を取得
                GetUserInfoResponse.Userinfo.Bodyinfo bodyInfo = ((GetUserInfoResponse) result.value).getUserinfo()
                        .getBodyinfo();
                String birthday = bodyInfo.getBirthday();
                short sex = bodyInfo.getSex();
                // Float formatting always yields a fractional part, for example "170.0cm", so the
                // split on "." in showHeightDialog finds both halves.
                String height = String.valueOf(bodyInfo.getHeight().floatValue()) + "cm";

                // 身長と性別の表示領域に体情報の値を表示
                heightText.setText(height);
                // Sex code 1 shows as male and any other value as female.
                sexText.setText((sex == 1) ? "男性" : "女性");
                // 体重はそのまま変数に保持し、小数点以下2桁にして入力用のEditTextに表示
                if (bodyInfo.getWeight() != null) {
                    float weight = bodyInfo.getWeight();
                    beforeWeight = weight;
                    weightContainer.setVisibility(View.VISIBLE);
                    // Formatting with Locale.JAPAN and two decimals keeps "." as the separator.
                    // For example, 60.5 becomes "60.50" and splits into "60" and "50". A value
                    // such as 60.456 shows as "60.46", which no longer equals beforeWeight, so it
                    // is resent on next.
                    String[] weightArray = String.format(Locale.JAPAN, "%.2f", weight).split("\\.");
                    weightIntegerEditText.setText(weightArray[0]);
                    weightDecimalEditText.setText(weightArray[1]);
                    weightIntegerEditText.setSelection(weightIntegerEditText.length());
                }
                // The API date "19850703" is shown as "1985年7月3日". On a ParseException the
                // previous birthday text stays.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
                try {
                    // 誕生日のフォーマットを変換
                    Date tmpBirthday = sdf1.parse(birthday);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
                    birthdayText.setText(sdf2.format(tmpBirthday));
                } catch (ParseException e) {
                    Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "parse error");
                }
            }
            // The weight area is shown and the cursor is moved to the end whether or not the fetch
            // returned data, so weight can still be typed after a failure.
            weightContainer.setVisibility(View.VISIBLE);
            weightIntegerEditText.setSelection(weightIntegerEditText.length());

            hideProgressDialog();
            Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "END");
        }

        protected void showProgress() {
            showProgressDialog();
        }

        @Override
        public void run() {
            // The progress dialog is shown first, the fetch then runs on this thread, and the UI
            // update is posted to the UI thread.
            showProgress();
            final ApiResult result = doInBackground();
            MB3BodyInfoSettingActivity.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * ユーザー情報更新処理
     */
    private class UpdateUserInfoTask implements Runnable {

        private final Context context;

        UpdateUserInfoTask(Context context) {
            this.context = context;
        }

        /**
         * Rebuilds the request body from the displayed text. The birthday goes back to "yyyyMMdd"
         * and becomes "" if it cannot be parsed. Sex becomes "1" for male and "2" otherwise.
         * Height loses its "cm", so "170.5cm" is sent as "170.5". The float is stored locally, and
         * its integer part, 170, is passed to applyWeightFactor and halve for pace and jog_pace.
         * Every value is written as a quoted JSON string.
         */
        private String createPutUserInfo() {
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#createPutUserInfo", "START");
            // 誕生日のフォーマットを変換
            String dateStr = birthdayText.getText().toString();
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年M月d日",
                    Locale.JAPAN);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
            String birthday = "";
            try {
                Date date = sdf1.parse(dateStr);
                birthday = sdf2.format(date);
            } catch (ParseException e) {
                Logger.logDetail(TAG, "UpdateUserInfoRunnable#createPutUserInfo", "parse error");
            }

            // APIの性別の値に変換
            String sex = sexText.getText().toString();
            sex = sex.equals("男性") ? "1" : "2";
            String height = heightText.getText().toString().replace("cm", "");

            // 現在の身長の値を端末に保存
            float myHeight = Float.parseFloat(height);
            SharedPreferencesUtil.writeMyHeight(context, myHeight);
            int myHeightInt = (int) myHeight;

            // ユーザー情報更新用のJSONを作成
            String jsonStr = "{\"userinfo\":{\"bodyinfo\":{\"birthday\":\"" + birthday + "\",\"sex\":\""
                    + sex + "\",\"height\":\"" + height + "\",\"pace\":\""
                    + String.valueOf(WatashiMoveApiHelper.applyWeightFactor(myHeightInt)) + "\",\"jog_pace\":\""
                    + String.valueOf(WatashiMoveApiHelper.halve(myHeightInt)) + "\""
                    + "}}}";

            Logger.logDetail(TAG, "createPutUserInfo", "json: " + jsonStr);
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#createPutUserInfo", "END");
            return jsonStr;
        }

        /**
         * Shows the progress dialog that onPostExecute hides, whatever the outcome.
         */
        protected void onPreExecute() {
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#onPreExecute", "START");
            showProgressDialog();
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#onPreExecute", "END");
        }

        /**
         * Any WatashiMoveException is wrapped in an ApiResult instead of being thrown, so
         * onPostExecute always gets a result to report through showAlertByType.
         */
        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#doInBackground", "START");
            WatashiMoveApi api;
            try {
                api = WatashiMoveApiHelper.getApi(context);
                String jsonStr = createPutUserInfo();
                // お客様情報更新APIをコール
                ApiResult result = new ApiResult(
                        api.freeFormatPutRequest("api/userinfo.php", jsonStr));
                Logger.logDetail(TAG, "UpdateUserInfoRunnable#doInBackground", "END");
                return result;
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "UpdateUserInfoRunnable#doInBackground", "END");
                return new ApiResult(e);
            }
        }

        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#onPostExecute", "START");
            hideProgressDialog();
            // Only an HTTP 200 status counts as success. Register modes 0 and 1 go on to the
            // registration screen without finishing this one. Any other mode returns the working
            // copy with RESULT_OK and closes.
            if (result != null && result.statusCode == HttpsURLConnection.HTTP_OK) {
                Intent intent = getIntent();
                int registerMode = intent.getIntExtra("register_mode", 1);
                if (registerMode == 1 || registerMode == 0) {
                    // 登録時はムーブバンド3登録画面へ
                    showRegisterDeviceActivity();
                } else {
                    // それ以外の場合、結果を返して前画面へ戻る
                    intent.putExtra("device_setting", changedDeviceSetting);
                    intent.putExtra("register_mode", registerMode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                // Callback id 6 makes the positive button retry through updateUserInfo.
                SdkErrorDialogs.showAlertByType(mActivity, getSupportFragmentManager(), result, 6);
            }
            Logger.logDetail(TAG, "UpdateUserInfoRunnable#onPostExecute", "END");
        }

        /**
         * The three steps run in order on whichever thread runs this task. That thread is started
         * from onClick or from the weight-send listeners.
         */
        @Override
        public void run() {
            this.onPreExecute();
            this.onPostExecute(doInBackground());
        }
    }

    /**
     * ムーブバンド登録画面に遷移します。
     */
    private void showRegisterDeviceActivity() {
        Logger.logDetail(TAG, "showRegistDeviceActivity", "START");
        // ムーブバンド3固定
        changedDeviceSetting.device = DeviceId.MoveBand;
        changedDeviceSetting.model = DeviceModel.WMB_03.getModel(this);
        Intent intent = new Intent(mActivity, RegisterMB3Activity.class);
        intent.putExtra("device_setting", changedDeviceSetting);
        intent.putExtra("inuse", getIntent().getBooleanExtra("inuse", false));
        startActivity(intent);
        Logger.logDetail(TAG, "showRegistDeviceActivity", "END");
    }

    /**
     * ユーザー情報更新
     */
    private void updateUserInfo() {
        Logger.logDetail(TAG, "updateUserInfo", "START");
        // リクエスト中のプログレスを表示
        showProgressDialog();

        // 体重を取得
        String strWeightInteger = weightIntegerEditText.getText().toString();
        String strWeightDecimal = weightDecimalEditText.getText().toString();

        // The weight is rebuilt the same way as in onClick but is not range-checked here, so the
        // retry path from callback 6 sends whatever the fields hold.
        if (TextUtils.isEmpty(strWeightInteger)) {
            Logger.logInfo(TAG, "updateWeight strWeightInteger isEmpty");
            strWeightInteger = "0";
        }

        if (TextUtils.isEmpty(strWeightDecimal)) {
            Logger.logInfo(TAG, "updateWeight strWeightDecimal isEmpty");
            strWeightDecimal = "0";
        }

        Float weight = Float.valueOf(strWeightInteger + "." + strWeightDecimal);

        // 体重送信
        userInfoRequester.sendManualWeight(
                weight,
                0.0F,
                0.0F,
                DateTimeUtil.now(),
                vitalDataSentListener,
                vitalDataErrorListener);
        Logger.logDetail(TAG, "updateUserInfo", "END");
    }

}
