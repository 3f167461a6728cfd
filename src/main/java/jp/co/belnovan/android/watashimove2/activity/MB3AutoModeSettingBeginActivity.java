/*
 * Shows the opening page of the automatic mode setup. Its next button opens
 * MB3AutoModeSettingActivity with a working copy of the received DeviceSetting and the caller's
 * register_mode. The setting it received is kept in the inherited deviceSetting field and is
 * returned as RESULT_CANCELED on back or on the options item. Dialog ids 0 to 3 link confirmation
 * to a SettingTask run on workerThread, and dismissing one of those dialogs finishes the screen
 * once workerThread is null. Both settings are saved to the instance bundle and restored from it.
 */
package jp.co.belnovan.android.watashimove2.activity;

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

public class MB3AutoModeSettingBeginActivity extends DeviceSettingActivity implements
		SimpleDialogFragment.DialogEventListener {
	
	private static final String TAG = MB3AutoModeSettingBeginActivity.class.getSimpleName();
	
	/** 変更用にコピーした設定値 */
	protected DeviceSetting copiedSetting;
	/** 未変更の場合に元の設定値を保持する */
	private DeviceSetting pendingSetting;
	/** 変更したかどうかを保持するフラグfalseのときは変更していない */
	protected boolean changed;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_mb3_auto_mode_begin;
	}
	
	/**
	 * The next button is wired in onCreate, so nothing happens here.
	 */
	@Override
	protected void initViews() {
	}

	/**
	 * The next screen is started with startActivity, and no result is handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// Returns the untouched deviceSetting, so copiedSetting is discarded.
		intent.putExtra("device_setting", deviceSetting);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onCancel(int id) {
	}

	@Override
	public void onClickNegativeButton(int id) {
	}

	@Override
	public void onClickPositiveButton(int id) {
		// Dialog ids 0 to 3 start a SettingTask on a new thread. workerThread keeps the thread until the
		// task's onPrepare clears it.
		switch (id) {
		case 0:
		case 1:
		case 2:
		case 3:

			workerThread = new Thread(new SettingTask());
			workerThread.start();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) { // 復帰時
			// The keys must match those written in onSaveInstanceState.
			copiedSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
			deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
		} else {
			Intent intent = getIntent();
			deviceSetting = (DeviceSetting) intent.getSerializableExtra("device_setting");
			// Edits go to this copy so that deviceSetting can still be returned on cancel. The
			// copy shares the sleep time list with deviceSetting.
			copiedSetting = copyDeviceSetting();
		}
		
		((Button) findViewById(R.id.btn_next)).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnalyticsEvents.sendTapEvent(getApplication(),
								"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30e2\u30fc\u30c9\u8a2d\u5b9a\u958b\u59cb\u753b\u9762\u306e\u6b21\u3078\u30bf\u30c3\u30d7");
						// 次画面へ
						Intent intent = new Intent(MB3AutoModeSettingBeginActivity.this,
								MB3AutoModeSettingActivity.class);
						// The copy is sent, not deviceSetting. FLAG_ACTIVITY_CLEAR_TOP brings an
						// existing instance of that screen forward and closes any activities above
						// it.
						intent.putExtra("device_setting", copiedSetting);
						// register_mode is passed through and is 1 when this screen got none.
						intent.putExtra("register_mode", getIntent().getIntExtra(
								"register_mode",
								1));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);				
					}
				});
		
		ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 5);
		
		Logger.logDetail(TAG, "onCreate", "END");
	}
	
	@Override
	public void onDismiss(int id) {
		switch (id) {
		case 0:
		case 1:
		case 2:
		case 3:
			// The screen finishes only when workerThread is null, which means no task was started
			// or its onPrepare has already run.
			if (workerThread == null) {
				finish();
			}
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 戻るボタン押下時と同様に元の設定値を返して終了する
		Intent intent = getIntent();
		// Same result as onBackPressed: the original setting is returned with RESULT_CANCELED for
		// every menu item.
		intent.putExtra("device_setting", deviceSetting);
		setResult(RESULT_CANCELED, intent);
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
				"\u30e0\u30fc\u30f4\u30d0\u30f3\u30c93\u30e2\u30fc\u30c9\u8a2d\u5b9a\u958b\u59cb");

		Logger.logDetail(TAG, "onResume", "END");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match those read in onCreate.
		outState.putSerializable("change_device_setting", copiedSetting);
		outState.putSerializable("device_setting", deviceSetting);
	}

	/**
	 * Subclass of DeviceSettingTask whose hooks update this screen's workerThread and
	 * pendingSetting.
	 */
	private class SettingTask extends DeviceSettingTask {
		
		@Override
		void onPrepare() {
			// Clearing workerThread lets onDismiss finish this screen.
			workerThread = null;
		}

		@Override
		void onFinished() {
			// pendingSetting receives deviceSetting only while changed is false.
			if (!changed) { // ユーザー側の変更があった場合リターン時の情報はそのまま
				pendingSetting = deviceSetting;
			}
		}
	}
	
	/**
	 * 変更用に元の設定値をコピーする
	 * 
	 * @return コピーした設定値
	 */
	private DeviceSetting copyDeviceSetting() {

		// Same field-by-field copy as in MB3AutoModeSettingActivity, except that the sleep time
		// list is shared, not duplicated. Entry 0 must exist.
		SettingInfo originalinfo = deviceSetting.currentinfo.get(0).settinginfo;

		// This local variable hides the copiedSetting field; onCreate assigns the field from the
		// returned value.
		DeviceSetting copiedSetting = new DeviceSetting();
		copiedSetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>(1);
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
		info.aroundSleepTimeSetting = originalinfo.aroundSleepTimeSetting;
		info.pushAlert = originalinfo.pushAlert;

		copiedinfo.settinginfo = info;
		copiedSetting.currentinfo.add(copiedinfo);
		return copiedSetting;
	}
}
