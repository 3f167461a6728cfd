/*
 * Lets the user turn the step-goal achievement alert on or off and pick a goal step count, editing
 * a copy of the DeviceSetting received in the launching intent. onCreate keeps the received
 * setting as the original and builds the editable copy, or restores both after recreation. onStart
 * binds one of them to the views, and the switch, tap and dialog callbacks write changes into the
 * copy. The next button either forwards the copy to MB3StepNotifySettingActivity or returns it as
 * the result, while back and menu selection return the original with RESULT_CANCELED. Click
 * listeners are removed on each tap and restored by the dialog callbacks or onStop, which blocks
 * repeated taps.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment.NumberChooseListener;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog.TimeChooseEventListener;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.SwitchState;

public class MB3StepSettingActivity extends ProgressBaseActivity implements DialogEventListener,
		TimeChooseEventListener, NumberChooseListener, OnCheckedChangeListener,
		OnClickListener {

	private static final String TAG = MB3StepSettingActivity.class
			.getSimpleName();

	/**
	 * Set by any tap or switch change; it decides whether onStart binds the edited copy or the
	 * original, and it survives recreation under the "change" key.
	 */
	private boolean changed;

	private Switch achieveStepSwitch;

	private LinearLayout achieveStepContainer;

	private Button nextButton;

	/**
	 * The setting as received under "device_setting"; it is never edited here and is sent back
	 * when the user cancels.
	 */
	protected DeviceSetting originalDeviceSetting;

	/**
	 * Single-entry copy built by copyDeviceSetting; every user change is written to its first
	 * SettingInfo.
	 */
	protected DeviceSetting editedDeviceSetting;

	private TextView achieveStepTextView;


	/**
	 * Opens the number picker seeded with the value currently shown, read back from its grouped
	 * label. The chosen value arrives in onNumberChosen and a dismissal in onDismiss, and both
	 * restore the click listeners.
	 */
	private void showAchieveStepDialog() {
		Logger.logDetail(TAG, "onClickAchieveStep","START");
		// An empty or unparsable label yields 0 here.
		int selectedNum = parseStepCount(achieveStepTextView.getText().toString());
		// ダイアログ表示
		String title = getString(R.string.moveband_select_dialog_title_base, getString(R.string.mb3_step_setting_dialog_title));
		String positiveLabel = getString(R.string.dialog_positive_button_label_default);
		String negativeLabel = getString(R.string.dialog_negative_button_label_default);
		// The picker offers 1000 to 999999 in steps of 1000, e.g. 1000, 2000, 3000.
		int maxNum = 999999;
		int minNum = 1000;
		int increment = 1000;
		// The container id is passed through so that onNumberChosen receives it as viewId.
		int viewId = R.id.achieve_step_container;
		NumberChooseDialogFragment numberChooseDialogFragment = NumberChooseDialogFragment.newInstance(
				title, positiveLabel, negativeLabel, maxNum, minNum, selectedNum, increment, viewId);
		numberChooseDialogFragment.show(getSupportFragmentManager(), "tag_number_picker");
		Logger.logDetail(TAG, "onClickAchieveStep","END");
	}

	/**
	 * Runs from the next button. It writes the switch state into the edited copy and, only while
	 * the alert is on, the goal read from the label, so an alert that is switched off keeps the
	 * previous goalStep.
	 */
	private void saveSettings() {
		Logger.logDetail(TAG, "onClickSave","START");
        DeviceSetting deviceSetting = editedDeviceSetting;
		SettingInfo settingInfo = deviceSetting.currentinfo.get(0).settinginfo;

		//目標値達成を通知
		boolean achieveStepIsChecked = achieveStepSwitch.isChecked();
		SwitchState goalStepSate = achieveStepIsChecked ? SwitchState.ON : SwitchState.OFF;
		settingInfo.goalStepAttainAlert = (goalStepSate).getValue();
		if (achieveStepIsChecked) {
			settingInfo.goalStep = parseStepCount(achieveStepTextView.getText().toString());
		}

		Intent intent = getIntent();
		// A missing extra counts as mode 1. Modes 0 and 1 move on to the notify settings screen;
		// any other mode, such as 2 where initViews relabels the button, hands the copy back to
		// the caller.
		int registerMode = intent.getIntExtra("register_mode", 1);
		if (registerMode == 1 || registerMode == 0) {
			Intent nextIntent = new Intent(this, MB3StepNotifySettingActivity.class);
			nextIntent.putExtra("device_setting", deviceSetting);
			nextIntent.putExtra("register_mode", registerMode);
			startActivity(nextIntent);
		}
		else {
			// Reuses the launching intent as the result, so the caller reads the edited setting
			// under the same key it sent.
			intent.putExtra("device_setting", deviceSetting);
			intent.putExtra("register_mode", registerMode);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		Logger.logDetail(TAG, "onClickSave","END");
	}

	/**
	 * Parses with the Japanese-locale NumberFormat used by formatStepCount, so a grouped label
	 * such as "12,000" reads as 12000. Any failure, including empty text, returns 0
	 * instead of throwing.
	 */
	private int parseStepCount(String text) {
		NumberFormat instance = NumberFormat.getInstance(Locale.JAPAN);
		try {
			return instance.parse(text).intValue();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * With true, the next button is always clickable but the container only while the switch is
	 * on. With false both are cleared, so a second tap cannot open another dialog or start the
	 * next screen while one action is in progress.
	 */
	private void setClickListeners(boolean flag) {
		Logger.logDetail(TAG, "setClickListener","START");
		if (flag) {
			if ( achieveStepSwitch.isChecked()) {
				achieveStepContainer.setOnClickListener(this);
			} else {
				achieveStepContainer.setOnClickListener(null);
			}
			nextButton.setOnClickListener(this);
		} else {
			achieveStepContainer.setOnClickListener(null);
			nextButton.setOnClickListener(null);
		}
		Logger.logDetail(TAG, "setClickListener","END");
	}

	private void switchGoalStepView(boolean flag, int id) {
		Logger.logDetail(TAG, "switchGoalStepView","START");
		DeviceSetting deviceSetting = editedDeviceSetting;
		SettingInfo settingInfo = deviceSetting.currentinfo.get(0).settinginfo;
		// Only the alert switch is handled; any other id leaves the views and the data untouched.
		if (id == R.id.achieve_step_info_switch) {
			TextView achivementStepTitle = (TextView)findViewById(R.id.achievement_step_title);
			TextView achivementStepContent = (TextView)findViewById(R.id.achievement_step_text_view);
			TextView achivementStepUnit = (TextView)findViewById(R.id.achievement_step_unit);
			// Besides restyling the three labels, each branch records the alert state in the
			// edited copy and makes the container tappable only while the alert is on.
			if (flag) {
				//有効 → 黒色・グレー
				AppUtils.setTextAppearanceCompat(achivementStepTitle, R.style.MiddleBlack, getApplicationContext());
				AppUtils.setTextAppearanceCompat(achivementStepContent, R.style.MiddleDarkGray, getApplicationContext());
				AppUtils.setTextAppearanceCompat(achivementStepUnit, R.style.MiddleDarkGray, getApplicationContext());

				achieveStepContainer.setOnClickListener(this);
				settingInfo.goalStepAttainAlert = (SwitchState.ON).getValue();
			} else {
				//無効 → ミドルテーマにあるグレー
				AppUtils.setTextAppearanceCompat(achivementStepTitle, R.style.MiddleLightGray, getApplicationContext());
				AppUtils.setTextAppearanceCompat(achivementStepContent, R.style.MiddleLightGray, getApplicationContext());
				AppUtils.setTextAppearanceCompat(achivementStepUnit, R.style.MiddleLightGray, getApplicationContext());

				settingInfo.goalStepAttainAlert = (SwitchState.OFF).getValue();
				achieveStepContainer.setOnClickListener(null);
			}
		}
		Logger.logDetail(TAG, "switchGoalStepView","END");
	}

	/**
	 * Values above 999 get Japanese-locale grouping, e.g. 12000 becomes "12,000", which
	 * parseStepCount reads back. Values of 999 or less, negatives included, are plain text, e.g.
	 * 500 stays "500".
	 */
	private String formatStepCount(int count) {
		String sflag;
		if (count > 999) {
			sflag = String.format(Locale.JAPAN, "%1$,3d", count);
		} else {
			sflag = String.valueOf(count);
		}
		return sflag;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mb3_step_setting;
	}

	/**
	 * Looks up the views and wires the listeners. The container listener set here follows the
	 * switch's state at this point; bindSettingInfo settles it again through switchGoalStepView
	 * once the values are bound.
	 */
	@Override
	protected void initViews() {
		Logger.logDetail(TAG, "initView","START");
		achieveStepSwitch = (Switch)findViewById(R.id.achieve_step_info_switch);
		achieveStepContainer = (LinearLayout)findViewById(R.id.achieve_step_container);
		achieveStepTextView = (TextView)findViewById(R.id.achievement_step_text_view);
		nextButton = (Button)findViewById(R.id.btn_next);
		Intent intent = getIntent();
		int registerMode = intent.getIntExtra("register_mode", 1);
		if (registerMode == 2) {
			nextButton.setText(R.string.btn_setting);
		}
		achieveStepSwitch.setOnCheckedChangeListener(this);
		setClickListeners(true);
		ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 2);
		Logger.logDetail(TAG, "initView","END");
	}

	/**
	 * Shows the given alert state and goal. setChecked calls onCheckedChanged when it changes the
	 * switch state, which also sets changed. The explicit switchGoalStepView call covers the case
	 * where the state is unchanged and the listener does not fire. A null goalStep leaves the
	 * label as it was.
	 */
	protected void bindSettingInfo(SettingInfo settingInfo) {
		Logger.logDetail(TAG, "setValue","START");
		SwitchState state = SwitchState.fromValue(settingInfo.goalStepAttainAlert);
		achieveStepSwitch.setChecked(SwitchState.ON.equals(state));

		Integer goalStep = settingInfo.goalStep;
		if (goalStep != null) {
			String goalStepFormatted = formatStepCount(goalStep);
			achieveStepTextView.setText(goalStepFormatted);
		}
		switchGoalStepView(SwitchState.ON.equals(state), R.id.achieve_step_info_switch);
		Logger.logDetail(TAG, "setValue","END");
	}

	/**
	 * Stores the chosen hour and minute as the edited copy's goal-not-attained time, then
	 * re-enables the listeners.
	 */
	@Override
	public void onTimeChoose(int itemId, int type, int hourOfDay, int minute) {
		Logger.logDetail(TAG, "onChooseTime","START");
		String alarmStr = padTwoDigits(hourOfDay);
		String minuteStr = padTwoDigits(minute);
		getString(R.string.label_alarm_time_str, alarmStr, minuteStr);

		DeviceSetting deviceSetting = editedDeviceSetting;
		SettingInfo settingInfo = deviceSetting.currentinfo.get(0).settinginfo;

		settingInfo.goalStepNotAttainHour = hourOfDay;
		settingInfo.goalStepNotAttainMin = minute;
		setClickListeners(true);
		Logger.logDetail(TAG, "onChooseTime","END");
	}

	/**
	 * Updates both the label and the edited copy so they agree, then restores the listeners that
	 * onClick removed.
	 */
	@Override
	public void onNumberChosen(int viewId, int number) {
		Logger.logDetail(TAG, "onChoose","START");
		Logger.logDetail(TAG, "onChoose", "input goal step:[" + number + "]");
		String goalStepFormatted = formatStepCount(number);
		achieveStepTextView.setText(goalStepFormatted);
		DeviceSetting deviceSetting = editedDeviceSetting;
		SettingInfo settingInfo = deviceSetting.currentinfo.get(0).settinginfo;
		settingInfo.goalStep = number;
		setClickListeners(true);
		Logger.logDetail(TAG, "onChoose","END");
	}

	/**
	 * Cancels the edit: the original, not the copy, goes back under "device_setting".
	 */
	@Override
	public void onBackPressed() {
		Logger.logDetail(TAG, "onBackPressed","START");
		Intent intent = getIntent();
		intent.putExtra("device_setting", originalDeviceSetting);
		setResult(Activity.RESULT_CANCELED, intent);
		super.onBackPressed();
		Logger.logDetail(TAG, "onBackPressed","END");
	}

	@Override
	public void onCancel(int viewId) {
		Logger.logDetail(TAG, "onCancel","START");
		Logger.logDetail(TAG, "onCancel","END");
	}

	/**
	 * Marks the screen as changed and passes the toggled view's id to switchGoalStepView, which
	 * ignores ids other than the alert switch.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
		Logger.logDetail(TAG, "onCheckedChanged","START");
		changed = true;
		switchGoalStepView(flag, buttonView.getId());
		Logger.logDetail(TAG, "onCheckedChanged","END");
	}

	@Override
	public void onClick(View v) {
		Logger.logDetail(TAG, "onClick","START");
		changed = true;
		// The listeners stay cleared until a dialog callback, onDismiss or onStop puts them back.
		setClickListeners(false);
		switch (v.getId()) {
		case R.id.achieve_step_container:
			AnalyticsEvents.sendTapEvent(
					getApplication(),
					"ムーブバンド3目標歩数設定画面の設定タップ");
			showAchieveStepDialog();
			break;
		case R.id.btn_next:
			AnalyticsEvents.sendTapEvent(
					getApplication(),
					"ムーブバンド3目標歩数設定画面の次へタップ");
			saveSettings();
			break;
		default:
			break;
		}
		Logger.logDetail(TAG, "onClick","END");
	}

	@Override
	public void onClickNegativeButton(int id) {
		Logger.logDetail(TAG, "onClickNegativeButton","START");
		Logger.logDetail(TAG, "onClickNegativeButton","END");
	}

	@Override
	public void onClickPositiveButton(int id) {
		Logger.logDetail(TAG, "onClickPositiveButton","START");
		Logger.logDetail(TAG, "onClickPositiveButton","END");
	}

	/**
	 * On recreation, both settings and the changed flag come from the saved state under the keys
	 * written by onSaveInstanceState. Otherwise the original is read from the intent first,
	 * because copyDeviceSetting reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate","START");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			editedDeviceSetting = (DeviceSetting)savedInstanceState.getSerializable("change_device_setting");
			originalDeviceSetting = (DeviceSetting)savedInstanceState.getSerializable("device_setting");
			changed = savedInstanceState.getBoolean("change");
		} else {
			Intent intent = getIntent();
			originalDeviceSetting = (DeviceSetting)intent.getSerializableExtra("device_setting");
			editedDeviceSetting = copyDeviceSetting();
		}
		Logger.logDetail(TAG, "onCreate","END");
	}

	@Override
	public void onDismiss(int viewId) {
		Logger.logDetail(TAG, "onDismiss","START");
		setClickListeners(true);
		Logger.logDetail(TAG, "onDismiss","END");
	}

	/**
	 * Any menu item, e.g. the up button, cancels the same way back does: the original is returned
	 * with RESULT_CANCELED.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(TAG, "onOptionsItemSelected","START");

		Intent intent = getIntent();
		intent.putExtra("device_setting", originalDeviceSetting);
		setResult(Activity.RESULT_CANCELED, intent);

		finish();
		Logger.logDetail(TAG, "onOptionsItemSelected","END");
		return true;
	}

	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume","START");
		super.onResume();
		AnalyticsEvents.sendScreenView(
				getApplication(),
				"ムーブバンド3目標歩数設定");
		Logger.logDetail(TAG, "onResume","END");
	}

	/**
	 * These keys must match those read in onCreate, or a recreated screen loses its edits.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(TAG, "onSaveInstanceState","START");
		super.onSaveInstanceState(outState);
		outState.putSerializable("change_device_setting", editedDeviceSetting);
		outState.putSerializable("device_setting", originalDeviceSetting);
		outState.putBoolean("change", changed);
		Logger.logDetail(TAG, "onSaveInstanceState","END");
	}

	/**
	 * Rebinds the views on each start from the setting chosen below; that setting needs at least
	 * one currentinfo entry, or get(0) throws.
	 */
	@Override
	protected void onStart() {
		Logger.logDetail(TAG, "onStart","START");
		super.onStart();
		DeviceSetting deviceSetting;
		// Before any tap or toggle the original is shown; afterwards the edited copy is shown.
		if (changed) {
			deviceSetting = editedDeviceSetting;
		} else {
			deviceSetting = originalDeviceSetting;
		}
		SettingInfo settingInfo = deviceSetting.currentinfo.get(0).settinginfo;
		
		bindSettingInfo(settingInfo);
		Logger.logDetail(TAG, "onStart","END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(TAG, "onStop","START");
		super.onStop();
		// Restores the listeners cleared by the next-button tap, so the button is usable again
		// after returning from the next screen.
		setClickListeners(true);
		Logger.logDetail(TAG, "onStop","END");
	}

	/**
	 * Builds a new DeviceSetting holding one CurrentInfo with a new SettingInfo whose listed
	 * fields are assigned from the original's first entry. Any further entries are not copied.
	 * Assigning fields on this copy leaves the original's fields unchanged. The original must be
	 * set and must have at least one entry.
	 */
	private DeviceSetting copyDeviceSetting() {
		Logger.logDetail(TAG, "deviceSettingDeepCopy","START");
		SettingInfo src = this.originalDeviceSetting.currentinfo.get(0).settinginfo;
		DeviceSetting dst = new DeviceSetting();
		dst.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);

		// CurrentInfo is a non-static inner class, so it is created through the new DeviceSetting
		// instance.
		DeviceSetting.CurrentInfo dstCurrentInfo = dst.new CurrentInfo();
		SettingInfo dstSettingInfo = new SettingInfo();

		dstSettingInfo.goalStepAttainAlert = src.goalStepAttainAlert;
		dstSettingInfo.goalStep = src.goalStep;
		dstSettingInfo.goalStepNotAttainAlert = src.goalStepNotAttainAlert;
		dstSettingInfo.goalStepNotAttainHour = src.goalStepNotAttainHour;
		dstSettingInfo.goalStepNotAttainMin = src.goalStepNotAttainMin;
		dstSettingInfo.fastStepAlert = src.fastStepAlert;
		dstSettingInfo.fastStepAlertInterval = src.fastStepAlertInterval;
		dstSettingInfo.alarmKind = src.alarmKind;
		dstSettingInfo.alarmSun = src.alarmSun;
		dstSettingInfo.alarmMon = src.alarmMon;
		dstSettingInfo.alarmTue = src.alarmTue;
		dstSettingInfo.alarmWed = src.alarmWed;
		dstSettingInfo.alarmThu = src.alarmThu;
		dstSettingInfo.alarmFri = src.alarmFri;
		dstSettingInfo.alarmSat = src.alarmSat;
		dstSettingInfo.alarmStartTimeWidth = src.alarmStartTimeWidth;
		dstSettingInfo.alarmSoundTime = src.alarmSoundTime;
		dstSettingInfo.snoozeInterval = src.snoozeInterval;
		dstSettingInfo.remainingPower = src.remainingPower;
		dstSettingInfo.autoModeSwitcher = src.autoModeSwitcher;
		dstSettingInfo.aroundSleepTimeSetting = src.aroundSleepTimeSetting;
		dstSettingInfo.pushAlert = src.pushAlert;
		dstCurrentInfo.settinginfo = dstSettingInfo;
		dst.currentinfo.add(dstCurrentInfo);
		Logger.logDetail(TAG, "deviceSettingDeepCopy","END");
		return dst;
	}

}
