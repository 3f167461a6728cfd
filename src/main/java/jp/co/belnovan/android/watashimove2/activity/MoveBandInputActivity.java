/*
 * Runs the MoveBand setup screen, where the user enters a body weight and then moves on to device
 * registration. On resume a background thread loads the user's stored weight into the two-part
 * weight form, then starts the device-setting load, whose completion turns taps on. The
 * achievement and alarm buttons open setting screens for a result that replaces the held setting.
 * The next button checks the entered weight, sends it first when it differs from the loaded one,
 * and opens registration from the send callback or directly. Dialog request codes connect error
 * dialogs to retries of the matching load or send.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.WeightDataTask;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.GetUserInfoResponse;

/**
 * Dialog events arrive here by request code: 0-3 for the setting load, 5 for the body info, 6 for
 * the weight send, 7 for weight input errors.
 */
public class MoveBandInputActivity extends BaseSettingActivity implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {

    private static final String TAG = MoveBandInputActivity.class.getSimpleName();
    private Button settingAchievementButton;
    private Button settingAlarmButton;
    private LinearLayout weightContainer;
    private EditText weightIntegerEditText;
    private EditText weightDecimalEditText;
    private TextView selectText;
    private CheckBox selectGraphCheckbox;
    private Button nextNfcButton;
    /**
     * Non-null while a body-info load is in flight; its identity also decides whether a finished
     * load may still update the form.
     */
    private Thread bodyInfoThread = null;
    /**
     * Weight last loaded from the server; it stays 0 until a load with a weight succeeds, so any
     * accepted entry counts as changed and is sent before that.
     */
    private float beforeWeight = 0;
    /**
     * Set by the next button so that a successful weight send goes on to registration only when
     * that button started it.
     */
    private int clickedViewId;
    private WeightDataTask vitalDataSender;
    /**
     * Device setting from the background load, or from a setting screen's result; it is passed to
     * those screens and to registration.
     */
    private DeviceSetting deviceSetting3;
    /**
     * Set once a setting screen has returned a setting; from then on resume skips the body-info
     * load and later loads do not overwrite the form or the setting.
     */
    protected boolean isStartOtherActivity;
    /**
     * Read from the "register_mode" extra with 1 as the default, and forwarded unchanged to
     * registration.
     */
    private int registerMode = 1;

    /**
     * Called after the manual weight has been sent.
     */
    private ActionCallback vitalDataSentListener = new ActionCallback() {
        @Override
        public void onDone() {
            Logger.logDetail(TAG, "mOnVitalDataSentListenerForUpdate#onVitalDataSent", "START");
            hideProgressDialog();
            // Retries from error code 6 end here as well, and still go to registration, because
            // clickedViewId keeps the next button's id.
            if (clickedViewId == R.id.next_nfc_button) {
                showRegistDeviceActivity();
            }
            Logger.logDetail(TAG, "mOnVitalDataSentListenerForUpdate#onVitalDataSent", "END");
        }
    };

