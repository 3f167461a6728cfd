/*
 * Lets the user edit a wrist device's alarm settings: alarm type, per-day alarm times grouped by
 * time of day, start window, sound duration and snooze interval. Two settings are held:
 * originalSetting as received, and editedSetting, a copy that every edit writes to. onCreate takes
 * the setting from the intent, or in register mode 3 loads it with SettingLoadTask, and onStart
 * shows it through bindSettings. Each tap first disables all row listeners, then opens a chooser
 * dialog or the per-week screen; onChooseItem, onDismiss, onActivityResult and onStop turn them
 * back on. Saving converts the shown labels back to codes in editedSetting and, by register_mode,
 * opens the next screen or returns RESULT_OK.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment.ItemChooseListener;
import jp.co.belnovan.android.watashimove2.adapter.AlarmWeekAdapter;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmWeekList;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.AlarmStartWindow;
import jp.co.belnovan.android.watashimove2.type.AlarmType;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.SnoozeInterval;
import jp.co.belnovan.android.watashimove2.type.SoundDuration;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Implements the dialog, choice, click and checked-change listener interfaces itself, so every
 * row, dialog and the link report back to this one instance.
 */
public class MB3AlarmSettingActivity extends DeviceSettingActivity
		implements
			DialogEventListener,
			ItemChooseListener,
			View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {

	private static final String TAG = MB3AlarmSettingActivity.class
			.getSimpleName();
	/**
	 * Holds this activity as the Context for label lookups and dialog creation.
	 */
	private MB3AlarmSettingActivity context;
	private LinearLayout typeContainer;
	private TextView typeText;
	private LinearLayout weekContainer;
	private ListView weekList;
	private TextView addButton;
	private LinearLayout startTimeContainer;
	private TextView startTimeText;
	private LinearLayout startTimeSpanContainer;
	private TextView startTimeSpanText;
	private LinearLayout snoozeContainer;
	private TextView snoozeText;
	private Button saveButton;
	/**
	 * Set by any tap and by picking a week row; onStart then binds editedSetting instead of
	 * originalSetting, and the flag survives rotation through the saved state.
	 */
	private boolean changed;
	private AlarmWeekAdapter weekAdapter;
	/**
	 * Backing list handed directly to weekAdapter; setWeekListView clears and refills this same
	 * list, and item clicks index it by position, so it must not be replaced with a new list.
	 */
	private ArrayList<MB3AlarmWeekList> weekLists = new ArrayList<MB3AlarmWeekList>();
	/**
	 * Returned unchanged with RESULT_CANCELED on back or up; stays null in mode 3 until
	 * SettingLoadTask finishes.
	 */
	protected DeviceSetting originalSetting;
	/**
	 * Receives every edit and is what gets passed on when saving.
	 */
	protected DeviceSetting editedSetting;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mb3_alarm_setting;
	}

	@Override
	protected void initViews() {
		Logger.logDetail(TAG, "initView", "START");
		context = this;
		typeContainer = (LinearLayout) findViewById(R.id.alarm_type_container);
		typeText = (TextView) findViewById(R.id.alarm_type_text_view);
		weekContainer = (LinearLayout) findViewById(R.id.alarm_week_container);
		weekList = (ListView) findViewById(R.id.alarm_week_list);
		addButton = (TextView) findViewById(R.id.alarm_add_btn);
		startTimeContainer = (LinearLayout) findViewById(R.id.alarm_start_time_container);
		startTimeText = (TextView) findViewById(R.id.alarm_start_time_text_view);
		startTimeSpanContainer = (LinearLayout) findViewById(R.id.alarm_start_time_span_container);
		startTimeSpanText = (TextView) findViewById(R.id.alarm_start_time_span_text_view);
		snoozeContainer = (LinearLayout) findViewById(R.id.alarm_snooze_span_container);
		snoozeText = (TextView) findViewById(R.id.alarm_snooze_step_text_view);
		saveButton = (Button) findViewById(R.id.save_button);

		// Missing extra defaults to mode 1; modes 2 and 3 relabel the save button, and only mode 3
		// skips the page title.
		int registerMode = getIntent().getIntExtra("register_mode", 1);
		if ((2 == registerMode)
				|| (3 == registerMode)) {
			saveButton.setText(R.string.btn_setting);
		}

		// Defaults are shown before any setting is bound, so later fromLabel lookups on these
		// views always start from a known label.
		typeText.setText(AlarmType.NORMAL.getLabel(context));
		startTimeText.setText(AlarmStartWindow.MIN_10.getLabel(context));
		startTimeSpanText.setText(SoundDuration.SEC_10.getLabel(context));
		snoozeText.setText(SnoozeInterval.MIN_2.getLabel(context));

		weekAdapter = new AlarmWeekAdapter(this, R.layout.item_alarm_list,
				weekLists);
		weekList.setAdapter(weekAdapter);
		addButton.setClickable(true);

		if (3 != registerMode) {
			ToolbarActivity.setupPageTitle(getActionBar(), getTitle()
					.toString(), 7);
		}
		Logger.logDetail(TAG, "initView", "END");
	}

	/**
	 * Maps each stored code to its enum and label. The type label is set before switchAlarmView
	 * and setClickListenersEnabled because both read the type back from typeText.
	 */
	protected void bindSettings(SettingInfo settingInfo) {
		Logger.logDetail(TAG, "setValue", "START");
		AlarmType alarmType = AlarmType.fromValue(settingInfo.alarmKind);
		typeText.setText(alarmType.getLabel(context));

		switchAlarmView(alarmType);
		setWeekListView(settingInfo);

		weekContainer.setVisibility(View.VISIBLE);

		AlarmStartWindow window = AlarmStartWindow.fromValue(settingInfo.alarmStartTimeWidth);
		startTimeText.setText(window.getLabel(context));

		SoundDuration duration = SoundDuration.fromValue(settingInfo.alarmSoundTime);
		startTimeSpanText.setText(duration.getLabel(context));

		SnoozeInterval interval = SnoozeInterval.fromValue(settingInfo.snoozeInterval);
		snoozeText.setText(interval.getLabel(context));

		setClickListenersEnabled(true);
		Logger.logDetail(TAG, "setValue", "END");
	}

	/**
	 * UI表示時のListener設定処理
	 */
	private void setClickListenersEnabled(boolean visiable) {
		Logger.logDetail(TAG, "setClickListener", "START");
		// The type is read back from the label text, so listeners follow whatever typeText shows;
		// the switch handles only NORMAL and REFRESHING and has no default branch.
		AlarmType alarmType = AlarmType.fromLabel(this.getApplicationContext(), typeText.getText().toString());

		if (visiable) {
			switch (alarmType) {
			case NORMAL:
				typeContainer.setOnClickListener(this);
				weekList.setOnItemClickListener(itemClickListener);
				addButton.setOnClickListener(this);
				// Under NORMAL the start window row gets no listener, matching the grey style
				// switchAlarmView gives it.
				startTimeContainer.setOnClickListener(null);
				startTimeSpanContainer.setOnClickListener(this);
				snoozeContainer.setOnClickListener(this);
				saveButton.setOnClickListener(this);
				break;
			case REFRESHING:
				typeContainer.setOnClickListener(this);
				weekList.setOnItemClickListener(itemClickListener);
				addButton.setOnClickListener(this);
				startTimeContainer.setOnClickListener(this);
				startTimeSpanContainer.setOnClickListener(this);
				snoozeContainer.setOnClickListener(this);
				saveButton.setOnClickListener(this);
				break;
			}
		} else {
			// Detaching everything keeps a second tap from opening another dialog or screen while
			// one is pending.
			typeContainer.setOnClickListener(null);
			weekList.setOnItemClickListener(null);
			addButton.setOnClickListener(null);
			startTimeContainer.setOnClickListener(null);
			startTimeSpanContainer.setOnClickListener(null);
			snoozeContainer.setOnClickListener(null);
			saveButton.setOnClickListener(null);
		}
		Logger.logDetail(TAG, "setClickListener", "END");
	}

	/**
	 * Selects the title, value and container of one row by its container id; any other id returns
	 * with nothing changed. true gives dark text plus a click listener, false gives light grey
	 * text and removes the listener.
	 */
	private void setContentTextStyle(boolean style, int layoutId) {
		Logger.logDetail(TAG, "setContentTextAppearance", "START");
		TextView title = null;
		TextView mainText = null;
		LinearLayout parent = null;

		switch (layoutId) {
		case R.id.alarm_start_time_container:
			title = (TextView) findViewById(R.id.alarm_start_time_title);
			mainText = (TextView) findViewById(R.id.alarm_start_time_text_view);
			parent = startTimeContainer;
			break;
		case R.id.alarm_start_time_span_container:
			title = (TextView) findViewById(R.id.alarm_start_time_span_title);
			mainText = (TextView) findViewById(R.id.alarm_start_time_span_text_view);
			parent = startTimeSpanContainer;
			break;
		case R.id.alarm_snooze_span_container:
			title = (TextView) findViewById(R.id.alarm_snooze_step_text_title);
			mainText = (TextView) findViewById(R.id.alarm_snooze_step_text_view);
			parent = snoozeContainer;
			break;

		default:
			return;
		}

		if (style) {
			AppUtils.setTextAppearanceCompat(title,
					R.style.MiddleBlack, getApplicationContext());
			AppUtils.setTextAppearanceCompat(mainText,
					R.style.MiddleDarkGray, getApplicationContext());
			parent.setOnClickListener(this);
		} else {
			AppUtils.setTextAppearanceCompat(title,
					R.style.MiddleLightGray, getApplicationContext());
			AppUtils.setTextAppearanceCompat(mainText,
					R.style.MiddleLightGray, getApplicationContext());
			parent.setOnClickListener(null);
		}
		Logger.logDetail(TAG, "setContentTextAppearance", "END");
	}

	/**
	 * Enables or disables the adapter's rows and the add button together; the notify makes already
	 * drawn rows pick up the new state.
	 */
	private void setWeekListAppearance(boolean style) {
		Logger.logDetail(TAG, "setContentWeekListAppearance", "START");
		TextView textView = (TextView) findViewById(R.id.alarm_add_btn);
		weekAdapter.setEnabled(style);
		weekAdapter.notifyDataSetChanged();
		textView.setEnabled(style);
		Logger.logDetail(TAG, "setContentWeekListAppearance", "END");
	}

	/**
	 * Rebuilds weekLists as up to seven time groups in ascending time order, each listing the days
	 * that share that time, then sizes the list to its content.
	 */
	private void setWeekListView(SettingInfo settingInfo) {
		Logger.logDetail(TAG, "setWeekListView", "START");
		MB3AlarmWeekList[] localWeekLists = new MB3AlarmWeekList[7];
		String[] daysOfWeekList = getResources().getStringArray(R.array.alarmDaysOfWeekList);

		// Day numbers 1 to 7 run Monday to Sunday; 0 is kept to mark an empty slot in a group's
		// weekList.
		addToWeekList(localWeekLists, 1, settingInfo.alarmMon);
		addToWeekList(localWeekLists, 2, settingInfo.alarmTue);
		addToWeekList(localWeekLists, 3, settingInfo.alarmWed);
		addToWeekList(localWeekLists, 4, settingInfo.alarmThu);
		addToWeekList(localWeekLists, 5, settingInfo.alarmFri);
		addToWeekList(localWeekLists, 6, settingInfo.alarmSat);
		addToWeekList(localWeekLists, 7, settingInfo.alarmSun);
		weekLists.clear();

		// addToWeekList fills groups from index 0 with no gaps, so the first null ends the groups.
		for (int i = 0; i < 7; i++) {
			if (localWeekLists[i] == null) {
				break;
			}

			localWeekLists[i].weekListStr = "";

			// Day numbers index alarmDaysOfWeekList directly and stop at the first 0. Example:
			// Monday and Wednesday both at 7:00 give weekList {1, 3, 0, ...}, so the string
			// becomes entry 1, a space, entry 3 and a space.
			for (Integer temp : localWeekLists[i].weekList) {
				if (temp == 0)
					break;
				localWeekLists[i].weekListStr += daysOfWeekList[temp] + " ";
			}
			weekLists.add(localWeekLists[i]);
		}

		// ListViewの高さを全項目の高さに合わせる
		int totalHeight = 0;
		// The list's height is set to the sum of its items' heights so every group shows at once.
		// Example: three 48px items with a 1px divider give 144 + 2 = 146.
		for (int i = 0; i < weekAdapter.getCount(); i++) {
			View item = weekAdapter.getView(i, null, weekList);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		// With an empty adapter the count is 0 and no divider height is added.
		totalHeight += weekList.getDividerHeight()
				* Math.max(0, weekAdapter.getCount() - 1);
		ViewGroup.LayoutParams params = weekList.getLayoutParams();
		params.height = totalHeight;
		weekList.setLayoutParams(params);

		// Tells the adapter that weekLists was refilled.
		weekAdapter.notifyDataSetChanged();
		Logger.logDetail(TAG, "setWeekListView", "END");
	}

	/**
	 * Adds one day to the sorted groups only when its alarmAlert is 1. The time is turned into
	 * minutes since midnight, so 7:30 becomes 450. A group with a later time gets the new group
	 * inserted before it; a group with an equal time gets the day appended; otherwise a new group
	 * goes into the first empty slot.
	 */
	private void addToWeekList(MB3AlarmWeekList[] weekLists, int weekNum,
			MB3AlarmSetting setting) {
		Logger.logDetail(TAG, "setAlarmWeekList", "START");
		if (setting.alarmAlert == 1) {
			int setTime = setting.alarmHour * 60 + setting.alarmMin;
			boolean isSet = false;
			// Each call adds at most one group and setWeekListView makes seven calls, so a null
			// slot is reached before index 7 on every call.
			for (int i = 0; weekLists[i] != null; i++) {
				// 登録済みの時間より早い場合
				if (setTime < weekLists[i].alarmTime) {
					isSet = true;
					// 1つづつズラす
					for (int j = 6; i < j; --j) {
						weekLists[j] = weekLists[j - 1];
					}
					// 自身を追加
					weekLists[i] = new MB3AlarmWeekList();
					weekLists[i].weekList[0] = weekNum;
					weekLists[i].alarmTime = setTime;
					weekLists[i].alarmTimeStr = this.getString(
							R.string.label_alarm_time_str,
							padTwoDigits(setting.alarmHour),
							padTwoDigits(setting.alarmMin));
					break;
				} else if (setTime == weekLists[i].alarmTime) {
					isSet = true;
					// 空きスペースを探す
					int k = 0;
					// Finds the first 0 slot in this group's day list and puts the day there.
					for (; weekLists[i].weekList[k] != 0; k++)
						;
					weekLists[i].weekList[k] = weekNum;
					break;
				}
			}

			// Reached when no groups exist yet or the time is later than every group's time.
			if (!isSet) {
				// 追加
				for (int i = 0; i < 7; i++) {
					if (weekLists[i] == null) {
						weekLists[i] = new MB3AlarmWeekList();
						weekLists[i].weekList[0] = weekNum;
						weekLists[i].alarmTime = setTime;
						weekLists[i].alarmTimeStr = this.getString(
								R.string.label_alarm_time_str,
								padTwoDigits(setting.alarmHour),
								padTwoDigits(setting.alarmMin));
						break;
					}
				}
			}
		}
		Logger.logDetail(TAG, "setAlarmWeekList", "END");
	}

	/**
	 * containerId comes back to onChooseItem as its layoutId and selects which row the choice
	 * updates; selected is the ordinal of the label currently shown.
	 */
	private void showChooserDialog(String title, String[] candidates,
			int selected, int containerId) {
		Logger.logDetail(TAG, "showChooserDialog", "START");
		final String tag = "tag_item_chooser_dialog";
		ChoiceDialogFragment dialog = ChoiceDialogFragment.newInstance(context,
				title, getString(R.string.dialog_positive_button_label_default),
				getString(R.string.dialog_negative_button_label_default),
				candidates, selected, containerId);
		dialog.show(getSupportFragmentManager(), tag);
		Logger.logDetail(TAG, "showChooserDialog", "END");
	}

	@Override
	public void onClick(View view) {
		Logger.logDetail(TAG, "onClick", "START");
		// Marks the screen as changed and detaches all listeners before dispatching, even for the
		// link tap; listeners come back through dialog callbacks, results or onStop.
		changed = true;
		setClickListenersEnabled(false);
		final int containerId = view.getId();

		switch (view.getId()) {
		case R.id.save_button:
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面の次へタップ");
			saveSettings();
			break;
		case R.id.alarm_type_container:
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面の設定タップ");
			showChooserDialog(getString(R.string.moveband_select_dialog_title_base, getString(R.string.label_alarm_type)),
					AlarmType.getLabels(context),
					AlarmType.fromLabel(context, typeText.getText().toString()).ordinal(), containerId);
			break;
		case R.id.alarm_add_btn:
			// 設定アラーム追加
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面の設定タップ");
			// null tells the week screen to add a new entry instead of editing a group.
			startAlarmWeekSetting(null);
			break;
		case R.id.alarm_start_time_container:
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面の設定タップ");
			showChooserDialog(getString(R.string.moveband_select_dialog_title_base, getString(R.string.label_alarm_type_refreshing)),
					AlarmStartWindow.getLabels(context), AlarmStartWindow.fromLabel(
							context, startTimeText.getText().toString()).ordinal(),
					containerId);
			break;
		case R.id.alarm_start_time_span_container:
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面の設定タップ");
			showChooserDialog(getString(R.string.moveband_select_dialog_title_base, getString(R.string.label_alarm_start_time_span)),
					SoundDuration.getLabels(context),
					SoundDuration.fromLabel(context, startTimeSpanText.getText().toString()).ordinal(),
					containerId);
			break;
		case R.id.alarm_snooze_span_container:
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面の設定タップ");
			showChooserDialog(getString(R.string.moveband_select_dialog_title_base, getString(R.string.label_alarm_snooze_span)),
					SnoozeInterval.getLabels(context),
					SnoozeInterval.fromLabel(context, snoozeText.getText().toString()).ordinal(),
					containerId);
			break;
		// The link's listener is attached once in onCreate, not by setClickListenersEnabled.
		case R.id.difference_alarm_link:
			AnalyticsEvents.sendTapEvent(this.getApplication(), "ムーヴバンド3アラーム設定画面のアラームの違いリンクタップ");
			Uri uri = Uri.parse(getString(R.string.uri_alarm_difference));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		default:
			break;
		}
		Logger.logDetail(TAG, "onClick", "END");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.logDetail(TAG, "onCheckedChanged", "START");
		weekContainer.setVisibility(View.VISIBLE);
		Logger.logDetail(TAG, "onCheckedChanged", "END");
	}

	/**
	 * Going back discards edits by returning originalSetting with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		Logger.logDetail(TAG, "onBackPressed", "START");
		Intent result = getIntent();
		result.putExtra("device_setting", originalSetting);
		setResult(RESULT_CANCELED, result);
		super.onBackPressed();
		Logger.logDetail(TAG, "onBackPressed", "END");
	}

	/**
	 * Every options item, including the up button, is handled as a cancel, like back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(TAG, "onOptionsItemSelected", "START");

		Intent result = getIntent();
		result.putExtra("device_setting", originalSetting);
		setResult(RESULT_CANCELED, result);
		finish();

		Logger.logDetail(TAG, "onOptionsItemSelected", "END");
		return true;
	}

	/**
	 * Converts each shown label back to its code in editedSetting and stamps all seven day objects
	 * with the current time, whether or not they were edited.
	 */
	private void saveSettings() {
		Logger.logDetail(TAG, "onClickSave", "START");
		SettingInfo settingInfo = editedSetting.currentinfo.get(0).settinginfo;

		AlarmType type = AlarmType.fromLabel(
				context, typeText.getText().toString());
		settingInfo.alarmKind = type.getValue();

		String today = WatashiMoveApiHelper.formatDateTime(new Date());
		settingInfo.alarmSun.alarmSettingDatetime = today;
		settingInfo.alarmMon.alarmSettingDatetime = today;
		settingInfo.alarmTue.alarmSettingDatetime = today;
		settingInfo.alarmWed.alarmSettingDatetime = today;
		settingInfo.alarmThu.alarmSettingDatetime = today;
		settingInfo.alarmFri.alarmSettingDatetime = today;
		settingInfo.alarmSat.alarmSettingDatetime = today;

		AlarmStartWindow window = AlarmStartWindow.fromLabel(
				context, startTimeText.getText().toString());
		settingInfo.alarmStartTimeWidth = window.getValue();

		SoundDuration duration = SoundDuration.fromLabel(context, startTimeSpanText.getText().toString());
		settingInfo.alarmSoundTime = duration.getValue();

		SnoozeInterval interval = SnoozeInterval.fromLabel(context, snoozeText.getText().toString());
		settingInfo.snoozeInterval = interval.getValue();

		Intent intent = getIntent();
		int mode = intent.getIntExtra("register_mode", 1);
		// Modes 0 and 1 continue to the push transfer screen with the edited setting; mode 3 goes
		// to device registration; any other mode returns the setting to the caller with RESULT_OK.
		if ((1 == mode) || (0 == mode)) {
			Intent i = new Intent(this, MB3PushTransferSettingActivity.class);
			i.putExtra("device_setting", editedSetting);
			i.putExtra("register_mode", mode);
			startActivity(i);
		} else if (3 == mode) {
			showRegistDeviceActivity();
		} else {
			intent.putExtra("device_setting", editedSetting);
			intent.putExtra("register_mode", mode);
			setResult(RESULT_OK, intent);
			finish();
		}
		Logger.logDetail(TAG, "onClickSave", "END");
	}

	@Override
	public void onDismiss(int dialogId) {
		Logger.logDetail(TAG, "onDismiss", "START");
		setClickListenersEnabled(true);
		Logger.logDetail(TAG, "onDismiss", "END");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.logDetail(TAG, "onActivityResult", "START");
		DeviceSetting returnSetting = (DeviceSetting) intent.getSerializableExtra("device_setting");
		SettingInfo returnSettingInfo = returnSetting.currentinfo.get(0).settinginfo;

		SettingInfo appliedSettingInfo = editedSetting.currentinfo.get(0).settinginfo;

		appliedSettingInfo.alarmSun = returnSettingInfo.alarmSun;
		appliedSettingInfo.alarmMon = returnSettingInfo.alarmMon;
		appliedSettingInfo.alarmTue = returnSettingInfo.alarmTue;
		appliedSettingInfo.alarmWed = returnSettingInfo.alarmWed;
		appliedSettingInfo.alarmThu = returnSettingInfo.alarmThu;
		appliedSettingInfo.alarmFri = returnSettingInfo.alarmFri;
		appliedSettingInfo.alarmSat = returnSettingInfo.alarmSat;

		weekAdapter.clear();
		weekAdapter.notifyDataSetChanged();
		setWeekListView(appliedSettingInfo);

		setClickListenersEnabled(true);

		Logger.logDetail(TAG, "onActivityResult", "END");
	}

	/**
	 * NORMAL greys the start window row and makes it unclickable; REFRESHING enables every row.
	 * The week list is enabled for both types.
	 */
	private void switchAlarmView(AlarmType alarmType) {
		Logger.logDetail(TAG, "switchAlarmView", "START");
		switch (alarmType) {
		case NORMAL:
			setWeekListAppearance(true);
			setContentTextStyle(false, R.id.alarm_start_time_container);
			setContentTextStyle(true, R.id.alarm_start_time_span_container);
			setContentTextStyle(true, R.id.alarm_snooze_span_container);
			break;
		case REFRESHING:
			setWeekListAppearance(true);
			setContentTextStyle(true, R.id.alarm_start_time_container);
			setContentTextStyle(true, R.id.alarm_start_time_span_container);
			setContentTextStyle(true, R.id.alarm_snooze_span_container);
			break;
		}
		Logger.logDetail(TAG, "switchAlarmView", "END");
	}

	/**
	 * UI表示時設定値復元処理
	 */
	@Override
	protected void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();
		// Rebinds each time the screen becomes visible. changed picks the edited copy; otherwise
		// the original is used, and if both are null because the mode 3 load is still running,
		// nothing is bound until SettingLoadTask finishes.
		if (changed) {
			bindSettings(editedSetting.currentinfo.get(0).settinginfo);
		} else if (originalSetting != null) {
			bindSettings(originalSetting.currentinfo.get(0).settinginfo);
		}
		Logger.logDetail(TAG, "onStart", "END");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);

		/**
		 * 初期化処理
		 * 画面回転時にsaveInstanceStateより各種情報を取得する。
		 */
		if (savedInstanceState != null) {
			// Keys match the ones written in onSaveInstanceState.
			editedSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
			originalSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
			changed = savedInstanceState.getBoolean("change");
			// In mode 3, if no setting was saved before rotation, the load is started again.
			if (originalSetting == null && 3 == getIntent().getIntExtra("register_mode", 1)) {
				workerThread = new Thread(new SettingLoadTask());
				workerThread.start();
			}

		} else {
			int mode = getIntent().getIntExtra("register_mode", 1);
			if (3 == mode) {
				workerThread = new Thread(new SettingLoadTask());
				workerThread.start();
			} else {
				originalSetting = (DeviceSetting) this.getIntent().getSerializableExtra("device_setting");
				// Edits go to a copy so originalSetting stays available for cancel.
				editedSetting = deepCopySetting();
			}
		}

		((TextView) findViewById(R.id.difference_alarm_link)).setOnClickListener(this);
		Logger.logDetail(TAG, "onCreate", "END");
	}

	/**
	 * The size check skips clicks while the adapter holds no groups; otherwise it opens the week
	 * screen with the tapped group.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Logger.logDetail(TAG, "mOnItemClickListener#onItemClick", "START");
			MB3AlarmSettingActivity.this.setClickListenersEnabled(false);

			if (weekAdapter.getItems().size() > 0) {
				changed = true;
				startAlarmWeekSetting(weekLists.get(position));
			}
			Logger.logDetail(TAG, "mOnItemClickListener#onItemClick", "END");
		}
	};

	/**
	 * Sends editedSetting and the chosen group, or null to add one, with request code 0;
	 * onActivityResult merges the returned day settings back.
	 */
	private void startAlarmWeekSetting(MB3AlarmWeekList alarmList) {
		Logger.logDetail(TAG, "startAlarmWeekSetting", "START");
		Intent intentAlarmWeek = new Intent(MB3AlarmSettingActivity.this,
				MB3AlarmWeekSettingActivity.class);
		intentAlarmWeek.putExtra("device_setting", editedSetting);
		intentAlarmWeek.putExtra("week", alarmList);
		intentAlarmWeek
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intentAlarmWeek, 0);

		Logger.logDetail(TAG, "startAlarmWeekSetting", "END");
	}

	@Override
	public void onCancel(int dialogId) {
		Logger.logDetail(TAG, "onCancel", "START");
		Logger.logDetail(TAG, "onCancel", "END");
	}

	@Override
	public void onClickNegativeButton(int dialogid) {
		Logger.logDetail(TAG, "onClickNegativeButton", "START");
		Logger.logDetail(TAG, "onClickNegativeButton", "END");
	}

	@Override
	public void onClickPositiveButton(int dialogid) {
		Logger.logDetail(TAG, "onClickPositiveButton", "START");
		Logger.logDetail(TAG, "onClickPositiveButton", "END");
	}

	@Override
	public void onChooseItem(int layoutId, int which, String item) {
		Logger.logDetail(TAG, "onChooseItem", "START");
		SettingInfo applySettingInfo = editedSetting.currentinfo.get(0).settinginfo;

		switch (layoutId) {
		case R.id.alarm_type_container:
			typeText.setText(item);
			AlarmType type = AlarmType.fromLabel(context, item);
			applySettingInfo.alarmKind = type.getValue();
			break;
		case R.id.alarm_start_time_container:
			startTimeText.setText(item);
			AlarmStartWindow window = AlarmStartWindow.fromLabel(context, item);
			applySettingInfo.alarmStartTimeWidth = window.getValue();
			break;
		case R.id.alarm_start_time_span_container:
			startTimeSpanText.setText(item);
			SoundDuration duration = SoundDuration.fromLabel(context, item);
			applySettingInfo.alarmSoundTime = duration.getValue();
			break;
		case R.id.alarm_snooze_span_container:
			snoozeText.setText(item);
			SnoozeInterval interval = SnoozeInterval.fromLabel(context, item);
			applySettingInfo.snoozeInterval = interval.getValue();
			break;
		}

		// The type is read again so a switch to NORMAL greys the start window row at once, before
		// listeners are reattached to match.
		AlarmType alarmType = AlarmType.fromLabel(this.getApplicationContext(), typeText.getText().toString());
		switchAlarmView(alarmType);
		setClickListenersEnabled(true);

		Logger.logDetail(TAG, "onChooseItem", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();
		// Sends a screen view to analytics each time the screen resumes.
		AnalyticsEvents.sendScreenView(this.getApplication(), "ムーヴバンド3アラーム設定");
		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(TAG, "onSaveInstanceState", "START");
		super.onSaveInstanceState(outState);
		// Both settings and the changed flag are kept so onCreate can restore them after
		// recreation.
		outState.putSerializable("change_device_setting", editedSetting);
		outState.putSerializable("device_setting", originalSetting);
		outState.putBoolean("change", changed);
		Logger.logDetail(TAG, "onSaveInstanceState", "END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(TAG, "onStop", "START");
		super.onStop();
		// Re-enables listeners when the screen leaves view, such as for the link, the push
		// transfer screen or registration, so rows respond again on return.
		setClickListenersEnabled(true);
		Logger.logDetail(TAG, "onStop", "END");
	}

	/**
	 * 設定値コピー処理
	 */
	private DeviceSetting deepCopySetting() {
		Logger.logDetail(TAG, "deviceSettingDeepCopy", "START");

		SettingInfo originalSettingInfo = originalSetting.currentinfo.get(0).settinginfo;

		DeviceSetting settingClone = new DeviceSetting();
		settingClone.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
		DeviceSetting.CurrentInfo currentInfoClone = settingClone.new CurrentInfo();
		SettingInfo settingInfoClone = new SettingInfo();

		// 設定情報コピー
		settingInfoClone.goalStepAttainAlert = originalSettingInfo.goalStepAttainAlert;
		settingInfoClone.goalStep = originalSettingInfo.goalStep;
		settingInfoClone.goalStepNotAttainAlert = originalSettingInfo.goalStepNotAttainAlert;
		settingInfoClone.goalStepNotAttainHour = originalSettingInfo.goalStepNotAttainHour;
		settingInfoClone.goalStepNotAttainMin = originalSettingInfo.goalStepNotAttainMin;
		settingInfoClone.fastStepAlert = originalSettingInfo.fastStepAlert;
		settingInfoClone.fastStepAlertInterval = originalSettingInfo.fastStepAlertInterval;
		settingInfoClone.alarmKind = originalSettingInfo.alarmKind;
		// The per-day alarm objects are copied, so the copy and the original hold separate day
		// objects.
		settingInfoClone.alarmSun = copyAlarmSetting(originalSettingInfo.alarmSun);
		settingInfoClone.alarmMon = copyAlarmSetting(originalSettingInfo.alarmMon);
		settingInfoClone.alarmTue = copyAlarmSetting(originalSettingInfo.alarmTue);
		settingInfoClone.alarmWed = copyAlarmSetting(originalSettingInfo.alarmWed);
		settingInfoClone.alarmThu = copyAlarmSetting(originalSettingInfo.alarmThu);
		settingInfoClone.alarmFri = copyAlarmSetting(originalSettingInfo.alarmFri);
		settingInfoClone.alarmSat = copyAlarmSetting(originalSettingInfo.alarmSat);
		settingInfoClone.alarmStartTimeWidth = originalSettingInfo.alarmStartTimeWidth;
		settingInfoClone.alarmSoundTime = originalSettingInfo.alarmSoundTime;
		settingInfoClone.snoozeInterval = originalSettingInfo.snoozeInterval;
		settingInfoClone.remainingPower = originalSettingInfo.remainingPower;
		settingInfoClone.autoModeSwitcher = originalSettingInfo.autoModeSwitcher;
		settingInfoClone.aroundSleepTimeSetting = originalSettingInfo.aroundSleepTimeSetting;
		settingInfoClone.pushAlert = originalSettingInfo.pushAlert;

		currentInfoClone.settinginfo = settingInfoClone;
		settingClone.currentinfo.add(currentInfoClone);

		Logger.logDetail(TAG, "deviceSettingDeepCopy", "END");
		return settingClone;
	}

	/**
	 * Copies hour, minute, alert flag and setting datetime into a new day object so edits to the
	 * copy do not touch the original.
	 */
	private MB3AlarmSetting copyAlarmSetting(MB3AlarmSetting setting) {
		MB3AlarmSetting copy = new MB3AlarmSetting();
		copy.alarmHour = setting.alarmHour;
		copy.alarmMin = setting.alarmMin;
		copy.alarmAlert = setting.alarmAlert;
		copy.alarmSettingDatetime = setting.alarmSettingDatetime;
		return copy;
	}

	private void showRegistDeviceActivity() {
		Logger.logDetail(TAG, "showRegistDeviceActivity", "START");
		// deepCopy refers to the same object as editedSetting, so the device and model set next go
		// into the intent.
		DeviceSetting deepCopy = editedSetting;
		editedSetting.device = DeviceId.MoveBand;
		editedSetting.model = DeviceModel.WMB_03.getModel(this);
		Intent intent = new Intent(context, RegisterMB3Activity.class);
		intent.putExtra("device_setting", deepCopy);

		Intent i = getIntent();
		boolean isInUse = i.getBooleanExtra("inuse", false);
		intent.putExtra("inuse", isInUse);
		intent.putExtra("register_mode", 3);
		startActivity(intent);

		// Re-enables listeners, which were removed by the save tap.
		setClickListenersEnabled(true);
		Logger.logDetail(TAG, "showRegistDeviceActivity", "END");
	}

	/**
	 * 設定値非同期読み込み処理
	 */
	private class SettingLoadTask extends DeviceSettingTask {
		@Override
		void onPrepare() {
			workerThread = null;
		}

		@Override
		void onFinished() {
			originalSetting = deviceSetting;
			editedSetting = deepCopySetting();
			bindSettings(originalSetting.currentinfo.get(0).settinginfo);
		}
	}
}
