/*
 * Lets the user turn the band's automatic mode on or off and choose the sleep start and end hours,
 * editing a working copy of the DeviceSetting received under "device_setting". onCreate builds or
 * restores originalSetting and changedSetting, and onStart shows one of them through setValues.
 * The switch and the hour pickers then write into changedSetting through switchAutoModeView and
 * onNumberChosen. The save button runs onSave, which either passes changedSetting on to
 * MB3AlarmSettingBeginActivity or returns it as RESULT_OK, depending on "register_mode"; back and
 * the options item return originalSetting as RESULT_CANCELED. Click listeners are removed on a
 * save tap and put back on dialog dismissal, after an hour is chosen, and in onStop.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;

public class MB3AutoModeSettingActivity extends ProgressBaseActivity
		implements SimpleDialogFragment.DialogEventListener,
		           NumberChooseDialogFragment.NumberChooseListener,
		           CompoundButton.OnCheckedChangeListener,
		           View.OnClickListener {

	private static final String TAG = MB3AutoModeSettingActivity.class.getSimpleName();
	
	/** 画面起動時に受け取った元の設定値 */
	protected DeviceSetting originalSetting;
	/** ユーザーが変更した後の設定値 */
	protected DeviceSetting changedSetting;
	/** 自動モード切り替え用スイッチ */
	private Switch autoModeSwitch;
	/** 睡眠開始時刻 */
	private TextView beginTimeText;
	/** 睡眠終了時刻 */
	private TextView endTimeText;
	/** 次へボタン */
	private Button saveButton;
	/** 変更をしたかどうか */
	private boolean changed;
	
	
	/**
	 * Builds the working copy that edits go into, so originalSetting can still be returned on
	 * cancel. Only currentinfo entry 0 is read, so originalSetting must hold at least one entry.
	 * Fields are assigned one by one. aroundSleepTimeSetting is copied into a new list, so set()
	 * on the copy is not seen through originalSetting.
	 */
	private DeviceSetting copyDeviceSetting() {
		Logger.logDetail(TAG, "deviceSettingDeepCopy", "START");
		SettingInfo originalinfo = originalSetting.currentinfo.get(0).settinginfo;
		
		DeviceSetting copiedSetting = new DeviceSetting();
		// The copy holds exactly one CurrentInfo, so every currentinfo.get(0) on changedSetting
		// elsewhere in this class reaches the SettingInfo built here.
		copiedSetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
		// CurrentInfo is an inner class, so it is created through the new DeviceSetting instance
		// and belongs to the copy, not to originalSetting.
		DeviceSetting.CurrentInfo copiedinfo = copiedSetting.new CurrentInfo();
		SettingInfo info = new SettingInfo();
		info.goalStepAttainAlert = originalinfo.goalStepAttainAlert;
		info.goalStep = originalinfo.goalStep;
		info.goalStepNotAttainAlert = originalinfo.goalStepNotAttainAlert;
		info.goalStepNotAttainHour = originalinfo.goalStepNotAttainHour;
		info.goalStepNotAttainMin = originalinfo.goalStepNotAttainMin;
		info.fastStepAlert = originalinfo.fastStepAlert;
		info.fastStepAlertInterval = originalinfo.fastStepAlertInterval;
		info.alarmKind = originalinfo.alarmKind;
		info.alarmSun = originalinfo.alarmSun;
		info.alarmMon = originalinfo.alarmMon;
		info.alarmTue = originalinfo.alarmTue;
		info.alarmWed = originalinfo.alarmWed;
		info.alarmThu = originalinfo.alarmThu;
		info.alarmFri = originalinfo.alarmFri;
		info.alarmSat = originalinfo.alarmSat;
		info.alarmStartTimeWidth = originalinfo.alarmStartTimeWidth;
		info.alarmSoundTime = originalinfo.alarmSoundTime;
		info.snoozeInterval = originalinfo.snoozeInterval;
		info.remainingPower = originalinfo.remainingPower;
		info.autoModeSwitcher = originalinfo.autoModeSwitcher;
		info.aroundSleepTimeSetting = originalinfo.aroundSleepTimeSetting == null
				? null : new ArrayList<Integer>(originalinfo.aroundSleepTimeSetting);
		info.pushAlert = originalinfo.pushAlert;
		copiedinfo.settinginfo = info;
		copiedSetting.currentinfo.add(copiedinfo);
		Logger.logDetail(TAG, "deviceSettingDeepCopy", "END");
		return copiedSetting;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_mb3_auto_mode_setting;
	}

	@Override
	protected void initViews() {
		Logger.logDetail(TAG, "initView", "START");
		
		// 画面からViewを取得
		autoModeSwitch = (Switch) findViewById(R.id.auto_mode_info_switch);
		beginTimeText = (TextView) findViewById(R.id.auto_mode_info_time_begin_text_view);
		endTimeText = (TextView) findViewById(R.id.auto_mode_info_time_end_text_view);
		saveButton = (Button) findViewById(R.id.save_button);
		
		// 保存ボタンの表記設定
		Intent intent = getIntent();
		// register_mode is 1 when the extra is absent. Only the value 2 relabels the button, and
		// in onSave 2 is one of the values that return a result instead of opening the alarm
		// screen.
		int registerMode = intent.getIntExtra("register_mode", 1);
		if (registerMode == 2) {
			saveButton.setText(R.string.btn_setting);
		}
		
		// Only the switch and the save button get listeners here; the hour texts get theirs from
		// switchAutoModeView, and only while the switch is on.
		setClickListeners(true);
		
		ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 6);
		
		Logger.logDetail(TAG, "initView", "END");
	}

	/**
	 * 画面項目に値を設定する。
	 * 
	 * @param info
	 *                設定値を含むSettingInfoのインスタンス
	 */
	protected void setValues(SettingInfo info) {
		Logger.logDetail(TAG, "setValue", "START");

		// autoModeSwitcher 1 means on and any other non-null value means off. When it is null the
		// switch keeps its layout state and 2 is written into the given info, which is whichever
		// setting onStart chose to show.
		if (info.autoModeSwitcher != null) {
			if (info.autoModeSwitcher != 1) {
				autoModeSwitch.setChecked(false);
			} else {
				autoModeSwitch.setChecked(true);
			}
		} else {
			info.autoModeSwitcher = 2;
		}
		
		
		// These defaults are used when the hour list or either of its entries is null. A non-null
		// list must hold at least two entries or get(1) throws; for example, a list [22, null]
		// shows 22 and 7.
		int startTime = 23;
		int endTime = 7;
		if (info.aroundSleepTimeSetting != null) {
			if (info.aroundSleepTimeSetting.get(0) != null) {
				startTime = info.aroundSleepTimeSetting.get(0);
			}
			if (info.aroundSleepTimeSetting.get(1) != null) {
				endTime = info.aroundSleepTimeSetting.get(1);
			}
		}
		// The hour is formatted with "00" as the minute argument. onNumberChosen, both pickers and
		// onSave later read the hour back by splitting this text on ':'.
		beginTimeText.setText(
				getString(R.string.label_alarm_time_str, padTwoDigits(startTime), "00"));
		endTimeText.setText(
				getString(R.string.label_alarm_time_str, padTwoDigits(endTime), "00"));

		// Called with the switch's current state so that the text colours, the hour listeners and
		// changedSetting.autoModeSwitcher all match what is displayed, whichever setting was
		// passed in.
		switchAutoModeView(autoModeSwitch.isChecked(), R.id.auto_mode_info_switch);
		
		Logger.logDetail(TAG, "setValue", "END");
	
	}

	/**
	 * The error dialog from onNumberChosen needs no action on cancel or on either button, so these
	 * handlers only log; listener restoration is left to onDismiss.
	 */
	@Override
	public void onCancel(int resourceId) {
		Logger.logDetail(TAG, "onCancel", "START");
		Logger.logDetail(TAG, "onCancel", "END");
	}

	@Override
	public void onClickNegativeButton(int resourceId) {
		Logger.logDetail(TAG, "onClickNegativeButton", "START");
		Logger.logDetail(TAG, "onClickNegativeButton", "END");
	}

	@Override
	public void onClickPositiveButton(int resourceId) {
		Logger.logDetail(TAG, "onClickPositiveButton", "START");
		Logger.logDetail(TAG, "onClickPositiveButton", "END");
	}

	@Override
	public void onDismiss(int resourceId) {
		Logger.logDetail(TAG, "onDismiss", "START");
		// Puts back the listeners that onClick removed, whichever dialog was dismissed.
		setClickListeners(true);
		Logger.logDetail(TAG, "onDismiss", "END");
	}

	@Override
	public void onNumberChosen(int id, int number) {
		Logger.logDetail(TAG, "onChoose", "START");

		// The hour that is not being edited is read back from its text view. If that text does not
		// split into exactly two parts around ':', it stays 0.
		int beginTime = 0, endTime = 0;
		switch (id) {
		case R.id.auto_mode_info_time_begin_text_view:
			// 終了時刻が入力済みかどうかを判定
			String[] end = endTimeText.getText().toString().split(":");
			beginTime = number;
			if (end.length == 2) {
				endTime = Integer.parseInt(end[0]);
			}
			break;
		case R.id.auto_mode_info_time_end_text_view:
			// 開始時刻が入力済みかどうかを判定
			String[] begin = beginTimeText.getText().toString().split(":");
			endTime = number;
			if (begin.length == 2) {
				beginTime = Integer.parseInt(begin[0]);
			}
			break;
		}

		// 開始時刻が終了時刻以上の場合は終了時刻を翌日に
		if (beginTime >= endTime) {
			endTime += 24;
		}
			
		// Only spans of at most 12 hours are accepted. Example: begin 23 picked while the end
		// shows 07:00 gives end 7 + 24 = 31 and a span of 8, so it is accepted; begin 10 gives 31
		// - 10 = 21, so it is rejected. Equal hours become a 24-hour span and are always rejected.
		if (endTime - beginTime <= 12) {
			// The text uses number, the picked value, not endTime, so a wrapped end hour is
			// displayed without the added 24.
			String timeStr = getString(R.string.label_alarm_time_str, padTwoDigits(number), "00");
			Logger.logInfo(TAG, "auto_mode_info_time[" + timeStr + "]");

			// Edits go only into changedSetting. Setting changed makes onStart show this copy
			// after the activity is restarted.
			SettingInfo info = changedSetting.currentinfo.get(0).settinginfo;
			changed = true;
			// The list is created with the same 23 and 7 defaults that setValues displays, so the
			// hour not being edited keeps its default value.
			if (info.aroundSleepTimeSetting == null) {
				info.aroundSleepTimeSetting = new ArrayList<Integer>(2);
				info.aroundSleepTimeSetting.add(0, 23);
				info.aroundSleepTimeSetting.add(1, 7);
			}

			switch (id) {
			case R.id.auto_mode_info_time_begin_text_view:
				beginTimeText.setText(timeStr);
				// In this branch beginTime is the picked number and is never shifted, so it is
				// stored as it is.
				info.aroundSleepTimeSetting.set(0, beginTime);
				break;
			case R.id.auto_mode_info_time_end_text_view:
				endTimeText.setText(timeStr);
				// After a midnight wrap the shifted value is brought back into 0 to 23 before it
				// is stored. When the switch is on, onSave overwrites it with the displayed hour.
				info.aroundSleepTimeSetting.set(1, endTime % 24);
				break;
			}
		} else {
			// On a rejected span nothing is stored, neither text changes and changed is not set.
			SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
					getString(R.string.error_title),
					getString(R.string.error_input_sleep_time),
					getString(R.string.dialog_positive_button_label_default), null, 1);
		}

		// Runs on both outcomes, so the switch and save button respond again after a choice.
		setClickListeners(true);
		Logger.logDetail(TAG, "onChoose", "END");
	}

	@Override
	public void onBackPressed() {
		Logger.logDetail(TAG, "onBackPressed", "START");
		// The launching intent carries the untouched originalSetting back, so every edit made on
		// this screen is dropped. setResult comes before super.onBackPressed so the result is in
		// place when the activity finishes.
		Intent intent = getIntent();
		intent.putExtra("device_setting", originalSetting);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
		Logger.logDetail(TAG, "onBackPressed", "END");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.logDetail(TAG, "onCheckedChanged", "START");

		// 状態を更新
		changed = true;
		// setClickListeners registers this listener only on autoModeSwitch, so buttonView's id
		// matches the switch and switchAutoModeView updates the views and changedSetting.
		switchAutoModeView(isChecked, buttonView.getId());

		Logger.logDetail(TAG, "onCheckedChanged", "END");
	}

	@Override
	public void onClick(View v) {
		Logger.logDetail(TAG, "onClick", "START");

		// 値変更フラグをセット
		changed = true;

		// クリックリスナーを解除
		setClickListeners(false);

		// Listeners are removed before handling, so a second tap cannot start onSave again.
		// onDismiss, onNumberChosen and onStop put them back; onStop covers the return from the
		// screen that onSave opens.
		switch (v.getId()) {
		case R.id.save_button:
			AnalyticsEvents.sendTapEvent(getApplication(),
					"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30e2\u30fc\u30c9\u8a2d\u5b9a\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
			onSave();
			break;
		}

		Logger.logDetail(TAG, "onClick", "END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(TAG, "onOptionsItemSelected", "START");

		// 戻るボタン押下時と同様に元の設定値を返して終了する
		Intent intent = getIntent();
		intent.putExtra("device_setting", originalSetting);
		setResult(RESULT_CANCELED, intent);
		finish();

		Logger.logDetail(TAG, "onOptionsItemSelected", "END");
		// Returns true for every menu item, so none of them reaches the default handling.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) { // 復帰時
			// 変化を持ったデバイス情報
			changedSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
			// 変化を加えていないデバイス情報
			originalSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
			// 変更したかどうか
			changed = savedInstanceState.getBoolean("change");
		} else { // 初回起動時
			// 画面表示時に受け取ったインテントからDeviceSettingオブジェクトを取得する
			Intent intent = getIntent();
			// The copy is made only on first launch. After a restart both settings and the changed
			// flag come from the bundle that onSaveInstanceState wrote, so edits survive.
			originalSetting = (DeviceSetting) intent.getSerializableExtra("device_setting");
			// 変更後のデバイス設定のオブジェクトを保持するためにコピー
			changedSetting = copyDeviceSetting();
		}

		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();

		AnalyticsEvents.sendScreenView(getApplication(),
				"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30e2\u30fc\u30c9\u8a2d\u5b9a");

		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(TAG, "onSaveInstanceState", "START");
		// The keys written here must match those read in onCreate.
		super.onSaveInstanceState(outState);
		
		// 変更後と変更前の設定値、変更フラグをBundleに保存する
		outState.putSerializable("change_device_setting", changedSetting);
		outState.putSerializable("device_setting", originalSetting);
		outState.putBoolean("change", changed);

		Logger.logDetail(TAG, "onSaveInstanceState", "END");
	}

	@Override
	protected void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();
		
		// 画面要素に値をセット
		SettingInfo info = changed
							? changedSetting.currentinfo.get(0).settinginfo
							: originalSetting.currentinfo.get(0).settinginfo;
		// Until the first edit both settings hold the same values, so originalSetting is shown;
		// once changed is set, the edited copy is shown instead, for example after a restart.
		setValues(info);
		
		Logger.logDetail(TAG, "onStart", "END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(TAG, "onStop", "START");
		super.onStop();
		// onSave opens the next screen without finishing this one, so the listeners it removed are
		// restored here when this screen stops.
		setClickListeners(true);
		Logger.logDetail(TAG, "onStop", "END");
	}

	/**
	 * クリックリスナーを設定・解除する
	 * 
	 * @param enabled
	 *                有効・無効の指定
	 */
	private void setClickListeners(boolean enabled) {
		Logger.logDetail(TAG, "setClickListener", "START");

		// Only the switch and the save button are switched here; the hour texts are controlled by
		// switchAutoModeView.
		if (enabled) {
			autoModeSwitch.setOnCheckedChangeListener(this);
			saveButton.setOnClickListener(this);
		} else {
			saveButton.setOnClickListener(null);
			autoModeSwitch.setOnCheckedChangeListener(null);
		}

		Logger.logDetail(TAG, "setClickListener", "END");
	}

	/***
	 * 自動モードのON/OFFに応じて睡眠開始時刻と終了時刻のテキストの色とクリック操作を切り替える
	 * 
	 * @param isChecked
	 *                trueがチェックが入っている状態である
	 * @param id
	 *                押下したビューのID
	 ***/
	private void switchAutoModeView(boolean isChecked, int id) {
		Logger.logDetail(TAG, "switchAutoModeView", "START");

		// Always writes into changedSetting, even when setValues displayed originalSetting, so the
		// edited copy's autoModeSwitcher follows the switch before any save.
		SettingInfo info = changedSetting.currentinfo.get(0).settinginfo;

		// Any other id leaves the views and the settings unchanged.
		if (id == R.id.auto_mode_info_switch) {
			TextView timeTiltle = (TextView) findViewById(R.id.auto_mode_info_time_title);
			TextView timeTextBegin = (TextView) findViewById(R.id.auto_mode_info_time_begin_text_view);
			TextView intervalText = (TextView) findViewById(R.id.auto_mode_info_interval_text_view);
			TextView timeTextEnd = (TextView) findViewById(R.id.auto_mode_info_time_end_text_view);
	
			if (isChecked) {
				AppUtils.setTextAppearanceCompat(timeTiltle, R.style.MiddleBlack,
						getApplicationContext());
				AppUtils.setTextAppearanceCompat(timeTextBegin, R.style.MiddleDarkGray,
						getApplicationContext());
				AppUtils.setTextAppearanceCompat(intervalText, R.style.MiddleDarkGray,
						getApplicationContext());
				AppUtils.setTextAppearanceCompat(timeTextEnd, R.style.MiddleDarkGray,
						getApplicationContext());
		
				// Value 1 means auto mode on, the same value that setValues and onSave use.
				info.autoModeSwitcher = 1;
				// While auto mode is on, the hour texts become tappable. Each tap sends an
				// analytics event and opens the matching hour picker.
				beginTimeText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalyticsEvents.sendTapEvent(getApplication(),
								"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30e2\u30fc\u30c9\u8a2d\u5b9a\u753b\u9762\u306e\u8a2d\u5b9a\u30bf\u30c3\u30d7");
						showBeginTimePicker();
					}
				});
				endTimeText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalyticsEvents.sendTapEvent(getApplication(),
								"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30e2\u30fc\u30c9\u8a2d\u5b9a\u753b\u9762\u306e\u8a2d\u5b9a\u30bf\u30c3\u30d7");
						showEndTimePicker();
					}
				});
			} else {
				AppUtils.setTextAppearanceCompat(timeTiltle, R.style.MiddleLightGray,
						getApplicationContext());
				AppUtils.setTextAppearanceCompat(timeTextBegin, R.style.MiddleLightGray,
						getApplicationContext());
				AppUtils.setTextAppearanceCompat(intervalText, R.style.MiddleLightGray,
						getApplicationContext());
				AppUtils.setTextAppearanceCompat(timeTextEnd, R.style.MiddleLightGray,
						getApplicationContext());
		
				// Value 2 means auto mode off. Removing the listeners makes the greyed hour texts
				// ignore taps.
				info.autoModeSwitcher = 2;
				beginTimeText.setOnClickListener(null);
				endTimeText.setOnClickListener(null);
			}
		}
		Logger.logDetail(TAG, "switchAutoModeView", "END");
	}
	
	/** 睡眠開始時間選択ダイヤログ表示処理 **/
	private void showBeginTimePicker(){
		Logger.logDetail(TAG, "onClickAutoModeInfoBeginTime", "START");

		int beginTime = 0;
		// 開始時刻が入力済みかどうかを判定
		String begin = beginTimeText.getText().toString();
		String[] times = begin.split(":");
		// The picker starts at the displayed hour, or at 0 when the text does not split into two
		// parts.
		if (times.length == 2) {
			beginTime = Integer.parseInt(times[0]);
			int beginMin = Integer.parseInt(times[1]);
		}

		// The last argument is the view id that onNumberChosen switches on, which routes the
		// chosen hour back to the begin field.
		NumberChooseDialogFragment.newInstance(
				getString(
						R.string.moveband_select_dialog_title_base,
						getString(R.string.mb3_mode_setting_sleep_begin_dialog_title)),
				getString(R.string.dialog_positive_button_label_default),
				getString(R.string.dialog_negative_button_label_default), 23, 0,
				beginTime, 1, R.id.auto_mode_info_time_begin_text_view)
				.show(getSupportFragmentManager(), "tag_time_picker");
		Logger.logDetail(TAG, "onClickAutoModeInfoBeginTime", "END");
	}

	/** 睡眠終了時間選択ダイヤログ表示処理 */
	private void showEndTimePicker(){
		Logger.logDetail(TAG, "onClickAutoModeInfoEndTime", "START");

		int endTime = 0;
		// 終了時刻が入力済みかどうかを判定
		String end = endTimeText.getText().toString();
		String[] times = end.split(":");
		if (times.length == 2) {
			endTime = Integer.parseInt(times[0]);
			int endMin = Integer.parseInt(times[1]);
		}

		// Same as the begin picker, but it starts at the displayed end hour and passes the end
		// text view id, so onNumberChosen updates the end field.
		NumberChooseDialogFragment.newInstance(
				getString(
						R.string.moveband_select_dialog_title_base,
						getString(R.string.mb3_mode_setting_sleep_end_dialog_title)),
				getString(R.string.dialog_positive_button_label_default),
				getString(R.string.dialog_negative_button_label_default), 23, 0,
				endTime, 1, R.id.auto_mode_info_time_end_text_view)
				.show(getSupportFragmentManager(), "tag_time_picker");

		Logger.logDetail(TAG, "onClickAutoModeInfoEndTime", "END");
	}

	
	/** 自動モード設定画面の保存処理 */
	private void onSave() {
		Logger.logDetail(TAG, "onClickSave", "START");
		SettingInfo info = changedSetting.currentinfo.get(0).settinginfo;

		// Both texts must hold "HH:MM" here; a missing aroundSleepTimeSetting is created first.
		// Only the hours are stored; the minutes are parsed but not used.
		if (autoModeSwitch.isChecked()) {
			info.autoModeSwitcher = 1;
			String[] beginTime = beginTimeText.getText().toString().split(":");
			String[] endTime = endTimeText.getText().toString().split(":");
			int beginHour = Integer.parseInt(beginTime[0]);
			int beginMin = Integer.parseInt(beginTime[1]);
			int endHour = Integer.parseInt(endTime[0]);
			int endMin = Integer.parseInt(endTime[1]);
			if (info.aroundSleepTimeSetting == null) {
				info.aroundSleepTimeSetting = new ArrayList<Integer>(2);
				info.aroundSleepTimeSetting.add(0, 23);
				info.aroundSleepTimeSetting.add(1, 7);
			}
			info.aroundSleepTimeSetting.set(0, beginHour);
			info.aroundSleepTimeSetting.set(1, endHour);
		} else {
			// When auto mode is off, the stored hours are kept and only the switch value changes.
			info.autoModeSwitcher = 2;
		}
		Intent intent = getIntent();
		int registerMode = intent.getIntExtra("register_mode", 1);
		// A register_mode of 0 or 1 (1 when the extra is absent) continues to the alarm screen
		// with changedSetting and the same mode, and leaves this screen open. Any other value
		// returns changedSetting to the caller and finishes.
		if (registerMode == 1
				|| registerMode == 0 ) {
			
			Intent inte = new Intent(this, MB3AlarmSettingBeginActivity.class);
			inte.putExtra("device_setting", changedSetting);
			inte.putExtra("register_mode", registerMode );
			startActivity(inte);
		} else {
			intent.putExtra("device_setting", changedSetting);
			intent.putExtra("register_mode", registerMode );
			setResult(RESULT_OK, intent);
			finish();
		}
		Logger.logDetail(TAG, "onClickSave", "END");
	}
	
}