    /**
     * Called when sending the manual weight fails.
     */
    private ApiErrorListener vitalDataErrorListener = new ApiErrorListener() {

        @Override
        public void onHttpError(final WatashiMoveHttpException e) {
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "START");
            hideProgressDialog();
            SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 6);
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "END");
        }

        @Override
        public void onWatashiMoveError(final WatashiMoveException e) {
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "START");
            hideProgressDialog();
            SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e, 6);
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "END");
        }

        @Override
        public void onApiError(final WatashiMoveApiException e) {
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "START");
            hideProgressDialog();
            SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 6);
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "END");
        }

        @Override
        public void onResultReceived(final SslCertificateException sslException) {
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "START");
            hideProgressDialog();
            // Code 98 has no case in onClickPositiveButton, so this dialog offers no resend.
            SdkErrorDialogs.showCertificateRevocationAlert(
                    activity, getSupportFragmentManager(), sslException, 98);
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "END");
        }

        @Override
        public void onConfigurationError(ConfigurationException configurationException) {
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "START");
            hideProgressDialog();
            SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), configurationException, 6);
            Logger.logDetail(TAG, "mOnVitalDataErrorListenerForUpdate#onError", "END");
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_moveband_input;
    }

    @Override
    protected void setupViews() {
        Logger.logDetail(TAG, "initView", "START");
        settingAchievementButton = (Button) findViewById(R.id.setting_achievement_btn);
        settingAlarmButton = (Button) findViewById(R.id.setting_alarm_btn);
        weightContainer = (LinearLayout) findViewById(R.id.weight_container);
        weightIntegerEditText = (EditText) findViewById(R.id.weight_integer_edit_text);
        weightDecimalEditText = (EditText) findViewById(R.id.weight_decimal_edit_text);
        selectText = (TextView) findViewById(R.id.select_text);
        selectGraphCheckbox = (CheckBox) findViewById(R.id.select_graph_checkbox);
        nextNfcButton = (Button) findViewById(R.id.next_nfc_button);
        vitalDataSender = new WeightDataTask(activity);
        weightContainer.setVisibility(View.VISIBLE);
        Logger.logDetail(TAG, "initView", "END");
    }

    /********************************************************************************************************
     * [onCreate]
     ********************************************************************************************************/
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though it starts with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        registerMode = getIntent().getIntExtra("register_mode", 1);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /********************************************************************************************************
     * [onActivityResult]
     ********************************************************************************************************/
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        switch (requestCode) {
            case 1:
            case 2:
                try {
                    // When a screen returns without an intent, data is null; the exception is
                    // caught and logged and the held setting and flag stay as they were.
                    deviceSetting3 = (DeviceSetting) data.getSerializableExtra("device_setting");
                    // Marks the returned setting as the user's own so resume and later loads keep
                    // it.
                    isStartOtherActivity = true;
                } catch (NullPointerException e) {
                    Logger.logErrorDetail(TAG, "onActivityResult", e);
                }
                break;
        }
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /********************************************************************************************************
     * [onClick]
     ********************************************************************************************************/
    @Override
    public void onClick(final View view) {
        Logger.logDetail(TAG, "onClick", "START");
        // Taps are disabled to block double taps. They are enabled again by onStop, by dialog
        // dismissal once a setting is held, when the setting is loaded, after a label tap, and
        // after moving to registration.
        setClickListeners(false);
        Intent intent;
        String strWeight = "";
        final int id = view.getId();
        switch (id) {
            // Both setting screens get the same extras; only the target class differs.
            case R.id.setting_achievement_btn:
            case R.id.setting_alarm_btn:
                if (id == R.id.setting_alarm_btn) {
                    intent = new Intent(activity, MoveBandAlarmSettingActivity.class);
                } else {
                    intent = new Intent(activity, MoveBandAchievementSettingActivity.class);
                }
                // The weight is passed only when at least one part has text; "65" and "" give
                // "65.", "" and "5" give ".5".
                if (weightContainer.getVisibility() == View.VISIBLE) {
                    Logger.logInfo(TAG, "onClick setting_achievement_btn or setting_alarm_btn mWeightContainer VISIBLE");
                    String strWeightInteger = weightIntegerEditText.getText().toString();
                    String strWeightDecimal = weightDecimalEditText.getText().toString();
                    if (!TextUtils.isEmpty(strWeightInteger) || !TextUtils.isEmpty(strWeightDecimal)) {
                        Logger.logInfo(TAG, "onClick strWeightInteger or strWeightDecimal isNotEmpty");
                        intent.putExtra("weight", strWeightInteger + "." + strWeightDecimal);
                    }
                }
                intent.putExtra("device_setting", deviceSetting3);
                // Taps stay off until the screen stops (onStop) or comes back (onResume with
                // isStartOtherActivity set).
                startActivityForResult(intent, 1);
                break;
            case R.id.next_nfc_button:
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c92\u8a2d\u5b9a\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
                clickedViewId = id;
                if (weightContainer.getVisibility() == View.VISIBLE) {
                    Logger.logInfo(TAG, "onClick next_nfc_button mWeightContainer VISIBLE");
                    String strWeightInteger = weightIntegerEditText.getText().toString();
                    String strWeightDecimal = weightDecimalEditText.getText().toString();
                    // Both parts empty leads to the error dialog below; one empty part becomes
                    // "0", so "" and "5" give "0.5", and "60" and "" give "60.0".
                    if (TextUtils.isEmpty(strWeightInteger) && TextUtils.isEmpty(strWeightDecimal)) {
                        Logger.logInfo(TAG, "onClick next_nfc_button strWeightInteger and strWeightDecimal isEmpty");
                        strWeight = "";
                    } else {
                        if (TextUtils.isEmpty(strWeightInteger)) {
                            Logger.logInfo(TAG, "onClick next_nfc_button strWeightInteger isEmpty");
                            strWeightInteger = "0";
                        }
                        if (TextUtils.isEmpty(strWeightDecimal)) {
                            Logger.logInfo(TAG, "onClick next_nfc_button strWeightDecimal isEmpty");
                            strWeightDecimal = "0";
                        }
                        strWeight = strWeightInteger + "." + strWeightDecimal;
                    }
                    if (TextUtils.isEmpty(strWeight)) {
                        Logger.logInfo(TAG, "onClick next_nfc_button strWeight isEmpty");
                        // Code 7 has no retry case; dismissing the dialog turns taps back on once
                        // a setting is held.
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.error_title),
                                getString(R.string.error_input_weight), getString(R.string.btn_positive),
                                null, 7);
                        return;
                    }
                    // Bounds are inclusive: "1.99" is rejected, "2.0" and "135.0" are accepted.
                    if (Float.valueOf(strWeight) < 2.00f || Float.valueOf(strWeight) > 135.00f) {
                        Logger.logInfo(TAG, "onClick next_nfc_button Weight < 2.0f or 135.0f < Weight");
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.error_title),
                                getString(R.string.error_input_weight), getString(R.string.btn_positive),
                                null, 7);
                        return;
                    }
                    // A loaded 60.5 entered as "60" and "50" parses to 60.5 and skips the send;
                    // "60" and "60" gives 60.6 and is sent first.
                    if (beforeWeight != Float.valueOf(strWeight)) { // the next screen opens after the changed weight is sent
                        Logger.logInfo(TAG, "onClick next_ble_button mBeforeWeight != Weight");
                        updateWeight();
                        // Taps stay off during the send; the success callback turns them on
                        // through showRegistDeviceActivity, and error dialogs do so on dismissal.
                        break;
                    }
                }
                // Reached when the form is hidden or the weight is unchanged.
                showRegistDeviceActivity();
                break;
            case R.id.select_text:
                // Toggling the checkbox has no background work, so taps come back at once.
                selectGraphCheckbox.setChecked(!selectGraphCheckbox.isChecked());
                setClickListeners(true);
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    /********************************************************************************************************
     * [onResume]
     ********************************************************************************************************/
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents
                .sendScreenView(getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c92\u8a2d\u5b9a");
        // Returning from a setting screen needs no reload; the form and the setting are kept.
        if (isStartOtherActivity) {
            setClickListeners(true);
        } else if (bodyInfoThread == null) {
            setClickListeners(false);
            bodyInfoThread = new Thread(new GetBodyInfoRunnable(this));
            bodyInfoThread.start();
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    /********************************************************************************************************
     * [onPause]
     ********************************************************************************************************/
    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // Clearing the field makes the thread's pending UI callback fail its identity check, so a
        // result that arrives after pausing is dropped and the next resume loads again.
        if (bodyInfoThread != null) {
            bodyInfoThread.interrupt();
            bodyInfoThread = null;
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    /********************************************************************************************************
     * [onStop]
     ********************************************************************************************************/
    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // Turns taps back on for when the screen returns from another activity.
        setClickListeners(true);
        Logger.logDetail(TAG, "onStop", "END");
    }

    @Override
    public void onCancel(final int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onDismiss(final int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "id: " + requestCode);
        // Codes 0-3 are setting-load errors; dismissing one leaves the screen unless a retry load
        // is already running.
        if (requestCode == 0 || requestCode == 1
                || requestCode == 2 || requestCode == 3) {
            if (fetchThread == null) {
                finish();
            }
        }
        // Left off while a retried setting load runs; onLoaded turns them on.
        if (deviceSetting3 != null) {
            setClickListeners(true);
        }
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onClickPositiveButton(final int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + requestCode);
        // 0-3 retry loading the device setting, 5 retries loading the body info, 6 retries sending the weight
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The guard keeps a second setting load from starting over one in progress.
                if (fetchThread == null) {
                    fetchThread = new Thread(new GetEquipmentSettingRunnable());
                    fetchThread.start();
                }
                break;
            case 5:
                // The new thread is stored before starting, so its UI callback passes the identity
                // check.
                if (bodyInfoThread == null) {
                    bodyInfoThread = new Thread(new GetBodyInfoRunnable(this));
                    bodyInfoThread.start();
                }
                break;
            case 6:
                // The resend reads the form again, so edits made since the failure are what is
                // sent.
                updateWeight();
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(final int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * Removing the listener makes taps on these four views do nothing; passing this back makes
     * them reach onClick.
     */
    private void setClickListeners(final boolean isEnable) {
        Logger.logDetail(TAG, "setClickListener", "START");
        if (isEnable) {
            settingAchievementButton.setOnClickListener(this);
            settingAlarmButton.setOnClickListener(this);
            selectText.setOnClickListener(this);
            nextNfcButton.setOnClickListener(this);
        } else {
            settingAchievementButton.setOnClickListener(null);
            settingAlarmButton.setOnClickListener(null);
            selectText.setOnClickListener(null);
            nextNfcButton.setOnClickListener(null);
            Logger.logDetail(TAG, "setClickListener", "END");
        }
    }

    /**
     * Runs the progress, fetch and apply stages in order when the thread runs, and passes the
     * result to the UI thread for onPostExecute.
     */
    private class GetBodyInfoRunnable implements Runnable {
        private final Context context;

        GetBodyInfoRunnable(final Context context) {
            this.context = context;
        }

        protected ApiResult doInBackground(final Void... params) {
            Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "START");
            try {
                // A failed fetch returns null; the form then stays as it is, and the setting load
                // still starts in onPostExecute.
                final GetUserInfoResponse result = WatashiMoveApiHelper.fetchUserInfo(context);
                Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "END");
                return new ApiResult(result);
            } catch (WatashiMoveException e) {
                // the body info is optional; the form stays empty
            }
            Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "END");
            return null;
        }

        protected void onPostExecute(final ApiResult result) {
            Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "START");
            // Marks the load as done, so a later positive button on code 5 may start a new one.
            bodyInfoThread = null;
            // Each link of the response chain may be null; any null skips filling the form.
            if (result != null && ((GetUserInfoResponse) result.value).getUserinfo() != null
                    && ((GetUserInfoResponse) result.value).getUserinfo().getBodyinfo() != null) {
                final GetUserInfoResponse.Userinfo.Bodyinfo bodyinfo = ((GetUserInfoResponse) result.value).getUserinfo()
                        .getBodyinfo();
                if (bodyinfo.getWeight() != null) {
                    final float value = bodyinfo.getWeight();
                    beforeWeight = value;
                    // Skipped after a setting screen has returned, so the user's entries are not
                    // overwritten.
                    if (!isStartOtherActivity) {
                        Logger.logInfo(TAG, "executePostAfter mIsStartOtherActivity false");
                        weightContainer.setVisibility(View.VISIBLE);
                        // Formatting with two decimals in a locale with a '.' separator gives two
                        // parts, so 60.5 becomes "60.50", which splits into "60" and "50".
                        final String weightStr = String.format(Locale.JAPAN, "%.2f", value);
                        final String[] elementStr = weightStr.split("\\.");
                        weightIntegerEditText.setText(elementStr[0]);
                        weightDecimalEditText.setText(elementStr[1]);
                        weightIntegerEditText.setSelection(weightIntegerEditText.length());
                    }
                }
            }
            // The form is shown whether or not a weight was loaded.
            weightContainer.setVisibility(View.VISIBLE);
            weightIntegerEditText.setSelection(weightIntegerEditText.length());
            hideProgressDialog();
            // The setting load starts only after the body info is handled, which keeps the two
            // loads in sequence.
            if (fetchThread == null) {
                fetchThread = new Thread(new GetEquipmentSettingRunnable());
                fetchThread.start();
            }
            Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "END");
        }

        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public void run() {
            onPreExecute();
            final Thread self = Thread.currentThread();
            final ApiResult result = doInBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the thread still stored in bodyInfoThread may update the form; a thread
                    // cleared by onPause or replaced by a newer one is ignored.
                    if (bodyInfoThread == self) {
                        onPostExecute(result);
                    }
                }
            });
        }
    }

    /**
     * Setting load that feeds deviceSetting3 and turns taps on when the setting arrives.
     */
    private class GetEquipmentSettingRunnable extends BaseSettingActivity.DeviceSettingTask {

        @Override
        void onLoaded() {
            Logger.logDetail(TAG, "GetEquipmentSettingRunnable#executePostAfter", "START");
            if (!isStartOtherActivity) {
                // A setting returned by a setting screen takes priority over the loaded one.
                deviceSetting3 = deviceSetting;
            }
            setClickListeners(true);
            Logger.logDetail(TAG, "GetEquipmentSettingRunnable#executePostAfter", "END");
        }

        @Override
        void onFinished() {
            Logger.logDetail(TAG, "GetEquipmentSettingRunnable#clearTask", "START");
            // Clearing the field allows the retries in onClickPositiveButton and lets onDismiss
            // finish the screen.
            fetchThread = null;
            Logger.logDetail(TAG, "GetEquipmentSettingRunnable#clearTask", "END");
        }
    }

    /********************************************************************************************************
     * [updateWeight]
     ********************************************************************************************************/
    private void updateWeight() {
        Logger.logDetail(TAG, "updateWeight", "START");
        // The progress dialog is closed by whichever listener receives the result.
        showProgressDialog();
        String strWeightInteger = weightIntegerEditText.getText().toString();
        String strWeightDecimal = weightDecimalEditText.getText().toString();
        if (TextUtils.isEmpty(strWeightInteger)) {
            Logger.logInfo(TAG, "updateWeight strWeightInteger isEmpty");
            strWeightInteger = "0";
        }
        if (TextUtils.isEmpty(strWeightDecimal)) {
            Logger.logInfo(TAG, "updateWeight strWeightDecimal isEmpty");
            strWeightDecimal = "0";
        }
        Float weight = Float.valueOf(strWeightInteger + "." + strWeightDecimal);
        vitalDataSender.sendManualWeight(weight, 0F, 0F, DateTimeUtil.now(), vitalDataSentListener, vitalDataErrorListener);
        Logger.logDetail(TAG, "updateWeight", "END");
    }

    /********************************************************************************************************
     * [showRegistDeviceActivity]
     ********************************************************************************************************/
    private void showRegistDeviceActivity() {
        Logger.logDetail(TAG, "showRegistDeviceActivity", "START");
        // The held setting object itself is changed, so the new device and model stay in it if the
        // user comes back.
        deviceSetting3.device = DeviceId.MoveBand;
        deviceSetting3.model = DeviceModel.WMB_02C.getModel(this);
        Intent intent = new Intent(activity, RegistDeviceActivity.class);
        intent.putExtra("device_setting", deviceSetting3);
        intent.putExtra("register_mode", registerMode);
        intent.putExtra("inuse", getIntent().getBooleanExtra("inuse", false));
        startActivity(intent);
        // Taps come back here because this screen stays below registration and can be returned to.
        setClickListeners(true);
        Logger.logDetail(TAG, "showRegistDeviceActivity", "END");
    }
}
