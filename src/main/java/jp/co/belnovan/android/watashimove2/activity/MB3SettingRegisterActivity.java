/*
 * Shows a read-only list of a band's current settings (step goal, notification times, sleep mode
 * switching, alarms, push and automatic transfer) and lets the user go back to editing or continue
 * registration. The inherited deviceSetting is loaded in onCreate, from saved state or the
 * launching intent. On every onResume createSettingList turns it into title/value rows, helped by
 * isAlarmOff and addAlarmSettings, and hands them to SettingRowAdapter. The same object is saved
 * with the instance state, returned as a cancelled result on back, and passed to the next screen
 * along with register_mode.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmWeekList;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.SnoozeInterval;
import jp.co.belnovan.android.watashimove2.type.SwitchState;
import jp.co.belnovan.android.watashimove2.type.AlarmType;
import jp.co.belnovan.android.watashimove2.type.ActiveTimeSpan;
import jp.co.belnovan.android.watashimove2.type.SoundDuration;
import jp.co.belnovan.android.watashimove2.type.AlarmStartWindow;

/**
 * deviceSetting is inherited from DeviceSettingActivity and is the only state this screen shares
 * across its methods; every path reads it or forwards it.
 */
public class MB3SettingRegisterActivity extends DeviceSettingActivity implements DialogEventListener, View.OnClickListener {

    private static final String TAG = MB3SettingRegisterActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mb3_setting_regist;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so a recreated activity keeps the setting it last held
        // rather than the copy it was first launched with.
        if (savedInstanceState != null) {
            deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
        } else {
            deviceSetting = (DeviceSetting) getIntent().getSerializableExtra("device_setting");
        }
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        Application app = getApplication();
        String screenName = "ムーヴバンド3設定値一覧";
        AnalyticsEvents.sendScreenView(app, screenName);

        // The rows are rebuilt on each resume from the current deviceSetting, so the list is
        // recreated whenever the screen comes back to the foreground.
        ListView listSetting = (ListView) findViewById(R.id.listView_setting_list);
        List<String[]> data = createSettingList();
        listSetting.setAdapter(new SettingRowAdapter(data));

        listSetting.setVerticalScrollBarEnabled(false);


        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * The dialog callbacks are required by DialogEventListener; this screen takes no action on
     * them.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {}

    @Override
    public void onClickNegativeButton(int requestCode) {}

    @Override
    public void onCancel(int requestCode) {}

    @Override
    public void onDismiss(int requestCode) {}

    /**
     * 設定値一覧
     */
    private List<String[]> createSettingList() {
        Logger.logDetail(TAG, "createSettingList", "START");
        List<String[]> data = new ArrayList<>();
        // Only the first currentinfo entry is read, so the list must hold at least one entry
        // before this screen is shown.
        SettingInfo settingInfo = deviceSetting.currentinfo.get(0).settinginfo;

        String[] titles = {
                "目標歩数",
                "残歩数通知時間",
                "アクティブ時間通知時間",
                "睡眠モード自動切替",
                "アラーム",
                "アラーム時刻",
                "アラーム動作時間",
                "スヌーズ間隔",
                "ぱっちりアラーム開始時間",
                "PUSH通知",
                "自動データ転送",
        };

        // The loop index also picks the row; cases can drop a row with continue, or set index to 8
        // so that the loop's increment jumps to 9 and skips the alarm detail rows 5 to 8.
        for (int index = 0; index < titles.length; index++) {
            String title = titles[index];
            // Any case that leaves value unchanged shows "オフ".
            String value = "オフ";
            switch (index) {
                case 0:
                    // 目標歩数
                    if (settingInfo.goalStepAttainAlert != SwitchState.OFF.getValue()) {
                        value = String.format(Locale.JAPAN, "%d 歩", settingInfo.goalStep);
                    }
                    break;

                case 1:
                    // 残歩数通知時間
                    if (settingInfo.goalStepNotAttainAlert != SwitchState.OFF.getValue()) {
                        // Hour and minute are zero-padded, so 21 and 5 give "21:05".
                        value = String.format(Locale.JAPAN, "%02d:%02d",
                                settingInfo.goalStepNotAttainHour,
                                settingInfo.goalStepNotAttainMin);
                    }
                    break;

                case 2:
                    // アクティブ時間通知時間
                    if (settingInfo.fastStepAlert == 1) {
                        ActiveTimeSpan type = ActiveTimeSpan.fromValue(settingInfo.fastStepAlertInterval);
                        value = type.getLabel(getApplicationContext());
                    }
                    break;

                case 3:
                    // 睡眠モード自動切替
                    if (settingInfo.autoModeSwitcher != 2) {
                        int a = settingInfo.aroundSleepTimeSetting.get(0);
                        int b = settingInfo.aroundSleepTimeSetting.get(1);
                        value = String.format(Locale.JAPAN, "%02d:00\uff5e%02d:00",
                                a, b);
                    }
                    break;

                case 4:
                    // アラーム
                    if (isAlarmOff(settingInfo)) {
                        value = "オフ";
                        // アラームの詳細項目は表示しない
                        index = 8;
                    } else {
                        String typeStr = AlarmType.getLabelForValue(getApplicationContext(),
                                settingInfo.alarmKind);

                        if (typeStr != null) {
                            value = typeStr;
                        } else {
                            value = "オフ";
                            // アラームの詳細項目は表示しない
                            index = 8;
                        }
                    }
                    break;

                case 5:
                    // アラーム時刻
                    addAlarmSettings(data, settingInfo, titles[index]);

                    continue;

                case 6:
                    // アラーム動作時間
                    if (settingInfo.alarmKind == 1 || settingInfo.alarmKind == 2) {
                        SoundDuration type = SoundDuration.fromValue(settingInfo.alarmSoundTime);
                        value = type.getLabel(getApplicationContext());
                    } else {
                        continue;
                    }
                    break;

                case 7:
                    // スヌーズ間隔
                    if (settingInfo.alarmKind == 1 || settingInfo.alarmKind == 2) {
                        SnoozeInterval type = SnoozeInterval.fromValue(settingInfo.snoozeInterval);
                        value = type.getLabel(getApplicationContext());
                    } else {
                        continue;
                    }
                    break;

                case 8:
                    // ぱっちりアラーム開始時間
                    if (AlarmType.REFRESHING == AlarmType.fromValue(settingInfo.alarmKind)) {
                        AlarmStartWindow type = AlarmStartWindow.fromValue(settingInfo.alarmStartTimeWidth);
                        value = type.getLabel(getApplicationContext());
                    } else {
                        continue;
                    }
                    break;

                case 9:
                    // PUSH通知
                    if (SharedPreferencesUtil.readPushMB3TransSetting(getApplicationContext())) {
                        value = "オン";
                    }
                    break;

                case 10:
                    // 自動データ転送
                    if (SharedPreferencesUtil.readAutoDataTransferChecked(getApplicationContext())) {
                        value = "オン";
                    }
                    break;

                default:
                    value = "オフ";
            }

            // Each row is a two-element array, title then value, which SettingRowAdapter reads as
            // [0] and [1].
            data.add(new String[]{
                    title,
                    value
            });
        }
        Logger.logDetail(TAG, "createSettingList", "END");
        return data;
    }

