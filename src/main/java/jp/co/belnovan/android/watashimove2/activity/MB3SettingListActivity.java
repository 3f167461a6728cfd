/*
 * Shows the band's setting items as buttons and keeps one DeviceSetting, deviceSetting2, that is
 * passed to and returned from each item's screen. On resume, if no screen has returned a result
 * yet, a worker thread runs SettingTask to load the settings, and the buttons become clickable
 * once it finishes. A tap first turns off every button's listener and then starts the matching
 * screen for a result, carrying the current setting and register mode 2. A returned setting
 * replaces deviceSetting2 and sets resultReceived, so later resumes only turn the listeners back
 * on and do not load again. The next button stamps the device id and model on the setting and
 * opens the registration screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;

/**
 * 装着型（ムーヴバンド3）設定一覧画面アクティビティ
 */
public class MB3SettingListActivity extends DeviceSettingActivity implements DialogEventListener, View.OnClickListener {
	/**
	 * Tag passed to every Logger.logDetail call in this class.
	 */
	private static String TAG = MB3SettingListActivity.class.getSimpleName();

	/** アナリティクス用の画面名 */
	private static final String SCREEN_NAME = "ムーヴバンド3設定" ;

	/** 設定項目ボタン */
	private Button stepButton;
	/**
	 * Along with stepButton, these are found in initViews and switched on or off together by
	 * setClickListeners, always with this activity as the listener.
	 */
	private Button stepNotifyButton;
	private Button activeTimeButton;
	private Button alarmButton;
	private Button autoModeButton;
	private Button pushTransferButton;
	private Button autoTransferButton;
	private Button personalInfoButton;
	private Button nextButton;
	
	/** 登録情報を格納する */
	private DeviceSetting deviceSetting2;
	/** 設定画面から結果を受け取ったか */
	protected boolean resultReceived;

	/** Request Code */
	private static final int REQ_CODE_STEP = 1;
	/**
	 * Each item button maps to one of these codes in onClick, and onActivityResult handles all
	 * eight in the same way.
	 */
	private static final int REQ_CODE_STEP_NOTIFY = 2;
	private static final int REQ_CODE_ACTIVE_TIME = 3;
	private static final int REQ_CODE_ALARM = 4;
	private static final int REQ_CODE_AUTO_MODE = 5;
	private static final int REQ_CODE_PUSH_TRANSFER = 6;
	private static final int REQ_CODE_AUTO_TRANSFER = 7;
	private static final int REQ_CODE_PERSONAL = 8;

	@Override
	protected int getLayoutId() {
	    // Every id looked up in initViews must exist in this layout, or findViewById returns null
	    // and the first setClickListeners call throws.
	    return R.layout.activity_mb3_setting_begin;
	}

