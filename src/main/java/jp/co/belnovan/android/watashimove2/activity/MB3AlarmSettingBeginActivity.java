/*
 * The first screen of the alarm step in the device setup. It keeps the DeviceSetting it received
 * and a field-by-field copy of it. Next opens MB3AlarmSettingActivity and skip opens
 * MB3PushTransferSettingActivity; both pass on the copy and the register_mode, which defaults to
 * 1. Back and the toolbar return the original with RESULT_CANCELED. Both settings are saved and
 * restored across recreation under the same keys the active-time screen uses.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;

/**
 * MB3アラーム設定開始画面
 */
public class MB3AlarmSettingBeginActivity extends DeviceSettingActivity implements
        SimpleDialogFragment.DialogEventListener {
    private static final String TAG = MB3AlarmSettingBeginActivity.class
            .getSimpleName();

    /**
     * The copy that both buttons pass forward; nothing on this screen edits it.
     */
    protected DeviceSetting copiedDeviceSetting;

    /**
     * DeviceSetting Object Deep Copy処理
     */
    private DeviceSetting copyDeviceSetting() {
        // Makes the same copy as the active-time screen: a single CurrentInfo whose new
        // SettingInfo holds the 22 listed fields of deviceSetting's first entry. It throws if
        // deviceSetting is null or its currentinfo is empty.
        SettingInfo src = deviceSetting.currentinfo
                .get(0).settinginfo;
        DeviceSetting copyDeviceSetting = new DeviceSetting();
        copyDeviceSetting.currentinfo = new ArrayList<>(1);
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

        return copyDeviceSetting;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_alarm_begin;
    }

    /**
     * The buttons are wired in onCreate instead, after the settings have been loaded.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    Intent intent) {
        switch (requestCode) {
            case 2:
                DeviceSetting resultSetting = (DeviceSetting) intent
                        .getSerializableExtra("device_setting");
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // The original, unedited setting goes back with RESULT_CANCELED before super finishes the
        // activity.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        // Restored state takes priority over the intent extras, so the copy made at first creation
        // is kept through recreation.
        if (savedInstanceState != null) {
            copiedDeviceSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
            deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
        } else {
            deviceSetting = (DeviceSetting) getIntent()
                    .getSerializableExtra("device_setting");
            copiedDeviceSetting = copyDeviceSetting();
        }
        // Both click handlers read copiedDeviceSetting when they are tapped, not when they are
        // created, so they always send the current copy.
        Button nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a\u958b\u59cb\u753b\u9762\u306e\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a\u30bf\u30c3\u30d7");
                Intent intent = new Intent(MB3AlarmSettingBeginActivity.this, MB3AlarmSettingActivity.class);
                intent.putExtra("device_setting", copiedDeviceSetting);
                intent.putExtra("register_mode",
                        getIntent().getIntExtra("register_mode", 1));
                // CLEAR_TOP means that if MB3AlarmSettingActivity is already in the task, the
                // activities above it are closed rather than a second instance being stacked. This
                // screen is not finished, so going back from the next screen returns here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // スキップボタン_Click
        Button skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a\u958b\u59cb\u753b\u9762\u306e\u30b9\u30ad\u30c3\u30d7\u30bf\u30c3\u30d7");
                // Skip leaves the copy unchanged and moves straight on to the push transfer
                // screen.
                Intent intent = new Intent(MB3AlarmSettingBeginActivity.this, MB3PushTransferSettingActivity.class);
                intent.putExtra("device_setting", copiedDeviceSetting);
                intent.putExtra("register_mode",
                        getIntent().getIntExtra("register_mode", 1));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 7);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDismiss(final int requestCode) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item is handled as a cancel, the same as back, and returning true consumes
        // the event.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(),
                "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a\u958b\u59cb");
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putSerializable("change_device_setting", copiedDeviceSetting);
        outState.putSerializable("device_setting", deviceSetting);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