    private boolean isAlarmOff(SettingInfo settingInfo) {
        Logger.logDetail(TAG, "isAlarmOff", "START");
        // A day counts as enabled only when alarmAlert is exactly 1, so the method returns true
        // only if none of the seven days has that value.
        if (settingInfo.alarmMon.alarmAlert != 1 &&
                settingInfo.alarmTue.alarmAlert != 1 &&
                settingInfo.alarmWed.alarmAlert != 1 &&
                settingInfo.alarmThu.alarmAlert != 1 &&
                settingInfo.alarmFri.alarmAlert != 1 &&
                settingInfo.alarmSat.alarmAlert != 1 &&
                settingInfo.alarmSun.alarmAlert != 1) {
            Logger.logDetail(TAG, "isAlarmOff", "END");
            return true;
        } else {
            Logger.logDetail(TAG, "isAlarmOff", "END");
            return false;
        }
    }

    private void addAlarmSettings(List<String[]> data, SettingInfo settingInfo, String title) {
        Logger.logDetail(TAG, "createAlarmSetting", "START");
        // Days are added Monday to Sunday, and weekDay counts 1 to 7 alongside them to index
        // weekListString, whose blank slot 0 is never used.
        List<MB3AlarmSetting> alarmDatas = new ArrayList<>();
        String[] weekListString = {"", "月", "火", "水", "木", "金", "土", "日"};
        MB3AlarmWeekList[] weekListArray = new MB3AlarmWeekList[7];

        alarmDatas.add(settingInfo.alarmMon);
        alarmDatas.add(settingInfo.alarmTue);
        alarmDatas.add(settingInfo.alarmWed);
        alarmDatas.add(settingInfo.alarmThu);
        alarmDatas.add(settingInfo.alarmFri);
        alarmDatas.add(settingInfo.alarmSat);
        alarmDatas.add(settingInfo.alarmSun);

        int weekDay = 1;
        for (MB3AlarmSetting alarmData : alarmDatas) {
            if (alarmData.alarmAlert != 1) {
                // weekDay still advances for disabled days so the day label stays in step with the
                // list position.
                weekDay++;
                continue;
            }
            // Minutes since midnight serve as the sort key; 6:30 gives 390.
            int tempAlarmTime = alarmData.alarmHour * 60 + alarmData.alarmMin;
            String tempAlarmTimeStr = String.format(Locale.JAPAN, "%02d:%02d", alarmData.alarmHour, alarmData.alarmMin);

            // An insertion sort keeps weekListArray ascending by time, with one entry per distinct
            // time. Seven slots are always enough because there are only seven days.
            for (int i = 0; i < 7; i++) {
                if (weekListArray[i] == null) {
                    weekListArray[i] = new MB3AlarmWeekList();
                    weekListArray[i].alarmTime = tempAlarmTime;
                    weekListArray[i].alarmTimeStr = tempAlarmTimeStr;
                    weekListArray[i].weekList[0] = weekDay;
                    weekListArray[i].weekListStr = weekListString[weekDay];
                    break;
                } else if (weekListArray[i].alarmTime > tempAlarmTime) {
                    // 配列１つずらす
                    for (int j = 6; i < j; j--) {
                        weekListArray[j] = weekListArray[j - 1];
                    }
                    weekListArray[i] = new MB3AlarmWeekList();
                    weekListArray[i].alarmTime = tempAlarmTime;
                    weekListArray[i].alarmTimeStr = tempAlarmTimeStr;
                    weekListArray[i].weekList[0] = weekDay;
                    weekListArray[i].weekListStr = weekListString[weekDay];
                    break;
                } else if (weekListArray[i].alarmTime == tempAlarmTime) {
                    // A day with a time already in the list is stored in the first zero slot of
                    // weekList. Day numbers start at 1, so 0 safely marks a free slot. Example:
                    // Mon 07:00 is stored, Tue 06:30 (390 < 420) is inserted ahead of it, and Wed
                    // 07:00 is merged into the Monday entry as "月、水".
                    int j = 0;
                    while (true) {
                        if (weekListArray[i].weekList[j] == 0) {
                            weekListArray[i].weekList[j] = weekDay;
                            break;
                        }
                        j++;
                    }
                    weekListArray[i].weekListStr += "、" + weekListString[weekDay];
                    break;
                }
            }
            weekDay++;
        }

        // Empty slots are skipped, so the example above yields "火 06:30" and then "月、水 07:00",
        // each under the alarm time title.
        for (int i = 0; i < 7; i++) {
            if (weekListArray[i] != null) {
                data.add(new String[]{
                        title,
                        weekListArray[i].weekListStr + " " + weekListArray[i].alarmTimeStr
                });
            }
        }
        Logger.logDetail(TAG, "createAlarmSetting", "END");
    }

