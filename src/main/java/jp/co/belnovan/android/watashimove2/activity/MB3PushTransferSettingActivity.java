/*
 * Lets the user switch the app's push notification preference and passes a device setting on to
 * the next step. onCreate takes the DeviceSetting from saved state or the intent and, on a fresh
 * start, builds a copy as changedSetting. initViews wires the switch and save button, and onStart
 * resyncs the switch from the stored preference. The switch writes straight to shared preferences.
 * The save button either opens the auto transfer setting screen or returns changedSetting to the
 * caller, depending on register_mode. Back and any menu item return currentSetting as cancelled.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * プッシュ通知設定画面MB3版
 */
public class MB3PushTransferSettingActivity extends ProgressBaseActivity implements
		SimpleDialogFragment.DialogEventListener, CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

	private static final String TAG = MB3PushTransferSettingActivity.class.getSimpleName();

	/** DeviceSettingオブジェクト */
	protected DeviceSetting currentSetting;
	/** 変更後のDeviceSettingオブジェクト */
	protected DeviceSetting changedSetting;

	/** プッシュ設定値変更済み制御フラグ. */
	private boolean settingChanged;

	/** 保存ボタン */
	private Button saveButton;
	/**
	 * Bound in initViews; its checked state always mirrors the stored push preference rather than
	 * any DeviceSetting field.
	 */
	private Switch pushSwitch;
	
	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The caller's own intent is reused as the result. It carries currentSetting, not
		// changedSetting, so the caller gets the setting it sent.
		Intent intent = getIntent();
		intent.putExtra("device_setting", currentSetting);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	/**
	 * 設定変更用のオブジェクトを用意する。
	 * 
	 * @return 設定変更用のオブジェクト
	 */
	private DeviceSetting buildChangedSetting() {
		// Precondition: currentSetting holds at least one CurrentInfo with a non-null settinginfo;
		// otherwise this throws. Only the first entry's settinginfo is copied, field by field,
		// into a new object, so assigning fields on the copy leaves currentSetting unchanged.
		SettingInfo s = currentSetting.currentinfo.get(0).settinginfo;
		DeviceSetting newSetting = new DeviceSetting();
		newSetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
		// CurrentInfo is an inner class, so it must be created through the new DeviceSetting
		// instance it belongs to.
		DeviceSetting.CurrentInfo currentInfo = newSetting.new CurrentInfo();
		SettingInfo changedSettingInfo = new SettingInfo();
		changedSettingInfo.goalStepAttainAlert = s.goalStepAttainAlert;
		changedSettingInfo.goalStep = s.goalStep;
		changedSettingInfo.goalStepNotAttainAlert = s.goalStepNotAttainAlert;
		changedSettingInfo.goalStepNotAttainHour = s.goalStepNotAttainHour;
		changedSettingInfo.goalStepNotAttainMin = s.goalStepNotAttainMin;
		changedSettingInfo.fastStepAlert = s.fastStepAlert;
		changedSettingInfo.fastStepAlertInterval = s.fastStepAlertInterval;
		changedSettingInfo.alarmKind = s.alarmKind;
		changedSettingInfo.alarmSun = s.alarmSun;
		changedSettingInfo.alarmMon = s.alarmMon;
		changedSettingInfo.alarmTue = s.alarmTue;
		changedSettingInfo.alarmWed = s.alarmWed;
		changedSettingInfo.alarmThu = s.alarmThu;
		changedSettingInfo.alarmFri = s.alarmFri;
		changedSettingInfo.alarmSat = s.alarmSat;
		changedSettingInfo.alarmStartTimeWidth = s.alarmStartTimeWidth;
		changedSettingInfo.alarmSoundTime = s.alarmSoundTime;
		changedSettingInfo.snoozeInterval = s.snoozeInterval;
		changedSettingInfo.remainingPower = s.remainingPower;
		changedSettingInfo.autoModeSwitcher = s.autoModeSwitcher;
		changedSettingInfo.aroundSleepTimeSetting = s.aroundSleepTimeSetting;
		changedSettingInfo.pushAlert = s.pushAlert;
		currentInfo.settinginfo = changedSettingInfo;
		newSetting.currentinfo.add(currentInfo);
		return newSetting;
	}

	/**
	 * 端末未登録ユーザーの場合、自動設定変更画面へ、それ以外の場合は前の画面へ自動転送設定内容を返す。
	 */
	private void proceedToNext() {
		Logger.logDetail(TAG, "onClickSave", "START");

		Intent intent = getIntent();
		// register_mode defaults to 1 when absent. Modes 0 and 1 open the auto transfer setting
		// screen with changedSetting and leave this screen on the back stack. Any other mode, such
		// as 2, returns changedSetting as RESULT_OK on the caller's intent and finishes.
		int registerMode = intent.getIntExtra("register_mode", 1);
		// モード判定
		if (registerMode == 1 || registerMode == 0) {
			Intent nextIntent = new Intent(this, MB3AutoTransferSettingActivity.class);
			nextIntent.putExtra("device_setting", changedSetting);
			nextIntent.putExtra("register_mode", registerMode);
			startActivity(nextIntent);
		} else {
			// DeviceSettingオブジェクトを設定する
			intent.putExtra("device_setting", changedSetting);
			intent.putExtra("register_mode", registerMode);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

    /**
     * 保存ボタンの有効、無効状態設定
     *
     * @param enabled 無効:false 有効:true
     */
    private void setSaveButtonEnabled(boolean enabled) {
        // Enabling and disabling work only by attaching or removing the click listener; the
        // button's enabled state and look do not change.
        if (enabled) {
            saveButton.setOnClickListener(this);
        } else {
            saveButton.setOnClickListener(null);
        }
    }

	/**
	 * プッシュ設定の登録処理.
	 * 
	 * @param checked スイッチのチェック状態
	 * @param id ビュID
	 */
	private void savePushSetting(boolean checked, int id) {

		// Only the push switch id is handled; any other id writes nothing and sends no event.
		switch (id) {
			case R.id.app_push_info_switch:
				// 設定値を保存する。
				AnalyticsEvents.sendTapEvent(getApplication(),
                        "ムーバンド3プッシュ通知設定画面の設定タップ");
				// Written on every change, before the save button is pressed; changedSetting and
				// its pushAlert field are not updated by the switch.
				SharedPreferencesUtil.writePushMB3TransSetting(this, checked);
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mb3_push_transfer_setting;
	}

	@Override
	protected void initViews() {
		// スイッチの初期化
		this.pushSwitch = (Switch) findViewById(R.id.app_push_info_switch);
		// 次へ、更新ボタンの取得
		saveButton = (Button) findViewById(R.id.save_button);
        Intent localIntent = getIntent();
        int mode = localIntent.getIntExtra("register_mode", 1);
		// Mode 2 relabels the button with the setting string; other modes keep the layout's label.
		if (mode == 2) {
			saveButton.setText(R.string.btn_setting);
		}

        //ボタンの状態をもとにもどす
        setSaveButtonEnabled(true);
		// The stored value is set before the listener is attached, so no value is written back
		// and no tap event is sent.
		this.pushSwitch.setChecked(SharedPreferencesUtil.readPushMB3TransSetting(this));
		this.pushSwitch.setOnCheckedChangeListener(this);

		ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), ActionBar.DISPLAY_SHOW_TITLE);
	}

	/**
	 * 一覧部の設定状況をリフレッシュする。
	 * 
	 * @param s 設定状況
	 */
	protected void refreshPushSwitch(SettingInfo s) {
		// s is not used; the switch follows the stored preference. The listener is detached while
		// the switch is set, so no value is written back and no tap event is sent.
		boolean checked = SharedPreferencesUtil.readPushMB3TransSetting(this);
		this.pushSwitch.setOnCheckedChangeListener(null);
		this.pushSwitch.setChecked(checked);
		this.pushSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener
	 * #onCancel(int)
	 */
    @Override
    public void onCancel(int requestCode) {
	}

	/**
	 * スイッチクリック時のイベントを受信する。
	 * 
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton,
	 *      boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires for every checked change while the listener is attached, so each toggle is written
		// immediately.
		savePushSetting(isChecked, R.id.app_push_info_switch);
	}

    /**
     * (非 Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Set for any click, before the id is checked. It makes onStart and the saved state choose
        // changedSetting over currentSetting.
        settingChanged = true;

        //ボタンの多重クリック防止のため先にボタンを無効化
        setSaveButtonEnabled(false);

        switch (v.getId()) {
            case R.id.save_button:
                AnalyticsEvents.sendTapEvent(getApplication(), "ムーバンド3プッシュ通知設定画面の次へタップ");
                // デバイス未登録の場合、自動転送設定へ遷移
                proceedToNext();
                break;
            default:
                break;
        }
    }

	/**
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener
	 * #onClickNegativeButton(int)
	 */
	@Override
	public void onClickNegativeButton(int requestCode) {
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener
	 * #onClickPositiveButton(int)
	 */
	@Override
	public void onClickPositiveButton(int requestCode) {
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring the edited copy and the flag keeps them across recreation, instead of
			// rebuilding changedSetting from the intent.
			changedSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
			currentSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
			settingChanged = savedInstanceState.getBoolean("change");
		} else {
			// 引数の取得
			currentSetting = (DeviceSetting) getIntent().getSerializableExtra(
					"device_setting");

			// Built only on a fresh start, so it depends on the intent carrying a "device_setting"
			// extra.
			changedSetting = buildChangedSetting();
		}
	}

    /**
     * (非 Javadoc)
     *
     * @see jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener
     * #onDismiss(int)
     */
	@Override
	public void onDismiss(int requestCode) {

        //ボタンを有効化する
        setSaveButtonEnabled(true);
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only the home item, is handled as a cancel that returns
		// currentSetting and finishes.
		Intent intent = getIntent();
		intent.putExtra("device_setting", currentSetting);
		setResult(RESULT_CANCELED, intent);
		finish();
		return true;
	}

	/*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsEvents.sendScreenView(getApplication(), "ムーバンド3プッシュ通知設定");
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.co.belnovan.android.watashimove2.activity.ProgressBaseActivity#onSaveInstanceState
	 * (android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("change_device_setting", changedSetting);
		outState.putSerializable("device_setting", currentSetting);
		outState.putBoolean("change", settingChanged);
	}

	/*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
	@Override
	protected void onStart() {
		super.onStart();
		// Both branches need a first CurrentInfo: changedSetting after a save click,
		// currentSetting otherwise.
		SettingInfo settingInfo = (settingChanged) ? changedSetting.currentinfo.get(0).settinginfo
                : currentSetting.currentinfo.get(0).settinginfo;
		refreshPushSwitch(settingInfo);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the save listener removed by onClick whenever this screen stops, for example
		// while the auto transfer screen covers it, so the button works again on return.
		setSaveButtonEnabled(true);
	}

}
