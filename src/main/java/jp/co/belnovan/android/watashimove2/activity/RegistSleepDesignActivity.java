/*
 * Lets the user view and edit the sleep device's alarm and sleep-onset estimation settings before
 * moving on to device registration. On start, unless the user has already edited something, a
 * background thread requests the stored device settings from the API. Its result is applied on the
 * UI thread only if that thread is still the current fetch. Tapping a row either toggles one of
 * the two checkboxes or opens a time picker, whose choice comes back through onTimeChoose keyed by
 * request code 1, 2 or 3 and is kept in the hour and minute fields. The next button copies those
 * fields and checkbox states into the incoming DeviceSetting and passes it on to
 * RegistDeviceActivity, while a single dialogOpen flag blocks a second picker or a repeated next
 * tap.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistSleepDesignActivity extends SettingFormActivity implements SimpleDialogFragment.DialogEventListener,
    TimeChooseDialog.TimeChooseEventListener
{
    /**
     * Received from the launching intent in onCreate; the next button replaces its currentinfo and
     * forwards this same object.
     */
    private DeviceSetting deviceSetting;
    /**
     * Holds this instance, set in onCreate; used as the owner passed to the time picker and to
     * post fetch results to the UI thread.
     */
    private RegistSleepDesignActivity activity;
    /**
     * Each row layout holds a child tagged display: a CheckBox in the alarm and auto-calc mode
     * rows, a TextView in the three time rows. All reads and writes go through that tag.
     */
    private RelativeLayout alarmLayout;
    private RelativeLayout alarmTimeLayout;
    private RelativeLayout autoCalcModeLayout;
    private RelativeLayout autoCalcStartTimeLayout;
    private RelativeLayout autoCalcEndTimeLayout;

    /**
     * Set by any toggle or time choice. Once true, onStart no longer fetches, so server values
     * cannot overwrite the user's edits when the screen comes back from the next step.
     */
    private boolean settingChanged;

    /**
     * Hour and minute values the next button sends; filled from the fetch result or the time
     * picker, and 0 until either sets them.
     */
    private int alarmHour = 0;
    private int alarmMin = 0;
    private int autoCalcStartHour = 0;
    private int autoCalcStartMin = 0;
    private int autoCalcEndHour = 0;
    private int autoCalcEndMin = 0;
    /**
     * Shared guard against stacked dialogs and repeated navigation: set by the next button and
     * showTimeDialog, cleared by onTimeChoose, onDismiss, onStop and a finished fetch.
     */
    private boolean dialogOpen;

    private static final String TAG = RegistSleepDesignActivity.class.getSimpleName();

    /**
     * The running fetch, or null. Only the UI thread assigns it, and a posted result is applied
     * only while this still refers to the thread that produced it.
     */
    private Thread fetchThread = null;

    /**
     * 進捗ダイアログを隠す処理
     */
    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");

        ProgressDialogFragment.hide(this.getSupportFragmentManager());

        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }

    /**
     * 進捗ダイアログの表示
     */
    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");

        ProgressDialogFragment.show(this.getSupportFragmentManager(), R.string.wm_progress_execute);

        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * 次へボタン
     */
    private View.OnClickListener nextButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mNextButtonListener#onClick", "START");

            AnalyticsEvents.sendTapEvent(getApplication(), "睡眠計設定画面の次へタップ");

            // 多重クリック無効にする為
            if (!RegistSleepDesignActivity.this.dialogOpen) {

                // The flag stays set after startActivity; onStop clears it when this screen leaves
                // the foreground, so the button works again on return.
                RegistSleepDesignActivity.this.dialogOpen = true;
            } else {
                Logger.logDetail(TAG, "mNextButtonListener#onClick", "END");

                return;
            }

            // DeviceSetting
            Intent intent = null;
            // Built from the fields rather than from the fetched object, so values the user never
            // touched keep what the fetch loaded, or 0 if nothing was loaded.
            SettingInfo setting = new SettingInfo();

            setting.alarmHour = RegistSleepDesignActivity.this.alarmHour;
            setting.alarmMin = RegistSleepDesignActivity.this.alarmMin;

            // Checkbox states are mapped through OnOffState to the values the setting model
            // stores.
            OnOffState alarm = OnOffState.fromBoolean(((CheckBox) alarmLayout.findViewWithTag("display")).isChecked());
            OnOffState autoCalc = OnOffState.fromBoolean(((CheckBox) autoCalcModeLayout.findViewWithTag("display")).isChecked());
            setting.alarm = alarm.value();
            setting.autoCalcMode = autoCalc.value();

            setting.autoCalcModeStartHour = RegistSleepDesignActivity.this.autoCalcStartHour;
            setting.autoCalcModeStartMin = RegistSleepDesignActivity.this.autoCalcStartMin;
            setting.autoCalcModeEndHour = RegistSleepDesignActivity.this.autoCalcEndHour;
            setting.autoCalcModeEndMin = RegistSleepDesignActivity.this.autoCalcEndMin;

            // Any previous currentinfo list is discarded; the forwarded setting holds exactly one
            // CurrentInfo.
            RegistSleepDesignActivity.this.deviceSetting.currentinfo = new ArrayList<>();
            // CurrentInfo is an inner class, so it is created through the deviceSetting instance.
            DeviceSetting.CurrentInfo currentInfo = RegistSleepDesignActivity.this.deviceSetting.new CurrentInfo();
            currentInfo.settinginfo = setting;
            RegistSleepDesignActivity.this.deviceSetting.currentinfo.add(currentInfo);
            intent = new Intent(RegistSleepDesignActivity.this, RegistDeviceActivity.class);
            // Forwarded under the same key that onCreate reads it from.
            intent.putExtra("device_setting", RegistSleepDesignActivity.this.deviceSetting);
            startActivity(intent);

            Logger.logDetail(TAG, "mNextButtonListener#onClick", "END");
        }
    };

    /**
     * アラーム クリックリスナー
     */
    private View.OnClickListener alarmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mAlarmListener#onClick", "START");

            // Marks the form as edited before toggling, which stops later onStart calls from
            // reloading settings from the server.
            RegistSleepDesignActivity.this.settingChanged = true;

            // A tap anywhere on the row flips the checkbox state.
            CheckBox displayCheckbox = (CheckBox) alarmLayout.findViewWithTag("display");
            boolean isChecked = displayCheckbox.isChecked();
            if (isChecked) {
                displayCheckbox.setChecked(false);
            } else {
                displayCheckbox.setChecked(true);

                Logger.logDetail(TAG, "mAlarmListener#onClick", "END");

                return;
            }
        }
    };

    /**
     * アラーム時間 クリックリスナー
     */
    private View.OnClickListener alarmTimeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mAlarmTimeListener#onClick", "START");

            // Request code 1 routes the picked time back to the alarm branch of onTimeChoose; the
            // current values seed the picker.
            showTimeDialog(R.string.alarm_time, RegistSleepDesignActivity.this.alarmHour, RegistSleepDesignActivity.this.alarmMin, 1);

            Logger.logDetail(TAG, "mAlarmTimeListener#onClick", "END");
        }
    };

    /**
     * 入眠推定 クリックリスナー
     */
    private View.OnClickListener autoCalcModeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mAutoCalcModeListener#onClick", "START");

            // Same toggle pattern as the alarm row, applied to the sleep-onset estimation
            // checkbox.
            RegistSleepDesignActivity.this.settingChanged = true;

            CheckBox displayCheckbox = (CheckBox) autoCalcModeLayout.findViewWithTag("display");
            boolean isChecked = displayCheckbox.isChecked();
            if (isChecked) {
                displayCheckbox.setChecked(false);
            } else {
                displayCheckbox.setChecked(true);

                Logger.logDetail(TAG, "mAutoCalcModeListener#onClick", "END");

                return;
            }
        }
    };

    /**
     * 開始 クリックリスナー
     */
    private View.OnClickListener autoCalcStartTimeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mAutoCalcStartTimeListener#onClick", "START");

            // Request code 2 sends the choice to the start-time branch. For example, picking 23:15
            // sets autoCalcStartHour to 23 and autoCalcStartMin to 15, which the next button
            // copies into autoCalcModeStartHour and autoCalcModeStartMin.
            showTimeDialog(
                R.string.auto_calc_start_time,
                RegistSleepDesignActivity.this.autoCalcStartHour,
                RegistSleepDesignActivity.this.autoCalcStartMin,
                2);

            Logger.logDetail(TAG, "mAutoCalcStartTimeListener#onClick", "END");
        }
    };

    /**
     * 終了 クリックリスナー
     */
    private View.OnClickListener autoCalcEndTimeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mAutoCalcEndTimeListener#onClick", "START");

            // Request code 3 sends the choice to the end-time branch of onTimeChoose.
            showTimeDialog(
                R.string.auto_calc_end_time,
                RegistSleepDesignActivity.this.autoCalcEndHour,
                RegistSleepDesignActivity.this.autoCalcEndMin,
                3);

            Logger.logDetail(TAG, "mAutoCalcEndTimeListener#onClick", "END");
        }
    };

    /**
     * 時刻選択ダイアログの表示
     */
    private void showTimeDialog(int labelId, int hour, int min, int reqCode) {
        // Opens nothing while dialogOpen is held by another picker or a next tap. Otherwise it
        // claims the flag, which onTimeChoose or onDismiss releases.
        Logger.logDetail(TAG, "showTimeDialog", "START");

        if (!RegistSleepDesignActivity.this.dialogOpen) {
            RegistSleepDesignActivity.this.dialogOpen = true;

        } else {
            Logger.logDetail(TAG, "showTimeDialog", "END");

            return;
        }

        // 時刻選択ダイアログを出力
        TimeChooseDialog dialog = TimeChooseDialog.newInstance(
            activity,
            getString(R.string.dialog_title_choice, getString(labelId)),
            getString(R.string.dialog_positive_button_label_default),
            getString(R.string.dialog_negative_button_label_default),
            hour,
            min,
            reqCode);
        // The title fills the dialog_title_choice format with the row label from labelId; the
        // chosen time returns through onTimeChoose with reqCode.
        dialog.show(getSupportFragmentManager(), "dialog");

        Logger.logDetail(TAG, "showTimeDialog", "END");
    }

    /**
     * Called with the request code passed to showTimeDialog. Releases dialogOpen, marks the form
     * edited, then updates the matching row's text and its stored hour and minute. An unknown code
     * only releases the flag and marks the form edited.
     */
    @Override
    public void onTimeChoose(int requestCode, int dialogId, int hourOfDay, int minute) {
        Logger.logDetail(TAG, "onChooseTime", "START");

        this.dialogOpen = false;
        this.settingChanged = true;

        switch (requestCode) {
            case 1: // アラーム時間
                TextView alarmTimeDisplay = (TextView) alarmTimeLayout.findViewWithTag("display");
                String alarmTime = formatTime(hourOfDay, minute);
                alarmTimeDisplay.setText(alarmTime);
                this.alarmHour = hourOfDay;
                this.alarmMin = minute;
                break;

            case 2: // 開始
                TextView autoCalcStartTimeDisplay = (TextView) autoCalcStartTimeLayout.findViewWithTag("display");
                String autoCalcStartTime = formatTime(hourOfDay, minute);
                autoCalcStartTimeDisplay.setText(autoCalcStartTime);
                this.autoCalcStartHour = hourOfDay;
                this.autoCalcStartMin = minute;
                break;

            case 3: // 終了
                TextView autoCalcEndTimeDisplay = (TextView) autoCalcEndTimeLayout.findViewWithTag("display");
                String autoCalcEndTime = formatTime(hourOfDay, minute);
                autoCalcEndTimeDisplay.setText(autoCalcEndTime);
                this.autoCalcEndHour = hourOfDay;
                this.autoCalcEndMin = minute;
                break;

            default:
                break;
        }

        Logger.logDetail(TAG, "onChooseTime", "END");
    }

    /**
     * Reads the DeviceSetting passed in, then wires each time row and its inner EditText to the
     * same listener, so a tap on either opens the same picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_sleep_design);

        // Set before any listener can run, because showTimeDialog and the fetch thread use this
        // field.
        this.activity = this;

        Intent receiveIntent = getIntent();
        // The next button writes into this object without a null check, so the launching intent
        // must supply device_setting.
        this.deviceSetting = (DeviceSetting) receiveIntent.getSerializableExtra("device_setting");

        // 次へボタン
        Button nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this.nextButtonListener);

        // アラーム
        this.alarmLayout = (RelativeLayout) findViewById(R.id.sleep_alarm);
        this.alarmLayout.setOnClickListener(this.alarmListener);
        this.alarmTimeLayout = (RelativeLayout) findViewById(R.id.sleep_alarm_time);
        this.alarmTimeLayout.setOnClickListener(this.alarmTimeListener);

        // アラーム 詳細選択
        EditText alarmTimeEdit = (EditText) findViewById(R.id.sleep_alarm_time_edit);
        alarmTimeEdit.setOnClickListener(this.alarmTimeListener);

        // 入眠推定
        this.autoCalcModeLayout = (RelativeLayout) findViewById(R.id.sleep_auto_calc_mode);
        this.autoCalcModeLayout.setOnClickListener(this.autoCalcModeListener);
        this.autoCalcStartTimeLayout = (RelativeLayout) findViewById(R.id.sleep_auto_calc_start_time);
        this.autoCalcStartTimeLayout.setOnClickListener(this.autoCalcStartTimeListener);

        // 入眠推定時間 詳細選択
        EditText autoCalcStartTimeEdit = (EditText) findViewById(R.id.sleep_auto_calc_start_time_edit);
        autoCalcStartTimeEdit.setOnClickListener(this.autoCalcStartTimeListener);
        this.autoCalcEndTimeLayout = (RelativeLayout) findViewById(R.id.sleep_auto_calc_end_time);
        this.autoCalcEndTimeLayout.setOnClickListener(this.autoCalcEndTimeListener);

        // 入眠推定時間 詳細選択
        EditText autoCalcEndTimeEdit = (EditText) findViewById(R.id.sleep_auto_calc_end_time_edit);
        autoCalcEndTimeEdit.setOnClickListener(this.autoCalcEndTimeListener);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * Reports a screen view on every resume, including returns from the next step.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");

        super.onResume();

        /* 画面遷移タイミングで実行 */
        AnalyticsEvents.sendScreenView(getApplication(), "睡眠計設定");

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");

        super.onStart();

        // Fetch only while the user has not edited anything; after an edit, returning here keeps
        // the edited values on screen.
        if( !this.settingChanged ) {
            // Shown before the thread check; onPostExecute or onStop dismisses it.
            showProgressDialog();
            /* 初回のみ実行 */
            if( this.fetchThread == null ) {
                // The application context is kept for building error results in doInBackground.
                this.fetchThread = new Thread(new SleepDesignRunnable(this.getApplicationContext()));
                this.fetchThread.start();
            }
        }

        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");

        super.onStop();

        // Hides progress and resets the guard so a next tap or picker works after the screen
        // returns.
        dismissProgressDialog();
        this.dialogOpen = false;
        if( this.fetchThread != null ) {
            // Nulling fetchThread is what makes the posted result be skipped. For example, stop
            // then start creates a new thread, and the old thread's result is ignored because
            // fetchThread now refers to the new one.
            this.fetchThread.interrupt();
            this.fetchThread = null;
        }

        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * Runs the settings request off the UI thread in AsyncTask-like stages that run calls in
     * order: API setup, the request, then result handling posted back to the UI thread.
     */
    private class SleepDesignRunnable implements Runnable {
        private Context context;
        /**
         * Created in onPreExecute; doInBackground tries again if that left it null.
         */
        WatashiMoveApi api;

        SleepDesignRunnable(Context ctx) {
            context = ctx;
        }

        /**
         * Sends a GET to api/eqsetting.php with no query parameters. A WatashiMoveException from
         * getting the API or from the request is wrapped into an ApiResult too, so it reaches
         * onPostExecute as an error result instead of ending the thread.
         */
        protected ApiResult doInBackground(String... params) {
            Logger.logDetail(TAG, "SleepDesignRunnable#doInBackground", "START");

            ApiResult result;

            Hashtable<String, String> queryParams = new Hashtable<>();

            try {
                Logger.logDetail(TAG, "SleepDesignRunnable#doInBackground", "END");

                if (this.api == null) {
                    this.api = WatashiMoveApiHelper.getApi(RegistSleepDesignActivity.this.getApplicationContext());
                }
                result = new ApiResult(this.api.freeFormatGetRequest("api/eqsetting.php", queryParams));
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "SleepDesignRunnable#doInBackground", "END");

                result = new ApiResult(e, this.context);
            }

            return result;
        }

        /**
         * Runs on the UI thread only for the current fetch. Clears the fetch and the guard and
         * hides progress. On status 200 it fills the form from the sleep device's entry; otherwise
         * it shows an error dialog chosen by status code.
         */
        protected void onPostExecute(final ApiResult result) {
            Logger.logDetail(TAG, "SleepDesignRunnable#onPostExecute", "START");

            RegistSleepDesignActivity.this.fetchThread = null;
            RegistSleepDesignActivity.this.dialogOpen = false;
            dismissProgressDialog();

            if (result.statusCode == 200) {
                TextView alarmCurrentTime = (TextView) alarmTimeLayout.findViewWithTag("display");
                TextView autoCalcStartCurrentTime = (TextView) autoCalcStartTimeLayout.findViewWithTag("display");
                TextView autoCalcendCurrentTime = (TextView) autoCalcEndTimeLayout.findViewWithTag("display");
                CheckBox alarmCheckbox = (CheckBox)alarmLayout.findViewWithTag("display");
                CheckBox autoCalcCheckbox = (CheckBox)autoCalcModeLayout.findViewWithTag("display");

                DeviceSetting sleepDesign = null;

                // Starts empty, so a parse failure below leaves nothing to search and the form
                // falls to the zero-time branch.
                List<DeviceSetting> responseDeviceSettingList = new ArrayList<>();
                try {
                    Type listType = new TypeToken<Collection<DeviceSetting>>() {}.getType();
                    // The body is a JSON object whose datas member is read as a string and parsed
                    // by Gson as a list of DeviceSetting.
                    JSONObject responseJsonObj = new JSONObject(String.valueOf(result.value));
                    responseDeviceSettingList = new Gson().fromJson(responseJsonObj.getString("datas"), listType);

                } catch (JsonSyntaxException jse) {
                    Logger.logErrorDetail(TAG, jse.getMessage(), jse);
                } catch (JSONException je) {
                    Logger.logErrorDetail(TAG, je.getMessage(), je);
                }

                // 取得してきたデバイス設定リストから睡眠計のデバイス情報を取得する
                for (DeviceSetting responseDeviceSetting : responseDeviceSettingList) {
                    // The first entry whose device matches DeviceId.SleepDesign is taken; later
                    // matches are ignored.
                    if (DeviceId.SleepDesign.equals(responseDeviceSetting.device)) {
                        sleepDesign = responseDeviceSetting;
                        break;
                    }
                }

                // Requires a found entry with at least one CurrentInfo; only the first
                // CurrentInfo's settings are used.
                if (sleepDesign != null && sleepDesign.currentinfo != null && sleepDesign.currentinfo.size() - 1 >= 0) {

                    SettingInfo setting = sleepDesign.currentinfo.get(0).settinginfo;

                    // アラーム時間
                    String alarmTime = formatTime(setting.alarmHour, setting.alarmMin);
                    alarmCurrentTime.setText(alarmTime);
                    // The stored fields are updated along with the text, so the next button sends
                    // the loaded values even if the user changes nothing.
                    RegistSleepDesignActivity.this.alarmHour = setting.alarmHour;
                    RegistSleepDesignActivity.this.alarmMin = setting.alarmMin;

                    // 入眠推定開始
                    String autoCalcStartTime = formatTime(setting.autoCalcModeStartHour, setting.autoCalcModeStartMin);
                    autoCalcStartCurrentTime.setText(autoCalcStartTime);
                    RegistSleepDesignActivity.this.autoCalcStartHour = setting.autoCalcModeStartHour;
                    RegistSleepDesignActivity.this.autoCalcStartMin = setting.autoCalcModeStartMin;

                    // 入眠推定終了
                    String autoCalcendTime = formatTime(setting.autoCalcModeEndHour, setting.autoCalcModeEndMin);
                    autoCalcendCurrentTime.setText(autoCalcendTime);
                    RegistSleepDesignActivity.this.autoCalcEndHour = setting.autoCalcModeEndHour;
                    RegistSleepDesignActivity.this.autoCalcEndMin = setting.autoCalcModeEndMin;

                    // OnOffState.matchesValue turns the stored alarm and auto-calc values back
                    // into checkbox states.
                    alarmCheckbox.setChecked(OnOffState.matchesValue(setting.alarm));
                    autoCalcCheckbox.setChecked(OnOffState.matchesValue(setting.autoCalcMode));
                } else {

                    // アラーム時間
                    String alarmTime = formatTime(0, 0);
                    // Only the displayed text is reset to zero time; the hour and minute fields
                    // and both checkboxes keep whatever they held.
                    alarmCurrentTime.setText(alarmTime);

                    // 入眠推定開始
                    String autoCalcStartTime = formatTime(0, 0);
                    autoCalcStartCurrentTime.setText(autoCalcStartTime);

                    // 入眠推定終了
                    String autoCalcendTime = formatTime(0, 0);
                    autoCalcendCurrentTime.setText(autoCalcendTime);
                }
            } else {
                // An error dialog is shown only when no fragment tagged error_dialog is already
                // attached.
                SimpleDialogFragment dialog = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("error_dialog");
                if (dialog == null) {
                    switch (result.statusCode) {
                        case 1:
                            // Status 1 carries an exception: an HTTP exception gets the HTTP error
                            // dialog, and anything else gets the unknown-error dialog.
                            if (result.error instanceof WatashiMoveHttpException) {
                                WatashiMoveHttpException wex = (WatashiMoveHttpException) result.error;
                                SdkErrorDialogs.showHttpError(RegistSleepDesignActivity.this, RegistSleepDesignActivity.this.getSupportFragmentManager(), wex, 1);
                            } else {
                                SdkErrorDialogs.showUnknownError(RegistSleepDesignActivity.this, RegistSleepDesignActivity.this.getSupportFragmentManager(), result.error, 0);
                            }
                            break;

                        case 2:
                            // Statuses 2, 3 and 4 show the API, HTTP and config error dialogs; any
                            // other non-200 status shows nothing.
                            SdkErrorDialogs.showApiError(RegistSleepDesignActivity.this, RegistSleepDesignActivity.this.getSupportFragmentManager(), result.apiError, 2);
                            break;

                        case 3:
                            SdkErrorDialogs.showHttpError(RegistSleepDesignActivity.this, RegistSleepDesignActivity.this.getSupportFragmentManager(), result.httpError, 1);
                            break;

                        case 4:
                            SdkErrorDialogs.showConfigError(RegistSleepDesignActivity.this, RegistSleepDesignActivity.this.getSupportFragmentManager(), result.configError, 3);
                    }
                }
            }

            Logger.logDetail(TAG, "SleepDesignRunnable#onPostExecute", "END");
        }

        /**
         * Gets the API client before the request. A failure is only logged, leaving api null for
         * doInBackground to try again.
         */
        protected void onPreExecute() {
            Logger.logDetail(TAG, "SleepDesignRunnable#onPreExecute", "START");

            try {
                this.api = WatashiMoveApiHelper.getApi(RegistSleepDesignActivity.this.getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }

            Logger.logDetail(TAG, "SleepDesignRunnable#onPreExecute", "END");
        }

        /**
         * Runs on the worker thread: prepares and sends the request there, then posts the result
         * to the UI thread.
         */
        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            // Captured here because the posted runnable runs on the UI thread, where currentThread
            // would return the UI thread.
            final Thread fetcher = Thread.currentThread();
            RegistSleepDesignActivity.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fetch dropped by onStop leaves its result unused.
                    if (RegistSleepDesignActivity.this.fetchThread == fetcher) {
                        onPostExecute(result);
                    }
                }
            });
        }
    }

    /**
     * Button taps and cancel on this screen's dialogs need no action.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {

    }

    @Override
    public void onClickNegativeButton(int requestCode) {

    }

    @Override
    public void onCancel(int requestCode) {

    }

    /**
     * Any dismissed dialog releases the guard, so the pickers and the next button respond again.
     */
    @Override
    public void onDismiss(int requestCode) {
        this.dialogOpen = false;
    }
}
