/*
 * Shows the list of devices whose data the user can transfer, revealing only the buttons for
 * devices found in the user's equipment info. Each onResume starts a worker thread that fetches
 * user info. The result is then applied on the UI thread: it sets per-category flags and a device
 * count, shows the matching buttons, and in tab-click mode may open the NFC or MoveBand3 transfer
 * screen directly. Taps open NfcInputActivity or MB3ManualTransferActivity unless an automatic
 * transfer is in progress; in that case a stop-confirmation dialog appears, and its positive
 * button forces a disconnect. The host must be a MainActivity, and onAttach sets activity and
 * fragmentManager before any later callback uses them.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.MB3ManualTransferActivity;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.NfcInputActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DataCategory;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.BluetoothSupport;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.GetUserInfoResponse;

/**
 * An {@link Fragment} that displays a data transfer gadget list UI.
 */
public class DataTransferListFragment extends Fragment implements SimpleDialogFragment.DialogEventListener {

	// ---------------------------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------------------------
	private static final String TAG = "DataTransferListFragment";

	/**
	 * Host activity taken from getActivity() in onAttach; every later callback and the fetch
	 * result handler use it, and onResume further casts it to MainActivity.
	 */
	private AppCompatActivity activity;
	/**
	 * Support fragment manager of the host, used to show and hide the progress dialog and the
	 * simple dialogs targeted at this fragment.
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * Set when the fetch finds at least one non-MoveBand3 entry whose part number maps to a known
	 * DeviceModel; the has-gadget branch clears it again when MoveBand2 is the only such entry.
	 */
	private boolean mHasDevices = false;
	/**
	 * Set only when the server's MoveBand3 entry has the same local name as the stored one and a
	 * stored device UUID exists; the MB3 button reads it to choose between the not-registered
	 * dialog and the transfer flow.
	 */
	private boolean mIsEnabledTransferMB3 = false;		// Mooveband3自動転送可否
	/**
	 * Worker running the current user-info fetch; non-null means one is in flight, which stops
	 * onResume from starting another, and the UI-thread result is applied only while this still
	 * names that worker.
	 */
	private Thread userInfoThread = null;
	/**
	 * The MB2 and five category flags below are only ever set to true by the fetch result, except
	 * MB2, which the has-gadget branch clears.
	 */
	private boolean mIsEnabledTransferMB2 = false;		// Mooveband2転送可否
	private boolean mIsEnabledTransferWeight = false;	// 体重・体組成計転送可否
	private boolean mIsEnabledTransferActivity = false;	// 活動量計・歩数計転送可否
	private boolean mIsEnabledTransferSleep = false;	// 睡眠計・ねむり時間計転送可否
	private boolean mIsEnabledTransferTemperature = false; // 婦人体温計転送可否
	private boolean mIsEnabledTransferBlood = false; // 自動血圧計転送可否
    private View rootView;

	/**
	 * TAB_CLICK marks a fragment created with mode 0 or no mode; it lets the first applied fetch
	 * result open a transfer screen directly when there is exactly one choice.
	 */
	protected enum TabChangeMode {
		TAB_CLICK, DEFAULT
	}

	private TabChangeMode tabChangeMode = TabChangeMode.DEFAULT;
	/**
	 * Value passed as the selectTransferDevice extra to NfcInputActivity: WMB_02C's view id for
	 * MoveBand2, 0 for every other device.
	 */
	private int selectedTransferDevice;  //選択された転送デバイス

	/**
	 * Returns a new instance of this fragment with the given arguments.
	 */
	public static DataTransferListFragment newInstance(Bundle bundle) {
		// onCreate calls getInt on getArguments(), so the bundle given here must not be null and
		// should carry an int under mode.
		DataTransferListFragment fragment = new DataTransferListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		String method = "onActivityCreated";
		Logger.logDetail(TAG, method, "START");
		super.onActivityCreated(savedInstanceState);
		
		Logger.logDetail(TAG, method, "END");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Above API 22 this overload returns right after super, leaving the assignment to
		// onAttach(Context) below, which sets the same two fields on every version.
		if (Build.VERSION.SDK_INT > 22) {
			return;
		}
		String method = "onAttach";
		Logger.logDetail(TAG, method, "START");

		this.activity = (AppCompatActivity)activity;

		fragmentManager = getActivity().getSupportFragmentManager();
		Logger.logDetail(TAG, method, "END");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		String method = "onAttach";
		Logger.logDetail(TAG, method, "START");

		// The cast requires the host to be an AppCompatActivity.
		this.activity = (AppCompatActivity)getActivity();

		fragmentManager = getActivity().getSupportFragmentManager();
		Logger.logDetail(TAG, method, "END");
	}

