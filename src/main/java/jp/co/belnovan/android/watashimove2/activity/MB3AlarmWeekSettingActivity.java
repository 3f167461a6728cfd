/*
 * Edits which weekdays one band alarm rings on and at what time, then hands the result back to the
 * screen that opened it. onCreate takes the original DeviceSetting and an optional
 * MB3AlarmWeekList, either from the launching intent or from saved state, and builds an editable
 * copy. onStart draws the time and the seven day rows from the original through bindValues and
 * bindWeekLine. bindWeekLine fills weekEnabled, and setClickListeners and applyWeekParam later
 * read it. Saving writes the checked days into the copy and returns it with RESULT_OK; back and
 * the other menu items return the original with RESULT_CANCELED. onStop records the checkbox
 * states, and onStart puts them back when the user has made a change.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmWeekList;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;

/**
 * Registers itself as the click listener for the rows and the save button, and as the callback
 * target of the time and simple dialogs, so every user action comes back to one of the methods
 * below.
 */
public class MB3AlarmWeekSettingActivity extends ProgressBaseActivity
        implements SimpleDialogFragment.DialogEventListener, TimeChooseDialog.TimeChooseEventListener, View.OnClickListener {

    private static final String LOG_TAG = MB3AlarmWeekSettingActivity.class.getSimpleName();

    /**
     * The setting as received, left unedited; it feeds the day rows in onStart and is returned on
     * every cancel path.
     */
    protected DeviceSetting deviceSetting;
    /**
     * A copy of deviceSetting built in onCreate; saveSettings writes only into it and returns it
     * as the result.
     */
    protected DeviceSetting changedDeviceSetting;
    /**
     * The alarm entry being edited, or null when a new alarm is being set up. It decides the
     * initial time, which days start checked and whether the menu item exists.
     */
    protected MB3AlarmWeekList weekList;
    /**
     * Boxed values that are unboxed in applyWeekParam and onSaveInstanceState, so onCreate must
     * set both before either runs.
     */
    private Integer alarmHour;
    private Integer alarmMinute;
    /**
     * Set by any row tap, time-row tap, save or menu clear; it tells onStart to restore the stored
     * checkbox states over the freshly bound ones.
     */
    private boolean changed;
    // Indexed by day of week, 1 (Monday) to 7 (Sunday)
    private boolean[] weekEnabled = new boolean[8];
    /**
     * Checkbox states read back from the saved instance state or recorded in onStop. onStart uses
     * them only when changed is true.
     */
    private boolean mondayStored;
    private boolean tuesdayStored;
    private boolean wednesdayStored;
    private boolean thursdayStored;
    private boolean fridayStored;
    private boolean saturdayStored;
    private boolean sundayStored;

    /**
     * Set in initViews and passed wherever this activity is the listener or the dialog's event
     * target.
     */
    private MB3AlarmWeekSettingActivity thisActivity;
    private TextView timeText;
    private LinearLayout mondayContainer;
    private CheckBox mondayCheck;
    private TextView mondayTitle;
    private LinearLayout tuesdayContainer;
    private CheckBox tuesdayCheck;
    private TextView tuesdayTitle;
    private LinearLayout wednesdayContainer;
    private CheckBox wednesdayCheck;
    private TextView wednesdayTitle;
    private LinearLayout thursdayContainer;
    private CheckBox thursdayCheck;
    private TextView thursdayTitle;
    private LinearLayout fridayContainer;
    private CheckBox fridayCheck;
    private TextView fridayTitle;
    private LinearLayout saturdayContainer;
    private CheckBox saturdayCheck;
    private TextView saturdayTitle;
    private LinearLayout sundayContainer;
    private CheckBox sundayCheck;
    private TextView sundayTitle;
    private LinearLayout weekTimeContainer;
    private Button saveButton;

    /**
     * Builds a new DeviceSetting holding one CurrentInfo whose SettingInfo gets each listed field
     * from the first entry of deviceSetting. deviceSetting must already be set and hold at least
     * one currentinfo entry, otherwise get(0) fails. The per-day alarm fields are assigned as they
     * are rather than rebuilt.
     */
    private DeviceSetting copyDeviceSetting() {
        Logger.logDetail(LOG_TAG, "deviceSettingDeepCopy", "START");

        SettingInfo srcDeviceSetting = deviceSetting.currentinfo.get(0).settinginfo;

        DeviceSetting changedDeviceSetting = new DeviceSetting();
        changedDeviceSetting.currentinfo = new ArrayList<>(1);

        DeviceSetting.CurrentInfo currentInfo = changedDeviceSetting.new CurrentInfo();
        SettingInfo changeSettingInfo = new SettingInfo();
        changeSettingInfo.goalStepAttainAlert = srcDeviceSetting.goalStepAttainAlert;
        changeSettingInfo.goalStep = srcDeviceSetting.goalStep;
        changeSettingInfo.goalStepNotAttainAlert = srcDeviceSetting.goalStepNotAttainAlert;
        changeSettingInfo.goalStepNotAttainHour = srcDeviceSetting.goalStepNotAttainHour;
        changeSettingInfo.goalStepNotAttainMin = srcDeviceSetting.goalStepNotAttainMin;
        changeSettingInfo.fastStepAlert = srcDeviceSetting.fastStepAlert;
        changeSettingInfo.fastStepAlertInterval = srcDeviceSetting.fastStepAlertInterval;
        changeSettingInfo.alarmKind = srcDeviceSetting.alarmKind;
        changeSettingInfo.alarmSun = srcDeviceSetting.alarmSun;
        changeSettingInfo.alarmMon = srcDeviceSetting.alarmMon;
        changeSettingInfo.alarmTue = srcDeviceSetting.alarmTue;
        changeSettingInfo.alarmWed = srcDeviceSetting.alarmWed;
        changeSettingInfo.alarmThu = srcDeviceSetting.alarmThu;
        changeSettingInfo.alarmFri = srcDeviceSetting.alarmFri;
        changeSettingInfo.alarmSat = srcDeviceSetting.alarmSat;
        changeSettingInfo.alarmStartTimeWidth = srcDeviceSetting.alarmStartTimeWidth;
        changeSettingInfo.alarmSoundTime = srcDeviceSetting.alarmSoundTime;
        changeSettingInfo.snoozeInterval = srcDeviceSetting.snoozeInterval;
        changeSettingInfo.remainingPower = srcDeviceSetting.remainingPower;
        changeSettingInfo.autoModeSwitcher = srcDeviceSetting.autoModeSwitcher;
        changeSettingInfo.aroundSleepTimeSetting = srcDeviceSetting.aroundSleepTimeSetting;
        changeSettingInfo.pushAlert = srcDeviceSetting.pushAlert;

        currentInfo.settinginfo = changeSettingInfo;
        changedDeviceSetting.currentinfo.add(currentInfo);

        Logger.logDetail(LOG_TAG, "deviceSettingDeepCopy", "END");
        return changedDeviceSetting;

    }

    /**
     * Reads the current time back from the label instead of from alarmHour and alarmMinute. For
     * example, "07:30" splits into two parts, giving hour 7 and minute 30. Any text that does not
     * split into exactly two parts opens the picker at 0:00.
     */
    private void showTimePicker() {
        Logger.logDetail(LOG_TAG, "onClickAlarmTime", "START");

        String[] time = timeText.getText().toString().split(":");
        int hour = 0;
        int minute = 0;
        if (time.length == 2) {
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
        }

        String title = getString(R.string.label_alarm_time);
        TimeChooseDialog timeChooseDialog = TimeChooseDialog.newInstance(
                thisActivity,
                getString(R.string.moveband_select_dialog_title_base, title),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                hour,
                minute,
                R.id.unachieve_step_info_time_container);

        // The chosen time arrives in onTimeChoose. Listeners stay off until onTimeChoose or
        // onDismiss turns them back on, because onClick does not restore them for this row.
        timeChooseDialog.show(getSupportFragmentManager(), "tag_time_picker");

        Logger.logDetail(LOG_TAG, "onClickAlarmTime", "END");
    }

    /**
     * Day numbers 1 to 7 pair Monday to Sunday with the same alarm field and checkbox as in
     * bindValues. The order of the seven calls does not matter, since each touches only its own
     * day.
     */
    private void saveSettings() {
        Logger.logDetail(LOG_TAG, "onClickSave", "START");

        SettingInfo currentSettingInfo = this.deviceSetting.currentinfo.get(0).settinginfo;
        SettingInfo changedSettingInfo = this.changedDeviceSetting.currentinfo.get(0).settinginfo;

        applyWeekParam(1, changedSettingInfo.alarmMon, mondayCheck);
        applyWeekParam(2, changedSettingInfo.alarmTue, tuesdayCheck);
        applyWeekParam(3, changedSettingInfo.alarmWed, wednesdayCheck);
        applyWeekParam(4, changedSettingInfo.alarmThu, thursdayCheck);
        applyWeekParam(5, changedSettingInfo.alarmFri, fridayCheck);
        applyWeekParam(6, changedSettingInfo.alarmSat, saturdayCheck);
        applyWeekParam(7, changedSettingInfo.alarmSun, sundayCheck);

        // Reuses the launching intent, so the result carries its other extras as well, with
        // "device_setting" replaced by the edited copy.
        Intent data = getIntent();
        data.putExtra("device_setting", this.changedDeviceSetting);
        setResult(RESULT_OK, data);
        finish();

        Logger.logDetail(LOG_TAG, "onClickSave", "END");
    }

    /**
     * With setAll true, a day row reacts to taps only when weekEnabled marks it editable, while
     * the time row and the save button always react. With false, every listener is removed;
     * onClick does this first so that a second tap cannot arrive while a tap is still being
     * handled.
     */
    private void setClickListeners(boolean setAll) {
        Logger.logDetail(LOG_TAG, "setClickListener", "START");

        if (setAll) {
            mondayContainer.setOnClickListener(weekEnabled[1] ? thisActivity : null);
            tuesdayContainer.setOnClickListener(weekEnabled[2] ? thisActivity : null);
            wednesdayContainer.setOnClickListener(weekEnabled[3] ? thisActivity : null);
            thursdayContainer.setOnClickListener(weekEnabled[4] ? thisActivity : null);
            fridayContainer.setOnClickListener(weekEnabled[5] ? thisActivity : null);
            saturdayContainer.setOnClickListener(weekEnabled[6] ? thisActivity : null);
            sundayContainer.setOnClickListener(weekEnabled[7] ? thisActivity : null);
            weekTimeContainer.setOnClickListener(thisActivity);
            saveButton.setOnClickListener(thisActivity);
        } else {
            mondayContainer.setOnClickListener(null);
            tuesdayContainer.setOnClickListener(null);
            wednesdayContainer.setOnClickListener(null);
            thursdayContainer.setOnClickListener(null);
            fridayContainer.setOnClickListener(null);
            saturdayContainer.setOnClickListener(null);
            sundayContainer.setOnClickListener(null);
            weekTimeContainer.setOnClickListener(null);
            saveButton.setOnClickListener(null);
        }

        Logger.logDetail(LOG_TAG, "setClickListener", "END");
    }

    /**
     * A checked day gets alarmAlert 1 and the chosen hour and minute. An unchecked day that was
     * editable gets alarmAlert 2. An unchecked day that bindWeekLine disabled is left exactly as
     * it was. For example, Tuesday with alarmAlert already 1 and not listed in weekList stays
     * untouched.
     */
    private void applyWeekParam(int day, MB3AlarmSetting alarmParam, CheckBox target) {
        Logger.logDetail(LOG_TAG, "setWeekParam", "START");

        if (target.isChecked()) {

            alarmParam.alarmAlert = 1;
            alarmParam.alarmHour = alarmHour;
            alarmParam.alarmMin = alarmMinute;

        } else {

            // weekEnabled must already be filled by bindWeekLine, which onStart does before any
            // save can happen.
            if (weekEnabled[day]) {
                alarmParam.alarmAlert = 2;
            }

        }

        Logger.logDetail(LOG_TAG, "setWeekParam", "END");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_alarm_week_setting;
    }

    @Override
    protected void initViews() {
        Logger.logDetail(LOG_TAG, "initView", "START");

        thisActivity = this;

        timeText = findViewById(R.id.alarm_week_time_text_view);
        mondayContainer = findViewById(R.id.alarm_monday_container);
        mondayCheck = findViewById(R.id.monday_check);
        mondayTitle = findViewById(R.id.alarm_monday_text_title);
        tuesdayContainer = findViewById(R.id.alarm_tuesday_container);
        tuesdayCheck = findViewById(R.id.tuesday_check);
        tuesdayTitle = findViewById(R.id.alarm_tuesday_text_title);
        wednesdayContainer = findViewById(R.id.alarm_wednesday_container);
        wednesdayCheck = findViewById(R.id.wednesday_check);
        wednesdayTitle = findViewById(R.id.alarm_wednesday_text_title);
        thursdayContainer = findViewById(R.id.alarm_thursday_container);
        thursdayCheck = findViewById(R.id.thursday_check);
        thursdayTitle = findViewById(R.id.alarm_thursday_text_title);
        fridayContainer = findViewById(R.id.alarm_friday_container);
        fridayCheck = findViewById(R.id.friday_check);
        fridayTitle = findViewById(R.id.alarm_friday_text_title);
        saturdayContainer = findViewById(R.id.alarm_saturday_container);
        saturdayCheck = findViewById(R.id.saturday_check);
        saturdayTitle = findViewById(R.id.alarm_saturday_text_title);
        sundayContainer = findViewById(R.id.alarm_sunday_container);
        sundayCheck = findViewById(R.id.sunday_check);
        sundayTitle = findViewById(R.id.alarm_sunday_text_title);
        weekTimeContainer = findViewById(R.id.alarm_week_time_container);
        saveButton = findViewById(R.id.week_save_button);

        Logger.logDetail(LOG_TAG, "initView", "END");
    }

    /**
     * bindWeekLine must run for all seven days before setClickListeners, because the listeners
     * depend on the weekEnabled values it writes.
     */
    protected void bindValues(SettingInfo settingInfo) {
        Logger.logDetail(LOG_TAG, "setValue", "START");

        String format = getString(R.string.label_alarm_time_str, padTwoDigits(alarmHour), padTwoDigits(alarmMinute));
        timeText.setText(format);

        bindWeekLine(1, settingInfo.alarmMon, mondayCheck, mondayTitle);
        bindWeekLine(2, settingInfo.alarmTue, tuesdayCheck, tuesdayTitle);
        bindWeekLine(3, settingInfo.alarmWed, wednesdayCheck, wednesdayTitle);
        bindWeekLine(4, settingInfo.alarmThu, thursdayCheck, thursdayTitle);
        bindWeekLine(5, settingInfo.alarmFri, fridayCheck, fridayTitle);
        bindWeekLine(6, settingInfo.alarmSat, saturdayCheck, saturdayTitle);
        bindWeekLine(7, settingInfo.alarmSun, sundayCheck, sundayTitle);

        setClickListeners(true);

        Logger.logDetail(LOG_TAG, "setValue", "END");
    }

    /**
     * A day listed in weekList is checked, marked editable and returns early, so its appearance is
     * not changed. Any other day is editable only when its stored alarmAlert is not 1; with 1 it
     * is greyed out and its checkbox disabled.
     */
    protected void bindWeekLine(int dayOfWeek, MB3AlarmSetting settingInfo, CheckBox checkBox, TextView title) {
        Logger.logDetail(LOG_TAG, "setWeekLine", "START");

        // Entries are scanned only up to the first 0. For example, with weekList entries {1, 3, 0,
        // 5}, Monday and Wednesday are checked, while Friday is never reached and is judged by its
        // alarmAlert.
        if (weekList != null) {
            // A day of 0 ends the list
            for (int day : weekList.weekList) {
                if (dayOfWeek == day) {
                    weekEnabled[dayOfWeek] = true;
                    checkBox.setChecked(true);
                    return;
                } else if (day == 0) {
                    break;
                }
            }
        }
        if (settingInfo.alarmAlert == 1) {
            checkBox.setEnabled(false);
            AppUtils.setTextAppearanceCompat(title, R.style.MiddleLightGray, getApplicationContext());
            weekEnabled[dayOfWeek] = false;
        } else {
            checkBox.setEnabled(true);
            AppUtils.setTextAppearanceCompat(title, R.style.MiddleBlack, getApplicationContext());
            weekEnabled[dayOfWeek] = true;
        }

        Logger.logDetail(LOG_TAG, "setWeekLine", "END");
    }

    /**
     * Only the label and the two fields change here; the new time reaches the device setting when
     * saveSettings copies it into each checked day.
     */
    @Override
    public void onTimeChoose(int requestCode, int containerId, int chooseHour, int chooseMinute) {
        Logger.logDetail(LOG_TAG, "onChooseTime", "START");

        String format = getString(R.string.label_alarm_time_str, padTwoDigits(chooseHour), padTwoDigits(chooseMinute));
        timeText.setText(format);
        alarmHour = chooseHour;
        alarmMinute = chooseMinute;
        // Turns listeners back on after showTimePicker left them off.
        setClickListeners(true);

        Logger.logDetail(LOG_TAG, "onChooseTime", "END");
    }

    /**
     * setResult is called before super.onBackPressed so the cancel result, carrying the untouched
     * original, is set before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Logger.logDetail(LOG_TAG, "onBackPressed", "START");

        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();

        Logger.logDetail(LOG_TAG, "onBackPressed", "END");
    }


    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(LOG_TAG, "onCancel", "START");

        Logger.logDetail(LOG_TAG, "onCancel", "END");
    }

    /**
     * Setting changed before the switch means every handled tap, including save and the time row,
     * makes onStart restore the stored checkbox states later.
     */
    @Override
    public void onClick(View v) {
        Logger.logDetail(LOG_TAG, "onClick", "START");

        // Listeners are turned back on right after a day toggle. They stay off for the time row
        // until the dialog answers, and for save, which finishes the activity.
        changed = true;
        setClickListeners(false);
        switch (v.getId()) {
            case R.id.alarm_monday_container:
                mondayCheck.setChecked(!mondayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_tuesday_container:
                tuesdayCheck.setChecked(!tuesdayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_wednesday_container:
                wednesdayCheck.setChecked(!wednesdayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_thursday_container:
                thursdayCheck.setChecked(!thursdayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_friday_container:
                fridayCheck.setChecked(!fridayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_saturday_container:
                saturdayCheck.setChecked(!saturdayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_sunday_container:
                sundayCheck.setChecked(!sundayCheck.isChecked());
                setClickListeners(true);
                break;
            case R.id.alarm_week_time_container:
                showTimePicker();
                break;
            case R.id.week_save_button:
                // The analytics label is sent before saving, because saveSettings finishes the
                // activity.
                AnalyticsEvents.sendTapEvent(getApplication(), "ムーヴバンド3アラーム設定画面の保存タップ");
                saveSettings();
                break;
            default:
        }
        Logger.logDetail(LOG_TAG, "onClick", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(LOG_TAG, "onClickNegativeButton", "START");
        Logger.logDetail(LOG_TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(LOG_TAG, "onClickPositiveButton", "START");
        Logger.logDetail(LOG_TAG, "onClickPositiveButton", "END");
    }

    /**
     * On recreation every field comes back from the bundle under the same keys that
     * onSaveInstanceState writes. A fresh start instead reads the intent extras and builds the
     * editable copy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(LOG_TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            changedDeviceSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
            deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
            weekList = (MB3AlarmWeekList) savedInstanceState.getSerializable("week");
            // getInt returns 0 for a missing key, so a bundle without these entries restores the
            // time as 0:00.
            alarmHour = savedInstanceState.getInt("alarm_hour");
            alarmMinute = savedInstanceState.getInt("alarm_min");
            changed = savedInstanceState.getBoolean("change");
            mondayStored = savedInstanceState.getBoolean("alarm_mon");
            tuesdayStored = savedInstanceState.getBoolean("alarm_tue");
            wednesdayStored = savedInstanceState.getBoolean("alarm_wed");
            thursdayStored = savedInstanceState.getBoolean("alarm_thu");
            fridayStored = savedInstanceState.getBoolean("alarm_fri");
            saturdayStored = savedInstanceState.getBoolean("alarm_sat");
            sundayStored = savedInstanceState.getBoolean("alarm_sun");
        } else {
            deviceSetting = (DeviceSetting) getIntent().getSerializableExtra("device_setting");
            weekList = (MB3AlarmWeekList) getIntent().getSerializableExtra("week");
            // Runs after deviceSetting has been read, since the copy is taken from it.
            changedDeviceSetting = copyDeviceSetting();
            if (weekList == null) {
                alarmHour = 7;
                alarmMinute = 0;
            } else {
                // alarmTime is in minutes after midnight; for example, 450 gives 450 / 60 = 7
                // hours and 450 % 60 = 30 minutes. With no weekList, the time starts at 7:00.
                alarmHour = weekList.alarmTime / 60;
                alarmMinute = weekList.alarmTime % 60;
            }
        }

        Logger.logDetail(LOG_TAG, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.logDetail(LOG_TAG, "onCreateOptionsMenu", "START");
        // The single action item is added only when an existing alarm is being edited. The size
        // check keeps it from being added twice if the menu is built again.
        if (menu.size() == 0 && weekList != null) {
            MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "削除");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(0);
        }
        Logger.logDetail(LOG_TAG, "onCreateOptionsMenu", "END");
        return true;

    }

    /**
     * Fires however the dialog closes, so listeners are turned back on even when no time was
     * chosen.
     */
    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(LOG_TAG, "onDismiss", "START");
        setClickListeners(true);
        Logger.logDetail(LOG_TAG, "onDismiss", "END");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "START");
        switch (item.getItemId()) {
            // Only unchecks all seven days and marks the state changed; nothing is returned until
            // save, where every editable day then gets alarmAlert 2.
            case Menu.FIRST:
                changed = true;
                mondayCheck.setChecked(false);
                tuesdayCheck.setChecked(false);
                wednesdayCheck.setChecked(false);
                thursdayCheck.setChecked(false);
                fridayCheck.setChecked(false);
                saturdayCheck.setChecked(false);
                sundayCheck.setChecked(false);
                break;
            // Any other item, such as the home button, leaves with the original setting and
            // RESULT_CANCELED, just as back does.
            default:
                Intent data = getIntent();
                data.putExtra("device_setting", deviceSetting);
                setResult(RESULT_CANCELED, data);
                finish();
                break;
        }
        Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    protected void onResume() {
        Logger.logDetail(LOG_TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "ムーヴバンド3アラーム設定");
        Logger.logDetail(LOG_TAG, "onResume", "END");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(LOG_TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);
        // The keys must match the ones onCreate reads back. Checkbox states are taken straight
        // from the views, so the user's edits survive recreation.
        outState.putSerializable("change_device_setting", changedDeviceSetting);
        outState.putSerializable("device_setting", deviceSetting);
        outState.putSerializable("week", weekList);
        outState.putBoolean("change", changed);
        // Unboxes alarmHour and alarmMinute, which onCreate always sets on both paths.
        outState.putInt("alarm_hour", alarmHour);
        outState.putInt("alarm_min", alarmMinute);
        outState.putBoolean("alarm_mon", mondayCheck.isChecked());
        outState.putBoolean("alarm_tue", tuesdayCheck.isChecked());
        outState.putBoolean("alarm_wed", wednesdayCheck.isChecked());
        outState.putBoolean("alarm_thu", thursdayCheck.isChecked());
        outState.putBoolean("alarm_fri", fridayCheck.isChecked());
        outState.putBoolean("alarm_sat", saturdayCheck.isChecked());
        outState.putBoolean("alarm_sun", sundayCheck.isChecked());
        Logger.logDetail(LOG_TAG, "onSaveInstanceState", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(LOG_TAG, "onStart", "START");
        super.onStart();
        // Binds from the original setting on every start, which re-checks the weekList days. The
        // stored states are applied afterwards so that the user's edits win over that rebinding.
        bindValues(deviceSetting.currentinfo.get(0).settinginfo);
        if (changed) {
            mondayCheck.setChecked(mondayStored);
            tuesdayCheck.setChecked(tuesdayStored);
            wednesdayCheck.setChecked(wednesdayStored);
            thursdayCheck.setChecked(thursdayStored);
            fridayCheck.setChecked(fridayStored);
            saturdayCheck.setChecked(saturdayStored);
            sundayCheck.setChecked(sundayStored);
        }
        Logger.logDetail(LOG_TAG, "onStart", "END");
    }

    /**
     * Records the checkbox states for the next onStart and leaves listeners on, in case the stop
     * came while a dialog had them switched off.
     */
    @Override
    protected void onStop() {
        Logger.logDetail(LOG_TAG, "onStop", "START");
        super.onStop();
        mondayStored = mondayCheck.isChecked();
        tuesdayStored = tuesdayCheck.isChecked();
        wednesdayStored = wednesdayCheck.isChecked();
        thursdayStored = thursdayCheck.isChecked();
        fridayStored = fridayCheck.isChecked();
        saturdayStored = saturdayCheck.isChecked();
        sundayStored = sundayCheck.isChecked();
        setClickListeners(true);
        Logger.logDetail(LOG_TAG, "onStop", "END");
    }

}
