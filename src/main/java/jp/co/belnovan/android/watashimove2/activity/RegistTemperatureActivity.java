/*
 * Shows and edits the basal thermometer's alarm time, alarm volume, buzzer volume and back light,
 * then passes them on to RegistDeviceActivity. On start, unless a volume was already picked, a
 * SettingLoader thread fetches the saved device settings. Its result is posted back to the UI
 * thread, where handleResult fills the four rows or falls back to defaults. Row taps open time or
 * choice dialogs whose callbacks write into alarmHour, alarmMin and the two volume indexes. Those
 * fields and the back light checkbox are what Next packs into the DeviceSetting extra and what
 * instance state saves. The choiceOpen flag keeps dialogs from stacking, and the loadThread
 * identity check keeps a stopped load from touching the screen.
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

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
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

public class RegistTemperatureActivity extends SettingFormActivity implements SimpleDialogFragment.DialogEventListener,
		ChoiceDialogFragment.ItemChooseListener, TimeChooseDialog.TimeChooseEventListener {

	private static final String 	TAG = RegistTemperatureActivity.class.getSimpleName();

	/**
	 * Set to this in onCreate; passed to the dialogs as their listener and used by SettingLoader
	 * to post its result to the UI thread.
	 */
	private RegistTemperatureActivity self;
    /**
     * Set only by onChooseItem, so until a volume is picked every onStart shows the progress
     * dialog and reloads settings from the server.
     */
    private boolean settingsLoaded;
    /**
     * Guards against stacking dialogs or starting the next screen twice. Next, the alarm time row
     * and showChoiceDialog set it. The dialog callbacks, handleResult and onStop clear it.
     */
    private boolean choiceOpen;
    /**
     * Comes from the device_setting intent extra; Next replaces its currentinfo with the form
     * values and forwards it.
     */
    private DeviceSetting deviceSetting;
    private RelativeLayout alarmTimeLayout;
    private RelativeLayout alarmVolumeLayout;
    private RelativeLayout buzzerVolumeLayout;
    private RelativeLayout backLightLayout;
    /**
     * VolumeLevel ordinals for the two volume rows; they start at 0 and are replaced by the
     * loaded, chosen or restored level.
     */
    private int alarmVolumeIndex = 0;
    private int buzzVolumeIndex = 0;
    /**
     * Alarm time as stored and sent; handleResult sets 6:00 when the server has no usable
     * thermometer entry.
     */
    private int alarmHour = 0;
    private int alarmMin = 0;
    /**
     * The pending settings load, or null. onStop and handleResult clear it, and SettingLoader's
     * UI-thread check compares against it to drop the result of a stopped load.
     */
    private Thread loadThread = null;

    private View.OnClickListener nextButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.logDetail(TAG, "mNextButtonListener#onClick", "START");

            AnalyticsEvents.sendTapEvent(RegistTemperatureActivity.this.getApplication(), "婦人体温計設定画面の次へタップ");

            // choiceOpen stays true after startActivity until onStop clears it, so a double tap
            // can't start RegistDeviceActivity twice.
            if (!choiceOpen) {
                choiceOpen = true;
                
                SettingInfo info = new SettingInfo();
                info.alarmHour = alarmHour;
                info.alarmMin = alarmMin;
                // Indexes are turned back into levels. OFF is sent as on/off value 2 and any other
                // level as 1, which matches handleResult treating 1 as on. For example, buzzer OFF
                // gives buzzOnOff 2 while buzzSoundVolume still gets OFF's value().
                VolumeLevel alarm = VolumeLevel.fromOrdinal(alarmVolumeIndex);
                VolumeLevel buzz = VolumeLevel.fromOrdinal(buzzVolumeIndex);
                info.alarmSoundVolume = alarm.value();
                info.buzzSoundVolume = buzz.value();
                info.alarmOnOff = (alarm == VolumeLevel.OFF) ? 2 : 1;
                info.buzzOnOff = (buzz == VolumeLevel.OFF) ? 2 : 1;
                // The checkbox state is mapped through OnOffState, the same mapping handleResult
                // reverses with matchesValue.
                info.backLightOnOff = OnOffState.fromBoolean(((CheckBox) backLightLayout.findViewWithTag("display")).isChecked()).value();

                // Any current info carried in from the previous screen is replaced by a
                // one-element list holding only this form's values.
                deviceSetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>();
                DeviceSetting.CurrentInfo infos = deviceSetting.new CurrentInfo();
                infos.settinginfo = info;
                deviceSetting.currentinfo.add(infos);
                
                Intent i = new Intent(RegistTemperatureActivity.this,
                        RegistDeviceActivity.class);
                i.putExtra("device_setting", deviceSetting);
                startActivity(i);
            }

            Logger.logDetail(TAG, "mNextButtonListener#onClick", "END");
        }
    };

    private View.OnClickListener alarmTimeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.logDetail(TAG, "mAlarmTimeListener#onClick", "START");

            if (!choiceOpen) {
                choiceOpen = true;
                // The dialog opens on the current alarmHour and alarmMin with request code 1;
                // onTimeChoose or onDismiss later clears choiceOpen.
                TimeChooseDialog.newInstance(self,
                        getString(R.string.dialog_title_choice, getString(R.string.alarm_time)),
                        getString(R.string.dialog_positive_button_label_default),
                        getString(R.string.dialog_negative_button_label_default), alarmHour,
                        alarmMin, 1).show(getSupportFragmentManager(), "dialog");
            }

            Logger.logDetail(TAG, "mAlarmTimeListener#onClick", "END");
        }
    };

    private View.OnClickListener alarmVolumeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.logDetail(TAG, "mAlarmVolumeListener#onClick", "START");

            // Request code 2 routes the pick to the alarm branch of onChooseItem, with the current
            // index preselected.
            showChoiceDialog(R.string.alarm_volume, VolumeLevel.labels(getApplicationContext()),
                    alarmVolumeIndex, 2);

            Logger.logDetail(TAG, "mAlarmVolumeListener#onClick", "END");
        }
    };

    private View.OnClickListener buzzVolumeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.logDetail(TAG, "mBuzzVolumeListener#onClick", "START");

            // Request code 3 routes the pick to the buzzer branch of onChooseItem.
            showChoiceDialog(R.string.buzzer_volume, VolumeLevel.labels(getApplicationContext()),
                    buzzVolumeIndex, 3);

            Logger.logDetail(TAG, "mBuzzVolumeListener#onClick", "END");
        }
    };

    private View.OnClickListener backLightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.logDetail(TAG, "mBackLightListener#onClick", "START");

            // A tap anywhere on the row flips the checkbox tagged display, so the whole row acts
            // as the toggle.
            CheckBox checkbox = (CheckBox) backLightLayout.findViewWithTag("display");
            checkbox.setChecked(!checkbox.isChecked());

            Logger.logDetail(TAG, "mBackLightListener#onClick", "END");
        }
    };

    @Override
    public void onTimeChoose(int requestCode, int resultCode, int hour, int min) {

        // The chosen time goes both to the label and to alarmHour and alarmMin, which Next and
        // onSaveInstanceState read; requestCode and resultCode are not checked.
        choiceOpen = false;

        ((TextView) alarmTimeLayout.findViewWithTag("display")).setText(formatTime(hour, min));

        alarmHour = hour;
        alarmMin = min;
    }

    @Override
    public void onChooseItem(int requestCode, int which, String item) {

        // Once a volume has been picked, a later onStart skips reloading, so server values can't
        // overwrite the user's choice.
        settingsLoaded = true;

        choiceOpen = false;
        TextView targetView = null;

        // Codes match those passed to showChoiceDialog; any other code leaves targetView null and
        // changes nothing shown.
        switch (requestCode) {

            case 2:
                alarmVolumeIndex = which;
                targetView = (TextView) alarmVolumeLayout.findViewWithTag("display");
                break;

            case 3:
                buzzVolumeIndex = which;
                targetView = (TextView) buzzerVolumeLayout.findViewWithTag("display");
                break;
        }

        if (targetView != null) {
            targetView.setText(item);
        }
    }

    @Override
    public void onDismiss(int requestCode) {

        Logger.logDetail(TAG, "onDismiss", "START");

        // Clearing the guard lets the next row tap open a dialog once this one has closed.
        choiceOpen = false;

        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onCancel(int requestCode) {

        Logger.logDetail(TAG, "onCancel", "START");

        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {

        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {

        Logger.logDetail(TAG, "onClickNegativeButton", "START");

        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist_temperature);
        self = this;
        
        Intent i = getIntent();

        deviceSetting = (DeviceSetting) i.getSerializableExtra("device_setting");
        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(nextButtonListener);

        alarmTimeLayout = (RelativeLayout) findViewById(R.id.temperature_alarm_time);
        // The edit field gets the same listener as its row, so tapping either opens the time
        // dialog.
        alarmTimeLayout.setOnClickListener(alarmTimeListener);
        ((EditText) findViewById(R.id.temperature_alarm_time_edit))
                .setOnClickListener(alarmTimeListener);

        alarmVolumeLayout = (RelativeLayout) findViewById(R.id.temperature_alarm_volume);
        alarmVolumeLayout.setOnClickListener(alarmVolumeListener);

        buzzerVolumeLayout = (RelativeLayout) findViewById(R.id.temperature_buzzer_volume);
        buzzerVolumeLayout.setOnClickListener(buzzVolumeListener);

        backLightLayout = (RelativeLayout) findViewById(R.id.temperature_back_light);
        backLightLayout.setOnClickListener(backLightListener);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {

        Logger.logDetail(TAG, "onRestoreInstanceState", "START");

        super.onRestoreInstanceState(state);

        // Keys mirror onSaveInstanceState. Volumes come back as VolumeLevel values and are turned
        // into indexes and labels, which needs the views found in onCreate.
        if (state != null) {

            alarmHour = state.getInt("alarm_time");
            alarmMin = state.getInt("alarm_min");
            alarmVolumeIndex = ((SettingFormActivity.VolumeLevel) state.getSerializable("alarm_volume")).ordinal();
            buzzVolumeIndex = ((SettingFormActivity.VolumeLevel) state.getSerializable("buzz_volume")).ordinal();
            ((TextView) alarmTimeLayout.findViewWithTag("display")).setText(formatTime(state.getInt("alarm_time"), state.getInt("alarm_min")));
            ((TextView) buzzerVolumeLayout.findViewWithTag("display"))
                    .setText((((SettingFormActivity.VolumeLevel) state
                            .getSerializable("buzz_volume")).label(getApplicationContext())));
            ((TextView) alarmVolumeLayout.findViewWithTag("display"))
                    .setText(((SettingFormActivity.VolumeLevel) state
                            .getSerializable("alarm_volume")).label(getApplicationContext()));

            ((CheckBox) backLightLayout.findViewWithTag("display"))
                    .setChecked(state.getBoolean("back_light"));
        }

        Logger.logDetail(TAG, "onRestoreInstanceState", "END");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Logger.logDetail(TAG, "onSaveInstanceState", "START");

        super.onSaveInstanceState(outState);

        // Volumes are saved as VolumeLevel values rather than indexes; onRestoreInstanceState
        // converts them back with ordinal().
        outState.putInt("alarm_time", alarmHour);
        outState.putInt("alarm_min", alarmMin);
        outState.putSerializable("alarm_volume", VolumeLevel.fromOrdinal(alarmVolumeIndex));
        outState.putSerializable("buzz_volume", VolumeLevel.fromOrdinal(buzzVolumeIndex));
        outState.putBoolean("back_light",
                ((CheckBox) backLightLayout.findViewWithTag("display")).isChecked());

        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    @Override
    protected void onResume() {

        Logger.logDetail(TAG, "onResume", "START");

        super.onResume();

        AnalyticsEvents.sendScreenView(RegistTemperatureActivity.this.getApplication(),
                "婦人体温計設定");

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onStart() {

        Logger.logDetail(TAG, "onStart", "START");

        super.onStart();

        // The progress dialog shows on each unloaded start, but a new loader starts only when none
        // is pending; handleResult dismisses the dialog.
        if (!settingsLoaded) {
            showProgressDialog();
            if (loadThread == null) {
                loadThread = new Thread(new SettingLoader(getApplicationContext()));
                loadThread.start();
            }
        }

        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {

        Logger.logDetail(TAG, "onStop", "START");

        super.onStop();

        // A dialog or RegistDeviceActivity may have left choiceOpen set, so stopping clears it
        // along with the progress dialog.
        dismissProgressDialog();
        choiceOpen = false;

        // An interrupt alone may not end a running request. Nulling loadThread makes its posted
        // result fail the loader check and lets the next onStart begin a fresh load.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }

        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * プログレスダイアログを表示します
     */
    private void showProgressDialog() {

        Logger.logDetail(TAG, "showProgressDialog", "START");

        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * プログレスダイアログを消します
     */
    private void dismissProgressDialog() {

        Logger.logDetail(TAG, "dismissProgressDialog", "START");

        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }

    /**
     * 選択ダイアログを表示します
     * 
     * @param titleId 選択ダイアログ表示時のタイトル
     * @param items 選択ダイアログに表示する項目
     * @param checked 選択ダイアログで初期選択となる項目
     * @param requestCode リクエストコード
     */
    private void showChoiceDialog(int titleId, String[] items, int checked, int requestCode) {

        Logger.logDetail(TAG, "showChoiceDialog", "START");

        // A call made while another dialog is open is ignored.
        if (!choiceOpen) {
            choiceOpen = true;
            ChoiceDialogFragment.newInstance(self,
                    getString(R.string.dialog_title_choice, getString(titleId)),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default), items, checked,
                    requestCode).show(getSupportFragmentManager(), "dialog");
        }

        Logger.logDetail(TAG, "showChoiceDialog", "END");
    }

    /**
     * 婦人体温計の設定取得を行うRunnableです
     */
    private class SettingLoader implements Runnable {

        /**
         * Set by initApi; if that fails it stays null and fetchSettings tries again.
         */
        WatashiMoveApi api;

        private Context context;

        SettingLoader(Context context) {

            this.context = context;
        }

        @Override
        public void run() {

            // The request runs on this worker thread; only handleResult, posted to the UI thread,
            // touches views.
            initApi();
            final ApiResult result = fetchSettings();
            // The running thread is captured so the UI runnable can tell whether this load was
            // stopped or replaced in the meantime.
            final Thread loader = Thread.currentThread();

            self.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Only the loader that is still pending may apply its result.
                    if (loadThread == loader) {
                        handleResult(result);
                    }
                }
            });
        }

        protected void initApi() {

            try {
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
        }

        protected ApiResult fetchSettings(Void... params) {

            // The request is sent with no parameters.
            Hashtable<String, String> params2 = new Hashtable<String, String>();

            ApiResult result;

            try {
                // A second getApi attempt here turns a failure into an error ApiResult for
                // handleResult, instead of leaving only the log entry from initApi.
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(getApplicationContext());
                }
                result = new ApiResult(api.freeFormatGetRequest("api/eqsetting.php", params2));
            } catch (WatashiMoveException e) {
                result = new ApiResult(e, context);
            }
            return result;
        }

        protected void handleResult(ApiResult result) {

            // Marks the load finished, so onStart may start another one while settingsLoaded is
            // still false.
            loadThread = null;

            choiceOpen = false;

            // The progress dialog closes for every status, including ones the switch below
            // ignores.
            dismissProgressDialog();

            switch (result.statusCode) {
                
                case 200:
                    DeviceSetting temperatureSetting = null;

                    TextView alarmTimeText = (TextView) alarmTimeLayout
                            .findViewWithTag("display");
                    TextView alarmVolumeText = (TextView) alarmVolumeLayout
                            .findViewWithTag("display");
                    TextView buzzVolumeText = (TextView) buzzerVolumeLayout
                            .findViewWithTag("display");
                    CheckBox backLightCheckbox = (CheckBox) backLightLayout
                            .findViewWithTag("display");

                    // Starts empty so that a JSON or Gson parse failure leaves no entries and
                    // falls through to the defaults below.
                    Collection<DeviceSetting> deviceSettings = new ArrayList<DeviceSetting>();

                    try {
                        Type typedef = new TypeToken<Collection<DeviceSetting>>() {
                        }.getType();
                        // The body is parsed as a JSON object whose datas member is read as text
                        // and handed to Gson as a collection of DeviceSetting.
                        JSONObject value = new JSONObject(String.valueOf(result.value));
                        deviceSettings = new Gson().fromJson(value.getString("datas"),
                                typedef);
                    } catch (JsonSyntaxException e) {
                        Logger.logErrorDetail(TAG, e.getMessage(), e);
                    } catch (JSONException e) {
                        Logger.logErrorDetail(TAG, e.getMessage(), e);
                    }

                    // Only the first entry whose device is the basal thermometer is used; entries
                    // for other devices are skipped.
                    for (DeviceSetting settings : deviceSettings) {
                        if (DeviceId.BasalThermometer.equals(settings.device)) {
                            temperatureSetting = settings;
                            break;
                        }
                    }

                    // With no entry, or an entry without current info, show and keep 6:00, alarm OFF,
                    // buzzer MEDIUM and the back light state for value 1. The return skips the
                    // rest of this case.
                    if (temperatureSetting == null || temperatureSetting.currentinfo == null || temperatureSetting.currentinfo.size() <= 0) {
                        /*
                         *  設定値がない場合は
                         *  デフォルトの値を表示する
                         */
                        alarmHour = 6;
                        alarmMin = 0;
                        alarmTimeText.setText(formatTime(6, 0));
                        alarmVolumeIndex = VolumeLevel.OFF.ordinal();
                        alarmVolumeText.setText(VolumeLevel.OFF.label(self));
                        buzzVolumeIndex = VolumeLevel.MEDIUM.ordinal();
                        buzzVolumeText.setText(VolumeLevel.MEDIUM.label(self));
                        backLightCheckbox.setChecked(OnOffState.matchesValue(1));
                        
                        return;
                    }
                    
                    // Only the first current info entry is applied.
                    SettingInfo settinginfo = temperatureSetting.currentinfo.get(0).settinginfo;
                    alarmHour = settinginfo.alarmHour;
                    alarmMin = settinginfo.alarmMin;
                    alarmTimeText.setText(formatTime(settinginfo.alarmHour, settinginfo.alarmMin));

                    if (settinginfo.alarmSoundVolume == null) {
                        /*
                         * アラーム音量が未設定の場合は1とする
                         */
                        settinginfo.alarmSoundVolume = 1;
                    }
                    
                    // An on/off value of 1 keeps the stored level; any other value shows OFF and
                    // stores index 0. For example, alarmOnOff 2 with volume 3 shows OFF.
                    VolumeLevel alarmLevel = VolumeLevel.fromValue(settinginfo.alarmSoundVolume);
                    boolean isAlarmOn = settinginfo.alarmOnOff == 1;
                    if (isAlarmOn){
                        alarmVolumeIndex = alarmLevel.ordinal();
                    } else {
                        alarmVolumeIndex = 0;
                        alarmLevel = VolumeLevel.OFF;
                    }
                    alarmVolumeText.setText(alarmLevel.label(self));

                    // The buzzer follows the same rule, using buzzOnOff.
                    VolumeLevel buzzLevel = VolumeLevel.fromValue(settinginfo.buzzSoundVolume);
                    boolean isBuzzOn = settinginfo.buzzOnOff == 1;
                    if (isBuzzOn){
                        buzzVolumeIndex = buzzLevel.ordinal();
                    } else {
                        buzzVolumeIndex = 0;
                        buzzLevel = VolumeLevel.OFF;
                    }
                    buzzVolumeText.setText(buzzLevel.label(self));

                    boolean audoBackLightOn = OnOffState.matchesValue(settinginfo.backLightOnOff);
                    backLightCheckbox.setChecked(audoBackLightOn);

                    break;

                // Each error status opens its own SdkErrorDialogs dialog with its own request
                // code; a status outside 200 and 1 to 4 only closes the progress dialog.
                case 1:
                    // Status 1 shows the HTTP dialog when the wrapped error is an HTTP exception,
                    // and the generic dialog otherwise.
                    if (result.error instanceof WatashiMoveHttpException) {
                        WatashiMoveHttpException e = (WatashiMoveHttpException) result.error;
                        SdkErrorDialogs.showHttpError(RegistTemperatureActivity.this,
                                getSupportFragmentManager(), e, 1);
                    } else {
                        SdkErrorDialogs.showUnknownError(RegistTemperatureActivity.this,
                                getSupportFragmentManager(), result.error, 0);
                    }
                    break;
                case 2:
                    SdkErrorDialogs.showApiError(RegistTemperatureActivity.this,
                            getSupportFragmentManager(), result.apiError, 2);
                    break;
                case 3:
                    SdkErrorDialogs.showHttpError(RegistTemperatureActivity.this,
                            getSupportFragmentManager(), result.httpError, 1);
                    break;
                case 4:
                    SdkErrorDialogs.showConfigError(RegistTemperatureActivity.this,
                            getSupportFragmentManager(), result.configError, 3);
                    break;
            }
        }
    }
}
