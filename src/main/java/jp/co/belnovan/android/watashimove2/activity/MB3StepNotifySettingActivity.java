/*
 * Lets the user view and edit the goal-step "not attained" notification: whether it is on, and the
 * hour and minute it fires. An untouched original DeviceSetting comes from the intent, and a
 * separate copy receives every edit. onStart fills the views from one of the two, switch toggles
 * and TimeChooseDialog choices write into the copy, and the save button either passes the copy on
 * to MB3ActiveTimeSettingActivity or returns it to the caller. Back and the toolbar item return
 * the original instead. Click listeners are detached during each tap and reattached by the dialog
 * callbacks or onStop.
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

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.SwitchState;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.AppUtils;

/**
 * ムーブバンド3画面 設定登録画面
 * 未達時間通知時間確認/設定画面
 */
public class MB3StepNotifySettingActivity extends ProgressBaseActivity
		implements SimpleDialogFragment.DialogEventListener,
		TimeChooseDialog.TimeChooseEventListener,
		NumberChooseDialogFragment.NumberChooseListener,
		CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	private static final String TAG = MB3StepNotifySettingActivity.class.getSimpleName();

	/** 設定情報 */
	protected DeviceSetting originalSetting;
	/**
	 * Receives every edit on this screen; originalSetting is only read, and it is what gets
	 * returned on cancel.
	 */
	protected DeviceSetting editedSetting;

	/** 未達時間通知スイッチ */
	private Switch notifySwitch;

	/** 未達時間コンテナ */
	private LinearLayout timeContainer;

	/** 未達時間テキスト */
	private TextView timeText;

	/** 次へボタン */
	private Button saveButton;

	/** 操作フラグ */
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation, both settings and the flag come from the Bundle written in
		// onSaveInstanceState, so edits made before the recreation are not replaced by a fresh
		// copy of the intent extra.
		if (savedInstanceState != null) {
			editedSetting = (DeviceSetting) savedInstanceState
					.getSerializable("change_device_setting");
			originalSetting = (DeviceSetting) savedInstanceState
					.getSerializable("device_setting");
			changed = savedInstanceState.getBoolean("change");
		} else {
			originalSetting = (DeviceSetting) getIntent()
					.getSerializableExtra("device_setting");
			// The copy is taken only on first creation and needs the intent extra to hold at least
			// one currentinfo entry.
			editedSetting = copyDeviceSetting();
		}
	}

	/**
	 * 設定のコピーを作成する。
	 * 
	 * @return コピーされた設定
	 */
	private DeviceSetting copyDeviceSetting() {

		// Only the first CurrentInfo is read, and the copy holds exactly that one entry. A new
		// SettingInfo is built so that field edits on the copy leave the original's SettingInfo
		// object unchanged.
		SettingInfo orig = originalSetting.currentinfo.get(0).settinginfo;
		DeviceSetting copy = new DeviceSetting();
		copy.currentinfo = new ArrayList<>(1);
		// CurrentInfo is an inner class, so it is created with the copy as its enclosing instance.
		DeviceSetting.CurrentInfo info = copy.new CurrentInfo();
		SettingInfo settinginfo = new SettingInfo();
		// 全ての項目を一応設定しておく
		settinginfo.goalStepAttainAlert = orig.goalStepAttainAlert;
		settinginfo.goalStep = orig.goalStep;
		settinginfo.goalStepNotAttainAlert = orig.goalStepNotAttainAlert;
		settinginfo.goalStepNotAttainHour = orig.goalStepNotAttainHour;
		settinginfo.goalStepNotAttainMin = orig.goalStepNotAttainMin;
		settinginfo.fastStepAlert = orig.fastStepAlert;
		settinginfo.fastStepAlertInterval = orig.fastStepAlertInterval;
		settinginfo.alarmKind = orig.alarmKind;
		settinginfo.alarmSun = orig.alarmSun;
		settinginfo.alarmMon = orig.alarmMon;
		settinginfo.alarmTue = orig.alarmTue;
		settinginfo.alarmWed = orig.alarmWed;
		settinginfo.alarmThu = orig.alarmThu;
		settinginfo.alarmFri = orig.alarmFri;
		settinginfo.alarmSat = orig.alarmSat;
		settinginfo.alarmStartTimeWidth = orig.alarmStartTimeWidth;
		settinginfo.alarmSoundTime = orig.alarmSoundTime;
		settinginfo.snoozeInterval = orig.snoozeInterval;
		settinginfo.remainingPower = orig.remainingPower;
		settinginfo.autoModeSwitcher = orig.autoModeSwitcher;
		settinginfo.aroundSleepTimeSetting = orig.aroundSleepTimeSetting;
		settinginfo.pushAlert = orig.pushAlert;

		info.settinginfo = settinginfo;
		copy.currentinfo.add(info);

		return copy;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mb3_step_notify_setting;
	}

	@Override
	protected void initViews() {
		// 未達時間スイッチ
		notifySwitch = (Switch) findViewById(R.id.unachieve_step_info_switch);

		// 未達時間コンテナ
		timeContainer = (LinearLayout) findViewById(R.id.unachieve_step_info_time_container);

		// 未達時間テキスト
		timeText = (TextView) findViewById(R.id.unachieve_step_info_time_text_view);

		// 次へボタン
		saveButton = (Button) findViewById(R.id.save_button);
		Intent intent = getIntent();
		// register_mode defaults to 1 when absent. Mode 2 only relabels the button here; in
		// saveSetting any mode other than 0 or 1 returns a result instead of moving to the next
		// screen.
		final int mode = intent.getIntExtra("register_mode", 1);
		if (mode == 2) {
			saveButton.setText(R.string.btn_setting);
		}

		notifySwitch.setOnCheckedChangeListener(this);

		// The time row becomes clickable only if the switch is already checked; updateViews runs
		// later in onStart and sets it again.
		updateClickListeners(true);

		// タイトル設定
		ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 3);
	}

	/**
	 * 表示文字列等を更新する処理。
	 * @param info 設定
	 */
	protected void updateViews(SettingInfo info) {

		// 達成時間通知スイッチ
		SwitchState attain = SwitchState.fromValue(info.goalStepAttainAlert);
		updateSwitchStyle(SwitchState.ON.equals(attain), R.id.achieve_step_info_switch);

		// 未達時間通知スイッチ
		SwitchState notAttain = SwitchState.fromValue(info.goalStepNotAttainAlert);
		// If this changes the checked state, the listener set in initViews fires, which restyles
		// the row and also sets changed.
		notifySwitch.setChecked(SwitchState.ON.equals(notAttain));

		// 未達時間
		final int hour = info.goalStepNotAttainHour != null ? info.goalStepNotAttainHour : 0;
		final int min = info.goalStepNotAttainMin != null ? info.goalStepNotAttainMin : 0;

		this.timeText.setText(getString(R.string.label_alarm_time_str,
				padTwoDigits(hour), padTwoDigits(min)));

		// Besides styling, this writes the alert value into editedSetting and attaches or detaches
		// the time row's listener.
		updateSwitchStyle(SwitchState.ON.equals(notAttain), R.id.unachieve_step_info_switch);
	}

	/**
	 * スイッチの状態に応じて表示スタイルと設定値を更新する。
	 * @param isChecked スイッチの状態
	 * @param id スイッチのID
	 */
	private void updateSwitchStyle(boolean isChecked, int id) {
		// Only the not-attained switch id is handled. The alert flag in the edited copy is updated
		// together with the text styles, so toggling alone is enough to record the choice.
		SettingInfo settinginfo = editedSetting.currentinfo.get(0).settinginfo;
		if (id == R.id.unachieve_step_info_switch) {
			TextView title = (TextView) findViewById(R.id.unachieve_step_info_time_title);
			TextView text = (TextView) findViewById(R.id.unachieve_step_info_time_text_view);
			if (isChecked) {
				AppUtils.setTextAppearanceCompat(title, R.style.MiddleBlack, getApplicationContext());
				AppUtils.setTextAppearanceCompat(text, R.style.MiddleDarkGray, getApplicationContext());
				settinginfo.goalStepNotAttainAlert = SwitchState.ON.getValue();
				// The time row takes taps only while the switch is on; when the switch is off, the
				// listener is removed so the picker cannot open.
				timeContainer.setOnClickListener(this);
			} else {
				AppUtils.setTextAppearanceCompat(title, R.style.MiddleLightGray, getApplicationContext());
				AppUtils.setTextAppearanceCompat(text, R.style.MiddleLightGray, getApplicationContext());
				settinginfo.goalStepNotAttainAlert = SwitchState.OFF.getValue();
				timeContainer.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onTimeChoose(int id, int type, int chosenHour, int chosenMin) {
		String showTime = getString(R.string.label_alarm_time_str,
				padTwoDigits(chosenHour), padTwoDigits(chosenMin));
		Logger.logInfo(TAG, "unachieve_step_info_time["+showTime+"]");
		// The displayed text is parsed again in saveSetting, so it must keep the hour:minute form
		// that the fields were set from.
		timeText.setText(showTime);
		// 未達時間を上書き。
		editedSetting.currentinfo.get(0).settinginfo.goalStepNotAttainHour = chosenHour;
		editedSetting.currentinfo.get(0).settinginfo.goalStepNotAttainMin = chosenMin;
		// Reattaches the listeners that onClick removed before opening the picker.
		updateClickListeners(true);
	}

	@Override
	public void onNumberChosen(int id, int chosenSteps) {
		Logger.logInfo(TAG, "input goal step:[" + chosenSteps + "]");
		editedSetting.currentinfo.get(0).settinginfo.goalStep = chosenSteps;
		updateClickListeners(true);
	}

	@Override
	public void onClickPositiveButton(int requestCode) {

	}

	@Override
	public void onClickNegativeButton(int requestCode) {

	}

	@Override
	public void onCancel(int requestCode) {

	}

	/** 元の設定を返して戻る */
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// The unedited original is returned with RESULT_CANCELED, so the caller can discard all
		// edits made here.
		intent.putExtra("device_setting", originalSetting);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
		// Once set, onStart shows editedSetting instead of the original whenever the screen
		// becomes visible again.
		changed = true;
		updateSwitchStyle(isChecked, switchButton.getId());
	}

	@Override
	public void onClick(View view) {
		changed = true;
		// Both listeners are removed before acting, so a second quick tap cannot open a second
		// picker or save twice. They come back via onTimeChoose, onDismiss or onStop.
		updateClickListeners(false);

		switch (view.getId()) {
			case R.id.unachieve_step_info_time_container:
				AnalyticsEvents.sendTapEvent(getApplication(),
						"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u6b69\u6570\u901a\u77e5\u6642\u9593\u8a2d\u5b9a\u753b\u9762\u306e\u8a2d\u5b9a\u30bf\u30c3\u30d7");
				showTimePicker();
				break;
			case R.id.save_button:
				AnalyticsEvents.sendTapEvent(getApplication(),
						"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u6b69\u6570\u901a\u77e5\u6642\u9593\u8a2d\u5b9a\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
				saveSetting();
				break;
		}
	}

	/**
	 * 設定を保存する。
	 */
	private void saveSetting() {
		Logger.logDetail(TAG, "onClickSave", "START");
		final SettingInfo editInfo = editedSetting.currentinfo.get(0).settinginfo;

		// 未達時間通知設定
		boolean isOn = notifySwitch.isChecked();
		// The switch's current state is written again here, even though updateSwitchStyle already
		// recorded it, so the saved value always matches what is on screen.
		editInfo.goalStepNotAttainAlert = (isOn ? SwitchState.ON : SwitchState.OFF).getValue();
		if (isOn) {
			// Takes hour and minute from the displayed text rather than from the copy; for
			// example, text 07:30 gives hour 7 and min 30. This step runs only when the switch is
			// on, so an off switch keeps the previously stored time.
			String[] arr = timeText.getText().toString().split(":");
			int hour = Integer.parseInt(arr[0]);
			int min = Integer.parseInt(arr[1]);
			editInfo.goalStepNotAttainHour = hour;
			editInfo.goalStepNotAttainMin = min;
		}
		Intent intent = getIntent();
		final int mode = intent.getIntExtra("register_mode", 1);
		// Modes 0 and 1 continue the registration flow. This activity is not finished, so
		// returning from the next screen brings it back through onStart.
		if (mode == 1 || mode == 0) {
			intent = new Intent(this, MB3ActiveTimeSettingActivity.class);
			intent.putExtra("device_setting", editedSetting);
			intent.putExtra("register_mode", mode);
			startActivity(intent);
		} else {
			// 呼び出し元へ戻す。
			intent.putExtra("device_setting", editedSetting);
			intent.putExtra("register_mode", mode);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 時間入力ダイアログを表示する。
	 */
	private void showTimePicker() {
		String unachieveTime = timeText.getText().toString();
		String[] arr = unachieveTime.split(":");
		// If the text does not split into exactly two parts, the picker opens at 0 and 0.
		int hour = 0;
		int min = 0;
		if(arr.length == 2){
			hour = Integer.parseInt(arr[0]);
			min = Integer.parseInt(arr[1]);
		}
		String labelTime = getString(R.string.label_unachieve_step_info_time);
		String title = getString(R.string.moveband_select_dialog_title_base, labelTime);
		String ok = getString(R.string.dialog_positive_button_label_default);
		String ng = getString(R.string.dialog_negative_button_label_default);

		// The container id is given as the dialog id and comes back as the id argument of
		// onTimeChoose.
		TimeChooseDialog dlg = TimeChooseDialog.newInstance(mActivity,
				title, ok, ng,
				hour, min, R.id.unachieve_step_info_time_container);
		dlg.show(getSupportFragmentManager(), "tag_time_picker");
	}

	/**
	 * クリックリスナ有効・無効化の設定を行う。<br>
	 * @param enable true:有効 false:無効
	 */
	private void updateClickListeners(boolean enable) {
		if (enable) {
			// Enabling still respects the switch, so the time row stays inert while the
			// notification is off.
			if(notifySwitch.isChecked()) {
				timeContainer.setOnClickListener(this);
			} else  {
				timeContainer.setOnClickListener(null);
			}
			saveButton.setOnClickListener(this);
		} else {
			timeContainer.setOnClickListener(null);
			saveButton.setOnClickListener(null);
		}
	}

	@Override
	public void onDismiss(int id) {
		// A dialog closed without a choice still has to restore the listeners removed in onClick.
		updateClickListeners(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar item behaves like back: it returns the original with RESULT_CANCELED.
		Intent intent = getIntent();
		intent.putExtra("device_setting", originalSetting);
		setResult(RESULT_CANCELED, intent);
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// アクセスログ送信
		AnalyticsEvents.sendScreenView(getApplication(),
				"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u6b69\u6570\u901a\u77e5\u6642\u9593\u8a2d\u5b9a");
	}


	/**
	 * 編集中の設定、元の設定、操作フラグを保存する。
	 * @param outState Bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putSerializable("change_device_setting", editedSetting);
		outState.putSerializable("device_setting", originalSetting);
		outState.putBoolean("change", changed);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Before any user action the original is shown; after one, the edited copy is shown, so
		// edits survive leaving the screen and coming back.
		updateViews((changed ? editedSetting : originalSetting).currentinfo.get(0).settinginfo);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the listeners that were removed when save opened the next screen, so the
		// buttons work when the user returns.
		updateClickListeners(true);
	}

}
