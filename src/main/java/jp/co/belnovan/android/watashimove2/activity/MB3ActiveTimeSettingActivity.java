/*
 * Edits two fields of a device setting: whether the fast-step alert is on (1) or off (2), and its
 * interval, which is picked from a list of ActiveTimeSpan labels. The screen holds the
 * DeviceSetting it received, unchanged, and a working copy that every edit is written into. The
 * changed flag chooses which of the two onStart displays, and all three values survive recreation
 * through the saved instance state. Back and the toolbar return the untouched original with
 * RESULT_CANCELED. Save passes the copy on: it goes forward to MB3AutoModeSettingBeginActivity in
 * register modes 0 and 1, and back to the caller as RESULT_OK in any other mode. Click listeners
 * are removed while a dialog or save is in progress and are put back when the dialog ends or the
 * screen stops.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.ActiveTimeSpan;

/**
 * MB3アクティブ時間設定画面
 */
public class MB3ActiveTimeSettingActivity extends ProgressBaseActivity
        implements SimpleDialogFragment.DialogEventListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        ChoiceDialogFragment.ItemChooseListener {
    private static final String TAG = MB3ActiveTimeSettingActivity.class.getSimpleName();

    /**
     * The setting as received through the intent; it is never edited here and is handed back
     * whenever the screen is cancelled.
     */
    protected DeviceSetting deviceSetting;
    /**
     * The working copy; the switch, the dialog and save all write into its first SettingInfo, and
     * it is what gets passed on when the user saves.
     */
    protected DeviceSetting copiedDeviceSetting;
    /**
     * Set to true by any switch toggle or click; onStart then shows the copy instead of the
     * original. It is stored under "change" across recreation.
     */
    private boolean changed;

    private Switch fastStepAlertSwitch;
    private LinearLayout timeContainer;
    private TextView timeText;
    private Button saveButton;

    /**
     * DeviceSetting Object Deep Copy処理
     */
    private DeviceSetting copyDeviceSetting() {
        // Builds a new DeviceSetting holding one CurrentInfo with a new SettingInfo, copying the
        // 22 listed fields from the first entry of deviceSetting. Entries after index 0 are not
        // carried over. deviceSetting must be non-null with a non-empty currentinfo, otherwise
        // this throws.
        Logger.logDetail(TAG, "deviceSettingDeepCopy", "START");

        SettingInfo src = deviceSetting.currentinfo.get(0).settinginfo;
        DeviceSetting copyDeviceSetting = new DeviceSetting();
        copyDeviceSetting.currentinfo = new ArrayList<>(1);
        // CurrentInfo is an inner class, so it needs an enclosing instance; this ties it to the
        // copy.
        DeviceSetting.CurrentInfo machineDao = copyDeviceSetting.new CurrentInfo();
        SettingInfo settingInfo = new SettingInfo();

        settingInfo.goalStepAttainAlert = src.goalStepAttainAlert;
        settingInfo.goalStep = src.goalStep;
        settingInfo.goalStepNotAttainAlert = src.goalStepNotAttainAlert;
        settingInfo.goalStepNotAttainHour = src.goalStepNotAttainHour;
        settingInfo.goalStepNotAttainMin = src.goalStepNotAttainMin;
        settingInfo.fastStepAlert = src.fastStepAlert;
        settingInfo.fastStepAlertInterval = src.fastStepAlertInterval;
        settingInfo.alarmKind = src.alarmKind;
        settingInfo.alarmSun = src.alarmSun;
        settingInfo.alarmMon = src.alarmMon;
        settingInfo.alarmTue = src.alarmTue;
        settingInfo.alarmWed = src.alarmWed;
        settingInfo.alarmThu = src.alarmThu;
        settingInfo.alarmFri = src.alarmFri;
        settingInfo.alarmSat = src.alarmSat;
        settingInfo.alarmStartTimeWidth = src.alarmStartTimeWidth;
        settingInfo.alarmSoundTime = src.alarmSoundTime;
        settingInfo.snoozeInterval = src.snoozeInterval;
        settingInfo.remainingPower = src.remainingPower;
        settingInfo.autoModeSwitcher = src.autoModeSwitcher;
        settingInfo.aroundSleepTimeSetting = src.aroundSleepTimeSetting;
        settingInfo.pushAlert = src.pushAlert;

        machineDao.settinginfo = settingInfo;
        copyDeviceSetting.currentinfo.add(machineDao);

        Logger.logDetail(TAG, "deviceSettingDeepCopy", "END");
        return copyDeviceSetting;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_active_time_setting;
    }

    @Override
    protected void initViews() {
        Logger.logDetail(TAG, "initView", "START");

        fastStepAlertSwitch = (Switch) findViewById(R.id.active_time_info_switch);
        timeContainer = (LinearLayout) findViewById(R.id.active_time_info_time_container);
        timeText = (TextView) findViewById(R.id.active_time_info_time_text_view);
        saveButton = (Button) findViewById(R.id.save_button);

        // When the extra is missing, the mode defaults to 1. Mode 2 relabels the button, matching
        // saveSettings, which returns a result in that mode instead of moving forward.
        int registerMode = getIntent().getIntExtra("register_mode", 1);
        if (registerMode == 2) {
            saveButton.setText(R.string.btn_setting);
        }

        // From here on, the setChecked call in bindSettingInfo runs onCheckedChanged whenever it
        // actually flips the switch, and that also sets changed.
        fastStepAlertSwitch.setOnCheckedChangeListener(this);
        // With enabled set to true, save is always clickable, while the time row is clickable only
        // if the switch is already on.
        setClickListeners(true);
        ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 4);

        Logger.logDetail(TAG, "initView", "END");
    }

    protected void bindSettingInfo(SettingInfo settingInfo) {
        // Only fastStepAlert == 1 counts as on; a value of 2, any other number or null shows the
        // switch as off. updateGoalStepView writes the result into the copy, so a null in the
        // source becomes 2 there.
        Logger.logDetail(TAG, "setValue", "START");
        boolean active_switcher;
        if (Integer.valueOf(1).equals(settingInfo.fastStepAlert)) {
            active_switcher = true;
        } else {
            active_switcher = false;
        }
        if (settingInfo.fastStepAlert != null) {
            updateGoalStepView(active_switcher, R.id.active_time_info_switch);
        } else {
            updateGoalStepView(false, R.id.active_time_info_switch);
        }
        fastStepAlertSwitch.setChecked(active_switcher);
        // 時間設定
        Integer fastStepAlertInterval = settingInfo.fastStepAlertInterval;
        // A null interval shows the mb3_active_time label formatted with 30. Any other value is
        // shown as the label of the ActiveTimeSpan for that value.
        if (fastStepAlertInterval != null) {
            timeText.setText(ActiveTimeSpan.fromValue(
                    fastStepAlertInterval.intValue()).getLabel(this));
        } else {
            timeText.setText(
                    getString(R.string.mb3_active_time,
                            Integer.valueOf(30)));
        }
        Logger.logDetail(TAG, "setValue", "END");
    }

    @Override
    public void onChooseItem(int requestCode, int which, String item) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        // requestCode is the time container id that showTimePicker passes to ChoiceDialogFragment.
        // The chosen label is shown, and the value of its span is stored in the copy's interval.
        SettingInfo settingInfo = copiedDeviceSetting.currentinfo.get(0).settinginfo;
        // 表示値をセット
        if (requestCode == R.id.active_time_info_time_container) {
            timeText.setText(item); // 表示テキストを変更
            // 選択された時間
            settingInfo.fastStepAlertInterval =
                    ActiveTimeSpan.fromLabel(mActivity, item).getValue();
        }
        // 選択された時間
        ActiveTimeSpan.fromLabel(getApplicationContext(), timeText.getText().toString());
        // This puts back the listeners that onClick removed before opening the dialog.
        setClickListeners(true);
        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(TAG, "onBackPressed", "START");
        // The original, unedited setting is returned with RESULT_CANCELED on the launching intent.
        // The result is set before super.onBackPressed, because that call finishes the activity.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
        Logger.logDetail(TAG, "onBackPressed", "END");
    }

    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.logDetail(TAG, "onCheckedChanged", "START");
        // Marking the change here makes onStart show the copy, and the user's toggle with it,
        // after a restart or recreation.
        changed = true;
        updateGoalStepView(isChecked, R.id.active_time_info_switch);
        Logger.logDetail(TAG, "onCheckedChanged", "END");
    }

    @Override
    public void onClick(View v) {
        Logger.logDetail(TAG, "onClick", "START");
        // Both listeners are removed first, so a second tap does nothing until onChooseItem,
        // onDismiss or onStop puts them back.
        changed = true;
        setClickListeners(false);
        switch (v.getId()) {
            case R.id.active_time_info_time_container:
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30a2\u30af\u30c6\u30a3\u30d6\u6642\u9593\u901a\u77e5\u8a2d\u5b9a\u753b\u9762\u306e\u8a2d\u5b9a\u30bf\u30c3\u30d7");
                showTimePicker();
                break;
            case R.id.save_button:
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30a2\u30af\u30c6\u30a3\u30d6\u6642\u9593\u901a\u77e5\u8a2d\u5b9a\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
                saveSettings();
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        // Restored state takes priority over the intent, and the copy is not rebuilt, so edits in
        // progress survive a recreation such as a rotation.
        if (savedInstanceState != null) {
            copiedDeviceSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
            deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
            changed = savedInstanceState.getBoolean("change");
        } else {
            deviceSetting = (DeviceSetting) getIntent()
                    .getSerializableExtra("device_setting");
            // copyDeviceSetting reads deviceSetting, so that field must be assigned on the line
            // before.
            copiedDeviceSetting = copyDeviceSetting();
        }

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        // This restores clicks when the dialog closes without a choice being made.
        setClickListeners(true);
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        // Every menu item, including the home button, is handled as a cancel: the original is
        // returned with RESULT_CANCELED, and true consumes the event.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(),
                "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30a2\u30af\u30c6\u30a3\u30d6\u6642\u9593\u901a\u77e5\u8a2d\u5b9a");
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putSerializable("change_device_setting", copiedDeviceSetting);
        outState.putSerializable("device_setting", deviceSetting);
        outState.putBoolean("change", changed);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        // For example, if the user turns the switch off and rotates the screen, changed comes back
        // as true. The copy, with fastStepAlert 2, is then shown rather than the original, which
        // still holds 1.
        DeviceSetting showSetting = changed ? copiedDeviceSetting : deviceSetting;
        bindSettingInfo(showSetting.currentinfo.get(0).settinginfo);
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // After save moves forward in mode 0 or 1, this activity stays in the stack with its
        // listeners removed. Putting them back here keeps the screen usable when the user returns
        // to it.
        setClickListeners(true);
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * 時間選択ダイアログ
     */
    private void showTimePicker() {
        Logger.logDetail(TAG, "onClickActiveTime", "START");
        // The preselected row is the ordinal of the ActiveTimeSpan whose label matches the text
        // now shown. The request code is the time container id that onChooseItem checks.
        int selected = 0;
        String[] items = ActiveTimeSpan.getLabels(mActivity);
        String text = timeText.getText().toString();
        selected = ActiveTimeSpan.fromLabel(mActivity, text).ordinal();
        String title = getString(R.string.mb3_active_time_time_select_text);
        ChoiceDialogFragment.newInstance(mActivity, title,
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                items,
                selected,
                R.id.active_time_info_time_container)
                .show(getSupportFragmentManager(), "tag_time_picker");
        Logger.logDetail(TAG, "onClickActiveTime", "END");
    }

    /**
     * 設定保存クリック
     */
    private void saveSettings() {
        Logger.logDetail(TAG, "onClickSave", "START");
        // The switch state is written to the copy as 1 or 2. The interval is read again from the
        // shown label only while the switch is on; when it is off, the copy keeps its previous
        // interval.
        SettingInfo settingInfo = copiedDeviceSetting.currentinfo.get(0).settinginfo;
        boolean check = fastStepAlertSwitch.isChecked();
        settingInfo.fastStepAlert = check ? 1 : 2;
        if (check) {
            settingInfo.fastStepAlertInterval = ActiveTimeSpan.fromLabel(this, timeText.getText().toString()).getValue();
        }
        Intent intent = getIntent();
        int mode = intent.getIntExtra("register_mode", 1);
        // Mode 0 or 1 (1 is also the default) opens the next setup screen with the copy and the
        // same mode, and this screen stays open. Any other mode, such as 2, puts the copy on the
        // launching intent and finishes with RESULT_OK.
        if (mode == 0
                || mode == 1) {
            Intent intent2 = new Intent(MB3ActiveTimeSettingActivity.this,
                    MB3AutoModeSettingBeginActivity.class);
            intent2.putExtra("device_setting",
                    copiedDeviceSetting);
            intent2.putExtra("register_mode", mode);
            startActivity(intent2);
        } else {
            intent.putExtra("device_setting",
                    copiedDeviceSetting);
            intent.putExtra("register_mode", mode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        Logger.logDetail(TAG, "onClickSave", "END");
    }

    /**
     * クリックリスナーセット
     */
    private void setClickListeners(final boolean enabled) {
        Logger.logDetail(TAG, "setClickListener", "START");
        // When enabled, whether the time row is clickable follows the switch, and save is always
        // clickable. When disabled, both are cleared.
        if (enabled) {
            // 時間設定クリック
            if (fastStepAlertSwitch.isChecked()) {
                timeContainer.setOnClickListener(this);
            } else {
                timeContainer.setOnClickListener(null);
            }
            saveButton.setOnClickListener(this);
            return;
        } else {
            timeContainer.setOnClickListener(null);
            saveButton.setOnClickListener(null);
        }
        Logger.logDetail(TAG, "setClickListener", "END");
    }

    /**
     * スイッチのON/OFFに応じて時間設定の表示と設定値を切り替える
     */
    private void updateGoalStepView(boolean isChecked,
                                    int id) {
        // Only the switch id is handled; any other id leaves the views and settings as they are.
        // The method restyles the title and the time text and writes fastStepAlert into the copy,
        // even when it is called from bindSettingInfo while the original is on display.
        Logger.logDetail(TAG, "switchGoalStepView", "START");
        SettingInfo settingInfo = copiedDeviceSetting.currentinfo.get(0).settinginfo;
        if (id == R.id.active_time_info_switch) {
            TextView title = (TextView) findViewById(R.id.active_time_info_time_title);
            TextView timeText = (TextView) findViewById(R.id.active_time_info_time_text_view);

            if (isChecked) {
                AppUtils.setTextAppearanceCompat(title, R.style.MiddleBlack, getApplicationContext());
                AppUtils.setTextAppearanceCompat(timeText, R.style.MiddleDarkGray, getApplicationContext());

                // ON
                settingInfo.fastStepAlert = 1;
                timeContainer.setOnClickListener(this);
            } else {
                AppUtils.setTextAppearanceCompat(title, R.style.MiddleLightGray, getApplicationContext());
                AppUtils.setTextAppearanceCompat(timeText, R.style.MiddleLightGray, getApplicationContext());
                settingInfo.fastStepAlert = 2;
                timeContainer.setOnClickListener(null);
            }
        }
        Logger.logDetail(TAG, "switchGoalStepView", "END");
    }
}
