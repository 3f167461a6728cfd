/*
 * Pairs a wrist band over Bluetooth LE and registers it with the server, one asynchronous stage at
 * a time. The stages are a user-info fetch, device activation, a scan, then either a connect or a
 * retrieve by saved UUID, then device registration, a body-info lookup, a settings PUT, an
 * equipment POST and finally a vital-data upload. Each stage starts the next from its success
 * callback, usually posted to the main-thread handler or delivered through runOnUiThread. Every
 * failure path shows a dialog only while the screen isn't paused and ends with exitTransfer. The
 * static communicator and local name, the access key, the hash id and the personal number are
 * shared between stages, and numeric dialog request codes decide in the button callbacks whether
 * the screen closes, returns to the top screen or resumes a step.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.BluetoothEquipmentManager;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.BluetoothSupport;
import jp.co.belnovan.android.watashimove2.util.CrashReporter;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.EqBodyInfo;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.receiver.ServiceReceiver;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipmentCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIException;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIPeripheralCommunicator;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPISequenceCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumCancelReasonType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumDeviceStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumErrorType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumProgressStateType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumRegisterModeType;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumSequenceType;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.Errinfo;
import jp.valradex.api.entity.GetUserInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 機種登録画面
 */
public class RegisterMB3Activity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener {

	/**
	 * Static, so the connected peripheral outlives this Activity instance. Connect and retrieve
	 * callbacks set it, and every disconnect callback sets it back to null. While it is non-null,
	 * startBluetoothRegistration won't begin a new flow, and the guards in each stage treat a
	 * non-null but unconnected value as a dropped link.
	 */
	private static WLAPIPeripheralCommunicator peripheralCommunicator;
	/**
	 * Local name of the band to connect to, also static. It comes from the scan picker or from a
	 * match with the name registered on the server. connectMB3 refuses to connect while it is
	 * empty, and successful registration writes it to preferences.
	 */
	private static String localName;

	private final String logTag = RegisterMB3Activity.class.getSimpleName();
	private Context context;
	// ハンドラ
	private Handler handler;
	/**
	 * Names collected during one scan, each kept once. changeStrArray removes entries without the
	 * expected prefix so that list positions line up with the serial codes shown in the picker.
	 * The picker's chosen index is then read back from this list.
	 */
	private ArrayList<String> discoveredLocalNames = new ArrayList<>();
	/**
	 * User hash id from the user-info response; it is passed to both connect and retrieveWithUuid.
	 */
	private String hashId;
	/**
	 * Created only when BLE is supported, so it stays null otherwise; that is why the lifecycle
	 * methods null-check it.
	 */
	private BluetoothEquipmentManager equipment;
	/**
	 * Access key delivered by registerEquipment's onSuccess. Both the eqbodyinfo GET and the
	 * equipment POST send it.
	 */
	private String accessKey;
	// 個人番号
	private int personalNumber;
	// 画面が非表示中かどうか
	private boolean paused = false;

	// Currentモード
	private static final int MODE_INACTIVE = 0;
	/**
	 * MODE_SCAN is set just before scan and MODE_RETRIEVE just before retrieveWithUuid. onStop
	 * reads the mode to decide what to stop. exitTransfer and the completion callbacks set it back
	 * to MODE_INACTIVE.
	 */
	private static final int MODE_SCAN = 1;
	private static final int MODE_RETRIEVE = 3;
	private int transferMode = MODE_INACTIVE;

	/**
	 * Each thread field is non-null only while its server call is pending. Starters create a
	 * thread only when the field is null, and the matching onPostExecute, or onStop, sets it back
	 * to null, so one call can't be started twice.
	 */
	private Thread eqBodyInfoThread = null;
	private Thread registEquipmentThread = null;
	private Thread eqSettingThread = null;
	private Thread userInfoThread = null;
	// サーバに登録済みのローカルネーム
	private String localNameInServer;
	// Retrieveからの接続かどうか
	private boolean retrieveRequested = false;
	/**
	 * Working copy of the band settings that EqSettingRunnable sends, built from deviceSetting by
	 * buildDeviceSetting. Back and Up return deviceSetting unchanged. Both objects survive
	 * recreation through the saved-state Bundle.
	 */
	private DeviceSetting changeDeviceSetting;
	private DeviceSetting deviceSetting;
	// 設定変更フラグ
	boolean settingChanged;

	// 画面モード
	private static final int VIEW_MODE_GUIDE = 1;
	/**
	 * VIEW_MODE_SETTING shows the same progress container as VIEW_MODE_CONNECTING, but selecting
	 * it also starts the Bluetooth flow.
	 */
	private static final int VIEW_MODE_CONNECTING = 2;
	private static final int VIEW_MODE_FINISH = 3;
	private static final int VIEW_MODE_SETTING = 4;

	// 機種登録モード
	private static final int REGIST_MODE_NORMAL = 1;
	/**
	 * Read from the launching Intent. In the change-device and device-setting modes the guide is
	 * skipped on resume, and these are the only modes that may reconnect by retrieving the band
	 * recorded on the server.
	 */
	private static final int REGIST_MODE_CHANGE_DEVICE = 2;
	private static final int REGIST_MODE_DEVICE_SETTING = 3;
	private int registerMode = REGIST_MODE_NORMAL;

	private int viewMode = VIEW_MODE_GUIDE;

	/**
	 * Maps a SettingInfo to the JSON body of the eqsetting PUT by passing its fields in the order
	 * the helper expects, with the model string fixed. remainingPower and pushAlert are copied by
	 * buildDeviceSetting but not sent here.
	 */
	public static String buildSettingJson(SettingInfo info) {
		return WatashiMoveApiHelper.toMoveBandSettingJson("WMB-03", info.goalStepAttainAlert, info.goalStep,
				info.goalStepNotAttainAlert, info.goalStepNotAttainHour, info.goalStepNotAttainMin,
				info.fastStepAlert, info.fastStepAlertInterval, info.alarmKind, info.alarmSun, info.alarmMon,
				info.alarmTue, info.alarmWed, info.alarmThu, info.alarmFri, info.alarmSat, info.alarmSoundTime,
				info.snoozeInterval, info.alarmStartTimeWidth, info.autoModeSwitcher, info.aroundSleepTimeSetting, 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(logTag, "onCreate", "START");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_mb3);

		// Application context, used by callbacks for preference writes, error messages and alarm
		// setup.
		context = getApplicationContext();

		// onCreate runs on the main thread, so this handler posts work from Bluetooth and worker
		// callbacks back to the UI thread.
		handler = new Handler(Looper.myLooper());

		// Bluetoothに対応していない場合は終了する
		if (!BluetoothSupport.isBluetoothLeSupported(this)) {
			// Without BLE the rest of setup is skipped, so equipment stays null. The dialog's OK
			// button (code 1000) returns to the top screen.
			SimpleDialogFragment.showDialog(
					getSupportFragmentManager()
					, logTag
					, getString(R.string.error_title)
					, getString(R.string.error_ble_unsupported)
					, getString(R.string.dialog_positive_button_label_default)
					, null
					, 1000
			);
		} else {
			equipment = BluetoothEquipmentManager.getInstance(getApplicationContext(), getIntent());
			// Zero means no personal number has been chosen yet; EqBodyInfoRunnable picks one from
			// the server's answer.
			personalNumber = 0;
			// Bundleの取り出し
			if (savedInstanceState != null) {
				// Bundleを展開
				changeDeviceSetting = (DeviceSetting) savedInstanceState.getSerializable("change_device_setting");
				// A restored Bundle already holds the edited copy, so it is reused and not rebuilt
				// from the original settings.
				deviceSetting = (DeviceSetting) savedInstanceState.getSerializable("device_setting");
				settingChanged = savedInstanceState.getBoolean("change");
			} else {
				// On first launch the caller must supply device_setting with at least one
				// currentinfo entry, because buildDeviceSetting reads element 0 of it.
				deviceSetting = (DeviceSetting) getIntent().getSerializableExtra("device_setting");
				changeDeviceSetting = buildDeviceSetting();
			}

			// ActionBar変更
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
				actionBar.setIcon(R.drawable.wm_logo);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			// 機種登録モードを取得
			final Intent intent = getIntent();
			// Falls back to normal first-time registration when the extra is absent.
			registerMode = intent.getIntExtra("register_mode", REGIST_MODE_NORMAL);

			// ガイド画面表示
			setupGuideContainer();
			// 接続中画面表示
			setupConnectingContainer();
			// 完了画面表示
			setupFinishContainer();
			// 最初はガイド画面
			changeViewMode(VIEW_MODE_GUIDE);
			// 位置情報のパーミッション取得
			requestLocationPermission();
		}
		Logger.logDetail(logTag, "onCreate", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.logDetail(logTag, "onSaveInstanceState", "START");
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate; changing only one side loses the
		// edited copy on recreation.
		outState.putSerializable("change_device_setting", changeDeviceSetting);
		outState.putSerializable("device_setting", deviceSetting);
		outState.putBoolean("change", settingChanged);
		Logger.logDetail(logTag, "onSaveInstanceState", "END");
	}

	@Override
	public void onResume() {
		Logger.logDetail(logTag, "onResume", "START");
		super.onResume();
		// In change-device and device-setting modes every resume selects VIEW_MODE_SETTING, which
		// starts the flow; startBluetoothRegistration ignores the call while a communicator or a
		// user-info thread exists. In normal mode, a resume during connecting goes back to the
		// guide, because onStop has already torn the transfer down.
		if (registerMode != REGIST_MODE_CHANGE_DEVICE && registerMode != REGIST_MODE_DEVICE_SETTING) {
			if (viewMode == VIEW_MODE_CONNECTING) {
				changeViewMode(VIEW_MODE_GUIDE);
			}
		} else {
			changeViewMode(VIEW_MODE_SETTING);
		}
		sendScreenView();
		// Cleared only after the view switch. While it is true, the callbacks skip their dialogs.
		paused = false;
		Logger.logDetail(logTag, "onResume", "END");
	}

	@Override
	public void onPause() {
		Logger.logDetail(logTag, "onPause", "START");
		// Set before anything else so callbacks arriving late stop showing dialogs on a hidden
		// screen.
		paused = true;
		super.onPause();
		if (equipment != null) {
			equipment.disableDispatch(this);
		}
		Logger.logDetail(logTag, "onPause", "END");
	}

	@Override
	public void onBackPressed() {
		Logger.logDetail(logTag, "onBackPressed", "START");
		Intent intent = getIntent();
		// The original deviceSetting goes back, not changeDeviceSetting.
		intent.putExtra("device_setting", deviceSetting);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
		Logger.logDetail(logTag, "onBackPressed", "END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is handled here. Like back, it returns the untouched deviceSetting
		// with RESULT_CANCELED; any other item is left unhandled.
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		Intent intent = getIntent();
		intent.putExtra("device_setting", deviceSetting);
		setResult(RESULT_CANCELED, intent);
		finish();
		return true;
	}

	@Override
	public void onCancel(int requestCode) {
		Logger.logDetail(logTag, "onCancel", "START");
		// Cancelling the code-1004 dialog (failed serial conversion) resets to the guide and
		// clears the scan results for another try. Cancelling any other dialog closes the screen.
		if (requestCode != 1004) {
			finish();
		} else {
			changeViewMode(VIEW_MODE_GUIDE);
			sendScreenView();
			discoveredLocalNames = new ArrayList<>();
		}
		Logger.logDetail(logTag, "onCancel", "END");
	}

	@Override
	public void onClickNegativeButton(int requestCode) {
		// Codes of 10000 and above are reduced by 10000 and dispatched much like the same code in
		// onClickPositiveButton. After the switch the help page opens for every one of them,
		// including codes that also leave the screen. Lower codes only finish.
		if (requestCode >= 10000) {
			int code = requestCode - 10000;
			switch (code) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 1000:
					// TOPに戻る
					handler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(RegisterMB3Activity.this, MainActivity.class);
							// NEW_TASK together with CLEAR_TASK starts the top screen in a fresh
							// task, dropping this screen and everything under it.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					});
					finish();
					break;
				case 1001:
				case 1002:
					startRegistEquipment();
					break;
				case 1003:
					finish();
					break;
				case 1004:
					changeViewMode(VIEW_MODE_GUIDE);
					sendScreenView();
					discoveredLocalNames = new ArrayList<>();
					break;
				default:
					break;
			}
			// ヘルプ画面を開く
			handler.post(new Runnable() {
				@Override
				public void run() {
					Uri uri = Uri.parse(getString(R.string.wm_base_uri) + getString(R.string.uri_help_wm));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		} else {
			finish();
		}
	}

	@Override
	public void onClickPositiveButton(int requestCode) {
		// Codes 0-3 and 1000 break out to the top-screen launch below the switch. 1001 and 1002
		// (overwrite and no-free-number dialogs from EqBodyInfoRunnable) continue with the
		// settings PUT, 1003 closes this screen, 1004 resets the guide, and other codes do
		// nothing.
		switch (requestCode) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 1000:
				break;
			case 1001:
			case 1002:
				startRegistEquipment();
				return;
			case 1003:
				finish();
				return;
			case 1004:
				changeViewMode(VIEW_MODE_GUIDE);
				sendScreenView();
				discoveredLocalNames = new ArrayList<>();
				return;
			default:
				return;
		}
		// TOPに戻る
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDismiss(int requestCode) {
	}

	/**
	 * ガイド画面設定
	 */
	private void setupGuideContainer() {
		Logger.logDetail(logTag, "setupGuideContainer", "START");

		// 開始ボタンの設定
		((Button) findViewById(R.id.btn_finish)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.logDetail(logTag, "btnFinish#onClick", "START");
				AnalyticsEvents.sendTapEvent(getApplication(), "ムーヴバンド3機器登録画面の通信開始タップ");

				changeViewMode(VIEW_MODE_CONNECTING);

				sendScreenView();

				startBluetoothRegistration();
				Logger.logDetail(logTag, "btnFinish#onClick", "END");
			}
		});

		TextView mb3_registar_message_02 = (TextView) findViewById(R.id.mb3_registar_message_02);
		TextView mb3_registar_message_03 = (TextView) findViewById(R.id.mb3_registar_message_03);

		// imgタグのsrcに指定されたdrawableを返す
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// リソースの取得
				int id = getResources().getIdentifier(source, "drawable", getPackageName());
				Drawable d = ResourcesCompat.getDrawable(getResources(), id, null);
				// 画像サイズの指定
				d.setBounds(0, 0,
						(int) getResources().getDimension(R.dimen.mb3_register_sync_icon_width),
						(int) getResources().getDimension(R.dimen.mb3_register_sync_icon_height));
				return d;
			}
		};

		// 画面の文言を取得(sp or tablet)
		String message_02 = getString(!DeviceUtil.isTablet(this)
				? R.string.title_activity_register_mb3_message02
				: R.string.title_activity_register_mb3_message02_tab);
		String message_03 = getString(R.string.title_activity_register_mb3_message03);

		// Both messages use the same getter, so inline images in either string render at icon
		// size.
		mb3_registar_message_02.setText(AppUtils.fromHtmlWithGetter(message_02, imgGetter));
		mb3_registar_message_03.setText(AppUtils.fromHtmlWithGetter(message_03, imgGetter));

		Logger.logDetail(logTag, "setupGuideContainer", "END");
	}

