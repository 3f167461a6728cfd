/*
 * Lets the user edit a device setting's goal step count, its goal-reached alert, and its
 * goal-missed alert with a notification time, then returns the edited setting to the caller.
 * onCreate keeps the incoming "device_setting" extra as originalSetting and works on a
 * field-by-field copy in changedSetting, or restores both after recreation. onStart binds one of
 * them to the views, and switch toggles and dialog results write into changedSetting. Saving
 * re-reads the screen into changedSetting and returns it with RESULT_OK. Back and the action bar
 * return originalSetting with RESULT_CANCELED. Click listeners are detached while a picker dialog
 * is open and re-attached when it reports a result, is dismissed, or the activity stops.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.SwitchState;

/**
 * ムーブバンド目標歩数・通知設定Activity
 */
public class MoveBandAchievementSettingActivity extends BaseActivity implements SimpleDialogFragment.DialogEventListener, TimeChooseDialog.TimeChooseEventListener,
																				CompoundButton.OnCheckedChangeListener, View.OnClickListener, NumberChooseDialogFragment.NumberChooseListener{

	private static final String LOG_TAG = MoveBandAchievementSettingActivity.class.getSimpleName();

	/**
	 * Never edited here; it is what both cancel paths put back into the result intent.
	 */
	protected DeviceSetting originalSetting; // 元の状態を保持しているDeviceSetting
	/**
	 * Edited copy built by copyDeviceSetting; only its first CurrentInfo entry is read or written.
	 */
	protected DeviceSetting changedSetting;  // 変更を保持しているDeviceSetting

	private Switch achieveStepSwitch;
	private LinearLayout achieveStepContainer;
	private TextView achieveStepText;

	private Switch unachieveStepSwitch;
	private LinearLayout unachieveStepContainer;
	private TextView unachieveStepText;

	private Button saveButton; // 決定ボタン

    /**
     * Set by any toggle or click. It is kept across recreation and decides whether onStart binds
     * changedSetting or originalSetting.
     */
    private boolean changed; // 変更があったかどうか

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_moveband_achievement_setting;
	}

	@Override
	protected void setupViews() {
		Logger.logDetail(LOG_TAG, "initView", "START");

		this.achieveStepSwitch = (Switch)findViewById(R.id.achieve_step_info_switch);
		this.achieveStepContainer = (LinearLayout)findViewById(R.id.achieve_step_container);
		this.achieveStepText = (TextView)findViewById(R.id.achievement_step_text_view);

        this.unachieveStepSwitch = (Switch)findViewById(R.id.unachieve_step_info_switch);
		this.unachieveStepContainer = (LinearLayout)findViewById(R.id.unachieve_step_info_time_container);
		this.unachieveStepText = (TextView)findViewById(R.id.unachieve_step_info_time_text_view);

		this.saveButton = (Button)findViewById(R.id.save_button);

		// Once registered, a later setChecked that actually changes a switch's state, such as in
		// bindValues, also runs onCheckedChanged and so sets changed.
		this.achieveStepSwitch.setOnCheckedChangeListener(this);
		this.unachieveStepSwitch.setOnCheckedChangeListener(this);

        // The switches still hold their layout state at this point; bindValues later sets each
        // container listener again through switchGoalStepView.
        setClickListeners(true);

		Logger.logDetail(LOG_TAG, "initView", "END");
	}

	/**
	 * イベントバインドを設定する。
	 * @param on true:ON, false:OFF
	 */
	private void setClickListeners(boolean on) {
		Logger.logDetail(LOG_TAG, "setClickListener", "START");

		// With on true, each container is clickable only while its switch is checked, and the save
		// button always is. With on false, all three lose their listeners.
		if (on) {
			// 目標歩数のViewがONの時のみ、Click実行
			if (achieveStepSwitch.isChecked()) {
				this.achieveStepContainer.setOnClickListener(this);
			} else {
				this.achieveStepContainer.setOnClickListener(null);
			}

	        // 未達情報通知時間のViewがONの時のみ、Click実行
			if (unachieveStepSwitch.isChecked()) {
				this.unachieveStepContainer.setOnClickListener(this);
			} else {
				this.unachieveStepContainer.setOnClickListener(null);
			}

		    this.saveButton.setOnClickListener(this);

		} else {
			// 全て、Click解除
			this.achieveStepContainer.setOnClickListener(null);
			this.unachieveStepContainer.setOnClickListener(null);
			this.saveButton.setOnClickListener(null);
		}
		Logger.logDetail(LOG_TAG, "setClickListener", "END");
	}

	/**
	 * ディープコピーを行う。
	 */
	private DeviceSetting copyDeviceSetting() {

		Logger.logDetail(LOG_TAG, "deviceSettingDeepCopy", "START");

		// Requires originalSetting to hold at least one CurrentInfo entry; only that first entry
		// is copied.
		SettingInfo info = this.originalSetting.currentinfo.get(0).settinginfo; // コピー元SettingInfoオブジェクト
        // The copy gets a new SettingInfo, so edits to changedSetting never reach the SettingInfo
        // that originalSetting holds. Only the eleven fields assigned below are carried over; any
        // others keep SettingInfo's defaults.
        DeviceSetting copy = new DeviceSetting(); // コピー格納用DeviceSettingオブジェクト

		copy.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
        // CurrentInfo is an inner class of DeviceSetting, so it is created against the copy as its
        // enclosing instance.
        DeviceSetting.CurrentInfo currentInfo = copy.new CurrentInfo(); // コピー格納用CurrentInfoオブジェクト
        SettingInfo settingInfo = new SettingInfo(); // コピー格納用SettingInfoオブジェクト
        settingInfo.alarmKind = info.alarmKind; // アラーム種別
        settingInfo.alarmHour = info.alarmHour; // アラーム時
        settingInfo.alarmMin = info.alarmMin; // アラーム分
        settingInfo.alarmStartTimeWidth = info.alarmStartTimeWidth; // アラーム開始時間幅
        settingInfo.alarmSoundTime = info.alarmSoundTime; // アラーム時間鳴動
        settingInfo.snoozeInterval = info.snoozeInterval; // スヌーズ
        settingInfo.goalStep = info.goalStep; // 目標歩数
        settingInfo.goalStepAttainAlert = info.goalStepAttainAlert; // 目標達成通知状態
        settingInfo.goalStepNotAttainAlert = info.goalStepNotAttainAlert; // 目標未達成通知状態
        settingInfo.goalStepNotAttainHour = info.goalStepNotAttainHour; // 目標未達成設定時間(時)
        settingInfo.goalStepNotAttainMin = info.goalStepNotAttainMin; // 目標未達成設定時間(分)
        currentInfo.settinginfo = settingInfo;
        copy.currentinfo.add(currentInfo);

        Logger.logDetail(LOG_TAG, "deviceSettingDeepCopy", "END");
        return copy;
	}

	/**
	 * 画面値を設定する
	 */
	protected void bindValues(SettingInfo settingInfo) {

    	Logger.logDetail(LOG_TAG, "setValue", "START");

    	// Whatever value fromValue returns, only ON checks the switch; every other result leaves
    	// it unchecked.
    	SwitchState switchState = SwitchState.fromValue(settingInfo.goalStepAttainAlert);
        achieveStepSwitch.setChecked(SwitchState.ON.equals(switchState));

        Integer step = settingInfo.goalStep;
        // A null goalStep leaves the label's current text untouched.
        if (step != null) {
        	String stepStr = formatGoalStep(step);
        	this.achieveStepText.setText(stepStr);
        }

        // This also writes the alert flag into changedSetting, even when the values being bound
        // come from originalSetting.
        switchGoalStepView(SwitchState.ON.equals(switchState), R.id.achieve_step_info_switch);

        // 目標未達情報通知
        switchState = SwitchState.fromValue(settingInfo.goalStepNotAttainAlert);
        unachieveStepSwitch.setChecked(SwitchState.ON.equals(switchState));

        Integer hour = settingInfo.goalStepNotAttainHour;
        // A missing hour or minute is shown as 0, so the label always holds a time that the picker
        // and saveSettings can read back.
        hour = hour != null ?  hour.intValue() : 0;
        Integer min = settingInfo.goalStepNotAttainMin;
        min = min != null ? min.intValue() : 0;
        this.unachieveStepText.setText(getString(R.string.label_alarm_time_str, formatTwoDigits(hour), formatTwoDigits(min)));

        switchGoalStepView(SwitchState.ON.equals(switchState), R.id.unachieve_step_info_switch);

        Logger.logDetail(LOG_TAG, "setValue", "END");
	}

	/**
	 * 目標歩数を変換する。
	 */
	private String formatGoalStep(int step) {
    	// Values up to 999 stay as plain digits.
    	String result = String.valueOf(step);
    	if (step > 999) {
    		// Above 999, the ',' flag adds Japanese grouping commas, so 12000 becomes "12,000",
    		// which parseNumber turns back into 12000. The width of 3 is only a minimum and never
    		// pads these values.
    		result = String.format(Locale.JAPAN, "%1$,3d", step);
    	}

    	return result;
	}

	/**
	 * 桁区切りを含む数値文字列を数値に変換する。変換できない場合は0を返す。
	 */
	private int parseNumber(String value) {
		// Uses the same locale as formatGoalStep, so grouping commas such as "12,000" parse to 12000. Empty or
		// unparsable text yields 0.
		NumberFormat format = NumberFormat.getInstance(Locale.JAPAN);
		int number = 0;
		try {
			// NumberFormat.parse reads from the start and stops at the first character it can't
			// use. intValue drops any fraction. A ParseException or any other exception leaves
			// number at 0.
			number = format.parse(value).intValue();
		} catch (Exception e) {
		}
		return number;
	}

	/**
	 * 目標歩数・未達達成情報通知のスイッチボタンの切り替えを行う。
	 * @param checked ONの場合はtrue、OFFの場合はfalse
	 * @param id スイッチボタンID
	 */
	private void switchGoalStepView(boolean checked, int id) {

    	Logger.logDetail(LOG_TAG, "switchGoalStepView", "START");

        // changedSetting must already exist; onCreate sets it before onStart can trigger a bind.
        SettingInfo settinginfo = changedSetting.currentinfo.get(0).settinginfo;

		TextView label;
		TextView text;
		// Only the two switch ids are handled; any other id changes neither views nor settings.
		switch (id) {
			case R.id.achieve_step_info_switch:
		        label = (TextView)findViewById(R.id.achievement_step_title);
		        text = (TextView)findViewById(R.id.achievement_step_text_view);
		        TextView unit = (TextView)findViewById(R.id.achievement_step_unit);
		        if (checked) {
		                AppUtils.setTextAppearanceCompat(label, R.style.MiddleBlackBold, getApplicationContext());
		                AppUtils.setTextAppearanceCompat(text, R.style.MiddleDarkGray, getApplicationContext());
		                AppUtils.setTextAppearanceCompat(unit, R.style.MiddleDarkGray, getApplicationContext());
		                // Checking the switch re-attaches the container's click listener directly,
		                // apart from setClickListeners.
		                achieveStepContainer.setOnClickListener(this);

		                // Toggling stores the alert flag in changedSetting at once, so
		                // onSaveInstanceState keeps it even before the user saves.
		                settinginfo.goalStepAttainAlert = SwitchState.ON.getValue();
		        } else {
		                AppUtils.setTextAppearanceCompat(label, R.style.MiddleLightGray, getApplicationContext());
		                AppUtils.setTextAppearanceCompat(text, R.style.MiddleLightGray, getApplicationContext());
		                AppUtils.setTextAppearanceCompat(unit, R.style.MiddleLightGray, getApplicationContext());
		                achieveStepContainer.setOnClickListener(null);

		                settinginfo.goalStepAttainAlert = SwitchState.OFF.getValue();
		        }
				break;
			case R.id.unachieve_step_info_switch:
		        label = (TextView)findViewById(R.id.unachieve_step_info_time_title);
		        text = (TextView)findViewById(R.id.unachieve_step_info_time_text_view);
		        if (checked) {
		                AppUtils.setTextAppearanceCompat(label, R.style.MiddleBlackBold, getApplicationContext());
		                AppUtils.setTextAppearanceCompat(text, R.style.MiddleDarkGray, getApplicationContext());
		                unachieveStepContainer.setOnClickListener(this);

		                settinginfo.goalStepNotAttainAlert = SwitchState.ON.getValue();
		        } else {
		                AppUtils.setTextAppearanceCompat(label, R.style.MiddleLightGray, getApplicationContext());
		                AppUtils.setTextAppearanceCompat(text, R.style.MiddleLightGray, getApplicationContext());
		                unachieveStepContainer.setOnClickListener(null);

		                settinginfo.goalStepNotAttainAlert = SwitchState.OFF.getValue();
		        }

				break;
		}


    	Logger.logDetail(LOG_TAG, "switchGoalStepView", "END");
    }

	/**
	 * 目標歩数・未達成情報通知時刻を設定する。
	 */
    private void showUnachieveStepTimePicker() {

    	Logger.logDetail(LOG_TAG, "onClickUnAchieveStepInfoTime", "START");

        // The time is read back from the label rather than from changedSetting, so the picker
        // opens on what is displayed.
        String time = unachieveStepText.getText().toString();
        String timeArgs[] = time.split(":");

        int hour = 0;
        int min = 0;
        // If the label does not split into exactly two parts, the picker opens at 0:00. Each part
        // goes through Integer.parseInt, so the label must hold only digits around the colon.
        if (timeArgs.length == 2) {
                hour = Integer.parseInt(timeArgs[0]);
                min = Integer.parseInt(timeArgs[1]);
        }

        String label = getString(R.string.label_unachieve_step_info_time);
        // The time the user picks reaches onTimeChoose, the listener method this activity
        // implements, which updates the label and changedSetting.
        TimeChooseDialog.newInstance(activity
        		                   , getString(R.string.moveband_select_dialog_title_base, label)
        		                   , getString(R.string.dialog_positive_button_label_default)
        		                   , getString(R.string.dialog_negative_button_label_default)
        		                   , hour
        		                   , min
        		                   , R.id.unachieve_step_info_time_container)
        		                   .show(this.getSupportFragmentManager(), "tag_time_picker");

        Logger.logDetail(LOG_TAG, "onClickUnAchieveStepInfoTime", "END");
    }

    /**
	 * 目標歩数を設定する。
	 */
    private void showAchieveStepPicker() {

    	Logger.logDetail(LOG_TAG, "onClickAchieveStep", "START");

        String currentValue = achieveStepText.getText().toString();
		// The displayed value is parsed back to an int, so "8,000" opens the picker at 8000. An
		// unparsable label gives 0.
		int currentStepValue = parseNumber(currentValue);
        String label = getString(R.string.label_achieve_step);
        NumberChooseDialogFragment.newInstance(getString(R.string.moveband_select_dialog_title_base, label)
        									 , getString(R.string.dialog_positive_button_label_default)
        									 , getString(R.string.dialog_negative_button_label_default)
        									 , 999999
        									 , 1000
        									 , currentStepValue
        									 , 1000
        									 , R.id.achieve_step_container).show(this.getSupportFragmentManager(), "tag_number_picker");

        Logger.logDetail(LOG_TAG, "onClickAchieveStep", "END");
    }

    /**
     * 設定保存
     */
    private void saveSettings() {

    	Logger.logDetail(LOG_TAG, "onClickSave", "START");

        // Values are re-read from the switches and labels, so the result matches what is on screen
        // even where changedSetting was not updated.
        SettingInfo settinginfo = changedSetting.currentinfo.get(0).settinginfo;

        // 目標歩数達成通知設定
        boolean achieveStepChecked = achieveStepSwitch.isChecked();
        SwitchState achieveState = achieveStepChecked ? SwitchState.ON : SwitchState.OFF;
        settinginfo.goalStepAttainAlert = achieveState.getValue();
        // ON時は目標歩数をセット
        if(achieveStepChecked){
        	// For example, "12,000" on the label is stored as 12000.
        	settinginfo.goalStep = parseNumber(achieveStepText.getText().toString());
        }

        // 目標未達成通知設定
        boolean unachieveStepChecked = unachieveStepSwitch.isChecked();
        SwitchState unachieveState = unachieveStepChecked ? SwitchState.ON : SwitchState.OFF;
        settinginfo.goalStepNotAttainAlert = unachieveState.getValue();

        // ON時は目標未達成時設定時間をセット
        if(unachieveStepChecked){
            String time = unachieveStepText.getText().toString();
            // This path uses both parts without checking the count, so it requires the label to
            // hold two colon-separated integers, as bindValues and onTimeChoose write it.
            String timeArgs[] = time.split(":");
            int hour = Integer.parseInt(timeArgs[0]);
            int min = Integer.parseInt(timeArgs[1]);
            settinginfo.goalStepNotAttainHour = hour;
            settinginfo.goalStepNotAttainMin = min;
        }

        // The result reuses the launching intent under the same "device_setting" key that the
        // cancel paths use, so the caller reads one key in every case.
        Intent intent = this.getIntent();
    	intent.putExtra("device_setting", changedSetting);
    	setResult(RESULT_OK, intent);
        // setResult runs before finish so the caller receives this result.
        finish();

        Logger.logDetail(LOG_TAG, "onClickSave", "END");
    }

    /**
     * 時刻選択ダイアログ 選択完了イベント
     */
	@Override
	public void onTimeChoose(int requestCode, int id, int hourOfDay, int minute) {
		Logger.logDetail(LOG_TAG, "onChooseTime", "START");

        //アラーム時刻ラベル設定
    	String formattedTime = getString(R.string.label_alarm_time_str, formatTwoDigits(hourOfDay) , formatTwoDigits(minute));
    	Logger.logInfo(LOG_TAG, "unachieve_step_info_time[" + formattedTime + "]");
    	unachieveStepText.setText(formattedTime);

    	// 設定値を保持しておく
    	SettingInfo settinginfo = changedSetting.currentinfo.get(0).settinginfo;
    	// Stored right away so the chosen time survives recreation through onSaveInstanceState
    	// before the user saves.
    	settinginfo.goalStepNotAttainHour = hourOfDay;
    	settinginfo.goalStepNotAttainMin = minute;

		// Restores the listeners that onClick removed before opening the dialog.
		setClickListeners(true);

		Logger.logDetail(LOG_TAG, "onChooseTime", "END");
	}

	/**
     * 数値選択ダイアログ 選択完了イベント
     */
	@Override
	public void onNumberChosen(int requestCode, int number) {
		Logger.logDetail(LOG_TAG, "onChooseTime", "START");
		Logger.logDetail(LOG_TAG, "onChooseTime", "input goal step:[" + number + "]");

        //目標歩数ラベル設定
    	String formattedStep = formatGoalStep(number);
    	// Goes through formatGoalStep, so the label keeps the comma form that parseNumber expects.
    	achieveStepText.setText(formattedStep);

    	//目標歩数の設定値を保持しておく
        changedSetting.currentinfo.get(0).settinginfo.goalStep = number;

		// クリックイベント設定値
		setClickListeners(true);

		Logger.logDetail(LOG_TAG, "onChooseTime", "END");
	}

	/**
	 * バックキー押下時の処理
	 */
	@Override
	public void onBackPressed() {
		Logger.logDetail(LOG_TAG, "onBackPressed", "START");
        Intent intent = this.getIntent();
    	// The cancel result carries the untouched originalSetting, so edits made on this screen
    	// are dropped. setResult must run before super.onBackPressed, which finishes the activity.
    	intent.putExtra("device_setting", originalSetting);
    	setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
		Logger.logDetail(LOG_TAG, "onBackPressed", "END");
	}

	/**
	 * ダイアログキャンセル選択時の処理
	 */
	@Override
	public void onCancel(int requestCode) {
		Logger.logDetail(LOG_TAG, "onCancel", "START");
		Logger.logDetail(LOG_TAG, "onCancel", "END");
	}

	/**
	 * スイッチボタン選択時のイベント
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.logDetail(LOG_TAG, "onCheckedChanged", "START");
		// Any toggle, by the user or by a state-changing setChecked, marks the screen as changed,
		// so onStart will bind changedSetting from then on.
		changed = true;
		switchGoalStepView(isChecked, buttonView.getId());
		Logger.logDetail(LOG_TAG, "onCheckedChanged", "END");
	}

	/**
	 * ボタンのクリック時イベント
	 */
	@Override
	public void onClick(View v) {
		Logger.logDetail(LOG_TAG, "onClick", "START");

		changed = true;

		// クリックイベント解除
		setClickListeners(false);
		switch (v.getId()) {
			case R.id.achieve_step_container:
				// 達成歩数ダイアログ
				showAchieveStepPicker();
				break;
			case R.id.save_button:
				// 決定ボタン
				AnalyticsEvents.sendTapEvent(getApplication(), "ムーヴバンド2目標歩数・通知設定画面の決定タップ");
				// After the save button is tapped, listeners stay detached while the activity
				// finishes.
				saveSettings();
				break;
			case R.id.unachieve_step_info_time_container:
				// 目標歩数・未達成情報通知時刻
				showUnachieveStepTimePicker();
				break;
		}

		Logger.logDetail(LOG_TAG, "onClick", "END");
	}

	/**
	 * ダイアログのNoボタン押下時のイベント
	 */
	@Override
	public void onClickNegativeButton(int requestCode) {
		Logger.logDetail(LOG_TAG, "onClickNegativeButton", "START");
		Logger.logDetail(LOG_TAG, "onClickNegativeButton", "END");
	}

	/**
	 * ダイアログのPositiveボタン押下時のイベント
	 */
	@Override
	public void onClickPositiveButton(int requestCode) {
		Logger.logDetail(LOG_TAG, "onClickPositiveButton", "START");
		Logger.logDetail(LOG_TAG, "onClickPositiveButton", "END");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	Logger.logDetail(LOG_TAG, "onCreate", "START");

		super.onCreate(savedInstanceState);

        // 値を保持
		if (savedInstanceState != null) {
			this.changedSetting = (DeviceSetting)savedInstanceState.getSerializable("change_device_setting");
			this.originalSetting = (DeviceSetting)savedInstanceState.getSerializable("device_setting");
			this.changed = savedInstanceState.getBoolean("change");
		} else {
			Intent intent = getIntent();
			this.originalSetting = (DeviceSetting)intent.getSerializableExtra("device_setting");
			// originalSetting must be assigned before copyDeviceSetting, which reads from it.
			this.changedSetting = copyDeviceSetting();
		}

		Logger.logDetail(LOG_TAG, "onCreate", "END");
	}

	/**
	 * ダイアログを閉じた時のイベント
	 */
	@Override
	public void onDismiss(int requestCode) {
		Logger.logDetail(LOG_TAG, "onDismiss", "START");
		// クリックイベント設定値
		setClickListeners(true);
		Logger.logDetail(LOG_TAG, "onDismiss", "END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "START");

		// 戻るアイコンを押下した場合も処理をキャンセルする。
    	Intent intent = getIntent();
    	intent.putExtra("device_setting", this.originalSetting);
    	setResult(RESULT_CANCELED, intent);

		finish();

		Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "END");

		// Returning true marks the item as handled here.
		return true;
	}

	@Override
	protected void onResume() {

	    Logger.logDetail(LOG_TAG, "onResume", "START");

	    super.onResume();

	    // スクリーンビュー解析
	    AnalyticsEvents.sendScreenView(getApplication(), "ムーヴバンド2目標歩数・通知設定");

	    Logger.logDetail(LOG_TAG, "onResume", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(LOG_TAG, "onSaveInstanceState", "START");
		super.onSaveInstanceState(outState);
		// deviceSettingを保持
		outState.putSerializable("change_device_setting", changedSetting);
		outState.putSerializable("device_setting", originalSetting);
		// 変更があったかどうかを保持
		outState.putBoolean("change", this.changed);
		Logger.logDetail(LOG_TAG, "onSaveInstanceState", "END");
	}

	@Override
	protected void onStart() {
		Logger.logDetail(LOG_TAG, "onStart", "START");
		super.onStart();

		// Before any tap or toggle, changedSetting is still an unedited copy of originalSetting. Binding
		// also writes the alert flags into changedSetting through switchGoalStepView.
		DeviceSetting value = changed ? changedSetting : originalSetting;
		bindValues(value.currentinfo.get(0).settinginfo);

		Logger.logDetail(LOG_TAG, "onStart", "END");
	}

	/**
	 * 画面離脱時のイベント
	 */
	@Override
	protected void onStop() {
		Logger.logDetail(LOG_TAG, "onStop", "START");
		super.onStop();
		// Re-attaches the listeners in case the activity stops while onClick had detached them, so
		// the screen is clickable again when it returns.
		setClickListeners(true); // クリックイベントを戻す

		Logger.logDetail(LOG_TAG, "onStop", "END");
	}
}