	@Override
	public void onDismiss(int id) {
	}

	@Override
	public void onCancel(int id) {
	}

	@Override
	public void onClickPositiveButton(int id) {
		// Handler bound to the calling thread's looper, the UI thread for a dialog click, so the
		// delayed hide of the progress dialog runs there.
		final Handler handler = new Handler(Looper.myLooper());
		WmApplication application = (WmApplication)activity.getApplication();
		// Id 3 comes from the MoveBand3 paths and id 1 from the other device buttons; both dialogs
		// ask to stop auto transfer, while the id 0 error dialogs fall through and do nothing.
		if (id == 1 || id == 3) {// MoveBand3自動転送
			// Checked again because the status may have changed while the dialog was open; with
			// status 0 nothing happens and the user simply taps the device again.
			if (application.getCurrentStatus() != 0) {
				// Registered before the disconnect thread starts; when the transfer finishes it
				// hides the progress dialog 2000 ms later, sets the status back to 0 and removes
				// itself, so the next tap sees no transfer in progress.
				MainActivity.setListener(new MainActivity.TransferStatusListener() {
					// 転送終了コールバック
					@Override
					public void onTransferFinished() {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ProgressDialogFragment.hide(fragmentManager);
							}
						}, 2000L);
						WmApplication application = (WmApplication)activity.getApplication();
						application.setCurrentStatus(0);
						MainActivity.setListener(null);
					}
				});
				// forceDisconnect runs on its own thread, keeping the UI thread free while the
				// progress dialog below is shown.
				new Thread(new Runnable() { // 切断スレッド
					@Override
					public void run() {
						BleAutoIntentService.forceDisconnect(activity.getApplication());
					}
				}).start();
				ProgressDialogFragment.show(fragmentManager, R.string.mb3_disconnecting);
			}
		}
	}

	@Override
	public void onClickNegativeButton(int id) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String method = "onCreate";
		Logger.logDetail(TAG, method, "START");
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getInt returns 0 when mode is absent, so a missing key also selects TAB_CLICK; any
		// non-zero value selects DEFAULT.
		if (bundle.getInt("mode") != 0) {
			tabChangeMode = TabChangeMode.DEFAULT;
			Logger.logDetail(TAG, method, "TABChange:False");
		} else {
			tabChangeMode = TabChangeMode.TAB_CLICK;
			Logger.logDetail(TAG, method, "TABChange:True");
		}
		Logger.logDetail(TAG, method, "END");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String method = "onCreateView";
		Logger.logDetail(TAG, method, "START");
		// Inflated without a parent; the view is kept in the rootView field so the fetch result
		// can reveal buttons later.
		View rootView = inflater.inflate(R.layout.fragment_data_transfer_list, null);
		rootView.setVisibility(View.VISIBLE);

		Button button =  (Button) rootView.findViewById(R.id.moveband_3_btn);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面のムーブバンド3タップ");
				// The flag comes from the last applied fetch, so a tap before any result arrives
				// shows the not-registered dialog.
				if (!mIsEnabledTransferMB3) { // mb3デバイス登録なし
					SimpleDialogFragment.showWithTarget(DataTransferListFragment.this, fragmentManager,TAG,
							getString(R.string.dialog_title_error),
							getString(R.string.device_not_registered),
							getString(R.string.dialog_positive_button_label_default),
							null, 0);
				} else {

					// BLE support is checked before the auto-transfer state, so an unsupported
					// phone gets only the error dialog with id 0, whose button does nothing.
					if (!BluetoothSupport.isBluetoothLeSupported(activity.getApplicationContext())) {
						SimpleDialogFragment.showWithTarget(DataTransferListFragment.this, fragmentManager,TAG,
								getString(R.string.dialog_title_error),
								getString(R.string.error_ble_unsupported),
								getString(R.string.dialog_positive_button_label_default),
								null,
								0);
						Logger.logDetail(TAG, method, "END");
						return;
					}
					
					// false means status 1, 2 or 3; dialog id 3 makes onClickPositiveButton force
					// a disconnect instead of opening the transfer screen.
					if (!isAutoTransferStatus()) {
						// 自動転送停止確認ダイアログ表示
						SimpleDialogFragment.showWithTarget(DataTransferListFragment.this, fragmentManager,TAG,
								getString(R.string.dialog_title_confirm),
								getString(R.string.mb3_auto_transfer_cancel_confirm),
								getString(R.string.dialog_stop_button_label_default),
								getString(R.string.dialog_negative_button_label_default),
								3);
						Logger.logDetail(TAG, method, "END");
						return;
					}
					Intent intent = new Intent(activity.getApplicationContext(), MB3ManualTransferActivity.class);
					startActivity(intent);		
				}
			}
		});
		selectedTransferDevice = 0;
        this.rootView = rootView;
		Button mb2btn =  (Button) rootView.findViewById(R.id.moveband_2_btn);
		Button weightbtn =  (Button) rootView.findViewById(R.id.weight_btn);
		Button activitybtn =  (Button) rootView.findViewById(R.id.activity_btn);
		Button sleepbtn =  (Button) rootView.findViewById(R.id.sleep_btn);
		Button temperaturebtn =  (Button) rootView.findViewById(R.id.temperature_btn);
		Button bloodbtn =  (Button) rootView.findViewById(R.id.blood_btn);
		
		// Every device button, the no-device text and the separators start hidden; onPostExecute
		// makes visible the ones that match the fetched devices.
		mb2btn.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		weightbtn.setVisibility(View.GONE);
		activitybtn.setVisibility(View.GONE);
		sleepbtn.setVisibility(View.GONE);
		temperaturebtn.setVisibility(View.GONE);
		bloodbtn.setVisibility(View.GONE);
		TextView deviceText = (TextView)rootView.findViewById(R.id.device_text);
		deviceText.setVisibility(View.GONE);
		rootView.findViewById(R.id.view_1).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_2).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_3).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_4).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_5).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_7).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_8).setVisibility(View.GONE);
		rootView.findViewById(R.id.view_9).setVisibility(View.GONE);
		// The six non-MoveBand3 buttons share one listener that tells them apart by view id.
		mb2btn.setOnClickListener(mOnClickListener);
		weightbtn.setOnClickListener(mOnClickListener);
		activitybtn.setOnClickListener(mOnClickListener);
		sleepbtn.setOnClickListener(mOnClickListener);
		temperaturebtn.setOnClickListener(mOnClickListener);
		bloodbtn.setOnClickListener(mOnClickListener);
		Logger.logDetail(TAG, method, "END");
		return rootView;
	}
	
	/**
	 * Shared handler for the MoveBand2 and category buttons: logs the tap event, picks the
	 * selectTransferDevice value, then either asks to stop auto transfer or opens the NFC input
	 * screen.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.logDetail(TAG, "mOnClickListener#onClick", "START");
			// The MB2 button sends MB2's id; every other button sends 0.
			selectedTransferDevice = 0;
			switch (v.getId()) {
			case R.id.moveband_2_btn:
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面のムーブバンド2タップ");
				selectedTransferDevice = DeviceModel.WMB_02C.getViewId();
				break;
			case R.id.weight_btn:
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面の体重体組成計タップ");
				break;
			case R.id.activity_btn:
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面の活動量計・歩数計タップ");
				break;
			case R.id.sleep_btn:
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面の睡眠計・ねむり時間計タップ");
				break;
			case R.id.temperature_btn:
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面の婦人体温計タップ");
				break;
			case R.id.blood_btn:
				AnalyticsEvents.sendTapEvent(activity.getApplication(), "転送機器選択画面の自動血圧計タップ");
				break;
			}
			// Dialog id 1 sends the positive button to the forced disconnect; the user taps the
			// device again afterwards.
			if (!isAutoTransferStatus()) {
				// 自動転送停止確認ダイアログ表示
				SimpleDialogFragment.showWithTarget(DataTransferListFragment.this, fragmentManager,TAG,
						getString(R.string.dialog_title_confirm),
						getString(R.string.mb3_auto_transfer_cancel_confirm),
						getString(R.string.dialog_stop_button_label_default),
						getString(R.string.dialog_negative_button_label_default),
						1);
				return;
			}
			Intent intent = new Intent(activity.getApplicationContext(), NfcInputActivity.class);
			intent.putExtra("selectTransferDevice", selectedTransferDevice);  //どの転送ボタンが押されたか識別
			// The NFC input state in preferences is set to -1 before each launch, both here and in
			// the automatic launch after a fetch.
			SharedPreferencesUtil.writeNfcInputActivity(activity.getApplicationContext(), -1);
			startActivity(intent);
			Logger.logDetail(TAG, "mOnClickListener#onClick", "END");
		}
	};

	@Override
	public void onPause() {
		String method = "onPause";
		Logger.logDetail(TAG, method, "START");
		super.onPause();
		// Hides the progress dialog that onPreExecute showed, since the pending result may now
		// never be applied.
		ProgressDialogFragment.hide(fragmentManager);
		// The runnable never checks the interrupt flag, so a fetch that completes still posts its
		// result, which is dropped once this reference no longer names it. Nulling the reference
		// lets onResume start a new fetch.
		if (userInfoThread != null) {
			userInfoThread.interrupt();
			userInfoThread = null;
		}
		Logger.logDetail(TAG, method, "END");
	}

	@Override
	public void onResume() {
		String method = "onResume";
		Logger.logDetail(TAG, method, "START");
		super.onResume();
		// カスタムアクションバーを設定
		AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, R.string.title_data_transfer, false);
		// 画面表示発行
		AnalyticsEvents.sendScreenView(activity.getApplication(), "転送機器選択");

		// ユーザー情報を取得 データがあるかないかを判断する
		if (userInfoThread == null) {
			// A worker still set from an earlier resume blocks a second one; onPause and
			// onPostExecute both clear the reference.
			userInfoThread = new Thread(new UserInfoGetRunnable(activity));
			userInfoThread.start();
		}
		
		// The cast requires the host to be a MainActivity; enableTabs is called on every resume,
		// whatever the state of the fetch.
		MainActivity mainActivity = (MainActivity)activity;
		mainActivity.enableTabs(TAG);
		Logger.logDetail(TAG, method, "END");
	}

	@Override
	public void onStart() {
		String method = "onStart";
		Logger.logDetail(TAG, method, "START");
		super.onStart();
		Logger.logDetail(TAG, method, "END");
	}

	/**
	 * Runs AsyncTask-style steps by hand: onPreExecute and doInBackground on the worker thread,
	 * then onPostExecute posted to the UI thread.
	 */
	private class UserInfoGetRunnable implements Runnable {
		/**
		 * Captured when the fetch starts; the API call, preference reads and writes, model lookups
		 * and launches in the result handler go through it.
		 */
		private final Activity mActivity;

		UserInfoGetRunnable(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Returns null when the API call throws WatashiMoveException; params are ignored and run
		 * passes none.
		 */
		protected GetUserInfoResponse doInBackground(String... params) {
			Logger.logDetail(TAG, "UserInfoGetRunnable#doInBackground", "START");
			try {
				Logger.logDetail(TAG, "UserInfoGetRunnable#doInBackground", "END");
				return WatashiMoveApiHelper.fetchUserInfo(mActivity);
			} catch (WatashiMoveException e) {
				Logger.logErrorDetail(TAG, e.getClass().getSimpleName(), e);
				Logger.logDetail(TAG, "UserInfoGetRunnable#doInBackground", "END");
				return null;
			}
		}

		/**
		 * Turns the response into flags and a device count, reveals the matching buttons, and in
		 * TAB_CLICK mode may open a transfer screen; it runs on the UI thread and only for the
		 * current fetch.
		 */
		protected void onPostExecute(final GetUserInfoResponse userInfo) {
			Logger.logDetail(TAG, "UserInfoGetRunnable#onPostExecute", "START");
			
			// Clearing the reference lets the next onResume start a fresh fetch.
			if(userInfoThread != null) {
				userInfoThread = null;
			}
			// A failed fetch leaves every flag and button as it was and keeps tabChangeMode, so a
			// later successful fetch can still auto-launch.
			if (userInfo == null) {
				ProgressDialogFragment.hide(fragmentManager);
				Logger.logInfo(TAG, "userInfo Null");
				Logger.logDetail(TAG, "UserInfoGetRunnable#onPostExecute", "END");
				return;
			}
			Logger.logInfo("会員データ取得", "UserInfoGetRunnable() response:"
					+ String.valueOf(userInfo.getUserinfo()));

			// A null at any step of the user info, equipment info, device info path counts as zero
			// devices, so the loop is skipped.
			int datalength = 0;
			if (userInfo.getUserinfo() == null) {
				Logger.logInfo(TAG, "userInfo.getUserinfo() Null");
				datalength = 0;
			} else if (userInfo.getUserinfo().getEquipmentinfo() == null) {
				Logger.logInfo(TAG, "userInfo.getUserinfo().getEquipmentinfo() Null");
				datalength = 0;
			} else if (userInfo.getUserinfo().getEquipmentinfo().getDeviceinfo() == null) {
				Logger.logInfo(TAG,
						"userInfo.getUserinfo().getEquipmentinfo().getDeviceinfo() Null");
				datalength = 0;
			} else {
				datalength = userInfo.getUserinfo().getEquipmentinfo()
						.getDeviceinfo().length;
			}
			// Counts known non-MoveBand3 entries, repeats included: two weight scales give 2,
			// which rules out the single-device auto-launch.
			int deviceCount=0;
			for (int i = 0; i < datalength; i++) {
				GetUserInfoResponse.Userinfo.Equipmentinfo.Deviceinfo deviceinfo = userInfo.getUserinfo()
						.getEquipmentinfo()
						.getDeviceinfo()[i];

				// Entries missing either the device id or the part number are ignored.
				if (deviceinfo.getDeviceId() != null  && deviceinfo.getPartNumber() != null) {
					if (deviceinfo.getDeviceId().equals(DeviceId.MoveBand) && deviceinfo.getPartNumber().equals("WMB-03")) {
						String localNameInServer = userInfo.getUserinfo()
												.getEquipmentinfo()
												.getDeviceinfo()[i].getLocalName();
						Logger.logInfo(TAG, "localNameInServer:" + localNameInServer);
						// The user hash id is stored whenever the account has a MoveBand3 entry,
						// whether or not the local names match.
						if(userInfo.getUserinfo().getOtherinfo() != null){
							if(userInfo.getUserinfo().getOtherinfo().getUserHashId() != null){
								//hashid書き込み
								SharedPreferencesUtil.writeHashId(mActivity, userInfo.getUserinfo().getOtherinfo().getUserHashId());
								
							}
						}
						String localNameInApp = SharedPreferencesUtil.readLocalName(mActivity);
						// Example: a server name equal to the stored name plus a non-empty stored
						// UUID enables MB3; a null server name, a mismatch or an empty UUID takes
						// the reset branch instead.
						if (localNameInServer != null && localNameInServer.equals(localNameInApp) && !TextUtils.isEmpty(SharedPreferencesUtil.readDeviceUuid(mActivity))) {
							mIsEnabledTransferMB3 = true;
						} else {
							// localNameとdeviceUuidをどちらもリセット
							SharedPreferencesUtil.writeLocalName(mActivity, "");
							SharedPreferencesUtil.writeDeviceUuid(mActivity, "");
						}
					} else {
						String devicePartNumber = deviceinfo
								.getPartNumber();
						// HBF_253W entries are skipped entirely: they neither set mHasDevices nor
						// raise deviceCount.
						if (DeviceModel.HBF_253W.getModel(mActivity)
								.equals(devicePartNumber)) {
							continue;
						}
						// Part numbers with no matching DeviceModel are ignored apart from the log
						// line below.
						DeviceModel devicePartNumberKey = DeviceModel.findByModel(
								devicePartNumber, mActivity);
						if (null != devicePartNumberKey) {
							mHasDevices = true;
							deviceCount++;
							if (devicePartNumberKey
									.equals(DeviceModel.WMB_02C)) {
								mIsEnabledTransferMB2 = true;
								Logger.logInfo(TAG, "mIsEnabledTransferMB2:true");
							} else {
								// Because of the else-if order, a model listed in several
								// categories enables only the first of weight, activity, sleep,
								// temperature and blood.
								if (isWeightTransferEnabled(devicePartNumberKey)) {
									mIsEnabledTransferWeight = true;
									Logger.logInfo(TAG, "mIsEnabledTransferWeight:true");
								} else if (isActivityTransferEnabled(devicePartNumberKey)) {
									mIsEnabledTransferActivity = true;
									Logger.logInfo(TAG, "mIsEnabledTransferActivity:true");
								} else if (isSleepTransferEnabled(devicePartNumberKey)) {
									mIsEnabledTransferSleep = true;
									Logger.logInfo(TAG, "mIsEnabledTransferSleep:true");
								} else if (isTemperatureTransferEnabled(devicePartNumberKey)) {
									mIsEnabledTransferTemperature = true;
									Logger.logInfo(TAG, "mIsEnabledTransferTemperature:true");
								} else if (isBloodTransferEnabled(devicePartNumberKey)) {
									mIsEnabledTransferBlood = true;
									Logger.logInfo(TAG, "mIsEnabledTransferBlood:true");
								}
							}
							Logger.logInfo(TAG, "devicePartNumberType:Not Null");
						}
						Logger.logDetail(TAG,
								"deviceInfo.getPartNumber != WMB-03:",
								"true");
					}
				}
			}
			
            if (rootView != null) {
                Button mb2btn = (Button) rootView.findViewById(R.id.moveband_2_btn);
                Button button = (Button) rootView.findViewById(R.id.moveband_3_btn);
                Button weightbtn = (Button) rootView.findViewById(R.id.weight_btn);
                Button activitybtn = (Button) rootView.findViewById(R.id.activity_btn);
                Button sleepbtn = (Button) rootView.findViewById(R.id.sleep_btn);
                Button temperaturebtn = (Button) rootView.findViewById(R.id.temperature_btn);
                Button bloodbtn = (Button) rootView.findViewById(R.id.blood_btn);
                TextView deviceText = (TextView) rootView.findViewById(R.id.device_text);
                View view_1 = rootView.findViewById(R.id.view_1);
                View view_2 = rootView.findViewById(R.id.view_2);
                View view_3 = rootView.findViewById(R.id.view_3);
                View view_4 = rootView.findViewById(R.id.view_4);
                View view_5 = rootView.findViewById(R.id.view_5);
                View view_7 = rootView.findViewById(R.id.view_7);
                View view_8 = rootView.findViewById(R.id.view_8);
                View view_9 = rootView.findViewById(R.id.view_9);
                // With the has-gadget preference set, the MoveBand2 and MoveBand3 buttons are
                // suppressed. Example: MB2 plus one scale gives deviceCount 2, then 1, and the
                // scale still shows; MB2 alone gives 1, so mHasDevices is cleared and only the
                // no-device text shows.
                if (SharedPreferencesUtil.readHasGadget(mActivity.getApplicationContext())) {
                    if (mIsEnabledTransferMB2 && deviceCount == 1) {
                        Logger.logDetail(TAG, "MB1", "NfcNone");
                        mHasDevices = false;
                    }
                    if(mIsEnabledTransferMB2) {
                        deviceCount-=1;
                        mIsEnabledTransferMB2 = false;
                    }
                    mIsEnabledTransferMB3 = false;
                }
                // Category buttons show only when mHasDevices is set; each visible button comes
                // with its own separator view.
                if (mHasDevices) {
                    if (mIsEnabledTransferWeight) {
                        view_1.setVisibility(View.VISIBLE);
                        weightbtn.setVisibility(View.VISIBLE);
                        Logger.logDetail(TAG, "weightButton:", "Visible");
                    }
                    if (mIsEnabledTransferActivity) {
                        view_2.setVisibility(View.VISIBLE);
                        activitybtn.setVisibility(View.VISIBLE);
                        Logger.logDetail(TAG, "activityButton:", "Visible");
                    }
                    if (mIsEnabledTransferSleep) {
                        view_3.setVisibility(View.VISIBLE);
                        sleepbtn.setVisibility(View.VISIBLE);
                        Logger.logDetail(TAG, "sleepButton:", "Visible");
                    }
                    if (mIsEnabledTransferTemperature) {
                        view_4.setVisibility(View.VISIBLE);
                        temperaturebtn.setVisibility(View.VISIBLE);
                        Logger.logDetail(TAG, "temperatureButton:", "Visible");
                    }
                    if (mIsEnabledTransferBlood) {
                        view_5.setVisibility(View.VISIBLE);
                        bloodbtn.setVisibility(View.VISIBLE);
                        Logger.logDetail(TAG, "bloodButton:", "Visible");
                    }
                    if (mIsEnabledTransferMB2) {
                        view_7.setVisibility(View.VISIBLE);
                        mb2btn.setVisibility(View.VISIBLE);
                        Logger.logDetail(TAG, "MB2Button:", "Visible");
                    }



                    // Auto-launch in tab-click mode needs exactly one counted device and no usable
                    // MoveBand3; the extra is WMB_02C's view id when that device is MoveBand2 and
                    // 0 otherwise, matching what a button tap would send.
                    if (tabChangeMode == TabChangeMode.TAB_CLICK) {
                        if (!mIsEnabledTransferMB3 && deviceCount == 1) {  //転送デバイスが1つの場合
                            Intent intent = new Intent(mActivity.getApplicationContext(), NfcInputActivity.class);
                            if (mIsEnabledTransferMB2) {
                                selectedTransferDevice = DeviceModel.WMB_02C.getViewId();
                            } else {
                                selectedTransferDevice = 0;
                            }
                            intent.putExtra("selectTransferDevice", selectedTransferDevice);  //どの転送ボタンが押されたか識別
                            SharedPreferencesUtil.writeNfcInputActivity(mActivity.getApplicationContext(), -1);
                            startActivity(intent);
                            Logger.logDetail(TAG, "NFC Transfer", "NFCTransfer Activity Start");
                        }
                        Logger.logDetail(TAG, "NFC", "TabChangeFlag:True");
                    }
                }
                // The MB3 button shows independently of mHasDevices, so an account with only a
                // MoveBand3 still gets it.
                if (mIsEnabledTransferMB3) {
                    view_8.setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    Logger.logDetail(TAG, "MB3", "MB3Button Visible");
                }

                // view_9 shows when any button is shown; otherwise the no-device text stands in
                // for the list.
                if (mHasDevices || mIsEnabledTransferMB3) {
                    view_9.setVisibility(View.VISIBLE);
                    Logger.logDetail(TAG, "REGIST DEVICE:", "not null");
                } else {
                    deviceText.setVisibility(View.VISIBLE);
                    Logger.logDetail(TAG, "REGIST DEVICE:", "null");
                }
                if (mIsEnabledTransferMB3) {

                    if (tabChangeMode == TabChangeMode.TAB_CLICK) {
                        // The MoveBand3 screen opens automatically only when no other device is
                        // listed and the has-gadget preference is unset.
                        if (!mHasDevices && !SharedPreferencesUtil.readHasGadget(mActivity.getApplicationContext())) {
                            if (!BluetoothSupport.isBluetoothLeSupported(mActivity.getApplicationContext())) {
                                SimpleDialogFragment.showWithTarget(DataTransferListFragment.this, fragmentManager,TAG,
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.error_ble_unsupported),
                                        getString(R.string.dialog_positive_button_label_default),
                                        null,
                                        0);
                                // These early returns skip the common tail, so they reset
                                // tabChangeMode and hide the progress dialog themselves.
                                tabChangeMode = TabChangeMode.DEFAULT;
                                ProgressDialogFragment.hide(fragmentManager);
                                Logger.logDetail(TAG, "BluetoothUtil.isSupportedBle", "false");
                                return;
                            }
                            // A busy auto transfer gets the same id 3 confirmation dialog as a tap
                            // on the MB3 button.
                            if (!isAutoTransferStatus()) {
                                // 自動転送停止確認ダイアログ表示
                                SimpleDialogFragment.showWithTarget(DataTransferListFragment.this, fragmentManager,TAG,
                                        getString(R.string.dialog_title_confirm),
                                        getString(R.string.mb3_auto_transfer_cancel_confirm),
                                        getString(R.string.dialog_stop_button_label_default),
                                        getString(R.string.dialog_negative_button_label_default),
                                        3);
                                tabChangeMode = TabChangeMode.DEFAULT;
                                ProgressDialogFragment.hide(fragmentManager);
                                Logger.logDetail(TAG, "MB3TransferStatus", "false");
                                return;
                            }
                            Intent intent = new Intent(mActivity.getApplicationContext(), MB3ManualTransferActivity.class);
                            startActivity(intent);
                            Logger.logDetail(TAG, "MB3", "MB3Transfer Activity Start");
                        }
                        Logger.logDetail(TAG, "MB3", "TabChangeFlag:True");
                    }
                }
            }
            // Reset after the first applied result, so later resumes only refresh the list and
            // never auto-launch again.
            tabChangeMode = TabChangeMode.DEFAULT;
			ProgressDialogFragment.hide(fragmentManager);
			Logger.logDetail(TAG, "UserInfoGetRunnable#onPostExecute", "END");
		}

		/**
		 * Called from run on the worker thread, before the network call.
		 */
		protected void onPreExecute() {
			String method = "UserInfoGetRunnable#onPreExecute";
			Logger.logDetail(TAG, method, "START");
			// 進捗ダイアログ表示
			ProgressDialogFragment.show(fragmentManager, R.string.wm_progress_execute);
			Logger.logDetail(TAG, method, "END");
		}

		@Override
		public void run() {
			onPreExecute();
			final GetUserInfoResponse userInfo = doInBackground();
			// The worker captures itself so the UI-thread task can compare it with the current
			// userInfoThread.
			final Thread fetch = Thread.currentThread();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fetch that onPause let go (the fragment may be detached by now) or that a
					// newer one replaced is dropped, so it neither clears the newer reference nor
					// touches the screen.
					if (userInfoThread == fetch) {
						onPostExecute(userInfo);
					}
				}
			});
		}
	}

	/**
	 * Each category check below hands one DataCategory to isInCategory.
	 */
	private boolean isBloodTransferEnabled(DeviceModel devicePartNumberKey) {
		return isInCategory(devicePartNumberKey, DataCategory.BLOOD);
	}

	private boolean isTemperatureTransferEnabled(DeviceModel devicePartNumberKey) {
		return isInCategory(devicePartNumberKey, DataCategory.TEMPERATURE);
	}

	private boolean isSleepTransferEnabled(DeviceModel devicePartNumberKey) {
		return isInCategory(devicePartNumberKey, DataCategory.SLEEP);
	}

	private boolean isWeightTransferEnabled(DeviceModel devicePartNumberKey) {
		return isInCategory(devicePartNumberKey, DataCategory.WEIGHT);
	}

    private boolean isActivityTransferEnabled(DeviceModel devicePartNumberKey) {
        return isInCategory(devicePartNumberKey, DataCategory.ACTIVITY);
    }

	/**
	 * Linear search of findByCategory's models using equals; returns true on the first match and
	 * false for an empty list.
	 */
	private boolean isInCategory(DeviceModel devicePartNumberKey, DataCategory category) {
		for (DeviceModel model : DeviceModel.findByCategory(category)) {
			if (devicePartNumberKey.equals(model)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 自動転送状態判定
	 * 
	 * @return 自動転送状態の場合はfalse、それ以外はtrue
	 */
	private boolean isAutoTransferStatus() {
		final String method = "isAutoTransferStatus";

		Logger.logDetail(TAG, method, "START");

		// Status 1, 2 and 3 count as automatic transfer and yield false; 0 or any other value
		// yields true. Example: status 2 returns false, so a tap shows the stop-confirmation
		// dialog instead of a transfer screen.
		boolean result = true;

		WmApplication application = (WmApplication)activity.getApplication();
		int currentStatus = application.getCurrentStatus();
		
		if (currentStatus == 1 || currentStatus == 3 || currentStatus == 2) {
			result = false;
			Logger.logDetail(TAG, method, "auto transferring");
		}

		Logger.logDetail(TAG, method, String.valueOf(result));

		Logger.logDetail(TAG, method, "END");
		return result;
	}
}