	/**
	 * 接続中画面設定
	 */
	private void setupConnectingContainer() {
		Logger.logDetail(logTag, "setupConnectingContainer", "START");
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.mb3_progressbar);
		// The bar runs from 0 to 100. Stages set fixed values: 10 when registerMB3 starts, 15
		// after it succeeds, 20 after a retrieve, 25 before the settings PUT, 30 before the
		// upload, and 40-100 from upload progress states.
		progressBar.setMax(100);
		progressBar.setProgress(0);
		Logger.logDetail(logTag, "setupConnectingContainer", "END");
	}

	/**
	 * 完了画面設定
	 */
	private void setupFinishContainer() {
		Logger.logDetail(logTag, "setupFinishContainer", "START");
		Button btnTop = (Button) findViewById(R.id.btn_top);
		Button btnMoreEnjoy = (Button) findViewById(R.id.btn_more_enjoy);
		TextView btnMoreUse = (TextView) findViewById(R.id.btn_more_use);
		// 下線を付ける
		btnMoreUse.setPaintFlags(btnMoreUse.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btnMoreUse.setClickable(true);
		btnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsEvents.sendTapEvent(getApplication(), "ムーヴバンド3機器登録完了画面のTOPタップ");
				Intent intent = new Intent(RegisterMB3Activity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		btnMoreEnjoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsEvents.sendTapEvent(getApplication(), "ムーヴバンド3機器登録完了画面の健康タップ");
				// Both completion links open pages under the shared base URI with an ACTION_VIEW
				// intent.
				String url = getString(R.string.wm_base_uri) + getString(R.string.uri_mb3_service);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});
		btnMoreUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsEvents.sendTapEvent(getApplication(), "ムーヴバンド3機器登録完了画面のMB3リンクタップ");
				String url = getString(R.string.wm_base_uri) + getString(R.string.uri_mb3_product);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});
		Logger.logDetail(logTag, "setupFinishContainer", "END");
	}

	/**
	 * 画面モードを切り替える
	 */
	private void changeViewMode(int mode) {
		Logger.logDetail(logTag, "changeViewMode", "START");
		Logger.logDetail(logTag, "changeViewMode", "mode: " + mode);
		// viewMode is stored before the layout changes, so onResume and sendScreenView see the new
		// mode. Each known mode makes one container visible; an unknown mode only updates the
		// field.
		viewMode = mode;
		View guideContainer = findViewById(R.id.guide_container);
		View connectingContainer = findViewById(R.id.connecting_container);
		View finishContainer = findViewById(R.id.finish_container);
		if (viewMode == VIEW_MODE_GUIDE) {
			guideContainer.setVisibility(View.VISIBLE);
			connectingContainer.setVisibility(View.GONE);
			finishContainer.setVisibility(View.GONE);
			// In device-setting mode the guide keeps the plain Activity title; other modes use the
			// shared page-title helper.
			if (registerMode == REGIST_MODE_DEVICE_SETTING) {
				if (getActionBar() != null) {
					getActionBar().setTitle(getTitle().toString());
				}
			} else {
				ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 11);
			}
		} else if (viewMode == VIEW_MODE_CONNECTING) {
			guideContainer.setVisibility(View.GONE);
			connectingContainer.setVisibility(View.VISIBLE);
			finishContainer.setVisibility(View.GONE);
			ToolbarActivity.setupPageTitle(getActionBar(), getTitle().toString(), 11);
		} else if (viewMode == VIEW_MODE_FINISH) {
			guideContainer.setVisibility(View.GONE);
			connectingContainer.setVisibility(View.GONE);
			finishContainer.setVisibility(View.VISIBLE);
			ToolbarActivity.setupPageTitle(getActionBar(), getString(R.string.title_activity_register_mb3_complete), 12);
		} else if (viewMode == VIEW_MODE_SETTING) {
			guideContainer.setVisibility(View.GONE);
			connectingContainer.setVisibility(View.VISIBLE);
			finishContainer.setVisibility(View.GONE);
			if (getActionBar() != null) {
				getActionBar().setTitle(R.string.device_setting_title);
			}
			// Selecting this mode has a side effect: the Bluetooth flow starts at once. onResume
			// relies on this for change-device and device-setting launches.
			startBluetoothRegistration();
		}
		Logger.logDetail(logTag, "changeViewMode", "END");
	}

	/**
	 * 画面表示を送信する
	 */
	private void sendScreenView() {
		Logger.logDetail(logTag, "sendScreenView", "START");
		// Guide, connecting and setting views report the same screen name; only the finish view
		// reports a different one.
		if (viewMode == VIEW_MODE_GUIDE || viewMode == VIEW_MODE_CONNECTING) {
			AnalyticsEvents.sendScreenView(getApplication(), "ムーヴバンド3機器登録");
		} else if (viewMode == VIEW_MODE_FINISH) {
			AnalyticsEvents.sendScreenView(getApplication(), "ムーヴバンド3機器登録完了");
		} else if (viewMode == VIEW_MODE_SETTING) {
			AnalyticsEvents.sendScreenView(getApplication(), "ムーヴバンド3機器登録");
		}
		Logger.logDetail(logTag, "sendScreenView", "END");
	}

	/**
	 * 全てのパラメータが0であるかを返却
	 *
	 * @param params grantResultsの配列
	 * @return true : 全て0、false : どれかが0以外
	 */
	public boolean allZero(int... params) {
		// Used on permission results, where PERMISSION_GRANTED is 0, so true means every
		// permission was granted. An empty array also returns true; for example allZero() is true.
		for (int cur : params) {
			if (cur != 0) {
				return false;
			}
		}
		return true;
	}

	/***
	 * 位置情報のパーミッションを要求する
	 */
	private void requestLocationPermission() {
		// APIレベル23以上の場合
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkLocationEnabled();
		}
		// 既に許可してあれば戻る
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			return;
		}

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.permission_info_title))
				.setMessage(getString(R.string.location_permission_info))
				.setPositiveButton(getString(R.string.permission_button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
								// The explanation is dismissed before the system dialog appears.
								// Request code 2 isn't checked in onRequestPermissionsResult,
								// which reacts to any result.
								dialog.dismiss();
								// 許可のリクエスト
								ActivityCompat.requestPermissions(RegisterMB3Activity.this, permissions, 2);
							}
						});
		// Not cancelable, so the only way past it is the OK button that triggers the request.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

	/**
	 * 位置情報が無効な場合はダイアログを表示する
	 */
	private void checkLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// GPS provider enabled is enough. Otherwise the general location switch is checked through
		// whichever API the platform version offers.
		if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Logger.logInfo(logTag, "location manager Enabled");
			return;
		}

		boolean gpsEnabled = true;
		// Android 9 and later expose a single location-enabled flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			gpsEnabled = locationManager.isLocationEnabled();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode;
			try {
				// Before Android 9 the secure LOCATION_MODE setting is read; a missing setting
				// counts as 0, which means off.
				locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				locationMode = 0;
			}
			// Modes 1-3 are sensors-only, battery-saving and high-accuracy. Anything else,
			// including 0 (off), leads to the dialog.
			if (locationMode != 1 && locationMode != 2 && locationMode != 3) {
				gpsEnabled = false;
			}
		} else {
			// Below KitKat there is no mode setting, so location counts as off whenever GPS is
			// off.
			gpsEnabled = false;
		}
		if (gpsEnabled) {
			return;
		}

		// The dialog only informs the user: it doesn't open location settings and doesn't stop the
		// flow.
		final AlertDialog.Builder builderGps = new AlertDialog.Builder(this);
		builderGps.setTitle(getString(R.string.permission_setting_title))
				.setMessage(getString(R.string.location_device_info))
				.setPositiveButton(getString(R.string.permission_button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		builderGps.setCancelable(false);
		builderGps.show();
		Logger.logInfo(logTag, "not gpsEnable, startActivity");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// All granted, or an empty result: nothing to do.
		if (allZero(grantResults)) {
			return;
		}
		// If the system would still show a rationale, the user can be asked again later, so no
		// warning appears. Otherwise a warning explains that location is required.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			return;
		}
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.permission_info_title))
				.setMessage(getString(R.string.location_permission_warn))
				.setPositiveButton(getString(R.string.permission_button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

	/***
	 * MB3との通信を開始
	 */
	private void startBluetoothRegistration() {
		Logger.logDetail(logTag, "onStartMB3Registration", "START");
		((WmApplication) getApplication()).setCurrentStatus(5);

		// The app-wide status value set above stays in place until exitTransfer resets it to 0.
		if (equipment != null) {
			if (equipment.getDeviceState() != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
				Logger.logDetail(logTag, "onCreate", "Bluetooth OFF");
				// With Bluetooth off, acknowledging this dialog (code 1003) closes the screen.
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_not_bluetooth_off_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1003
					);
				}
				return;
			}
			// 未接続の場合はユーザ情報の取得から開始する
			if (peripheralCommunicator == null && userInfoThread == null) {
				userInfoThread = new Thread(new UserInfoGetRunnable(RegisterMB3Activity.this));
				userInfoThread.start();
			}
		}
		Logger.logDetail(logTag, "onStartMB3Registration", "END");
	}

	@Override
	public void onDestroy() {
		Logger.logDetail(logTag, "onDestroy", "START");
		super.onDestroy();
		Logger.logDetail(logTag, "onDestroy", "END");
	}

	@Override
	public void onStop() {
		Logger.logDetail(logTag, "onStop", "START");
		super.onStop();

		if (equipment != null) {
			// A running library sequence is interrupted first. Then the scan or retrieve that
			// matches the mode captured below is stopped, and the stop callbacks reset
			// transferMode.
			if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
				equipment.interrupt();
			}
			// Copied because the stop callbacks can change transferMode while the checks below
			// run.
			int currentMode = transferMode;
			if (currentMode == MODE_SCAN) {
				equipment.stopScan(new WLAPIEquipmentCallbackAdapter() {
					@Override
					public void onStopScan() {
						Logger.logDetail(logTag, "stopScan#onStopScan", "[scan] onStopScan");
						exitTransfer();
						transferMode = MODE_INACTIVE;
					}
				});
			}
			// stopRetrieve is issued for a scan as well as for a retrieve.
			if (currentMode == MODE_SCAN || currentMode == MODE_RETRIEVE) {
				equipment.stopRetrieve(new WLAPIEquipmentCallbackAdapter() {
					@Override
					public void onStopRetrieve() {
						Logger.logDetail(logTag, "stopRetrieve#onStopRetrieve", "activity inactive");
						transferMode = MODE_INACTIVE;
						exitTransfer();
					}
				});
			}
		}
		disconnectMB3();

		// Interrupting and nulling each thread lets the next start create fresh threads. If a
		// result still arrives later, its onPostExecute also sets its field to null.
		if (userInfoThread != null) {
			userInfoThread.interrupt();
			userInfoThread = null;
		}
		if (eqBodyInfoThread != null) {
			eqBodyInfoThread.interrupt();
			eqBodyInfoThread = null;
		}
		if (eqSettingThread != null) {
			eqSettingThread.interrupt();
			eqSettingThread = null;
		}
		if (registEquipmentThread != null) {
			registEquipmentThread.interrupt();
			registEquipmentThread = null;
		}

		// Final reset of the app status and transfer mode, even when nothing was running.
		exitTransfer();
		Logger.logDetail(logTag, "onStop", "END");
	}

	/**
	 * 機器設定を送信し、その後に機器登録を行う
	 */
	private void startRegistEquipment() {
		Logger.logDetail(logTag, "startRegistEquipment", "START");
		// 25 percent marks the settings stage. The settings PUT always runs first, and only its
		// success starts the equipment POST, or the upload after a retrieve.
		setProgressValue(25);
		if (eqSettingThread == null) {
			eqSettingThread = new Thread(new EqSettingRunnable(getApplicationContext()));
			eqSettingThread.start();
		}
		Logger.logDetail(logTag, "startRegistEquipment", "END");
	}

	/**
	 * Tolerates a missing progress bar, so progress updates never fail the flow.
	 */
	private void setProgressValue(int pos) {
		Logger.logInfo(logTag, "updateProgress(): value: " + pos);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.mb3_progressbar);
		if (progressBar != null) {
			progressBar.setProgress(pos);
		}
	}

	private void updateProgressByState(WLEnumProgressStateType state) {
		Logger.logDetail(logTag, "updateProgress", "START");
		Logger.logInfo(logTag, "updateProgress(): state: " + state.name());

		int pos;
		// Maps upload progress states to bar positions; for example WLAPIProgressSendVitalType
		// gives 70 and WLAPIProgressAccessEndType gives 100. Other states give 0, which is
		// skipped, so unmapped states leave the bar where it is.
		switch (state) {
			case WLAPIProgressAccessStartType:
				pos = 40;
				break;
			case WLAPIProgressReadEQDataType:
				pos = 45;
				break;
			case WLAPIProgressRecvEQDataType:
				pos = 50;
				break;
			case WLAPIProgressReadSettingType:
				pos = 60;
				break;
			case WLAPIProgressReadVitalType:
				pos = 65;
				break;
			case WLAPIProgressSendVitalType:
				pos = 70;
				break;
			case WLAPIProgressSuccessVitalType:
				pos = 80;
				break;
			case WLAPIProgressRecvSettingType:
				pos = 90;
				break;
			case WLAPIProgressAccessEndType:
				pos = 100;
				break;
			default:
				pos = 0;
				break;
		}
		if (pos > 0) {
			setProgressValue(pos);
		}

		Logger.logDetail(logTag, "updateProgress", "END");
	}

	/**
	 * APIエラーの内容に応じたダイアログを表示する
	 */
	private void handleApiError(ApiResult result) {
		// statusCode selects the ApiResult field that holds the error: 1 is error, 2 is
		// apiError, 3 is httpError and 4 is configError. Any other code shows nothing.
		short statusCode = result.statusCode;
		String message = null;
		if (statusCode == 1) {
			WatashiMoveException exception = result.error;
			if (exception instanceof WatashiMoveHttpException) {
				WatashiMoveHttpException httpException = (WatashiMoveHttpException) exception;
				SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), httpException, 1);
			} else if (exception instanceof WatashiMoveApiException) {
				WatashiMoveApiException apiException = (WatashiMoveApiException) exception;
				if (apiException.getErrinfo() != null) {
					for (Errinfo errinfo : apiException.getErrinfo()) {
						message = message + errinfo.getCode() + errinfo.getMessage();
					}
				}
				Logger.logError("SdkRunnableResult", message);
				SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), apiException, 1);
			} else {
				SdkErrorDialogs.showUnknownError(this, getSupportFragmentManager(), result.error, 0);
			}
		} else if (statusCode == 2) {
			SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), result.apiError, 2);
		} else if (statusCode == 3) {
			Exception httpException = result.httpError;
			Logger.logError("SdkRunnableResult", "httperror:" + (httpException != null ? httpException.getMessage() : message));
			SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), result.httpError, 1);
		} else if (statusCode == 4) {
			SdkErrorDialogs.showConfigError(this, getSupportFragmentManager(), result.configError, 3);
		}
	}

	private void registerMB3() {
		Logger.logDetail(logTag, "registerMB3", "START");
		// Runs on the main thread, posted from onConnectPeripheral. Each guard below shows its
		// dialog only while visible and then ends the transfer.
		setProgressValue(10);

		WLEnumDeviceStateType deviceState = equipment.getDeviceState();
		Logger.logDetail(logTag, "registerMB3", "デバイスの状態 :" + deviceState);

		// BluetoothとMB3の接続、通信状態確認
		if (deviceState != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
			Logger.logDetail(logTag, "registerMB3", "Bluetooth OFF");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_not_bluetooth_off_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1003
				);
			}
			exitTransfer();
			Logger.logDetail(logTag, "registerMB3", "END");
			return;
		}
		// A communicator that exists but has lost its link means the band dropped; the dialog's
		// code 1000 returns to the top screen.
		if (peripheralCommunicator != null) {
			Logger.logDetail(logTag, "registerMB3", "Bluetooth OFF");
			if (peripheralCommunicator.isConnected() == false) {
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_disconnecting_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1000
					);
				}
				exitTransfer();
				Logger.logDetail(logTag, "registerMB3", "END");
				return;
			}
		}
		// Only one library sequence may run at a time, so a busy library ends this attempt and
		// nothing is queued.
		if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
			Logger.logDetail(logTag, "registerMB3", "WLAPISequence isRunning!");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_connecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			}
			exitTransfer();
			Logger.logDetail(logTag, "registerMB3", "END");
			return;
		}

		// Continue mode, with the current communicator. The callback decides the next stage.
		equipment.registerEquipment(
				RegisterMB3Activity.this
				, WLEnumRegisterModeType.WLAPIRegisterModeContinueType
				, peripheralCommunicator
				, new WLAPISequenceCallbackAdapter() {
					@Override
					public void onCancel(WLEnumProgressStateType state,
							WLEnumCancelReasonType reason, String message) {
						Logger.logDetail(logTag, "registerMB3#onCancel", "state: " + state.toString()
								+ " reason: " + reason.toString() + " msg: " + message);
						// Cancellations and failures are sent to crash reporting as
						// EquipmentExceptions before any dialog is shown.
						BluetoothEquipmentManager.EquipmentException error =
								new BluetoothEquipmentManager.EquipmentException(
										reason.toString(), state.toString(), message);
						CrashReporter.reportException(RegisterMB3Activity.this, error);
						if (paused == false) {
							SimpleDialogFragment.showDialog(getSupportFragmentManager()
									, logTag, getString(R.string.dialog_title_error)
									, reason.toString()
									, getString(R.string.dialog_positive_button_label_default)
									, null, 1000);
						}
						// After a cancel, the reason's text is shown directly as the dialog
						// message.
						exitTransfer();
					}

					@Override
					public void onFailure(WLEnumProgressStateType state, WLAPIException exception) {
						Logger.logDetail(logTag, "registerMB3#onFailure", "message: "
								+ exception.getMessage() + " type: " + exception.getType());
						BluetoothEquipmentManager.EquipmentException error =
								new BluetoothEquipmentManager.EquipmentException(
										exception.getMessage(), state.toString(),
										exception.getType().toString());
						CrashReporter.reportException(RegisterMB3Activity.this, error);
						if (paused == false) {
							// The error dialog has a close button and a help button and can't be
							// cancelled, so the user must pick one. Code 1000 sends the close
							// button to the top screen.
							final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
									getString(R.string.dialog_title_error),
									AppUtils.getBleErrorMessage(context, exception),
									getString(R.string.btn_ble_close),
									getString(R.string.btn_ble_help),
									1000
							);
							dialog.setCancelable(false);
							dialog.show(getSupportFragmentManager(), logTag);
						}
						exitTransfer();
					}

					@Override
					public void onSuccess(String msg) {
						Logger.logDetail(logTag, "registerMB3#onSuccess", "msg: " + msg);
						// Any saved gadget MAC address is deleted. The success message is the
						// access key used by the eqbodyinfo GET and the equipment POST.
						SharedPreferencesUtil.deleteGadgetMacAddress(getApplicationContext());
						accessKey = msg;
						setProgressValue(15);
						// The body-info lookup starts only if none is already pending.
						if (eqBodyInfoThread == null) {
							eqBodyInfoThread = new Thread(new EqBodyInfoRunnable(getApplicationContext()));
							eqBodyInfoThread.start();
						}
					}
				});
		Logger.logDetail(logTag, "registerMB3", "END");
	}

	private void retrieveMB3() {
		// Reconnects to the band whose UUID a previous connect saved, without scanning or pairing.
		// It is only reached from the picker when the server's registered name was found in
		// change-device or device-setting mode.
		Logger.logDetail(logTag, "retrieveMB3", "START");

		WLEnumDeviceStateType deviceState = equipment.getDeviceState();
		Logger.logDetail(logTag, "retrieveMB3", "デバイスの状態 :" + deviceState);

		// BluetoothとMB3の接続、通信状態確認
		if (deviceState != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
			Logger.logDetail(logTag, "retrieveMB3", "Bluetooth OFF");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_not_bluetooth_off_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1003
				);
			}
		} else if (peripheralCommunicator != null && peripheralCommunicator.isConnected() == false) {
			// Same pattern as the other guarded stages. When visible, the dialog is shown and
			// control falls through to the exitTransfer after the chain; when paused, the transfer
			// ends and the method returns at once.
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_disconnecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else {
				exitTransfer();
				Logger.logDetail(logTag, "retrieveMB3", "END");
				return;
			}
		} else if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
			Logger.logDetail(logTag, "retrieveMB3", "WLAPISequence isRunning!");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_connecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else {
				exitTransfer();
				Logger.logDetail(logTag, "retrieveMB3", "END");
				return;
			}
		} else {
			String uuid = SharedPreferencesUtil.readDeviceUuid(context);
			// Without a saved UUID there is nothing to retrieve; the dialog's code 1000 returns to
			// the top screen.
			if (TextUtils.isEmpty(uuid)) {
				Logger.logDetail(logTag, "retrieveMB3", "UUID not found!");
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_different_uuid_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1000
					);
				}
				Logger.logDetail(logTag, "retrieveMB3", "END");
				return;
			}
			Logger.logDetail(logTag, "retrieveMB3", "mLocalName: " + localName + ", mHashId: " + hashId + " uuid: " + uuid);
			// Set before the call so onStop can stop the retrieve if the screen goes away first.
			transferMode = MODE_RETRIEVE;
			equipment.retrieveWithUuid(uuid, 0L, hashId, new WLAPIEquipmentCallbackAdapter() {
				@Override
				public void onDisconnectPeripheral(WLAPIPeripheralCommunicator communicator) {
					Logger.logDetail(logTag, "retrieveMB3#onDisconnectPeripheral", "retrieve切断");
					BluetoothEquipmentManager.EquipmentException error =
							new BluetoothEquipmentManager.EquipmentException("切断", "Retrieveエラー", "");
					CrashReporter.reportException(RegisterMB3Activity.this, error);
					if (paused == false) {
						SimpleDialogFragment.showDialog(
								getSupportFragmentManager()
								, logTag
								, getString(R.string.dialog_title_error)
								, getString(R.string.mb3_disconnect_from_device_error)
								, getString(R.string.dialog_positive_button_label_default)
								, null
								, 1000
						);
					}
					transferMode = MODE_INACTIVE;
					// Clearing the shared communicator lets a later start begin a fresh session.
					peripheralCommunicator = null;
					exitTransfer();
				}

				@Override
				public void onFailToConnectPeripheral(WLAPIException exception) {
					Logger.logDetail(logTag, "retrieveMB3#onFailToConnectPeripheral",
							"message: " + exception.getMessage() + " type: " + exception.getType());
					BluetoothEquipmentManager.EquipmentException error =
							new BluetoothEquipmentManager.EquipmentException(
									"接続エラー", exception.getType().toString(), exception.getMessage());
					CrashReporter.reportException(RegisterMB3Activity.this, error);
					if (paused == false) {
						int code;
						// One specific error type and message pair gets code 1003, which only
						// closes this screen. Every other failure gets 1000, which returns to the
						// top screen.
						if ((exception.getType() == WLEnumErrorType.WLAPIErrorOHQBleDriverErrorCodeType
								|| exception.getType() == WLEnumErrorType.WLAPIErrorOHQBleManagerErrorCodeType)
								&& exception.getMessage().equals("BLEErrorCode=[0x200000011]")) {
							code = 1003;
						} else {
							code = 1000;
						}
						final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
								getString(R.string.dialog_title_error),
								AppUtils.getBleErrorMessage(context, exception),
								getString(R.string.btn_ble_close),
								getString(R.string.btn_ble_help),
								code
						);
						dialog.setCancelable(false);
						dialog.show(getSupportFragmentManager(), logTag);
					}
					transferMode = MODE_INACTIVE;
					exitTransfer();
				}

				@Override
				public void onRetrievePeripheral(WLAPIPeripheralCommunicator communicator) {
					Logger.logDetail(logTag, "retrieveMB3#onRetrievePeripheral", "retrieve成功");
					// A retrieve skips registerEquipment and the body-info and equipment calls.
					// The settings PUT runs next, and because retrieveRequested is set, its
					// success goes straight to the upload.
					peripheralCommunicator = communicator;
					transferMode = MODE_INACTIVE;
					if (eqSettingThread == null) {
						eqSettingThread = new Thread(new EqSettingRunnable(getApplicationContext()));
						eqSettingThread.start();
					}
					setProgressValue(20);
				}
			});
			Logger.logDetail(logTag, "retrieveMB3", "END");
			return;
		}
		exitTransfer();
		Logger.logDetail(logTag, "retrieveMB3", "END");
	}

	private void uploadVitalData() {
		Logger.logDetail(logTag, "uploadVitalData", "START");

		// 30 percent marks the start of the upload; onProgress takes the bar from 40 to 100.
		setProgressValue(30);

		WLEnumDeviceStateType deviceState = equipment.getDeviceState();
		Logger.logDetail(logTag, "uploadVitalData", "デバイスの状態 :" + deviceState);

		// BluetoothとMB3の接続、通信状態確認
		if (deviceState != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
			Logger.logDetail(logTag, "uploadVitalData", "Bluetooth OFF");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_not_bluetooth_off_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1003
				);
			}
		} else if (peripheralCommunicator != null && peripheralCommunicator.isConnected() == false) {
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_disconnecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else {
				exitTransfer();
				Logger.logDetail(logTag, "uploadVitalData", "END");
				return;
			}
		} else if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
			Logger.logDetail(logTag, "uploadVitalData", "WLAPISequence isRunning!");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_connecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else {
				exitTransfer();
				Logger.logDetail(logTag, "uploadVitalData", "END");
				return;
			}
		} else {
			// The library reports upload stages through onProgress and finishes with exactly one
			// of cancel, failure or success.
			equipment.uploadVitalDataWithActivity(
					RegisterMB3Activity.this
					, peripheralCommunicator
					, new WLAPISequenceCallbackAdapter() {
						@Override
						public void onCancel(WLEnumProgressStateType state,
								WLEnumCancelReasonType reason, String message) {
							Logger.logDetail(logTag, "uploadVitalData#onCancel", "state: " + state.toString()
									+ " reason: " + reason.toString() + " msg: " + message);

							BluetoothEquipmentManager.EquipmentException error =
									new BluetoothEquipmentManager.EquipmentException(
											reason.toString(), state.toString(),
											message
									);
							CrashReporter.reportException(RegisterMB3Activity.this, error);

							if (paused == false) {
								SimpleDialogFragment.showDialog(getSupportFragmentManager()
										, logTag, getString(R.string.dialog_title_error)
										, reason.toString()
										, getString(R.string.dialog_positive_button_label_default)
										, null, 1000);
							}
							exitTransfer();
						}

						@Override
						public void onFailure(WLEnumProgressStateType state,
								WLAPIException exception) {
							Logger.logDetail(logTag, "uploadVitalData#onFailure", "message: "
									+ exception.getMessage() + " type: " + exception.getType());

							BluetoothEquipmentManager.EquipmentException error =
									new BluetoothEquipmentManager.EquipmentException(
											exception.getMessage(), state.toString(),
											exception.getType().toString()
									);
							CrashReporter.reportException(RegisterMB3Activity.this, error);

							if (paused == false) {
								final SimpleDialogFragment dialog
										= SimpleDialogFragment.newInstance(
										getString(R.string.dialog_title_error),
										AppUtils.getBleErrorMessage(context, exception),
										getString(R.string.btn_ble_close),
										getString(R.string.btn_ble_help),
										1003
								);
								dialog.setCancelable(false);
								dialog.show(getSupportFragmentManager(), logTag);
							}
							// Failure also closes the connection, which cancellation does not. The
							// dialog's code 1003 closes this screen.
							if (peripheralCommunicator != null) {
								disconnectMB3();
							}
							exitTransfer();
						}

						@Override
						public void onProgress(WLEnumProgressStateType state, String msg) {
							// Progress states are mapped to bar positions; unmapped states leave
							// the bar unchanged.
							updateProgressByState(state);
						}

						@Override
						public void onSuccess(String msg) {
							Logger.logDetail(logTag, "uploadVitalData#onSuccess", "msg: " + msg);

							if (paused == false) {
								// The view switch and both cache flags in this posted block run
								// only while the screen is visible.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Normal registration shows the finish view and turns
										// btn_finish into a jump to the top screen. Change-device
										// and device-setting modes go straight back to the top
										// screen.
										if (registerMode == REGIST_MODE_NORMAL) {
											if (getActionBar() != null) {
												getActionBar().setTitle(R.string.title_activity_register_mb3_finish);
											}
											changeViewMode(VIEW_MODE_FINISH);
											sendScreenView();
											findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													// TOPに戻る
													Intent intent = new Intent(RegisterMB3Activity.this, MainActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP
															| Intent.FLAG_ACTIVITY_CLEAR_TASK);
													startActivity(intent);
													finish();
												}
											});
										} else {
											// TOPに戻る
											Intent intent = new Intent(RegisterMB3Activity.this, MainActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent);
											finish();
										}
										// 総合TOPのキャッシュクリア
										SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
										// WalkActivityのキャッシュクリア
										((WmApplication) getApplicationContext()).setWalkCacheUpdated(true);
									}
								});
							}
							// 自動転送
							if (SharedPreferencesUtil.readAutoDataTransferChecked(context)) {
								Logger.logDetail(logTag, "uploadVitalData#onSuccess", "自動転送アラーム設定");

								// The auto-transfer alarm targets ServiceReceiver in AUTO mode.
								// Request code -1 with FLAG_CANCEL_CURRENT replaces any earlier
								// pending intent with the same identity.
								Intent alarmIntent = new Intent(context, ServiceReceiver.class);
								alarmIntent.putExtra("mode", "AUTO");
								alarmIntent.putExtra("startup", 1);
								PendingIntent pendingIntent = PendingIntent.getBroadcast(
										context, -1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

								// 次回発動時間をセット
								int interval = SharedPreferencesUtil.readAutoTransferInterval(context);
								// The interval is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000
								// ms, so the alarm fires half an hour from now.
								long nextAlarmTime = interval * 60 * 1000 + System.currentTimeMillis();
								SimpleDateFormat alarmSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
								Date nextAlarmDate = new Date(nextAlarmTime);
								Logger.logDetail(logTag, "uploadVitalData#onSuccess"
										, "interval: " + interval + " minutes, nextAlarmTime: " + alarmSdf.format(nextAlarmDate));
								AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
								// Exact idle-capable alarms on Android 6 and later, exact alarms
								// on KitKat and plain set below, because set is inexact from
								// KitKat on.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
								} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
								} else {
									alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pendingIntent);
								}
							}

							Logger.logDetail(logTag, "uploadVitalData#onSuccess", "バイタルアップロード正常終了");
							// ムーヴバンド3との接続を解除する
							disconnectMB3();

							exitTransfer();
							Logger.logDetail(logTag, "uploadVitalData#onSuccess", "END");
						}
					}
			);
			Logger.logDetail(logTag, "uploadVitalData", "END");
			return;
		}
		exitTransfer();
		Logger.logDetail(logTag, "uploadVitalData", "END");
	}

	private void activateMB3() {
		// First Bluetooth stage after the user-info fetch; its success starts the scan.
		Logger.logDetail(logTag, "activateMB3", "START");
		// BluetoothとMB3の接続、通信状態確認
		if (equipment.getDeviceState() != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
			Logger.logDetail(logTag, "activateMB3", "Bluetooth OFF");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_not_bluetooth_off_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1003
				);
			}
		} else if (peripheralCommunicator != null && peripheralCommunicator.isConnected() == false) {
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_disconnecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else {
				exitTransfer();
				Logger.logDetail(logTag, "activateMB3", "END");
				return;
			}
		} else if (equipment == null) {
			Logger.logDetail(logTag, "activateMB3", "mEquipment is null");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_unknown_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			}
			exitTransfer();
			Logger.logDetail(logTag, "activateMB3", "END");
			return;
		} else if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
			Logger.logDetail(logTag, "activateMB3", "WLAPISequence isRunning!");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_connecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else {
				exitTransfer();
				Logger.logDetail(logTag, "activateMB3", "END");
				return;
			}
		} else {
			// activate's onSuccess leads to scanDevices; cancel and failure report the problem and
			// end the transfer.
			equipment.activate(
					RegisterMB3Activity.this
					, new WLAPISequenceCallbackAdapter() {
						@Override
						public void onCancel(WLEnumProgressStateType state,
								WLEnumCancelReasonType reason, String message) {
							BluetoothEquipmentManager.EquipmentException error =
									new BluetoothEquipmentManager.EquipmentException(
											reason.toString(), state.toString(), message);
							CrashReporter.reportException(RegisterMB3Activity.this, error);

							Logger.logDetail(logTag, "Equipment#onCancel", "state: " + state.toString()
									+ " reason :" + reason.toString() + " msg: " + message);
							if (paused == false) {
								SimpleDialogFragment.showDialog(
										getSupportFragmentManager()
										, logTag
										, getString(R.string.dialog_title_error)
										, reason.toString()
										, getString(R.string.dialog_positive_button_label_default)
										, null
										, 1000
								);
							}
							exitTransfer();
						}

						@Override
						public void onFailure(WLEnumProgressStateType state, WLAPIException exception) {
							Logger.logDetail(logTag, "Equipment#onFailure",
									"state: " + state.toString() + " error :" + exception.toString()
											+ " message: " + exception.getMessage() + " type: " + exception.getType()
							);

							BluetoothEquipmentManager.EquipmentException error =
									new BluetoothEquipmentManager.EquipmentException(
											exception.getMessage(), state.toString(),
											exception.getType().toString()
									);
							CrashReporter.reportException(RegisterMB3Activity.this, error);

							if (paused == false) {
								final SimpleDialogFragment dialog
										= SimpleDialogFragment.newInstance(
										getString(R.string.dialog_title_error),
										AppUtils.getBleErrorMessage(context, exception),
										getString(R.string.btn_ble_close),
										getString(R.string.btn_ble_help),
										1000
								);
								dialog.setCancelable(false);
								dialog.show(getSupportFragmentManager(), logTag);
							}
							exitTransfer();
						}

						@Override
						public void onSuccess(String msg) {
							Logger.logDetail(logTag, "Equipment#onSuccess", "msg: " + msg);
							scanDevices();
						}
					}
			);
			Logger.logDetail(logTag, "activateMB3", "END");
			return;
		}
		exitTransfer();
		Logger.logDetail(logTag, "activateMB3", "END");
	}

	private void scanDevices() {
		// Scans with a fixed list of service UUID filters. Names arrive one at a time through
		// onDiscoverPeripheral and are collected until a callback carries an exception.
		Logger.logDetail(logTag, "scanMB3", "START");

		// 抽出対象のserviceUUID
		ArrayList<String> service_uuids_list = new ArrayList<>(
				Arrays.asList("0004", "0000", "0001", "0003", "0005", "0008")
		);

		if (equipment != null) {
			WLEnumDeviceStateType deviceState = equipment.getDeviceState();
			Logger.logDetail(logTag, "scanMB3", "[scan] デバイスの状態 : " + deviceState);

			// bluetoothの有効確認
			if (deviceState != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
				Logger.logDetail(logTag, "scanMB3", "Bluetooth OFF");
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_not_bluetooth_off_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1003
					);
				}
			} else if (peripheralCommunicator != null && peripheralCommunicator.isConnected() == false) {
				// Paused with a dropped link: end quietly. Otherwise show the disconnect dialog
				// and fall through to exitTransfer.
				if (paused == true) {
					exitTransfer();
					Logger.logDetail(logTag, "scanMB3", "END");
					return;
				}
				Logger.logDetail(logTag, "scanMB3", "disconnecting");
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_disconnecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			} else if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny) == false) {
				// Marked before the call so onStop can stop the scan.
				transferMode = MODE_SCAN;
				equipment.scan(
						service_uuids_list,
						10L,
						new WLAPIEquipmentCallbackAdapter() {
							@Override
							public void onDiscoverPeripheral(String discoveredName,
									Bundle advertisementData,
									WLAPIException exception) {
								// A discovery callback carrying an exception ends collection. With
								// at least one name collected, the picker opens; otherwise the
								// error is shown and the transfer ends.
								if (exception != null) {
									// 1件以上見つかっていれば選択ダイアログを表示する
									if (discoveredLocalNames.size() != 0) {
										showItemSelectDialog();
										transferMode = MODE_INACTIVE;
									} else {
										// 失敗
										Logger.logDetail(logTag, "scanMB3 error", "message: "
												+ exception.getMessage()
												+ " type: "
												+ exception.getType()
										);
										if (paused == false) {
											int code;
											if ((exception.getType() == WLEnumErrorType.WLAPIErrorOHQBleDriverErrorCodeType
													|| exception.getType() == WLEnumErrorType.WLAPIErrorOHQBleManagerErrorCodeType)
													&& exception.getMessage().equals("BLEErrorCode=[0x200000011]")) {
												code = 1003;
											} else {
												code = 1000;
											}
											final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
													getString(R.string.dialog_title_error),
													AppUtils.getBleErrorMessage(context, exception),
													getString(R.string.btn_ble_close),
													getString(R.string.btn_ble_help),
													code
											);
											dialog.setCancelable(false);
											dialog.show(getSupportFragmentManager(), logTag);
										}
										transferMode = MODE_INACTIVE;
										exitTransfer();
										if (peripheralCommunicator != null) {
											disconnectMB3();
										}
									}
								} else {
									// 成功
									// localNameがすでにlistにあった場合、追加しない
									if (discoveredLocalNames.contains(discoveredName) == false) {
										discoveredLocalNames.add(discoveredName);
										Logger.logDetail(logTag, "scanMB3", "[scan] already adding");
									}
									Logger.logDetail(logTag, "scanMB3", "[scan] SUCCESS!");
								}
							}

							@Override
							public void onStopScan() {
								Logger.logInfo(logTag, "[scan] onStopScan");
								BluetoothEquipmentManager.EquipmentException error =
										new BluetoothEquipmentManager.EquipmentException(
												"中止", "BLEスキャン", ""
										);
								CrashReporter.reportException(RegisterMB3Activity.this, error);

								// A scan stopped before any selection is reported and confirmed
								// with code 1003, which closes this screen.
								if (paused == false) {
									SimpleDialogFragment.showDialog(
											getSupportFragmentManager()
											, logTag
											, getString(R.string.dialog_title_confirm)
											, getString(R.string.mb3_error_stop_scan)
											, getString(R.string.dialog_positive_button_label_default)
											, null
											, 1003
									);
								}
								transferMode = MODE_INACTIVE;
								exitTransfer();
							}
						});
				Logger.logDetail(logTag, "scanMB3", "END");
				return;
			} else {
				Logger.logDetail(logTag, "scanMB3", "WLAPISequence isRunning!");
				if (paused == true) {
					exitTransfer();
					Logger.logDetail(logTag, "scanMB3", "END");
					return;
				}

				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_connecting_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			}
		} else {
			Logger.logDetail(logTag, "scanMB3", "mEquipment is null");
			if (paused == false) {
				SimpleDialogFragment.showDialog(getSupportFragmentManager(), logTag, getString(R.string.dialog_title_error), getString(R.string.mb3_unknown_error), getString(R.string.dialog_positive_button_label_default), null, 1000);
			}
		}
		exitTransfer();
		Logger.logDetail(logTag, "scanMB3", "END");
	}

	/**
	 * スキャンで見つかった機器から接続先を選択する
	 */
	private void showItemSelectDialog() {
		Logger.logDetail(logTag, "showItemSelectDialog", "START");
		// Posted to the main-thread handler so the dialogs are built there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Logger.logDetail(logTag, "showItemSelectDialog#run", "START");
				// names is a snapshot taken before changeStrArray removes unmatched entries from
				// the list.
				String[] names = new String[discoveredLocalNames.size()];
				for (int i = 0; i < discoveredLocalNames.size(); i++) {
					names[i] = discoveredLocalNames.get(i);
					// A scanned name equal to the one registered on the server switches to
					// retrieveMB3 and skips the picker, but only in change-device or
					// device-setting mode and only with a saved UUID.
					if (!TextUtils.isEmpty(localNameInServer)
							&& localNameInServer.equals(discoveredLocalNames.get(i))) {
						Logger.logDetail(logTag, "showItemSelectDialog#run",
								"サーバのLocalNameとScan結果一致 mLocalName: " + discoveredLocalNames.get(i));
						if ((registerMode == REGIST_MODE_CHANGE_DEVICE || registerMode == REGIST_MODE_DEVICE_SETTING)
								&& !TextUtils.isEmpty(SharedPreferencesUtil.readDeviceUuid(context))) {
							localName = discoveredLocalNames.get(i);
							retrieveRequested = true;
							retrieveMB3();
							return;
						}
					}
				}
				if (paused == false) {
					// In change-device mode only the registered band may be used. Reaching here
					// means no retrieve was possible, so the dialog's code 1003 closes the screen.
					if (registerMode == REGIST_MODE_CHANGE_DEVICE && registerMode != REGIST_MODE_DEVICE_SETTING) {
						SimpleDialogFragment.showDialog(
								getSupportFragmentManager()
								, logTag
								, getString(R.string.dialog_title_error)
								, getString(R.string.mb3_error_cant_discovered)
								, getString(R.string.dialog_positive_button_label_default)
								, null
								, 1003
						);
					} else if (discoveredLocalNames.size() == 1) {
						// A single result connects directly without the serial-code conversion, so
						// its prefix isn't checked.
						Logger.logDetail(logTag, "mLocalNameList.size()", "1,startconnectMB3");
						localName = discoveredLocalNames.get(0);
						SharedPreferencesUtil.writeLocalName(context, localName);
						connectMB3();
						setProgressValue(0);
						Logger.logInfo(logTag, "activte/activate完了/scan/機器選択/connect");
					} else {
						// With several results the user picks by serial code. Entries are removed
						// from discoveredLocalNames during conversion, so the picked index maps
						// back to the same name.
						String[] serialCodes = changeStrArray(names);
						// null means some name couldn't be converted. Code 1004 returns to the
						// guide and clears the results for another scan.
						if (serialCodes == null || serialCodes.length == 0) {
							Logger.logDetail(logTag, "strSerialArray", "is null");
							SimpleDialogFragment.showDialog(
									getSupportFragmentManager()
									, logTag
									, getString(R.string.dialog_title_error)
									, getString(R.string.mb3_error_convert_serial)
									, getString(R.string.dialog_positive_button_label_default)
									, null
									, 1004
							);
							exitTransfer();
							return;
						}
						new AlertDialog.Builder(RegisterMB3Activity.this)
								.setTitle(R.string.mb3_discovered_select_device_title)
								.setItems(serialCodes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										localName = discoveredLocalNames.get(which);
										SharedPreferencesUtil.writeLocalName(context, localName);
										connectMB3();
										setProgressValue(0);
										Logger.logInfo(logTag, "activte/activate完了/scan/機器選択/connect");
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Backing out of the picker ends the transfer, and the
										// confirmation's code 1003 closes the screen.
										SimpleDialogFragment.showDialog(
												getSupportFragmentManager()
												, logTag
												, getString(R.string.dialog_title_confirm)
												, getString(R.string.mb3_cancel_discovered_select_device)
												, getString(R.string.dialog_positive_button_label_default)
												, null
												, 1003
										);
										exitTransfer();
									}
								}).show();
					}
				}
				Logger.logDetail(logTag, "showItemSelectDialog#run", "END");
			}
		});
		Logger.logDetail(logTag, "showItemSelectDialog", "END");
	}

	/**
	 * ローカルネームをシリアルコードに変換する。
	 * 対象外のローカルネームは一覧から取り除く。
	 */
	private String[] changeStrArray(String[] names) {
		// Each name with the expected prefix becomes a serial code. Hex digits 0-1 give the year,
		// 2-3 the month, 4-5 the day and 8 onward a number; digits 6-7 are not used. For example,
		// suffix 0F0A1B0000002A gives year 15, month 10, day 27 and number 42, which becomes
		// 27X5F000042.
		Logger.logDetail(logTag, "changeStrArray", "START");
		HashMap<Integer, String> serialMap = new HashMap<>();
		int index = 0;
		int count = 0;
		while (index < names.length) {
			String name = names[index];
			try {
				// A name without the prefix is removed from discoveredLocalNames at position
				// count, the index the next kept name will take, so both lists stay aligned.
				if (!name.contains("BLEsmart_00080001")) {
					discoveredLocalNames.remove(count);
				} else {
					String hex = name.replaceAll("BLEsmart_00080001", "");
					hex.toUpperCase();
					int year = Integer.parseInt(hex.substring(0, 2), 16);
					int month = Integer.parseInt(hex.substring(2, 4), 16);
					int day = Integer.parseInt(hex.substring(4, 6), 16);
					int number = Integer.parseInt(hex.substring(8), 16);
					// A year of 12 or less fails the whole conversion, and the caller reports it
					// with code 1004.
					if (year <= 12) {
						return null;
					}
					// The year code is the second decimal digit of the year: 15 gives 5, 23 gives
					// 3.
					String yearCode = String.valueOf(year).substring(1, 2);
					String monthCode;
					// Months 10-12 become X, Y and Z so the month stays one character; months 1-9
					// stay digits.
					switch (month) {
						case 10:
							monthCode = "X";
							break;
						case 11:
							monthCode = "Y";
							break;
						case 12:
							monthCode = "Z";
							break;
						default:
							monthCode = Integer.toString(month);
							break;
					}
					// The day is padded to two digits and the number to six, with F between the
					// year code and the number.
					String serialCode = String.format(Locale.getDefault(), "%1$02d", Integer.valueOf(day)) + monthCode + yearCode + "F"
							+ String.format(Locale.getDefault(), "%1$06d", Integer.valueOf(number));
					serialMap.put(count, serialCode);
					count++;
					Logger.logDetail(logTag, "changeStrArray", "serialCode:" + serialCode);
				}
				index++;
			} catch (NumberFormatException e) {
				Logger.logDetail(logTag, "changeStrArray:null", "END");
				return null;
			} catch (Exception e) {
				Logger.logDetail(logTag, "changeStrArray:null", "END");
				return null;
			}
		}
		// serialMap keys run from 0 to count-1 in the order kept, so this array matches the
		// trimmed name list.
		String[] serialCodes = new String[count];
		for (int i = 0; i < count; i++) {
			serialCodes[i] = serialMap.get(i);
		}
		Logger.logDetail(logTag, "changeStrArray", "END");
		return serialCodes;
	}

	private void connectMB3() {
		// Connects to localName using the user hash id. On success the flow continues with
		// registerMB3, and any failure clears the saved connection data.
		Logger.logDetail(logTag, "connectMB3", "START");
		if (equipment != null) {
			WLEnumDeviceStateType deviceState = equipment.getDeviceState();
			Logger.logDetail(logTag, "connectMB3", "[connect] デバイスの状態 : " + deviceState);

			// BluetoothとMB3の接続、通信状態確認
			if (deviceState != WLEnumDeviceStateType.WLAPIDeviceStatePoweredOn) {
				Logger.logDetail(logTag, "onCreate", "Bluetooth OFF");
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_not_bluetooth_off_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1003
					);
				}
			} else if (peripheralCommunicator != null && peripheralCommunicator.isConnected() == false) {
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_disconnecting_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1000
					);
				} else {
					exitTransfer();
					Logger.logDetail(logTag, "connectMB3", "END");
					return;
				}
			} else if (equipment.isRunningSequence(WLEnumSequenceType.WLAPISequenceTypeAny)) {
				Logger.logDetail(logTag, "connectMB3", "WLAPISequence isRunning!");
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_connecting_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1000
					);
				} else {
					exitTransfer();
					Logger.logDetail(logTag, "connectMB3", "END");
					return;
				}
			} else if (!TextUtils.isEmpty(localName)) {
				Logger.logDetail(logTag, "connectMB3", "mLocalName:" + localName + " mHashId: " + hashId);
				equipment.connect(localName, hashId, new WLAPIEquipmentCallbackAdapter() {
					@Override
					public void onConnectPeripheral(WLAPIPeripheralCommunicator communicator) {
						// The communicator and its UUID are saved so a later retrieve can
						// reconnect without a scan.
						peripheralCommunicator = communicator;
						// 接続したデバイスのUUIDを保存する
						SharedPreferencesUtil.writeDeviceUuid(context, communicator.getUUIDString());

						Logger.logDetail(logTag, "connectMB3", "onConnectPeripheral");
						Logger.logDetail(logTag, "connectMB3", "getUUIDString: " + communicator.getUUIDString());

						// デバイスから接続解除されたことを通知
						equipment.didDisconnect(peripheralCommunicator, new WLAPIEquipmentCallbackAdapter() {
							@Override
							public void onDidDisconnectPeripheral() {
								Logger.logDetail(logTag, "didDisconnect#onDisconnectPeripheral", "機器からの切断");
								peripheralCommunicator = null;
								if (paused == false) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											SimpleDialogFragment.showDialog(
													getSupportFragmentManager()
													, logTag
													, getString(R.string.dialog_title_error)
													, getString(R.string.mb3_disconnect_from_device_error)
													, getString(R.string.dialog_positive_button_label_default)
													, null
													, 1000);
											exitTransfer();
										}
									});
								}
							}
						});
						// registerMB3 is posted to the main handler and not called inside the
						// library callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								registerMB3();
							}
						});
					}

					@Override
					public void onDisconnectPeripheral(WLAPIPeripheralCommunicator communicator) {
						peripheralCommunicator = null;
						Logger.logDetail(logTag, "connectMB3", "onDisconnectPeripheral");
						// A lost or failed connection forgets the saved name and UUID, so a later
						// retrieve won't aim at this band.
						SharedPreferencesUtil.writeLocalName(context, "");
						SharedPreferencesUtil.writeDeviceUuid(context, "");
						if (paused == false) {
							SimpleDialogFragment.showDialog(
									getSupportFragmentManager()
									, logTag
									, getString(R.string.dialog_title_error)
									, getString(R.string.mb3_disconnect_from_device_error)
									, getString(R.string.dialog_positive_button_label_default)
									, null
									, 1000);
						}
						exitTransfer();
					}

					@Override
					public void onFailToConnectPeripheral(WLAPIException exception) {
						Logger.logDetail(logTag, "connectMB3", "onFailToConnectPeripheral");
						Logger.logDetail(logTag, "connectMB3", "message: " + exception.getMessage() + " type: " + exception.getType());

						BluetoothEquipmentManager.EquipmentException error =
								new BluetoothEquipmentManager.EquipmentException(
										"接続エラー", exception.getType().toString(), exception.getMessage()
								);
						CrashReporter.reportException(RegisterMB3Activity.this, error);

						// 保存済みの接続情報を消す
						SharedPreferencesUtil.writeLocalName(context, "");
						SharedPreferencesUtil.writeDeviceUuid(context, "");

						if (paused == false) {
							SimpleDialogFragment dialogFragmentOnFailToConn
									= SimpleDialogFragment.newInstance(
									getString(R.string.dialog_title_error),
									AppUtils.getBleErrorMessage(context, exception),
									getString(R.string.btn_ble_close),
									getString(R.string.btn_ble_help),
									1000
							);
							dialogFragmentOnFailToConn.setCancelable(false);
							dialogFragmentOnFailToConn.show(getSupportFragmentManager(), logTag);
						}
						exitTransfer();
					}
				});
				Logger.logDetail(logTag, "connectMB3", "END");
				return;
			} else {
				// Reached when neither the picker nor the retrieve match set localName.
				Logger.logDetail(logTag, "connectMB3", "localName is no setting");
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.mb3_different_uuid_error)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1000
					);
				} else {
					exitTransfer();
					Logger.logDetail(logTag, "connectMB3", "END");
					return;
				}
			}
		} else {
			Logger.logDetail(logTag, "connectMB3", "mEquipment is null");
			if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.dialog_title_error)
						, getString(R.string.mb3_unknown_error)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1000
				);
			}
		}
		exitTransfer();
		Logger.logDetail(logTag, "connectMB3", "END");
	}

	/**
	 * 現在のデバイス設定から送信用のデバイス設定を生成する
	 */
	private DeviceSetting buildDeviceSetting() {
		// Requires deviceSetting with at least one currentinfo entry; only element 0 is read. Each
		// field is copied into a fresh SettingInfo, so later edits to changeDeviceSetting leave
		// the original that cancel returns unchanged.
		SettingInfo settinginfo = deviceSetting.currentinfo.get(0).settinginfo;
		DeviceSetting setting = new DeviceSetting();
		setting.currentinfo = new ArrayList<>(1);
		DeviceSetting.CurrentInfo currentInfo = setting.new CurrentInfo();
		SettingInfo info = new SettingInfo();
		info.goalStepAttainAlert = settinginfo.goalStepAttainAlert;
		info.goalStep = settinginfo.goalStep;
		info.goalStepNotAttainAlert = settinginfo.goalStepNotAttainAlert;
		info.goalStepNotAttainHour = settinginfo.goalStepNotAttainHour;
		info.goalStepNotAttainMin = settinginfo.goalStepNotAttainMin;
		info.fastStepAlert = settinginfo.fastStepAlert;
		info.fastStepAlertInterval = settinginfo.fastStepAlertInterval;
		info.alarmKind = settinginfo.alarmKind;
		info.alarmSun = settinginfo.alarmSun;
		info.alarmMon = settinginfo.alarmMon;
		info.alarmTue = settinginfo.alarmTue;
		info.alarmWed = settinginfo.alarmWed;
		info.alarmThu = settinginfo.alarmThu;
		info.alarmFri = settinginfo.alarmFri;
		info.alarmSat = settinginfo.alarmSat;
		info.alarmStartTimeWidth = settinginfo.alarmStartTimeWidth;
		info.alarmSoundTime = settinginfo.alarmSoundTime;
		info.snoozeInterval = settinginfo.snoozeInterval;
		info.remainingPower = settinginfo.remainingPower;
		info.autoModeSwitcher = settinginfo.autoModeSwitcher;
		info.aroundSleepTimeSetting = settinginfo.aroundSleepTimeSetting;
		info.pushAlert = settinginfo.pushAlert;
		currentInfo.settinginfo = info;
		setting.currentinfo.add(currentInfo);
		return setting;
	}

	private void disconnectMB3() {
		Logger.logDetail(logTag, "disconnectMB3", "START");
		// Only a live connection is closed, and its callback sets the shared communicator to null.
		// exitTransfer runs whether or not a disconnect was issued.
		if (peripheralCommunicator != null && peripheralCommunicator.isConnected()) {
			equipment.disconnect(peripheralCommunicator, new WLAPIEquipmentCallbackAdapter() {
				@Override
				public void onDisconnectPeripheral(WLAPIPeripheralCommunicator communicator) {
					Logger.logDetail(logTag, "disconnectMB3#onDisconnectPeripheral", "disconnect");
					peripheralCommunicator = null;
				}
			});
		}
		exitTransfer();
		Logger.logDetail(logTag, "disconnectMB3", "END");
	}

	private void exitTransfer() {
		// Common end of every stage. It resets the app-wide status and the transfer mode; when the
		// app's retransfer flag is set, it also queues BleAutoIntentService in PUSH mode.
		Logger.logDetail(logTag, "exitTransfer", "START");
		((WmApplication) getApplication()).setCurrentStatus(0);
		transferMode = MODE_INACTIVE;
		if (((WmApplication) getApplication()).isGoogleFitReTransferFlag()) {
			Intent intent = new Intent(getApplicationContext(), BleAutoIntentService.class);
			intent.putExtra("mode", "PUSH");
			BleAutoIntentService.enqueue(getApplicationContext(), intent);
		}
		Logger.logDetail(logTag, "exitTransfer", "END");
	}

	/**
	 * Fetches the user's info on a worker thread, then hands the result to onPostExecute on the UI
	 * thread, in the doInBackground/onPostExecute shape.
	 */
	private class UserInfoGetRunnable implements Runnable {
		final private Context context;
		final private Activity activity;

		UserInfoGetRunnable(Activity activity) {
			this.context = activity.getApplicationContext();
			this.activity = activity;
		}

		/**
		 * Wraps either the response or the thrown exception in an ApiResult, so the caller always
		 * gets a result object.
		 */
		protected ApiResult doInBackground(String... params) {
			Logger.logDetail(logTag, "UserInfoGetRunnable#doInBackground", "START");
			try {
				Logger.logDetail(logTag, "UserInfoGetRunnable#doInBackground", "END");
				return new ApiResult(WatashiMoveApiHelper.fetchUserInfo(context));
			} catch (WatashiMoveException e) {
				Logger.logErrorDetail(logTag, "UserInfoGetRunnable#doInBackground", e);
				Logger.logDetail(logTag, "UserInfoGetRunnable#doInBackground", "END");
				return new ApiResult(e);
			}
		}

		protected void onPostExecute(final ApiResult result) {
			Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "START");
			// Cleared first so a later startBluetoothRegistration can start a new fetch.
			userInfoThread = null;
			if (result == null) {
				if (paused == false) {
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_error)
							, getString(R.string.error_unknown_nhc)
							, getString(R.string.dialog_positive_button_label_default)
							, null
							, 1000
					);
				}
				Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "userInfo Null");
				Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "END");
				exitTransfer();
				return;
			}
			if (result.statusCode == 200) {
				GetUserInfoResponse response = (GetUserInfoResponse) result.value;
				Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "response:" + String.valueOf(response.getUserinfo()));
				GetUserInfoResponse.Userinfo userInfo = response.getUserinfo();

				// num stays 0 when any level of the response is missing, so the loop finds nothing
				// and localNameInServer becomes empty.
				int num = 0;
				if (userInfo == null) {
					Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "userInfo.getUserinfo() Null");
				} else if (response.getUserinfo().getEquipmentinfo() == null) {
					Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute",
							"userInfo.getUserinfo().getEquipmentinfo() Null");
				} else if (response.getUserinfo().getEquipmentinfo().getDeviceinfo() != null) {
					num = response.getUserinfo().getEquipmentinfo().getDeviceinfo().length;
				} else {
					Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute",
							"userInfo.getUserinfo().getEquipmentinfo().getDeviceinfo() Null");
				}

				// サーバに登録されているムーヴバンドのローカルネームを取得
				String localNameFound = "";
				// When several MoveBand entries exist, the last one wins.
				for (int idx = 0; idx < num; idx++) {
					if (response.getUserinfo().getEquipmentinfo().getDeviceinfo()[idx].getDeviceId()
							.equals(jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand)) {
						localNameFound = response.getUserinfo().getEquipmentinfo().getDeviceinfo()[idx].getLocalName();
						Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "localNameInServer:" + localNameFound);
					}
				}
				localNameInServer = localNameFound;

				if (response.getUserinfo() == null) {
					Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "userInfo.getUserinfo() Null");
				} else if (response.getUserinfo().getOtherinfo() == null) {
					Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute",
							"userInfo.getUserinfo().getOtherinfo() Null");
				} else {
					hashId = response.getUserinfo().getOtherinfo().getUserHashId();
				}

				// The hash id is written to preferences only when it is non-empty.
				if (!TextUtils.isEmpty(hashId)) {
					SharedPreferencesUtil.writeHashId(context, hashId);
					Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "hashId: " + hashId);
				}

				// Activation follows, then the scan and the pairing.
				activateMB3();
			} else if (paused == false) {
				SimpleDialogFragment.showDialog(
						getSupportFragmentManager()
						, logTag
						, getString(R.string.error_title)
						, getString(R.string.error_network)
						, getString(R.string.dialog_positive_button_label_default)
						, null
						, 1003
				);
			}
			Logger.logDetail(logTag, "UserInfoGetRunnable#onPostExecute", "END");
		}

		@Override
		public void run() {
			final ApiResult result = this.doInBackground();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserInfoGetRunnable.this.onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Looks up which personal numbers on the band are in use, keyed by the access key from
	 * registerEquipment. On the UI thread it picks the number this user registers under, or asks
	 * before overwriting.
	 */
	private class EqBodyInfoRunnable implements Runnable {
		final private Context context;

		EqBodyInfoRunnable(Context context) {
			this.context = context;
		}

		protected ApiResult doInBackground(Void... unused) {
			Logger.logDetail(logTag, "EqBodyInfoRunnable#doInBackground", "START");

			Hashtable<String, String> hashParams = new Hashtable<String, String>();
			if (TextUtils.isEmpty(accessKey)) {
				Logger.logDetail(logTag, "EqBodyInfoRunnable#doInBackground", "eqbodyinfo mAccessKey Empty!!");
			}
			hashParams.put("accesskey", accessKey);
			try {
				Logger.logDetail(logTag, "EqBodyInfoRunnable#doInBackground", "hashParams:" + hashParams.keySet());
				WatashiMoveApi api = WatashiMoveApiHelper.getApi(getApplicationContext());
				ApiResult result = new ApiResult(api.freeFormatGetRequest("api/eqbodyinfo.php", hashParams));
				Logger.logDetail(logTag, "EqBodyInfoRunnable#doInBackground", "END");
				return result;
			} catch (WatashiMoveException e) {
				Logger.logWarningDetail(logTag, "EqBodyInfoRunnable#doInBackground", e);
				Logger.logDetail(logTag, "EqBodyInfoRunnable#doInBackground", "END");
				return new ApiResult(e, context);
			}
		}

		protected void onPostExecute(ApiResult result) {
			Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "START");
			EqBodyInfo eqBodyInfo = null;
			eqBodyInfoThread = null;
			if (result != null && result.statusCode == 200) {
				try {
					// Only @Expose fields of EqBodyInfo are read; malformed JSON leaves eqBodyInfo
					// null.
					eqBodyInfo = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(String.valueOf(result.value),
							EqBodyInfo.class);
				} catch (JsonSyntaxException e) {
					Logger.logWarningDetail(logTag, "EqBodyInfoRunnable#onPostExecute", e);
				}
				// number starts at 1: it is both the default personal number and the start of the
				// free-number search.
				int number = 1;
				if (eqBodyInfo == null) {
					Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "仮登録情報取得失敗");
					// A missing body record becomes a status-1 result, so handleApiError's first
					// branch reports it.
					ApiResult errorResult = new ApiResult();
					errorResult.statusCode = 1;
					if (!paused) {
						handleApiError(errorResult);
					}
					Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
					return;
				}

				// 本人がすでに利用中
				if (eqBodyInfo.oneself != null) {
					Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "自分自身がすでに利用中");
					if (!DeviceId.BloodPressure.equals(Short.valueOf("128"))
							&& !DeviceId.BodyComposition.equals(Short.valueOf("128")) || personalNumber == 0) {
						personalNumber = eqBodyInfo.oneself;
					}
					startRegistEquipment();
					Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
					return;
				}

				// 他の人が使用中
				if (eqBodyInfo.usednumber != null) {
					// The band has a single number and someone else holds it, so 1 is chosen and
					// an overwrite is confirmed first. Accepting with code 1001 continues with the
					// settings PUT.
					if (eqBodyInfo.maxnumber.intValue() == 1) {
						personalNumber = 1;
						Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
								"個人番号がひとつで、自分ではない誰かが利用中");
						// 上書き確認
						if (!paused) {
							SimpleDialogFragment.showDialog(
									getSupportFragmentManager()
									, logTag
									, getString(R.string.dialog_title_confirm)
									, getString(R.string.regist_device_override)
									, getString(R.string.regist_device_override_positive_btn_label)
									, getString(R.string.dialog_negative_button_label_default)
									, 1001
							);
						}
						Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
						return;
					}
					// Free numbers remain. With no choice made yet, the lowest free number in
					// 1..maxnumber is taken; for example used [1, 2] with max 4 gives 3.
					if (eqBodyInfo.usednumber.size() < eqBodyInfo.maxnumber.intValue()) {
						Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
								"誰かが利用中だが、個人番号に空きあり");
						if (personalNumber == 0) {
							// 最初の空き番号を設定
							for (; number <= eqBodyInfo.maxnumber.intValue(); number++) {
								if (!eqBodyInfo.usednumber.contains(number)) {
									Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
											"個人番号を" + number + "に設定");
									personalNumber = number;
									startRegistEquipment();
									Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
									return;
								}
							}
							// Reached only if no number in range is free; registration proceeds
							// with personalNumber still 0.
							startRegistEquipment();
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}

						// 選んだ番号を誰も使っていないとき
						if (!eqBodyInfo.usednumber.contains(personalNumber)) {
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
									"選択した個人番号を誰も使っていない");
							startRegistEquipment();
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}

						Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
								"選択した個人番号を誰かが登録している");
						if (paused) {
							exitTransfer();
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}
					} else {
						// Only a used count exactly equal to maxnumber continues; a larger count
						// returns here.
						if (eqBodyInfo.usednumber.size() != eqBodyInfo.maxnumber.intValue()) {
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}
						// 個人番号がすべて使用中
						if (personalNumber == 0) {
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
									"誰かが利用中で、上書きしないと使えない");
							if (!paused) {
								SimpleDialogFragment.showDialog(
										getSupportFragmentManager()
										, logTag
										, getString(R.string.dialog_title_error)
										, getString(R.string.regist_device_no_number)
										, getString(R.string.dialog_positive_button_label_default)
										, null
										, 1002
								);
							}
							exitTransfer();
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}
						Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
								"誰かが利用中で、上書きする番号も選ばれている");
						if (!eqBodyInfo.usednumber.contains(personalNumber)) {
							startRegistEquipment();
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}
						Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute",
								"選択した個人番号を誰かが登録している");
						if (paused) {
							exitTransfer();
							Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
							return;
						}
					}
					// 上書き確認
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager()
							, logTag
							, getString(R.string.dialog_title_confirm)
							, getString(R.string.regist_device_override)
							, getString(R.string.regist_device_override_positive_btn_label)
							, getString(R.string.dialog_negative_button_label_default)
							, 1001
					);
					exitTransfer();
					Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
					return;
				}

				Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "まだ誰も使っていない");
				// 番号が指定されていたらそのまま
				if (personalNumber != 0) {
					startRegistEquipment();
					Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
					return;
				}
				personalNumber = number;
				startRegistEquipment();
				Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
				return;
			}
			// 機器登録不可
			Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "機器登録用カラダ情報取得失敗");
			if (!paused) {
				handleApiError(result);
			}
			exitTransfer();
			Logger.logDetail(logTag, "EqBodyInfoRunnable#onPostExecute", "END");
		}

		@Override
		public void run() {
			final ApiResult result = this.doInBackground();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EqBodyInfoRunnable.this.onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Registers the band to the account with the access key and the personal number, then starts
	 * the upload.
	 */
	private class RegistEquipmentRunnable implements Runnable {
		final private Context context;

		RegistEquipmentRunnable(Context context) {
			this.context = context;
		}

		protected ApiResult doInBackground(Void... unused) {
			Logger.logDetail(logTag, "RegistEquipmentRunnable#doInBackground", "START");
			// The body is built by hand; with key K and number 3 it is
			// {"accesskey":"K","number":3}.
			String json = "{\"accesskey\":\"" + accessKey + "\",\"number\":"
					+ personalNumber + "}";
			Logger.logError(logTag, "api/equipment makejson: number=" + personalNumber);

			try {
				WatashiMoveApi api = WatashiMoveApiHelper.getApi(getApplicationContext());
				ApiResult result = new ApiResult(api.freeFormatPostRequest("api/equipment.php", json));
				Logger.logDetail(logTag, "RegistEquipmentRunnable#doInBackground", "END");
				return result;
			} catch (WatashiMoveException e) {
				return new ApiResult(e, context, "WMB-03");
			}
		}

		protected void onPostExecute(ApiResult result) {
			Logger.logDetail(logTag, "RegistEquipmentRunnable#onPostExecute", "START");
			registEquipmentThread = null;

			if (result.statusCode == 200) {
				int addCount = 0;
				try {
					JSONObject jsonObject = new JSONObject(String.valueOf(result.value));
					// add_count is read as a string and parsed by Gson, so a JSON 1 or "1" both
					// give 1. A missing key is caught and leaves 0.
					addCount = new Gson().fromJson(jsonObject.getString("add_count"), Integer.class);
				} catch (JSONException e) {
					// エラーにはしない
					Logger.logWarningDetail(logTag, "RegistEquipmentRunnable#onPostExecute", e);
				}
				// 正常登録
				if (addCount == 1) {
					Logger.logDetail(logTag, "RegistEquipmentRunnable#onPostExecute", "機器登録成功");
					// The chosen name and MOVEBAND3 as activity and sleep device are stored before
					// the upload is posted.
					SharedPreferencesUtil.writeLocalName(context, localName);

					SharedPreferencesUtil.writeDeviceType(getApplicationContext(), DeviceType.MOVEBAND3, RecordCategory.ACTIVITY);
					SharedPreferencesUtil.writeDeviceType(getApplicationContext(), DeviceType.MOVEBAND3, RecordCategory.SLEEP);

					handler.post(new Runnable() {
						@Override
						public void run() {
							uploadVitalData();
						}
					});
					Logger.logDetail(logTag, "RegistEquipmentRunnable#onPostExecute", "END");
					return;
				}
			}
			Logger.logDetail(logTag, "RegistEquipmentRunnable#onPostExecute", result.toString());
			if (!paused) {
				handleApiError(result);
			}
			exitTransfer();
			Logger.logDetail(logTag, "RegistEquipmentRunnable#onPostExecute", "END");
		}

		@Override
		public void run() {
			final ApiResult result = this.doInBackground();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RegistEquipmentRunnable.this.onPostExecute(result);
				}
			});
		}
	}

	/**
	 * Sends the edited band settings to the server. Its success either continues a retrieve with
	 * the upload or starts the equipment POST.
	 */
	private class EqSettingRunnable implements Runnable {
		private final Context context;

		EqSettingRunnable(Context context) {
			this.context = context;
		}

		protected ApiResult doInBackground(Void... unused) {
			Logger.logDetail(logTag, "EqSettingRunnable#doInBackground", "START");
			try {
				// 変更するデバイス設定
				String json = buildSettingJson(changeDeviceSetting.currentinfo.get(0).settinginfo);
				Logger.logInfo("機器設定", "PutRequest api/eqsetting.php json:" + json);
				WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
				ApiResult result = new ApiResult(api.freeFormatPutRequest("api/eqsetting.php", json));
				Logger.logDetail(logTag, "EqSettingRunnable#doInBackground", "END");
				return result;
			} catch (WatashiMoveException e) {
				Logger.logDetail(logTag, "EqSettingRunnable#doInBackground", "END");
				return new ApiResult(e, context, "WMB-03");
			}
		}

		protected void onPostExecute(ApiResult result) {
			Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "START");
			eqSettingThread = null;
			if (result != null && result.statusCode == 200) {
				int updateCount;
				try {
					JSONObject jo = new JSONObject(String.valueOf(result.value));
					updateCount = new Gson().fromJson(jo.getString("update_count"), Integer.class);
				} catch (JSONException e) {
					Logger.logWarningDetail(logTag, "EqSettingRunnable#onPostExecute", e);
					updateCount = 0;
				}
				// Exactly one updated row means success; a JSON error counts as 0.
				if (updateCount == 1) {
					Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "機器設定完了");
					// retrieveRequested is consumed here, so a later pass through connect takes
					// the registration branch.
					if (retrieveRequested == true) {
						retrieveRequested = false;
						Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "retrieveからの設定");
						// 設定完了。リアルタイム同期へ
						handler.post(new Runnable() {
							@Override
							public void run() {
								uploadVitalData();
							}
						});
						SharedPreferencesUtil.writeLocalName(context, localName);
						SharedPreferencesUtil.writeDeviceType(getApplicationContext(), DeviceType.MOVEBAND3, RecordCategory.ACTIVITY);
						SharedPreferencesUtil.writeDeviceType(getApplicationContext(), DeviceType.MOVEBAND3, RecordCategory.SLEEP);
					} else {
						// 機器登録を開始する
						Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "connectからの設定");
						// Registration starts only if no equipment POST is already pending.
						if (registEquipmentThread == null) {
							registEquipmentThread = new Thread(new RegistEquipmentRunnable(getApplicationContext()));
							registEquipmentThread.start();
						}
					}
				} else {
					Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "updateCount not 1");
					if (paused == false) {
						SimpleDialogFragment.showDialog(
								getSupportFragmentManager()
								, logTag
								, getString(R.string.dialog_title_error)
								, getString(R.string.mb3_update_count_error)
								, getString(R.string.dialog_positive_button_label_default)
								, null
								, 1000
						);
					}
					exitTransfer();
				}
			} else {
				Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "API実行失敗");
				if (paused == false) {
					handleApiError(result);
				}
				exitTransfer();
			}
			Logger.logDetail(logTag, "EqSettingRunnable#onPostExecute", "END");
		}

		@Override
		public void run() {
			final ApiResult result = this.doInBackground();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EqSettingRunnable.this.onPostExecute(result);
				}
			});
		}
	}
}