	/**
	 * ComponentからViewを抽出します
	 */
	@Override
	protected void initViews() {
		Logger.logDetail(TAG,"initView","START");
		stepButton = (Button)findViewById(R.id.mb3_setting_step);
		stepNotifyButton = (Button)findViewById(R.id.mb3_setting_step_notify);
		activeTimeButton = (Button)findViewById(R.id.mb3_setting_active_time);
		alarmButton = (Button)findViewById(R.id.mb3_setting_alarm);
		autoModeButton = (Button)findViewById(R.id.mb3_setting_auto_mode);
		pushTransferButton = (Button)findViewById(R.id.mb3_setting_push_transfer);
		autoTransferButton = (Button)findViewById(R.id.mb3_setting_auto_transfer);
		personalInfoButton = (Button)findViewById(R.id.mb3_setting_personal_info);
		nextButton = (Button)findViewById(R.id.btn_next);
		Logger.logDetail(TAG,"initView","END");
	}
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG,"onCreate","START");
		super.onCreate(savedInstanceState);
		// ソフトキーボードを開かない設定にする
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Logger.logDetail(TAG,"onCreate","END");
	}
	
	@Override
	protected void onStart() {
		Logger.logDetail(TAG,"onStart","START");
		super.onStart();
		Logger.logDetail(TAG,"onStart","END");
	}
	
	/**
	 * onResume
	 * 設定：クリックリスナー設定
	 * 非設定：設定値取得指示
	 */
	@Override
	protected void onResume() {
		Logger.logDetail(TAG,"onResume","START");
		super.onResume();
		
		// アナリティクス：スクリーンビューを送信
		AnalyticsEvents.sendScreenView(getApplication(), SCREEN_NAME);
		
		// resultReceived is true once a screen has returned a setting, so deviceSetting2 already
		// holds the edited values and only the listeners need restoring; otherwise the settings
		// are loaded and the buttons stay inert until SettingTask.onFinished enables them.
		if (resultReceived) {
			setClickListeners(true);
		} else {
			// 設定値取得スレッドを開始
			workerThread = new Thread(new SettingTask());
			// workerThread stays non-null until SettingTask.onPrepare clears it, and onDismiss
			// relies on that to decide whether to finish.
			workerThread.start();
		}
		Logger.logDetail(TAG,"onResume","END");
	}
	
	@Override
	protected void onPause() {
		Logger.logDetail(TAG,"onPause","START");
		super.onPause();
		Logger.logDetail(TAG,"onPause","END");
	}
	
	/**
	 * onStop
	 * クリックリスナーを生存させる
	 */
	@Override
	protected void onStop() {
		Logger.logDetail(TAG,"onStop","START");
		super.onStop();
		// クリックリスナー設定（設定値取得済みの場合のみ）
		if (deviceSetting2 != null) {
			setClickListeners(true);
		}
		Logger.logDetail(TAG,"onStop","END");
	}
	
	/**
	 * 各画面からの遷移先より、該当の結果を設定する
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logDetail(TAG,"onActivityResult","START");
		// For every known code the "device_setting" extra replaces deviceSetting2; unknown codes
		// change nothing. Example: returning from the alarm screen (code 4) swaps in its setting,
		// and the following onResume takes the resultReceived branch.
		switch (requestCode) {
		case REQ_CODE_STEP:
			//数値パラメータの設定値を転記
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			// Within this class the flag is only ever set to true, so once any screen returns,
			// SettingTask.onFinished no longer overwrites deviceSetting2.
			resultReceived = true;
			break;
		case REQ_CODE_STEP_NOTIFY:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		case REQ_CODE_ACTIVE_TIME:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		case REQ_CODE_ALARM:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		case REQ_CODE_AUTO_MODE:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		case REQ_CODE_PUSH_TRANSFER:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		case REQ_CODE_AUTO_TRANSFER:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		case REQ_CODE_PERSONAL:
			deviceSetting2 = (DeviceSetting)data.getSerializableExtra("device_setting");
			resultReceived = true;
			break;
		default:
			break;
		}
		Logger.logDetail(TAG,"onActivityResult","END");
	}
	
	/**
	 * クリックリスナー登録の一括管理
	 * @param status
	 */
	private void setClickListeners(boolean status) {
		Logger.logDetail(TAG, "setClickListener", "START");
		// true attaches this activity to all nine buttons; false detaches all of them, so no tap
		// is handled until they are attached again.
		if (status) {
			// 各設定項目ボタンにクリックリスナーを設定する
			stepButton.setOnClickListener(this);
			stepNotifyButton.setOnClickListener(this);
			activeTimeButton.setOnClickListener(this);
			alarmButton.setOnClickListener(this);
			autoModeButton.setOnClickListener(this);
			pushTransferButton.setOnClickListener(this);
			autoTransferButton.setOnClickListener(this);
			personalInfoButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
		} else {
			// 各設定項目ボタンのクリックリスナーを解除する
			stepButton.setOnClickListener(null);
			stepNotifyButton.setOnClickListener(null);
			activeTimeButton.setOnClickListener(null);
			alarmButton.setOnClickListener(null);
			autoModeButton.setOnClickListener(null);
			pushTransferButton.setOnClickListener(null);
			autoTransferButton.setOnClickListener(null);
			personalInfoButton.setOnClickListener(null);
			nextButton.setOnClickListener(null);
		}
		Logger.logDetail(TAG, "setClickListener", "END");
	}

	/**
	 * 各設定項目画面へ遷移する。<br>
	 */
	@Override
	public void onClick(View v) {
		Logger.logDetail(TAG, "onClick", "START");

		Intent intent;
		// Stays 0 for the next button and for unknown views, where no screen is started for a
		// result.
		int requestCode = 0;
		
		// クリックリスナーを解除
		setClickListeners(false);
		
		switch (v.getId()) {
		case R.id.mb3_setting_step:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面の目標歩数設定タップ");
			intent = new Intent(this, MB3StepSettingActivity.class);
			requestCode = REQ_CODE_STEP;
			break;
		case R.id.mb3_setting_step_notify:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面の目標歩数通知時間設定タップ");
			intent = new Intent(this, MB3StepNotifySettingActivity.class);
			requestCode = REQ_CODE_STEP_NOTIFY;
			break;
		case R.id.mb3_setting_active_time:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面のアクティブ時間通知設定タップ");
			intent = new Intent(this, MB3ActiveTimeSettingActivity.class);
			requestCode = REQ_CODE_ACTIVE_TIME;
			break;
		case R.id.mb3_setting_alarm:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面のアラーム設定タップ");
			intent = new Intent(this, MB3AlarmSettingActivity.class);
			requestCode = REQ_CODE_ALARM;
			break;
		case R.id.mb3_setting_auto_mode:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面のモード設定タップ");
			intent = new Intent(this, MB3AutoModeSettingActivity.class);
			requestCode = REQ_CODE_AUTO_MODE;
			break;
		case R.id.mb3_setting_push_transfer:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面のプッシュ通知画面タップ");
			intent = new Intent(this, MB3PushTransferSettingActivity.class);
			requestCode = REQ_CODE_PUSH_TRANSFER;
			break;
		case R.id.mb3_setting_auto_transfer:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面の自動データ転送画面タップ");
			intent = new Intent(this, MB3AutoTransferSettingActivity.class);
			requestCode = REQ_CODE_AUTO_TRANSFER;
			break;
		case R.id.mb3_setting_personal_info:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面のお客様情報タップ");
			intent = new Intent(this, MB3BodyInfoSettingActivity.class);
			requestCode = REQ_CODE_PERSONAL;
			break;
		case R.id.btn_next:
			// アナリティクス：タップイベント送信
			AnalyticsEvents.sendTapEvent(getApplication(), SCREEN_NAME + "画面の次へタップ");
			// No intent here, since startRegistration builds and starts its own.
			intent = null;
			// 自立機器登録画面へ遷移
			startRegistration();
			break;
		default:
			intent = null;
			break;
		}
		// Skips the next button, whose screen has already been started, and unknown views, whose
		// intent is null.
		if (v.getId() != R.id.btn_next) {
			if(intent != null){
				intent.putExtra("device_setting", deviceSetting2);
				// Every item screen gets register mode 2, the same value the registration screen
				// receives.
				intent.putExtra("register_mode", 2);
				startActivityForResult(intent, requestCode);
			}
		}
		Logger.logDetail(TAG, "onClick", "END");
	}
	
	/**
	 * 自立機器登録画面起動
	 */
	private void startRegistration() {
		Logger.logDetail(TAG, "showRegistDeviceActivity", "START");
		// Every path that enables the listeners comes after either an assignment to deviceSetting2
		// or a non-null check on it.
		deviceSetting2.device = DeviceId.MoveBand;
		deviceSetting2.model = DeviceModel.WMB_03.getModel(this);
        Intent intent = new Intent(mActivity, RegisterMB3Activity.class);
        intent.putExtra("device_setting", deviceSetting2);
        // Passes on the "inuse" flag from the intent that started this screen, using false when it
        // is absent.
        intent.putExtra("inuse", getIntent().getBooleanExtra("inuse", false));
    	intent.putExtra("register_mode", 2);
        startActivity(intent);
	    // クリックリスナを再有効化
        setClickListeners(true);
		Logger.logDetail(TAG, "showRegistDeviceActivity", "END");
	}
	
	@Override
	public void onDismiss(int whichButton) {
		Logger.logDetail(TAG, "onDismiss", "START");
		// Dialog ids 0 to 3 are handled alike: the activity closes only when workerThread is null,
		// either because no load was started or because SettingTask.onPrepare has already cleared
		// it.
		if(whichButton == 0
				|| whichButton == 1
				|| whichButton == 2
				|| whichButton == 3
				) {
			if (workerThread == null) {	//設定処理が動いていなければ終了
				finish();
			}
		}
		// クリックリスナーを生存（設定値取得済みの場合のみ）
		if (deviceSetting2 != null) {
			setClickListeners(true);
		}
		Logger.logDetail(TAG, "onDismiss", "END");
	}

	@Override
	public void onClickPositiveButton(int whichButton) {
		Logger.logDetail(TAG, "onClickPositiveButton", "START");
		// For dialog ids 0 to 3 the positive button retries the load on a new thread with a fresh
		// SettingTask.
		if(whichButton == 0
				|| whichButton == 1
				|| whichButton == 2
				|| whichButton == 3
				) {
			workerThread = new Thread(new SettingTask());		//設定処理再チャレンジ
			workerThread.start();
		}
		Logger.logDetail(TAG, "onClickPositiveButton", "END");
	}
	
	/**
	 * ネガティブボタン押下時の処理
	 * @param whichButton
	 */
	@Override
	public void onClickNegativeButton(int whichButton) {
		Logger.logDetail(TAG, "onClickNegativeButton", "START");
		// not used
		Logger.logDetail(TAG, "onClickNegativeButton", "END");
	}

	/**
	 * DialogEventListener#onCancel
	 * @param whichButton
	 */
	@Override
	public void onCancel(int whichButton) {
		Logger.logDetail(TAG, "onCancel", "START");
		// not used
		Logger.logDetail(TAG, "onCancel", "END");
	}
	
	/**
	 * Plugs this screen into the parent's setting task: onPrepare clears the thread reference, and
	 * onFinished hands the loaded setting over and enables the buttons.
	 */
	private class SettingTask extends DeviceSettingActivity.DeviceSettingTask {

		@Override
		void onPrepare() {
			// Clearing the reference lets onDismiss tell that no load is still waiting to start.
			workerThread = null;
		}

		@Override
		void onFinished() {
			if(!resultReceived){
				// The loaded deviceSetting is copied only when no screen has returned a setting,
				// so values the user has already edited are kept.
				deviceSetting2 = deviceSetting;
			}
			// On a fresh start this is the first point where the buttons accept taps.
			setClickListeners(true);
		}
		
	}

}
