/*
 * Edits a move-band alarm's kind, time, start window, sound duration and snooze interval, then
 * either returns the result to the caller or forwards it to device registration. Two DeviceSetting
 * objects are kept: savedSetting, which comes from the intent extra or, in register mode 3, from a
 * background fetch, and editedSetting, a field-by-field copy that dialog callbacks write into.
 * Tapping a row disables every listener and opens a choice or time dialog. The dialog callback
 * updates the label and editedSetting, after which switchAlarmView and setClickListeners re-enable
 * only the rows the current alarm kind allows. Back and the options action return savedSetting
 * with RESULT_CANCELED, and both settings plus the changed flag survive recreation through the
 * instance-state bundle.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.AlarmStartWindow;
import jp.co.belnovan.android.watashimove2.type.AlarmTypeOff;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.SnoozeInterval;
import jp.co.belnovan.android.watashimove2.type.SoundDuration;

/**
 * ムーブバンドアラーム設定画面<br>
 */
public class MoveBandAlarmSettingActivity extends BaseSettingActivity
		implements SimpleDialogFragment.DialogEventListener,
		ChoiceDialogFragment.ItemChooseListener,
		TimeChooseDialog.TimeChooseEventListener,
		View.OnClickListener {
	/** ログ用タグ */
	private static final String LOG_TAG = MoveBandAchievementSettingActivity.class.getSimpleName();

	/**
	 * Set to this in setupViews and used as the Context for enum labels and as the listener
	 * argument for dialog factories, so it is null until setupViews has run.
	 */
	private MoveBandAlarmSettingActivity activity;
	/** ムーブバンドデバイス設定 */
	protected DeviceSetting editedSetting;
	/** 変更要請デバイス設定バックアップ */
	protected DeviceSetting savedSetting;
	/** 登録モード */
	private int registerMode = 1;
	/** アラーム種別選択リスト */
	private LinearLayout alarmTypeContainer;
	/**
	 * The displayed label is what decides the alarm kind: setClickListeners, onChooseItem and
	 * saveSettings all map it back through AlarmTypeOff.fromLabel, so its text must always be one
	 * of AlarmTypeOff's labels.
	 */
	private TextView alarmTypeText;
	/** アラーム時刻 */
	private LinearLayout alarmTimeContainer;
	/**
	 * Text built from label_alarm_time_str and split on ':' by showAlarmTimePicker and
	 * saveSettings, so that format must keep exactly two parts around one separator.
	 */
	private TextView alarmTimeText;
	/** アラーム開始時刻 */
	private LinearLayout alarmStartTimeContainer;
	/**
	 * Holds an AlarmStartWindow label; the row is enabled only when the kind is REFRESHING.
	 */
	private TextView alarmStartTimeText;
	/** アラームバンド振動時間 */
	private LinearLayout alarmStartTimeSpanContainer;
	/**
	 * Holds a SoundDuration label that is stored into alarmSoundTime.
	 */
	private TextView alarmStartTimeSpanText;
	/** スヌーズ間隔時間 */
	private LinearLayout alarmSnoozeSpanContainer;
	/**
	 * Holds a SnoozeInterval label that is stored into snoozeInterval.
	 */
	private TextView alarmSnoozeText;
	/** 保存ボタン */
	private Button saveButton;

	/**
	 * Set to true by any row or save tap; onStart uses it to rebind from editedSetting instead of
	 * savedSetting, and it is kept in the bundle under "change".
	 */
	private boolean changed;

	/**
	 * デバイス設定のクローンを返す<br>
	 * 
	 * @return デバイス設定のクローン
	 */
	private DeviceSetting copyDeviceSetting() {
		// Copies the eleven SettingInfo fields of the first CurrentInfo, including goal-step
		// fields this screen never edits, so they pass through a save. Device and model are not
		// copied. savedSetting must be non-null with at least one currentinfo element, or this
		// throws. Because the copy uses new objects, edits to editedSetting leave savedSetting
		// untouched, which is what a cancel returns.
		Logger.logDetail(LOG_TAG, "deviceSettingDeepCopy", "START");
		SettingInfo sInfo = savedSetting.currentinfo.get(0).settinginfo;
		DeviceSetting copySetting = new DeviceSetting();
		copySetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
		// CurrentInfo is an inner class of DeviceSetting, so it must be created through the
		// enclosing copySetting instance.
		DeviceSetting.CurrentInfo copyCurrentInfo = copySetting.new CurrentInfo();
		SettingInfo copySInfo = new SettingInfo();
		copySInfo.alarmKind = sInfo.alarmKind;
		copySInfo.alarmHour = sInfo.alarmHour;
		copySInfo.alarmMin = sInfo.alarmMin;
		copySInfo.alarmStartTimeWidth = sInfo.alarmStartTimeWidth;
		copySInfo.alarmSoundTime = sInfo.alarmSoundTime;
		copySInfo.snoozeInterval = sInfo.snoozeInterval;
		copySInfo.goalStep = sInfo.goalStep;
		copySInfo.goalStepAttainAlert = sInfo.goalStepAttainAlert;
		copySInfo.goalStepNotAttainAlert = sInfo.goalStepNotAttainAlert;
		copySInfo.goalStepNotAttainHour = sInfo.goalStepNotAttainHour;
		copySInfo.goalStepNotAttainMin = sInfo.goalStepNotAttainMin;
		copyCurrentInfo.settinginfo = copySInfo;
		copySetting.currentinfo.add(copyCurrentInfo);
		Logger.logDetail(LOG_TAG, "deviceSettingDeepCopy", "END");
		return copySetting;
	}
	
	/**
	 * アラーム時刻ピッカーを表示<br>
	 */
	private void showAlarmTimePicker() {
		// The hour and minute start at 0 and are parsed from the displayed text. If the text does
		// not split into two parts, the picker opens at 0:00. Non-numeric parts make
		// Integer.parseInt throw NumberFormatException.
		Logger.logDetail(LOG_TAG, "onClickAlarmTime", "START");
		int hour = 0;
		int min = 0;
		String timeStr = alarmTimeText.getText().toString();
		String[] timeArray = timeStr.split(":");
		if (timeArray.length == 2) {
			hour = Integer.parseInt(timeArray[0]);
			min = Integer.parseInt(timeArray[1]);
		}
		String title = getString(R.string.label_alarm_time);
		title = getString(R.string.moveband_select_dialog_title_base, title);
		String positive = getString(R.string.dialog_positive_button_label_default);
		String negative = getString(R.string.dialog_negative_button_label_default);
		TimeChooseDialog dialog = TimeChooseDialog.newInstance(activity,
				title,
				positive,
				negative,
				hour,
				min,
				R.id.unachieve_step_info_time_container);
		// The chosen time arrives in onTimeChoose. The listeners disabled by onClick stay off
		// until that callback or until onDismiss.
		dialog.show(getSupportFragmentManager(), "tag_time_picker");
		Logger.logDetail(LOG_TAG, "onClickAlarmTime", "END");
	}

	/**
	 * アラーム設定値を保存<br>
	 * 再設定モードでは機器登録画面を表示し、
	 * それ以外は設定値をインテントにセットして前画面に返す
	 */
	private void saveSettings() {
		Logger.logDetail(LOG_TAG, "onClickSave", "START");
		// Writes go straight into editedSetting's first SettingInfo. Every value is re-derived
		// from its on-screen label.
		SettingInfo sInfo = editedSetting.currentinfo.get(0).settinginfo;

		// アラーム種別
		AlarmTypeOff type = AlarmTypeOff.fromLabel(activity, alarmTypeText.getText().toString());
		sInfo.alarmKind = type.getValue();
		if(AlarmTypeOff.OFF.getValue() == sInfo.alarmKind){
			String timeStr = alarmTimeText.getText().toString();
			String[] timeArray = timeStr.split(":");
			int hour = Integer.parseInt(timeArray[0]);
			int min = Integer.parseInt(timeArray[1]);
			// アラーム時刻 時
			sInfo.alarmHour = hour;
			// アラーム時刻 分
			sInfo.alarmMin = min;
		}

		// アラーム開始時刻幅
		AlarmStartWindow alarmStartWindow = AlarmStartWindow.fromLabel(activity,
				alarmStartTimeText.getText().toString());
		// The start window, sound duration and snooze interval are rewritten whatever the alarm
		// kind, even for rows that are greyed out.
		sInfo.alarmStartTimeWidth = alarmStartWindow.getValue();
		// アラーム鳴動時間
		SoundDuration sound = SoundDuration.fromLabel(activity,
				alarmStartTimeSpanText.getText().toString());
		sInfo.alarmSoundTime = sound.getValue();
		// スヌーズ間隔（分）
		SnoozeInterval snooze = SnoozeInterval.fromLabel(activity,
				alarmSnoozeText.getText().toString());
		sInfo.snoozeInterval = snooze.getValue();

		// In register mode 3, editedSetting is handed to RegistDeviceActivity and this screen
		// stays open. In other modes it is put on the launching intent under "device_setting" and
		// the activity finishes with RESULT_OK.
		if (registerMode == 3) {
			showRegistDeviceActivity();
		} else {
			// Reuses the intent that started this activity as the result intent, so any extras it
			// carried go back with the result.
			Intent intent = getIntent();
			intent.putExtra("device_setting", editedSetting);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		Logger.logDetail(LOG_TAG, "onClickSave", "END");
	}

	/**
	 * View#setOnClickListener()を切替え<br>
	 * 
	 * @param isClickable 有効無効制御値
	 */
	private void setClickListeners(boolean isClickable) {
		// The current label picks which rows get listeners, matching switchAlarmView's greying.
		// For example, with NORMAL the time, sound duration and snooze rows are clickable but the
		// start-window row is not; the type row and the save button are always clickable.
		Logger.logDetail(LOG_TAG, "setClickListener", "START");
		AlarmTypeOff alarmTypeOffKind = AlarmTypeOff.fromLabel(
				getApplicationContext(),
				alarmTypeText.getText().toString());
		// Passing false clears all six listeners, which onClick does before opening a dialog so
		// that a second tap cannot open another one.
		if (isClickable) {
			// クリックイベントを有効化
			switch (alarmTypeOffKind) {
			// アラーム種別：アラーム無し
			case OFF:
				alarmTypeContainer.setOnClickListener(this);
				alarmTimeContainer.setOnClickListener(null);
				alarmStartTimeContainer.setOnClickListener(null);
				alarmStartTimeSpanContainer.setOnClickListener(null);
				alarmSnoozeSpanContainer.setOnClickListener(null);
				saveButton.setOnClickListener(this);
				break;
			// アラーム種別：通常
			case NORMAL:
				alarmTypeContainer.setOnClickListener(this);
				alarmTimeContainer.setOnClickListener(this);
				alarmStartTimeContainer.setOnClickListener(null);
				alarmStartTimeSpanContainer.setOnClickListener(this);
				alarmSnoozeSpanContainer.setOnClickListener(this);
				saveButton.setOnClickListener(this);
				break;
			// アラーム種別：リフレッシュ
			case REFRESHING:
				alarmTypeContainer.setOnClickListener(this);
				alarmTimeContainer.setOnClickListener(this);
				alarmStartTimeContainer.setOnClickListener(this);
				alarmStartTimeSpanContainer.setOnClickListener(this);
				alarmSnoozeSpanContainer.setOnClickListener(this);
				saveButton.setOnClickListener(this);
				break;
			// Any other kind leaves the listeners as they were, so after a prior call with false
			// every row would stay disabled.
			default:
				break;
			}
		} else {
			// どれもクリックイベントを無効化
			alarmTypeContainer.setOnClickListener(null);
			alarmTimeContainer.setOnClickListener(null);
			alarmStartTimeContainer.setOnClickListener(null);
			alarmStartTimeSpanContainer.setOnClickListener(null);
			alarmSnoozeSpanContainer.setOnClickListener(null);
			saveButton.setOnClickListener(null);
		}
		Logger.logDetail(LOG_TAG, "setClickListener", "END");
	}

	/**
	 * TextViewの色変更処理(有効、無効)<br><br>
	 * 無効時はテキストを薄いグレーに、リストClickイベントを無効
	 * 有効時はテキストを通常の色に、リストClickイベントを有効
	 *
	 * @param isActive 有効化無効化フラグ
	 * @param containerId 対象リストID
	 */
	private void setContentTextAppearance(boolean isActive, int containerId) {
		// Maps a container id to its title text, value text and clickable container. An unknown id
		// returns without changing anything.
		Logger.logDetail(LOG_TAG, "setContentTextAppearance", "START");
		TextView titleText = null;
		TextView valueText = null;
		LinearLayout clickEventTarget = null;
		switch (containerId) {
		case R.id.alarm_time_container:
			titleText = (TextView) findViewById(R.id.alarm_time_text_title);
			valueText = (TextView) findViewById(R.id.alarm_time_text_view);
			clickEventTarget = alarmTimeContainer;
			break;
		case R.id.alarm_start_time_container:
			titleText = (TextView) findViewById(R.id.alarm_start_time_title);
			valueText = (TextView) findViewById(R.id.alarm_start_time_text_view);
			clickEventTarget = alarmStartTimeContainer;
			break;
		case R.id.alarm_start_time_span_container:
			titleText = (TextView) findViewById(R.id.alarm_start_time_span_title);
			valueText = (TextView) findViewById(R.id.alarm_start_time_span_text_view);
			clickEventTarget = alarmStartTimeSpanContainer;
			break;
		case R.id.alarm_snooze_span_container:
			titleText = (TextView) findViewById(R.id.alarm_snooze_step_text_title);
			valueText = (TextView) findViewById(R.id.alarm_snooze_step_text_view);
			clickEventTarget = alarmSnoozeSpanContainer;
			break;
		default:
			Logger.logDetail(LOG_TAG, "setContentTextAppearance", "END");
			return;
		}

		// Active rows get a bold black title and a dark grey value, while inactive rows are light
		// grey. The listener is also set or cleared here, so this must agree with
		// setClickListeners, which onChooseItem calls right afterwards.
		if (isActive) {
			AppUtils.setTextAppearanceCompat(titleText, R.style.MiddleBlackBold,
					getApplicationContext());
			AppUtils.setTextAppearanceCompat(valueText, R.style.MiddleDarkGray,
					getApplicationContext());
			clickEventTarget.setOnClickListener(this);
		} else {
			AppUtils.setTextAppearanceCompat(titleText, R.style.MiddleLightGray,
					getApplicationContext());
			AppUtils.setTextAppearanceCompat(valueText, R.style.MiddleLightGray,
					getApplicationContext());
			clickEventTarget.setOnClickListener(null);
		}
		Logger.logDetail(LOG_TAG, "setContentTextAppearance", "END");
	}

	/**
	 * 選択ダイアログ表示<br>
	 * 変更対象ビューのIDとデータを設定して、選択ダイアログを表示する。
	 * 
	 * @param title ダイアログタイトル文字列
	 * @param items ダイアログ選択リスト
	 * @param checkedItem 選択中アイテムリスト位置
	 * @param targetViewId 選択内容適用先ビューのID
	 */
	private void showChooserDialog(String title,
			String[] items,
			int checkedItem,
			int targetViewId) {
		// onClick passes the enum ordinal as checkedItem. It matches the item's position only if
		// getLabels lists the labels in ordinal order.
		Logger.logDetail(LOG_TAG, "showChooserDialog", "START");
		String positive = getString(R.string.dialog_positive_button_label_default);
		String negative = getString(R.string.dialog_negative_button_label_default);
		ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(activity,
				title,
				positive,
				negative,
				items,
				checkedItem,
				targetViewId);
		// The selection comes back through onChooseItem with targetViewId echoed, which is how the
		// callback knows which row to update.
		dialog.show(getSupportFragmentManager(), "tag_item_chooser_dialog");
		Logger.logDetail(LOG_TAG, "showChooserDialog", "END");
	}

	/**
	 * 機器登録画面を表示
	 */
	private void showRegistDeviceActivity() {
		Logger.logDetail(LOG_TAG, "showRegistDeviceActivity", "START");
		// The device id and model are stamped here because copyDeviceSetting does not carry them
		// into editedSetting.
		editedSetting.device = DeviceId.MoveBand;
		editedSetting.model = DeviceModel.WMB_02C.getModel(this);
		Intent intent = new Intent(activity, RegistDeviceActivity.class);
		intent.putExtra("device_setting", editedSetting);
		intent.putExtra("register_mode", registerMode);
		// Forwards this activity's own "inuse" extra, defaulting to false when it is absent.
		intent.putExtra("inuse", getIntent().getBooleanExtra("inuse", false));
		startActivity(intent);
		// Save is reached through onClick, which disabled every listener. This activity stays
		// open, so the listeners must be turned back on here.
		setClickListeners(true);
		Logger.logDetail(LOG_TAG, "showRegistDeviceActivity", "END");
	}

	/**
	 * アラーム種別変更でViewの設定設定制御<br>
	 * アラーム種別変更のタイミングで、それ以外のViewのアクティブ・ノンアクティブ設定を行う。
	 * アラーム種別に沿って、それ以外のアイテムを選択無効・有効・グレーアウト・クリック不可にする。
	 */
	private void switchAlarmView(AlarmTypeOff alarmTypeOffKind) {
		// OFF greys all four dependent rows, NORMAL greys only the start window, and REFRESHING
		// enables all four. The alarm-type row is never touched here.
		Logger.logDetail(LOG_TAG, "switchAlarmView", "START");
		// アラーム種別
		switch (alarmTypeOffKind) {
		// アラーム種別：アラーム無し
		case OFF:
			setContentTextAppearance(false, R.id.alarm_start_time_container);
			setContentTextAppearance(false, R.id.alarm_start_time_span_container);
			setContentTextAppearance(false, R.id.alarm_snooze_span_container);
			setContentTextAppearance(false, R.id.alarm_time_container);
			break;
		// アラーム種別：通常
		case NORMAL:
			setContentTextAppearance(false, R.id.alarm_start_time_container);
			setContentTextAppearance(true, R.id.alarm_start_time_span_container);
			setContentTextAppearance(true, R.id.alarm_snooze_span_container);
			setContentTextAppearance(true, R.id.alarm_time_container);
			break;
		// アラーム種別：リフレッシュ
		case REFRESHING:
			setContentTextAppearance(true, R.id.alarm_start_time_container);
			setContentTextAppearance(true, R.id.alarm_start_time_span_container);
			setContentTextAppearance(true, R.id.alarm_snooze_span_container);
			setContentTextAppearance(true, R.id.alarm_time_container);
			break;
		default:
			break;
		}
		Logger.logDetail(LOG_TAG, "switchAlarmView", "END");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_moveband_alarm_setting;
	}

	@Override
	protected void setupViews() {
		Logger.logDetail(LOG_TAG, "initView", "START");
		// Must come first, because the methods called below and the enum label lookups use
		// activity.
		activity = this;
		alarmTypeContainer = (LinearLayout) findViewById(R.id.alarm_type_container);
		alarmTypeText = (TextView) findViewById(R.id.alarm_type_text_view);
		alarmTimeContainer = (LinearLayout) findViewById(R.id.alarm_time_container);
		alarmTimeText = (TextView) findViewById(R.id.alarm_time_text_view);
		alarmStartTimeContainer = (LinearLayout) findViewById(R.id.alarm_start_time_container);
		alarmStartTimeText = (TextView) findViewById(R.id.alarm_start_time_text_view);
		alarmStartTimeSpanContainer = (LinearLayout) findViewById(R.id.alarm_start_time_span_container);
		alarmStartTimeSpanText = (TextView) findViewById(R.id.alarm_start_time_span_text_view);
		alarmSnoozeSpanContainer = (LinearLayout) findViewById(R.id.alarm_snooze_span_container);
		alarmSnoozeText = (TextView) findViewById(R.id.alarm_snooze_step_text_view);

		saveButton = (Button) findViewById(R.id.save_button);

		// This runs before the default labels are set, so it keys off whatever text the layout
		// gives alarmTypeText.
		setClickListeners(true);
		// 初期値の表示
		alarmTypeText.setText(AlarmTypeOff.OFF.getLabel(activity));
		// These defaults stay on screen until bindSettingInfo overwrites them. In register mode 3
		// that happens only after the fetch has loaded.
		alarmStartTimeText.setText(AlarmStartWindow.MIN_10.getLabel(activity));
		alarmStartTimeSpanText.setText(SoundDuration.SEC_10.getLabel(activity));
		alarmSnoozeText.setText(SnoozeInterval.MIN_2.getLabel(activity));
		Logger.logDetail(LOG_TAG, "initView", "END");
	}

	/**
	 * Writes labels only and never touches editedSetting. Each stored number is mapped to its enum
	 * with fromValue. The boxed fields are unboxed with intValue, which throws if any of them is
	 * null.
	 */
	protected void bindSettingInfo(SettingInfo sInfo) {
		Logger.logDetail(LOG_TAG, "setValue", "START");
		// アラーム種別
		AlarmTypeOff alarmTypeOffKind = AlarmTypeOff.fromValue(sInfo.alarmKind);
		alarmTypeText.setText(alarmTypeOffKind.getLabel(this));
		// Greying and row listeners are refreshed for the new kind before the other values are
		// shown.
		switchAlarmView(alarmTypeOffKind);
		
		// アラーム時刻
		String alarmTime = getString(R.string.label_alarm_time_str,
				formatTwoDigits(sInfo.alarmHour.intValue()),
				formatTwoDigits(sInfo.alarmMin.intValue()));
		// Both parts pass through formatTwoDigits before filling label_alarm_time_str, the same
		// path onTimeChoose uses.
		alarmTimeText.setText(alarmTime);
		// アラーム開始時刻幅
		AlarmStartWindow alarmStartWindow = AlarmStartWindow.fromValue(sInfo.alarmStartTimeWidth.intValue());
		alarmStartTimeText.setText(alarmStartWindow.getLabel(activity));
		// アラーム鳴動時間
		SoundDuration sound = SoundDuration.fromValue(sInfo.alarmSoundTime.intValue());
		alarmStartTimeSpanText.setText(sound.getLabel(activity));
		// スヌーズ間隔（分）
		SnoozeInterval snooze = SnoozeInterval.fromValue(sInfo.snoozeInterval.intValue());
		alarmSnoozeText.setText(snooze.getLabel(activity));

		Logger.logDetail(LOG_TAG, "setValue", "END");
	}

	/**
	 * Updates both the label and editedSetting, then re-enables the rows that onClick turned off.
	 */
	@Override
	public void onTimeChoose(int resultCode,
			int resultNotice,
			int hour,
			int min) {
		Logger.logDetail(LOG_TAG, "onChooseTime", "START");
		String alarmTime = getString(R.string.label_alarm_time_str,
				formatTwoDigits(hour),
				formatTwoDigits(min));
		alarmTimeText.setText(alarmTime);
		SettingInfo sInfo = editedSetting.currentinfo.get(0).settinginfo;
		sInfo.alarmHour = hour;
		sInfo.alarmMin = min;
		setClickListeners(true);
		Logger.logDetail(LOG_TAG, "onChooseTime", "END");
	}

	@Override
	public void onChooseItem(int targetViewId, int checkedItem,
			String selectedItem) {
		Logger.logDetail(LOG_TAG, "onChooseItem", "START");
		SettingInfo sInfo = editedSetting.currentinfo.get(0).settinginfo;
		// There is no default branch. An unknown target id changes no value but still runs the
		// refresh below.
		switch (targetViewId) {
		case R.id.alarm_type_container:
			// アラーム種別リスト
			// 選択アイテム表示
			alarmTypeText.setText(selectedItem);
			// アラーム種別
			AlarmTypeOff type = AlarmTypeOff.fromLabel(activity, selectedItem);
			sInfo.alarmKind = type.getValue();
			break;
		case R.id.alarm_start_time_container:
			// アラーム開始時刻リスト
			// 選択アイテム表示
			alarmStartTimeText.setText(selectedItem);
			// アラーム開始時刻幅
			AlarmStartWindow window = AlarmStartWindow.fromLabel(activity, selectedItem);
			sInfo.alarmStartTimeWidth = window.getValue();
			break;
		case R.id.alarm_start_time_span_container:
			alarmStartTimeSpanText.setText(selectedItem);
			// アラーム鳴動時間
			SoundDuration sound = SoundDuration.fromLabel(activity, selectedItem);
			sInfo.alarmSoundTime = sound.getValue();
			break;
		case R.id.alarm_snooze_span_container:
			alarmSnoozeText.setText(selectedItem);
			// スヌーズ間隔（分）
			SnoozeInterval snooze = SnoozeInterval.fromLabel(activity, selectedItem);
			sInfo.snoozeInterval = snooze.getValue();
			break;
		}
		// アラーム種別変更のタイミングで、それ以外のItemのアクティブ・ノンアクティブ制御を行う
		// 変更後のアラーム種別を取得
		AlarmTypeOff alarmTypeOffKind = AlarmTypeOff.fromLabel(getApplicationContext(),
				alarmTypeText.getText().toString());
		// The kind is re-read from the label after every choice, not only after a kind change, so
		// greying always follows the current kind.
		switchAlarmView(alarmTypeOffKind);
		// Runs after switchAlarmView, so the final listener state comes from setClickListeners.
		setClickListeners(true);
		Logger.logDetail(LOG_TAG, "onChooseItem", "END");
	}

	@Override
	public void onBackPressed() {
		Logger.logDetail(LOG_TAG, "onBackPressed", "START");
		Intent intent = getIntent();
		// Cancelling hands back savedSetting unchanged, and editedSetting is dropped.
		intent.putExtra("device_setting", savedSetting);
		setResult(Activity.RESULT_CANCELED, intent);
		super.onBackPressed();
		Logger.logDetail(LOG_TAG, "onBackPressed", "END");
	}

	@Override
	public void onCancel(int dialogId) {
		Logger.logDetail(LOG_TAG, "onCancel", "START");
		// no op.
		Logger.logDetail(LOG_TAG, "onCancel", "END");
	}

	@Override
	public void onClick(View v) {
		Logger.logDetail(LOG_TAG, "onClick", "START");
		// Set even when the opened dialog is later dismissed without a choice.
		changed = true;
		// Turned back on by onChooseItem, onTimeChoose, onDismiss, onStop and
		// showRegistDeviceActivity.
		setClickListeners(false);
		int id = v.getId();
		switch (v.getId()) {
		case R.id.alarm_type_container:
			// アラーム種別リスト
			String alarmTypeListDialogTitle = getString(R.string.label_alarm_type);
			alarmTypeListDialogTitle = 
					getString(R.string.moveband_select_dialog_title_base, alarmTypeListDialogTitle);
			// 選択リストを取得
			String[] alarmTypeArrays = AlarmTypeOff.getLabels(activity);
			// 選択中リスト位置を取得
			String currentAlarmType = alarmTypeText.getText().toString();
			// The ordinal of the current label becomes the preselected index in the chooser.
			int currentAlarmTypeIndex = AlarmTypeOff.fromLabel(activity, currentAlarmType).ordinal();
			showChooserDialog(alarmTypeListDialogTitle, alarmTypeArrays, currentAlarmTypeIndex, id);
			break;
		case R.id.alarm_time_container:
			//アラーム時刻ピッカー呼び出し
			showAlarmTimePicker();
			break;
		case R.id.alarm_start_time_container:
			// アラーム開始時刻リスト
			String alarmStartTimeDialogTitle = getString(R.string.label_alarm_type_refreshing);
			alarmStartTimeDialogTitle = 
					getString(R.string.moveband_select_dialog_title_base, alarmStartTimeDialogTitle);
			// 選択リストを取得
			String[] alarmStartTimeArrays = AlarmStartWindow.getLabels(activity);
			// 選択中リスト位置を取得
			String currentAlarmStartTime = alarmStartTimeText.getText().toString();
			int currentAlarmStartTimeIndex = AlarmStartWindow.fromLabel(activity, currentAlarmStartTime)
					.ordinal();
			showChooserDialog(alarmStartTimeDialogTitle, alarmStartTimeArrays, currentAlarmStartTimeIndex, id);
			break;
		case R.id.alarm_start_time_span_container:
			// アラーム時間幅リスト
			String alarmStartTimeSpanDialogTitle = getString(R.string.label_alarm_start_time_span);
			alarmStartTimeSpanDialogTitle = 
					getString(R.string.moveband_select_dialog_title_base, alarmStartTimeSpanDialogTitle);
			// 選択リストを取得
			String[] alarmStartTimeSpanArrays = SoundDuration.getLabels(activity);
			// 選択中リスト位置を取得
			String currentAlarmStartTimeSpan = alarmStartTimeSpanText.getText().toString();
			int currentAlarmStartTimeSpanIndex = SoundDuration.fromLabel(activity, currentAlarmStartTimeSpan)
					.ordinal();
			showChooserDialog(alarmStartTimeSpanDialogTitle, alarmStartTimeSpanArrays, currentAlarmStartTimeSpanIndex, id);
			break;
		case R.id.alarm_snooze_span_container:
			// スヌーズ周期リスト
			String alarmSnoozeDialogTitle = getString(R.string.label_alarm_snooze_span);
			alarmSnoozeDialogTitle = 
					getString(R.string.moveband_select_dialog_title_base, alarmSnoozeDialogTitle);
			// 選択リストを取得
			String[] alarmSnoozeArrays = SnoozeInterval.getLabels(activity);
			// 選択中リスト位置を取得
			String currentAlarmSnooze = alarmSnoozeText.getText().toString();
			int currentAlarmSnoozeIndex = SnoozeInterval.fromLabel(activity, currentAlarmSnooze)
					.ordinal();
			showChooserDialog(alarmSnoozeDialogTitle, alarmSnoozeArrays, currentAlarmSnoozeIndex, id);
			break;
		case R.id.save_button:
			AnalyticsEvents
					.sendTapEvent(getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c92\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a\u753b\u9762\u306e\u6c7a\u5b9a\u30bf\u30c3\u30d7");
			// Reads every label back into editedSetting, then returns or forwards it according to
			// registerMode.
			saveSettings();
			break;
		}
		Logger.logDetail(LOG_TAG, "onClick", "END");
	}

	@Override
	public void onClickNegativeButton(int dialogId) {
		Logger.logDetail(LOG_TAG, "onClickNegativeButton", "START");
		// no op.
		Logger.logDetail(LOG_TAG, "onClickNegativeButton", "END");
	}

	@Override
	public void onClickPositiveButton(int dialogId) {
		Logger.logDetail(LOG_TAG, "onClickPositiveButton", "START");
		// no op.
		Logger.logDetail(LOG_TAG, "onClickPositiveButton", "END");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(LOG_TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		// When no mode is supplied, mode 1 is used, which takes the setting from the intent.
		registerMode = getIntent().getIntExtra("register_mode", 1);
		// On restore both settings and the changed flag come from the bundle, and a fetch is
		// started again only if register mode 3 had not loaded the settings yet.
		if (savedInstanceState != null) {
			// 復元
			editedSetting = DeviceSetting.class.cast(savedInstanceState.getSerializable("change_device_setting"));
			savedSetting = DeviceSetting.class.cast(savedInstanceState.getSerializable("device_setting"));
			changed = savedInstanceState.getBoolean("change");
			if (savedSetting == null && registerMode == 3) {
				// 機器設定取得
				fetchThread = new Thread(new GetEquipmentSettingRunnable());
				fetchThread.start();
			}
		} else {
			// Mode 3 fetches settings on a separate thread through GetEquipmentSettingRunnable.
			// Other modes require a "device_setting" extra, because copyDeviceSetting dereferences
			// savedSetting.
			if (registerMode == 3) {
				// 機器設定取得
				fetchThread = new Thread(new GetEquipmentSettingRunnable());
				fetchThread.start();
			} else {
				// 機器設定表示
				savedSetting = DeviceSetting.class.cast(getIntent().getSerializableExtra("device_setting"));
				editedSetting = copyDeviceSetting();
			}
		}
		Logger.logDetail(LOG_TAG, "onCreate", "END");
	}

	@Override
	public void onDismiss(int dialogId) {
		Logger.logDetail(LOG_TAG, "onDismiss", "START");
		// A dialog closed without a choice would otherwise leave every row disabled.
		setClickListeners(true);
		Logger.logDetail(LOG_TAG, "onDismiss", "END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "START");
		// Any options item is handled like back: savedSetting goes back with RESULT_CANCELED.
		Intent intent = getIntent();
		intent.putExtra("device_setting", savedSetting);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "END");
		return true;
	}

	@Override
	protected void onResume() {
		Logger.logDetail(LOG_TAG, "onResume", "START");
		super.onResume();
		// 画面表示イベント送信
		AnalyticsEvents.sendScreenView(getApplication(), "\u30e0\u30fc\u30f4\u30d0\u30f3\u30c92\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a");
		Logger.logDetail(LOG_TAG, "onResume", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(LOG_TAG, "onSaveInstanceState", "START");
		super.onSaveInstanceState(outState);
		// The keys here must match those read in onCreate. The "device_setting" key is also the
		// one used for the result extra.
		outState.putSerializable("change_device_setting", editedSetting);
		outState.putSerializable("device_setting", savedSetting);
		outState.putBoolean("change", changed);
		Logger.logDetail(LOG_TAG, "onSaveInstanceState", "END");
	}

	@Override
	protected void onStart() {
		Logger.logDetail(LOG_TAG, "onStart", "START");
		super.onStart();
		SettingInfo settingInfo = null;
		// Once the user has tapped anything, editedSetting is shown. Otherwise savedSetting is
		// shown if it is loaded; in mode 3 before the fetch has loaded, nothing is bound and the
		// defaults remain.
		if (changed) {
			settingInfo = editedSetting.currentinfo.get(0).settinginfo;
			bindSettingInfo(settingInfo);
		} else if (savedSetting != null) {
			settingInfo = savedSetting.currentinfo.get(0).settinginfo;
			bindSettingInfo(settingInfo);
		}
		Logger.logDetail(LOG_TAG, "onStart", "END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(LOG_TAG, "onStop", "START");
		super.onStop();
		// Re-enables the rows after the activity stops, including when RegistDeviceActivity or a
		// dialog flow takes over the screen.
		setClickListeners(true);
		Logger.logDetail(LOG_TAG, "onStop", "END");
	}

	/**
	 * 機器設定取得処理<br>
	 */
	private class GetEquipmentSettingRunnable extends DeviceSettingTask {
		/**
		 * Reads deviceSetting from DeviceSettingTask once it has loaded and reports back through
		 * onLoaded and onFinished.
		 */
		private GetEquipmentSettingRunnable() {
			super();
		}

		@Override
		void onLoaded() {
			Logger.logDetail(LOG_TAG, "GetEquipmentSettingRunnable#executePostAfter",
					"START");
			// The order matters: copyDeviceSetting reads savedSetting, so savedSetting has to be
			// set first, and the labels are then bound from the unedited values.
			savedSetting = deviceSetting;
			editedSetting = copyDeviceSetting();
			bindSettingInfo(savedSetting.currentinfo.get(0).settinginfo);
			Logger.logDetail(LOG_TAG, "GetEquipmentSettingRunnable#executePostAfter",
					"END");
		}
		@Override
		void onFinished() {
			Logger.logDetail(LOG_TAG, "GetEquipmentSettingRunnable#clearTask", "START");
			// Clearing fetchThread marks the fetch as finished.
			fetchThread = null;
			Logger.logDetail(LOG_TAG, "GetEquipmentSettingRunnable#clearTask", "END");
		}
	}
}
