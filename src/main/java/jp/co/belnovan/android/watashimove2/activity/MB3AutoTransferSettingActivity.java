/*
 * Lets the user turn automatic data transfer on or off, either during device setup or when editing
 * later, and keeps the choice in shared preferences rather than in the device setting object.
 * onCreate takes the incoming DeviceSetting, or the saved-state pair, and builds a separate
 * editable copy. onStart then loads the stored switch state. A tap on the save button writes the
 * preferences and then, depending on the register_mode extra, either moves on to the body-info
 * screen or returns the edited setting to the caller. Back and the action bar both return the
 * untouched original with RESULT_CANCELED. The save button's listener is removed on the first tap
 * and re-attached only by onStop, onDismiss or onChooseItem, so repeated taps cannot run
 * saveSettings twice before one of those callbacks fires.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment.ItemChooseListener;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class MB3AutoTransferSettingActivity extends ProgressBaseActivity
        implements DialogEventListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, ItemChooseListener {

    private static final String TAG = MB3AutoTransferSettingActivity.class.getSimpleName();

    /**
     * Set to true on every click that reaches onClick and carried through saved instance state
     * under "change"; this class only stores and restores it.
     */
    private boolean changed;
    /**
     * Working copy that is handed on when saving. It is a new DeviceSetting, CurrentInfo and
     * SettingInfo chain, distinct from the objects held by originalSetting.
     */
    protected DeviceSetting editSetting;
    /**
     * Setting as received from the launching intent; it is returned as-is with RESULT_CANCELED on
     * back or on any action-bar item.
     */
    protected DeviceSetting originalSetting;
    private Button saveButton;
    private Switch autoTransferSwitch;

    /**
     * 元の設定を複製し、編集用の別オブジェクトとして返す.
     */
    private DeviceSetting deepCopyDeviceSetting() {
        Logger.logDetail(TAG, "deviceSettingDeepCopy", "START");

        // Only the first CurrentInfo is read, so originalSetting must be non-null with a non-empty
        // currentinfo list and a non-null settinginfo, otherwise this throws; any further entries
        // are dropped from the copy.
        SettingInfo setting = originalSetting.currentinfo.get(0).settinginfo;
        DeviceSetting swIntent = new DeviceSetting();

        // Capacity 1 because the copy holds exactly one entry.
        swIntent.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
        DeviceSetting.CurrentInfo info = swIntent.new CurrentInfo();
        // Fields are assigned one by one. A SettingInfo field not listed here keeps the value a
        // freshly constructed SettingInfo has, and any reference-typed value is shared with the
        // original rather than cloned.
        SettingInfo toChange = new SettingInfo();
        toChange.goalStepAttainAlert = setting.goalStepAttainAlert;
        toChange.goalStep = setting.goalStep;
        toChange.goalStepNotAttainAlert = setting.goalStepNotAttainAlert;
        toChange.goalStepNotAttainHour = setting.goalStepNotAttainHour;
        toChange.goalStepNotAttainMin = setting.goalStepNotAttainMin;
        toChange.fastStepAlert = setting.fastStepAlert;
        toChange.fastStepAlertInterval = setting.fastStepAlertInterval;
        toChange.alarmKind = setting.alarmKind;
        toChange.alarmSun = setting.alarmSun;
        toChange.alarmMon = setting.alarmMon;
        toChange.alarmTue = setting.alarmTue;
        toChange.alarmWed = setting.alarmWed;
        toChange.alarmThu = setting.alarmThu;
        toChange.alarmFri = setting.alarmFri;
        toChange.alarmSat = setting.alarmSat;
        toChange.alarmStartTimeWidth = setting.alarmStartTimeWidth;
        toChange.alarmSoundTime = setting.alarmSoundTime;
        toChange.snoozeInterval = setting.snoozeInterval;
        toChange.remainingPower = setting.remainingPower;
        toChange.autoModeSwitcher = setting.autoModeSwitcher;
        toChange.aroundSleepTimeSetting = setting.aroundSleepTimeSetting;
        toChange.pushAlert = setting.pushAlert;
        info.settinginfo = toChange;
        swIntent.currentinfo.add(info);

        Logger.logDetail(TAG, "deviceSettingDeepCopy", "END");
        return swIntent;
    }

    /**
     * 保存ボタン処理
     */
    private void saveSettings() {
        Logger.logDetail(TAG, "onClickSave", "START");
        SettingInfo settingInfo = editSetting.currentinfo.get(0).settinginfo;

        // The switch state, not editSetting, is what gets persisted. The interval is written as 10
        // only when turning on, so turning off leaves any earlier interval in place.
        boolean isChecked = autoTransferSwitch.isChecked();
        if (isChecked) {
            SharedPreferencesUtil.writeAutoTransferInterval(this, 10);
        }
        SharedPreferencesUtil.writeAutoDataTransferChecked(this, isChecked);

        Intent i = getIntent();
        // A missing extra defaults to 1. Modes 0 and 1 continue forward to
        // MB3BodyInfoSettingActivity without finishing this screen. Any other mode, for example 2,
        // which initViews marks by relabeling the save button, returns the edited setting with
        // RESULT_OK and closes.
        int registerMode = i.getIntExtra("register_mode", 1);
        if (registerMode == 1
                || registerMode == 0) {
            // A new intent is built here, whereas the else branch reuses the launching intent so
            // that its other extras travel back with the result.
            i = new Intent(this, MB3BodyInfoSettingActivity.class);
            i.putExtra("device_setting", editSetting);
            i.putExtra("register_mode", registerMode);
            startActivity(i);
        } else {
            i.putExtra("device_setting", editSetting);
            i.putExtra("register_mode", registerMode);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
        Logger.logDetail(TAG, "onClickSave", "END");
    }

    private void setClickListenerEnabled(boolean enabled) {
        Logger.logDetail(TAG, "setClickListener", "START");
        // Attaching and detaching the listener is the double-tap guard: onClick calls this with
        // false before saving, and the save button stays inert until a later call with true.
        if (enabled) {
            saveButton.setOnClickListener(this);
        } else {
            saveButton.setOnClickListener(null);
        }
        Logger.logDetail(TAG, "setClickListener", "END");
    }

    private void switchAutoTransferView(boolean isOn, int id) {
        Logger.logDetail(TAG, "switchAutoTransferView", "START");
        // Only the auto-transfer switch sends an event, with a label chosen by the new checked
        // state; any other id does nothing.
        switch (id) {
            case R.id.auto_transfer_info_switch:

                if (isOn) {
                    AnalyticsEvents.sendSwitchOnEvent(
                            getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u81ea\u52d5\u30c7\u30fc\u30bf\u8ee2\u9001\u8a2d\u5b9a\u753b\u9762\u306e\u81ea\u52d5\u30c7\u30fc\u30bf\u8ee2\u9001ON");
                } else {
                    AnalyticsEvents.sendSwitchOffEvent(
                            getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u81ea\u52d5\u30c7\u30fc\u30bf\u8ee2\u9001\u8a2d\u5b9a\u753b\u9762\u306e\u81ea\u52d5\u30c7\u30fc\u30bf\u8ee2\u9001OFF");
                }

                // auto transfer
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "switchAutoTransferView", "END");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_auto_transfer_setting;
    }

    @Override
    protected void initViews() {
        Logger.logDetail(TAG, "initView", "START");

        autoTransferSwitch = (Switch) findViewById(R.id.auto_transfer_info_switch);
        saveButton = (Button) findViewById(R.id.save_button);

        int registerMode = getIntent().getIntExtra("register_mode",
                1);
        // Mode 2 is the only mode that changes the button text; the default of 1 matches the one
        // used in saveSettings.
        if (registerMode == 2) {
            saveButton.setText(R.string.btn_setting);
        }
        // Once this listener is registered, every change of the switch state sends an analytics
        // event, including the programmatic setChecked in onStart when it actually flips the
        // switch.
        autoTransferSwitch.setOnCheckedChangeListener(this);

        setClickListenerEnabled(true);
        ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 9);

        Logger.logDetail(TAG, "initView", "END");
    }

    protected void setAutoTransferChecked(boolean isChecked) {
        Logger.logDetail(TAG, "setValue", "START");

        autoTransferSwitch.setChecked(isChecked);

        Logger.logDetail(TAG, "setValue", "END");
    }

    /* Implementation of ItemChooseListener */
    @Override
    public void onChooseItem(int id, int index, String itemTitle) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        SettingInfo settingInfo = editSetting.currentinfo.get(0).settinginfo;

        // The only effect is re-arming the save button after a choice; the chosen id, index and
        // title are not applied to editSetting here.
        setClickListenerEnabled(true);

        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(TAG, "onBackPressed", "START");
        Intent i = getIntent();
        // The original, not the edited copy, goes back, so the caller receives the setting as it
        // was before this screen.
        i.putExtra("device_setting", originalSetting);
        setResult(Activity.RESULT_CANCELED, i);
        super.onBackPressed();
        Logger.logDetail(TAG, "onBackPressed", "END");
    }

    /* Implementation of DialogEventListener */
    @Override
    public void onCancel(int id) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /* Implementation of OnCheckedChangeListener */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        Logger.logDetail(TAG, "onCheckedChanged", "START");
        switchAutoTransferView(isChecked, buttonView.getId());
        Logger.logDetail(TAG, "onCheckedChanged", "END");
    }

    /* Implementation of OnClickListener */
    @Override
    public void onClick(View v) {
        Logger.logDetail(TAG, "onClick", "START");
        // The flag and the listener removal happen for any view routed here, even for ids that
        // fall to the default case.
        changed = true;
        // avoid double transition
        setClickListenerEnabled(false);

        switch (v.getId()) {
            case R.id.save_button:
                AnalyticsEvents.sendTapEvent(
                        getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u81ea\u52d5\u30c7\u30fc\u30bf\u8ee2\u9001\u8a2d\u5b9a\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
                saveSettings();
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    /* Implementation of DialogEventListener */
    @Override
    public void onClickNegativeButton(int id) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        // After recreation both settings come from the keys written in onSaveInstanceState, so the
        // copy is not rebuilt from the intent; on a fresh start changed stays false.
        if (savedInstanceState != null) {
            editSetting = (DeviceSetting) savedInstanceState.getSerializable(
                    "change_device_setting");
            originalSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
            changed = savedInstanceState.getBoolean("change");
        } else {
            originalSetting = (DeviceSetting) getIntent().getSerializableExtra("device_setting");
            // Must follow the assignment above, because deepCopyDeviceSetting reads
            // originalSetting.
            editSetting = deepCopyDeviceSetting();
        }
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDismiss(int id) {
        Logger.logDetail(TAG, "onDismiss", "START");
        // Dialog dismissal is one of the points that re-arms the save button after onClick
        // disabled it.
        setClickListenerEnabled(true);
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        Intent i = getIntent();
        // Any menu item, not only home, cancels this way and finishes.
        i.putExtra("device_setting", originalSetting);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(
                getApplication(),
                "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u81ea\u52d5\u30c7\u30fc\u30bf\u8ee2\u9001\u8a2d\u5b9a");
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate; restoring depends on DeviceSetting being
        // Serializable.
        outState.putSerializable("change_device_setting", editSetting);
        outState.putSerializable("device_setting", originalSetting);
        outState.putBoolean("change", changed);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        // The switch is reloaded from preferences on every start, so returning from the body-info
        // screen shows the value that saveSettings wrote.
        boolean isChanged = SharedPreferencesUtil.readAutoDataTransferChecked(this);
        setAutoTransferChecked(isChanged);

        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // In modes 0 and 1, saving starts another activity without finishing this one. Re-arming
        // here when this screen stops lets the user save again after coming back.
        setClickListenerEnabled(true);
        Logger.logDetail(TAG, "onStop", "END");
    }
}
