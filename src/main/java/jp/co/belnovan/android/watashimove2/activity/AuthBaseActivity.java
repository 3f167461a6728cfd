/*
 * Abstract base activity that drives sign-in from a session key to the next screen. onCreate and
 * onNewIntent read the redirect flag and session key from the intent. onStart shows a progress
 * dialog and builds, but does not start, a worker thread that fetches access info; onResume starts
 * it only when the redirect flag is set. The worker posts its result to the UI thread, and the
 * listener then requests a login. Success fetches user info and routes to account setup, the
 * launcher or device selection, while version-check dialogs of kinds 98 and 99 are answered in the
 * dialog callbacks.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.EventListener;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.consent.AccessTokenHelper;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.model.OpalAccessInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckResponse;

/**
 * 認証処理共通Activity
 */
public abstract class AuthBaseActivity extends FragmentActivity implements
		SimpleDialogFragment.DialogEventListener {

	/** ログ用タグ. */
	private static final String LOG_TAG = AuthBaseActivity.class
			.getSimpleName();

	/** 起動待ちフラグ. */
	protected boolean launchOnResume = false;

	/** セッションキー. */
	private String sessionKey;

	/** アクセス情報取得スレッド. */
	private Thread authThread = null;

	/** docomo ID連携のリダイレクトかどうか */
	protected boolean isDocomoIdRedirect;

	/**
	 * 引数で渡されたダミーアドレスを含むかどうかにより遷移先を決定します.
	 *
	 * @param info
	 *            ユーザー情報
	 * @param hasDummy
	 *            ダミーアドレスを含むかどうか
	 */
	private void transitionAfterUserInfo(final GetUserInfoResponse.Userinfo info,
			final boolean hasDummy) {
		// Called from fetchUserInfo's success callback with the user info record and the dummy
		// flag reported by LoginManager; the caller dismisses the progress dialog only after this
		// returns.
		Logger.logDetail(LOG_TAG, "transition", "START");
		Logger.logDetail(LOG_TAG, "transition", "hasDummy: " + hasDummy);

		((WmApplication) this.getApplicationContext()).setWalkCacheUpdated(true);

		if (hasDummy == true) {
			// ダミーアドレスを含む場合
			Logger.logDetail(LOG_TAG, "transition", "transition to AccountSetup.");

			// ダミーアドレスを含むメールアドレス以外のユーザー情報が登録されているので、
			// ユーザー情報をインテントに詰めて、ユーザー情報設定画面に移行して
			// ユーザー情報が使える状態にさせる
			final Intent intent = new Intent(getApplicationContext(),
					WmAccountSetupActivity.class);
			// This branch reads nested profile and body info objects directly and unboxes
			// prefecture and sex, so the record must carry both objects with those values present.
			intent.putExtra("prefecture", info.getProfile().getPrefecture()
					.intValue());
			intent.putExtra("sex", info.getBodyinfo().getSex().intValue());
			intent.putExtra("birthday", info.getBodyinfo().getBirthday());
			intent.putExtra("height", info.getBodyinfo().getHeight());
			// ダミーアドレス部分は不要なので削除
			intent.putExtra("firstMail", info.getProfile().getFirstMail()
					.replaceAll("dummy@mail.example", ""));
			// Setup is opened as a linked sign-up; unlike the launcher routes, no task-clearing
			// flags are set and this activity is not finished.
			intent.putExtra("isDocomoId", true);
			intent.putExtra("isSignup", true);
			startActivity(intent);
		} else {
			// 既にユーザー情報が使える状態の場合は、
			// 取得した装置情報から登録済み装置があるかチェック
			Logger.logDetail(LOG_TAG, "transition", "check equipment.");
			checkRegisteredEquipment();
		}
		Logger.logDetail(LOG_TAG, "transition", "END");
	}

	/**
	 * 登録済み装置があるかチェック.
	 */
	private void checkRegisteredEquipment() {
		Logger.logDetail(LOG_TAG, "checkRegisteredEquipment", "START");

		// A new LoginManager is made for each check; the result arrives through the callback, so
		// the END log below is written before any routing happens.
		final LoginManager loginManager = new LoginManager(this);
		loginManager.requestGetEquipmentInfo(new LoginManager.EquipmentInfoCallback() {

			@Override
			public void onResult(final ApiResult result) {
				// The result value is cast straight to the equipment record; a null value is
				// allowed and is routed by the outermost else-if at the end.
				final GetUserInfoResponse.Userinfo.Equipmentinfo info = (GetUserInfoResponse.Userinfo.Equipmentinfo) result.value;

				// The banner fetch runs first, whichever screen is chosen below.
				AppUtils.fetchImportantBanner(AuthBaseActivity.this);

				// 活動量・睡眠の連携先がVALIDICの場合はトップのバイタル更新を要求する
				AuthBaseActivity activity = AuthBaseActivity.this;
				// Either category alone is enough to raise the top vital update flag.
				if (activity != null
						&& (SharedPreferencesUtil.readDeviceType(activity, RecordCategory.ACTIVITY) == DeviceType.VALIDIC
						|| SharedPreferencesUtil.readDeviceType(activity, RecordCategory.SLEEP) == DeviceType.VALIDIC)) {
					SharedPreferencesUtil.setNeedUpdateTopVital(activity, true);
				}

				// Routing order: any device with a non-empty part number opens the launcher;
				// otherwise any of the three stored settings flags opens the launcher without a
				// mode; otherwise device selection. The same settings check repeats for an empty
				// device array and for null equipment info.
				if (info != null) {
					final GetUserInfoResponse.Userinfo.Equipmentinfo.Deviceinfo[] deviceInfo = info.getDeviceinfo();
					if (deviceInfo != null && deviceInfo.length > 0) {
						String localNameInFile;
						String partNumber;
						boolean hasPartNumber = false;
						boolean isMB1 = false;
						// Every entry is scanned without stopping at the first match, so
						// hasPartNumber and isMB1 reflect all devices; a later match rewrites the
						// same local name.
						for (int i = 0; i < deviceInfo.length; i++) {
							localNameInFile = deviceInfo[i].getLocalName();
							partNumber = deviceInfo[i].getPartNumber();
							if (TextUtils.isEmpty(partNumber)) {
								Logger.logDetail(LOG_TAG,"checkRegisteredEquipment.onSuccess","partNumber nothing.");
							} else {
								Logger.logDetail(LOG_TAG, "checkRegisteredEquipment.onSuccess", "partNumber: " + partNumber);
								hasPartNumber = true;

								// All four must hold: a non-empty server local name, part number
								// exactly WMB-03, that name equal to the stored one, and a
								// non-empty stored device UUID. Example: names match but no UUID
								// is stored, so isMB1 stays false and the launcher opens without
								// the BOOT extra.
								if (!TextUtils.isEmpty(localNameInFile)
										&& partNumber.equals("WMB-03")
										&& localNameInFile.equals(SharedPreferencesUtil.readLocalName(AuthBaseActivity.this))
										&& !TextUtils.isEmpty(SharedPreferencesUtil.readDeviceUuid(AuthBaseActivity.this))) {
									isMB1 = true;
									Logger.logDetail(LOG_TAG,"checkRegisteredEquipment.onSuccess", "localNameInServer: " + localNameInFile);
									Logger.logDetail(LOG_TAG,"checkRegisteredEquipment.onSuccess", "Start auto transfer");
									// Writes back the same value it was just compared with.
									SharedPreferencesUtil.writeLocalName(AuthBaseActivity.this, localNameInFile);
								}

								Logger.logDetail(LOG_TAG,"checkRegisteredEquipment.onSuccess", "dumpDeviceInfo:  " + deviceInfo[i].toString());
							}
						}

						if (hasPartNumber) {
							final Intent intent = new Intent(getApplicationContext(),LauncherActivity.class);
							// NEW_TASK with CLEAR_TASK replaces the whole task, so this activity
							// and everything below it are removed and Back cannot return here.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if (isMB1) {
								// The mode extra is added only when some entry matched the
								// auto-transfer test above.
								intent.putExtra("mode","BOOT");
							}
							startActivity(intent);
							Logger.logDetail(LOG_TAG, "go to:",  "startActivity()");
						} else if (SharedPreferencesUtil.readHasGadget(getApplicationContext())
								||
								SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())
								||
								SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())){

							final Intent intent = new Intent(getApplicationContext(),LauncherActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							Logger.logDetail(LOG_TAG, "go to:", "MB1,GoogleGit,OMRONconnect_startActivity()");
						} else {
							// startSelectDevice also finishes this activity explicitly.
							startSelectDevice();
							Logger.logDetail(LOG_TAG, "go to:", "other_startSelectDevice()");
						}
					} else if (SharedPreferencesUtil.readHasGadget(getApplicationContext())
							||
							SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())
								||
							SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())){
						final Intent intent = new Intent(getApplicationContext(),LauncherActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						// 登録済み装置が一つもない場合、装置選択画面に強制遷移させる
						startSelectDevice();
					}
				} else if (SharedPreferencesUtil.readHasGadget(getApplicationContext())
						||
						SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())
						||
						SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())){

					final Intent intent = new Intent(getApplicationContext(),
							LauncherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					startSelectDevice();
				}
			}

			// Any error skips the banner fetch and the settings checks and goes straight to the
			// launcher, clearing the task like the success routes.
			@Override
			public void onError(final ApiResult result) {
				// エラーの場合はLauncherActivityへ遷移
				final Intent intent = new Intent(getApplicationContext(),
						LauncherActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});

		Logger.logDetail(LOG_TAG, "checkRegisteredEquipment", "END");
	}

	/**
	 * アクセス情報取得スレッド.
	 */
	protected class AccessInfoRunnable implements Runnable {

		/** セッションキー. */
		private String sessionKey;

		/** リスナ. */
		private AuthEventListener listener;

		/**
		 * コンストラクタ.
		 *
		 * @param sessionKey
		 *            セッションキー
		 * @param listener
		 *            リスナ
		 */
		AccessInfoRunnable(final String sessionKey,
				final AuthEventListener listener) {
			// Key and listener are fixed when initModuleVariables builds the thread; a later
			// change to the activity's sessionKey does not reach an existing runnable.
			this.sessionKey = sessionKey;
			this.listener = listener;
		}

		/**
		 * Runs on the worker thread from run(). On either SDK exception it logs, shows the
		 * matching error dialog with kind 0 and returns null, which deliverAccessInfo treats as a
		 * signal to close the progress dialog only.
		 */
		protected OpalAccessInfo fetchAccessInfo() {
			Logger.logDetail(LOG_TAG, "AccessInfoRunnable#doInBackground",
					"START");

			try {
				final OpalAccessInfo result = AccessTokenHelper
						.getAccessInfo(sessionKey, 0,
								AuthBaseActivity.this.getApplicationContext());

				return result;
			} catch (final ConfigurationException e) {
				Logger.logErrorDetail(LOG_TAG, e.getMessage(), e);
				SdkErrorDialogs.showConfigError(AuthBaseActivity.this, AuthBaseActivity.this.getSupportFragmentManager(), e, 0);
			} catch (final WatashiMoveException e) {
				Logger.logErrorDetail(LOG_TAG, e.getMessage(), e);
				SdkErrorDialogs.showUnknownError(AuthBaseActivity.this, AuthBaseActivity.this.getSupportFragmentManager(), e, 0);
			}
			// Reached only after a caught exception; the success path returns above without
			// writing this END log.
			Logger.logDetail(LOG_TAG, "AccessInfoRunnable#doInBackground", "END");
			return null;
		}

		/**
		 * Runs on the UI thread, posted by run() once fetchAccessInfo has returned. Clearing
		 * authThread lets the next onStart build a new thread, because a Thread cannot be started
		 * twice.
		 */
		protected void deliverAccessInfo(final OpalAccessInfo info) {
			Logger.logDetail(LOG_TAG, "AccessInfoRunnable#onPostExecute","START");

			// スレッド参照をnullに
			authThread = null;

			// Null means fetchAccessInfo has already reported an exception in a dialog, so only
			// the progress dialog is closed and the listener is not called.
			if (info == null) {
				AuthBaseActivity.this.dismissProgressDialog();
				Logger.logDetail(LOG_TAG, "AccessInfoRunnable#onPostExecute", "END");
				return;
			}
			// アクセス情報取得結果確認
			if (!info.isSuccess()) {
				Logger.logWarning(LOG_TAG, String.format("Get OpalAccessInfo Falure!! [errorCode:%s, msg:%s]", info.errorCode, info.msg));
				listener.onFailure(info.errorCode, info.msg);
				return;
			}
			listener.onAuthSuccess(info);
			Logger.logDetail(LOG_TAG, "AccessInfoRunnable#onPostExecute","END");


		}

		@Override
		public void run() {
			// The blocking fetch stays on the worker thread; only delivery moves to the UI thread,
			// because the listener shows dialogs and starts activities.
			final OpalAccessInfo info = fetchAccessInfo();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deliverAccessInfo(info);
				}
			});
		}

	}

	/**
	 * ユーザー情報取得
	 *
	 */
	protected void fetchUserInfo() {
		// Called after a successful login. Asks LoginManager whether the user record holds a dummy
		// address; the callback either shows an error alert of type 3 or passes the record and
		// flag to transitionAfterUserInfo.
		final String rootLog = "transition";

		Logger.logDetail(LOG_TAG, rootLog, "START");

		final LoginManager loginManager = new LoginManager(this.getApplicationContext());

		loginManager.requestDummyFlagCheck(new LoginManager.DummyFlagCallback() {
			@Override
			public void onError(final ApiResult result) {
				// Closed before the alert is shown.
				dismissProgressDialog();

				SdkErrorDialogs.showAlertByType(AuthBaseActivity.this, AuthBaseActivity.this.getSupportFragmentManager(), result, 3);
			}

			@Override
			public void onResult(final ApiResult result, final boolean hasDummy) {
				// 遷移処理に移行
				transitionAfterUserInfo((GetUserInfoResponse.Userinfo) result.value, hasDummy);
				// On success the progress dialog is closed only after routing has been started.
				dismissProgressDialog();
			}
		});
		Logger.logDetail(LOG_TAG, rootLog, "END");
	}

	/**
	 * 認証完了同期コールバック.
	 */
	protected interface AuthEventListener extends EventListener {

		/**
		 * 認証完了時に実行されるコールバックメソッド.
		 *
		 * @param info
		 *            OPALアクセス情報
		 */
		void onAuthSuccess(OpalAccessInfo info);

		/**
		 * 認証失敗時に実行されるコールバックメソッド.
		 *
		 * @param opalErrorCode
		 *            OPALエラーコード
		 * @param errorMessage
		 *            エラー内容
		 */
		void onFailure(String opalErrorCode, String errorMessage);
	}

	/** プログレスダイアログを表示します。 */
	protected void showProgressDialog() {
		Logger.logDetail(LOG_TAG, "showProgressDialog", "START");
		ProgressDialogFragment.show(getSupportFragmentManager(),
				R.string.wm_progress_execute);
		Logger.logDetail(LOG_TAG, "showProgressDialog", "END");
	}

	/** プログレスダイアログを閉じます。 */
	protected void dismissProgressDialog() {
		Logger.logDetail(LOG_TAG, "dismissProgressDialog", "START");
		// Called from onResume, onStop and several callbacks, so it can run when no progress
		// dialog is showing.
		ProgressDialogFragment.hide(this.getSupportFragmentManager());
		Logger.logDetail(LOG_TAG, "dismissProgressDialog", "END");
	}

	/**
	 * Thin wrapper around findViewById for subclasses.
	 */
	protected View findViewByResId(final int id) {
		return this.findViewById(id);
	}

	/** バージョンチェックで通知された更新URL */
	protected String updateUrl = null;

	@Override
	public void onCancel(final int dialogKind) {
		Logger.logDetail(LOG_TAG, "onCancel", "START");
		this.finish();
		Logger.logDetail(LOG_TAG, "onCancel", "END");
	}

	@Override
	public void onClickNegativeButton(final int dialogKind) {
		Logger.logDetail(LOG_TAG, "onClickNegativeButton", "START");
		// Only kind 98, the dialog shown when the version check returns result 3, acts on its
		// negative (detail) button: it opens the page built from two string resources and
		// finishes. Other kinds do nothing here.
		switch(dialogKind){
		case 98:
			// 詳細がクリックされた場合、SHA-1サービス終了のページを開く
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
						this.getString(R.string.wm_base_uri) + this.getString(R.string.sha1_service_end_uri))));
			} catch (final Exception e) {
				// A failure to open the page is only logged; the activity still finishes.
				Logger.logErrorDetail(LOG_TAG, "onClickNegativeButton", e);
			}
			this.finish();
			break;
		default:
			break;
		}
		Logger.logDetail(LOG_TAG, "onClickNegativeButton", "END");
	}

	@Override
	public void onClickPositiveButton(final int dialogKind) {
		Logger.logDetail(LOG_TAG, "onClickPositiveButton", "START");
		// Kind 99 is the other version-check dialog; it opens updateUrl, stored by
		// onVersionCheckFailed. If starting that throws, for example because no app handles the
		// URI, the store page for this package is opened instead.
		if(dialogKind == 99){
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
			}catch(final Exception e){
				// URL指定で失敗したらGooglePlayを起動
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		}
		// Finishes for every kind, so confirming the auth failure dialog (kind 1) or the kind 98
		// dialog also closes this activity.
		this.finish();
		Logger.logDetail(LOG_TAG, "onClickPositiveButton", "END");
	}

	@Override
	public void onDismiss(final int dialogKind) {
		// Dismissal does nothing but log.
		Logger.logDetail(LOG_TAG, "onDismiss", "START");
		Logger.logDetail(LOG_TAG, "onDismiss", "END");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Logger.logDetail(LOG_TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);

		// ID連携の場合はisDocomoIdRedirectがtrueになる
		final Intent intent = getIntent();
		// Both values must be read here because onStart, which always follows onCreate, builds the
		// fetch thread from sessionKey.
		this.isDocomoIdRedirect = intent.getBooleanExtra(
				"isDocomoIdRedirect", false);
		this.sessionKey = intent
				.getStringExtra("sessionKey");

		Logger.logDetail(LOG_TAG, "onCreate", "END");
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		Logger.logDetail(LOG_TAG, "onNewIntent", "START");
		super.onNewIntent(intent);

		// ID連携の場合はisDocomoIdRedirectがtrueになる
		this.isDocomoIdRedirect = intent.getBooleanExtra(
				"isDocomoIdRedirect", false);
		// A new intent replaces both values and the following onResume consumes the flag. The
		// thread picks up the new key only if onStop had already cleared authThread, since onStart
		// rebuilds it only when null.
		this.sessionKey = intent
				.getStringExtra("sessionKey");

		Logger.logDetail(LOG_TAG, "onNewIntent", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(LOG_TAG, "onResume", "START");
		super.onResume();

		// The branches are exclusive. A redirect starts the prepared thread and clears the flag,
		// so a later resume does not start it again; otherwise a pending launch flag opens the
		// launcher; otherwise the dialog shown in onStart is closed.
		if (this.isDocomoIdRedirect) {
			// ID連携のリダイレクトの場合、アクセス情報取得を開始
			if (authThread != null) {
				// The thread exists here because onStart ran initModuleVariables before this
				// resume; deliverAccessInfo and onStop set it back to null.
				authThread.start();
			}
			this.isDocomoIdRedirect = false;
		} else if (this.launchOnResume) {
			// 起動待機中の場合、起動
			final Intent intent = new Intent(this, LauncherActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a launcher already in the task instead of stacking
			// another. launchOnResume is never reset here, so each later resume repeats this
			// launch.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(intent);
		} else {
			dismissProgressDialog();
		}

		Logger.logDetail(LOG_TAG, "onResume", "END");
	}

	@Override
	protected void onStart() {
		Logger.logDetail(LOG_TAG, "onStart", "START");
		super.onStart();

		// Shown on every start; onResume closes it unless a fetch or launch is pending, and onStop
		// closes it in any case.
		showProgressDialog();

		// モジュール変数を初期化
		initModuleVariables();

		Logger.logDetail(LOG_TAG, "onStart", "END");
	}

	@Override
	protected void onStop() {
		Logger.logDetail(LOG_TAG, "onStop", "START");
		super.onStop();

		// Dropping the reference means the next onStart builds a new thread and runnable from the
		// sessionKey current at that time.
		if (authThread != null) {
			// スレッド停止
			authThread.interrupt();
			// スレッド参照をnullに
			authThread = null;
		}

		// プログレスダイアログ消去
		dismissProgressDialog();

		Logger.logDetail(LOG_TAG, "onStop", "END");
	}

	/**
	 * モジュールコンポーネント初期化処理.
	 * <p>
	 * 認証完了リスナ、アクセス情報取得スレッドを初期化します
	 */
	protected void initModuleVariables() {
		Logger.logDetail(LOG_TAG, "initialization4ModuleVariable", "START");

		// A listener is made on every call but used only when a new thread is built; an existing
		// thread keeps the listener it was built with.
		final AuthEventListener listener = createAuthEventListener();

		if (this.authThread == null) {
			this.authThread = new Thread(new AccessInfoRunnable(this.sessionKey, listener));
		}
		Logger.logDetail(LOG_TAG, "initialization4ModuleVariable", "END");
	}

	/**
	 * 装置選択画面に遷移する.
	 */
	protected void startSelectDevice() {
		final Intent intent = new Intent(this, SelectDeviceActivity.class);
		// Unlike the launcher routes, this route also finishes the current activity after starting
		// the next one.
		intent.putExtra("register_mode", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Logger.logInfo(LOG_TAG, "startActivity");
		startActivity(intent);
		finish();
	}

	/**
	 * docomo IDの認証完了コールバッククラスを生成.
	 *
	 * @return 認証完了コールバッククラス
	 */
	protected AuthEventListener createAuthEventListener() {
		// Subclasses may override this to replace the default handling. Both logs are written
		// before the listener exists; its callbacks run later, from deliverAccessInfo.
		Logger.logDetail(LOG_TAG, "createDocomoIdAuthEventListener", "START");
		Logger.logDetail(LOG_TAG, "createDocomoIdAuthEventListener", "END");

		return new AuthEventListener() {

			@Override
			public void onFailure(final String opalErrorCode,
					final String errorMessage) {
				Logger.logDetail(LOG_TAG,
						"DocomoIdAuthEventListener#onFailure", "START");

				// Kind 1 has no dedicated handling, so its positive button finishes the activity
				// through onClickPositiveButton's default path.
				SimpleDialogFragment.showDialog(
						AuthBaseActivity.this.getSupportFragmentManager(),
						LOG_TAG,
						AuthBaseActivity.this.getTitle().toString(),
						errorMessage,
						AuthBaseActivity.this
								.getString(R.string.dialog_positive_button_label_default),
						null, 1);
				AuthBaseActivity.this.dismissProgressDialog();

				Logger.logDetail(LOG_TAG,
						"DocomoIdAuthEventListener#onFailure", "END");
			}

			@Override
			public void onAuthSuccess(final OpalAccessInfo info) {
				Logger.logDetail(LOG_TAG,
						"DocomoIdAuthEventListener#onSuccess", "START");
				final Context applicationContext = AuthBaseActivity.this.getApplicationContext();
				final LoginManager loginManager = new LoginManager(
						applicationContext);
				// Every outcome except onSuccess closes the progress dialog; onSuccess leaves it
				// up for fetchUserInfo's callbacks to close.
				loginManager.requestLoginByAuthInfo(info,
						new LoginManager.LoginCallback() {

					@Override
					public void onVersionCheckFailed(
							final ApiResult result) {
						AuthBaseActivity.this.dismissProgressDialog();

						// With no result value no dialog appears, and the activity stays open with
						// the progress dialog already gone.
						if (result != null && result.value != null) {
							final GetVersionCheckResponse res = (GetVersionCheckResponse) result.value;
							// Stored before either dialog so the kind 99 positive button can open
							// it; it is stored for kind 98 too, whose positive button only
							// finishes.
							updateUrl = res.getUrl();

							// Result code 3 shows kind 98 with a detail label as its negative
							// button; any other code shows kind 99 with only an OK label.
							if (res.getResult()
									.shortValue() == 3) {
								SimpleDialogFragment
										.showDialog(
												AuthBaseActivity.this
														.getSupportFragmentManager(),
												LOG_TAG,
												AuthBaseActivity.this
														.getString(R.string.dialog_title_confirm),
												AuthBaseActivity.this
														.getString(R.string.version_check_sha2),
												AuthBaseActivity.this
														.getString(android.R.string.ok),
												AuthBaseActivity.this
														.getString(R.string.dialog_positive_button_label_detail2),
												98);
							} else {
								SimpleDialogFragment
										.showDialog(
												AuthBaseActivity.this
														.getSupportFragmentManager(),
												LOG_TAG,
												AuthBaseActivity.this
														.getString(R.string.version_check_title),
												AuthBaseActivity.this
														.getString(R.string.version_check_message),
												AuthBaseActivity.this
														.getString(android.R.string.ok),
												null,
												99);
							}
						}
					}

					@Override
					public void onSystemUnusable(
							final ApiResult result) {
						// A system-unusable response returns to the login screen and clears the
						// task, which removes this activity without an explicit finish.
						AuthBaseActivity.this.dismissProgressDialog();
						final Intent intent = new Intent(
								AuthBaseActivity.this,
								WmLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						AuthBaseActivity.this
								.startActivity(intent);
					}

					@Override
					public void onError(final ApiResult result) {
						AuthBaseActivity.this.dismissProgressDialog();
						// Login errors use alert type 2, while fetchUserInfo's error path uses
						// type 3.
						SdkErrorDialogs
								.showAlertByType(
										AuthBaseActivity.this,
										AuthBaseActivity.this
												.getSupportFragmentManager(),
										result,
										2);
					}

					@Override
					public void onSuccess() {
						// fetchUserInfo only issues an asynchronous request, so launchOnResume is
						// set at once; from then on any onResume of this activity opens the
						// launcher, independent of where the user-info routing leads.
						AuthBaseActivity.this.fetchUserInfo();
						AuthBaseActivity.this.launchOnResume = true;

						// 血圧・体重のキャッシュ更新フラグを設定
						SharedPreferencesUtil
								.setKeyBloodCacheUpdate(
										applicationContext,
										true);
						// Both cache-update flags are written on the application context after the
						// user info request has been issued.
						SharedPreferencesUtil
								.setKeyWeightCacheUpdate(
										applicationContext,
										true);
					}
				});
				Logger.logDetail(LOG_TAG,
						"DocomoIdAuthEventListener#onSuccess", "END");
			}

		};
	}
}