    /**
     * Backs the settings ListView directly from the row arrays. getItem and getItemId are unused
     * placeholders, and isEnabled returning false makes every row non-selectable.
     */
    class SettingRowAdapter extends BaseAdapter {
        private List<String[]> rows;

        public SettingRowAdapter(List<String[]> rows) {
            this.rows = rows;
        }

        public int getCount() {
            // A null row list is shown as an empty list.
            if (rows != null) return rows.size();
            else return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // A recycled row view is reused when the ListView supplies one; only the two texts are
            // reset.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.activity_mb3_setting_register_row, parent, false);
            } else {
                v = convertView;
            }
            TextView textTitle = (TextView) v.findViewById(R.id.text_title);
            TextView textValue = (TextView) v.findViewById(R.id.text_value);
            textTitle.setText(rows.get(position)[0]);
            textValue.setText(rows.get(position)[1]);
            return v;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(TAG, "onBackPressed", "START");
        // The launching intent is reused with the latest deviceSetting, so the caller receives the
        // current values even though the result is RESULT_CANCELED.
        Intent intent = getIntent();
        intent.putExtra("device_setting", deviceSetting);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
        Logger.logDetail(TAG, "onBackPressed", "END");
    }

    @Override
    protected void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    protected void hideProgressDialog() {
        super.hideProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);

        // The key matches the one onCreate reads on recreation.
        outState.putSerializable("device_setting", deviceSetting);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_edit: {

                //GA ムーヴバンド3設定値一覧画面の設定変更タップ
                Application app = this.getApplication();
                String label = "ムーヴバンド3設定値一覧画面の設定変更タップ";
                AnalyticsEvents.sendTapEvent(app, label);

                Intent intent = new Intent(MB3SettingRegisterActivity.this, MB3StepSettingActivity.class);
                intent.putExtra("device_setting", deviceSetting);
                // register_mode is passed through unchanged, defaulting to 1 when the launching
                // intent lacks it.
                intent.putExtra("register_mode", getIntent().getIntExtra("register_mode", 1));
                // FLAG_ACTIVITY_CLEAR_TOP means that if the target activity is already in the
                // task, the activities above it are finished and the existing instance receives
                // the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }

            case R.id.btn_register: {

                //GA ムーヴバンド3設定値一覧画面の登録タップ
                Application app = this.getApplication();
                String label = "ムーヴバンド3設定値一覧画面の登録タップ";
                AnalyticsEvents.sendTapEvent(app, label);

                // Registering continues to the body info setting screen with the same
                // deviceSetting and mode.
                Intent intent = new Intent(MB3SettingRegisterActivity.this, MB3BodyInfoSettingActivity.class);
                intent.putExtra("device_setting", deviceSetting);
                intent.putExtra("register_mode", getIntent().getIntExtra("register_mode", 1));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
        }
    }
}
