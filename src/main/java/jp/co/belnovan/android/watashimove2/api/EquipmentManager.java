/*
 * Wraps one shared SDK equipment object behind a lazily created singleton and turns its sequence
 * events into app callbacks. Each public call first checks that the equipment exists. The call is
 * skipped, or returns false, when the equipment is missing. The activate, register and upload
 * methods each follow the same order. First they set a WLSequenceListener on the shared equipment.
 * Then they start a background thread that runs the SDK operation. The listener maps state codes
 * to the caller's callback. Cancel and error events are also sent to CrashReporter with a label
 * from getErrorMessage. The static activated flag lets later activate calls report success without
 * running the SDK again.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.CrashReporter;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.ixdadex.healthcare.wl.android.module.WLEquipment;
import jp.co.ixdadex.healthcare.wl.android.module.WLSequenceListener;

public class EquipmentManager {
	private static final String TAG = "z";

	// Set once the SDK activation has completed, so later calls skip it
	private static boolean activated = false;

	/**
	 * Created on the first getInstance call and never cleared in this class, so every caller
	 * shares one equipment and one listener slot.
	 */
	private static EquipmentManager instance = null;
	/**
	 * Each method checks this for null before use and does nothing when it is null (changeIntent
	 * returns false instead).
	 */
	private WLEquipment equipment = null;

	private EquipmentManager() {

	}

	/**
	 * Only the first call's context and intent reach WLEquipment.getInstance. Later calls ignore
	 * both arguments and return the existing instance, so a new intent must go through
	 * changeIntent instead.
	 */
	public static EquipmentManager getInstance(Context context, Intent intent) {

		Logger.logDetail(TAG, "getInstance", "START");

		if (instance == null) {

			instance = new EquipmentManager();
			instance.equipment = WLEquipment.getInstance(context, intent);
		}

		Logger.logDetail(TAG, "getInstance", "END");

		return instance;
	}

	// region Public Methods

	public boolean changeIntent(Intent intent) {

		Logger.logDetail(TAG, "changeIntent", "START");

		// Defaults to false, so a missing equipment looks the same to the caller as an SDK
		// refusal.
		boolean ret = false;
		if (this.equipment != null) {
			ret = this.equipment.changeIntent(intent);
		}

		Logger.logDetail(TAG, "changeIntent", "END");

		return ret;
	}

	public void disableForegroundDispatch(Activity activity) {

		Logger.logDetail(TAG, "disableForegroundDispatch", "START");

		if (this.equipment != null) {
			// Any Exception from the SDK is logged and swallowed, so a failure here never reaches
			// the calling activity.
			try {
				this.equipment.disableForegroundDispatch(activity);
			} catch (Exception e) {
				Logger.logErrorDetail(TAG, "disableForegroundDispatch", e);
			}
		}

		Logger.logDetail(TAG, "disableForegroundDispatch", "END");
	}

	public void enableForegroundDispatch(Activity activity) {

		Logger.logDetail(TAG, "enableForegroundDispatch", "START");

		if (this.equipment != null) {
			try {
				this.equipment.enableForegroundDispatch(activity);
			} catch (Exception e) {
				Logger.logErrorDetail(TAG, "enableForegroundDispatch", e);
			}
		}

		Logger.logDetail(TAG, "enableForegroundDispatch", "END");
	}

	public void finalizeDeviceService() {

		Logger.logDetail(TAG, "finalizeDeviceService", "START");

		if (this.equipment != null) {
			try {
				this.equipment.finalizeDeviceService();
			} catch (Throwable e) {
				Logger.logErrorDetail(TAG, "finalizeDeviceService", e);
			}
		}

		Logger.logDetail(TAG, "finalizeDeviceService", "END");
	}

	public void interrupt() {

		Logger.logDetail(TAG, "interrupt", "START");

		if (this.equipment != null) {
			// Unlike the dispatch and finalize wrappers, this call has no try block, so anything
			// the SDK throws goes back to the caller.
			this.equipment.interrupt();
		}

		Logger.logDetail(TAG, "interrupt", "END");
	}

	// endregion Public Methods

	// region Public Inner Classes

	public static class SequenceException extends Exception {

		/**
		 * code holds the SDK param and state holds the sequence state. The constructor's last
		 * argument is not stored; only msg becomes the exception message.
		 */
		int code, state;

		/**
		 * The arguments are ordered (state, code), while the field is declared code first. Callers
		 * here pass the SDK param as code.
		 */
		SequenceException(String msg, int state, int code, String message) {

			super(msg);
			this.state = state;
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		public int getState() {
			return state;
		}
	}

	/**
	 * In all three callbacks, state and param are the SDK values passed on. errorDialogMessage is
	 * non-null only on the error path, where it comes from AppUtils.getNfcErrorMessage.
	 */
	public interface ActivateCallback {
		public void onActivateResult(int state, int param, String message, String errorDialogMessage);
	}

	public interface RegistCallback {
		public void onRegistResult(int state, int param, String message, String errorDialogMessage);
	}

	public interface UploadCallback {
		public void onUploadResult(int state, int param, String message, String errorDialogMessage);
	}

	// endregion Public Inner Classes

	public void activate(final Context context, final ActivateCallback callback) {

		Logger.logDetail(TAG, "activate", "START");

		if (this.equipment == null) {
			Logger.logDetail(TAG, "activate", "mEquipment is null");
		} else {
			// States 0 and 1 are only logged. State 2 calls back, reports and clears the flag.
			// State 3 calls back and sets the flag. State -1 and any unknown state fall through to
			// the shared error path below the switch.
			this.equipment.setEventListener(new WLSequenceListener() {
				@Override
				public void sequenceAction(int state, int param, String message) {

					Logger.logDetail(TAG, "ActivateListener#sequenceAction", "START");

					// Example: state -1 with param 4 logs once in case -1, then breaks out. The
					// error path labels it with getErrorMessage(4), reports it, calls back with a
					// dialog message, and clears activated.
					switch (state) {
						case -1:
							Logger.logInfo("アクティベート", "エラー : " + param + ", ERROR: " + message);
							break;
						case 0:
							Logger.logInfo(TAG, "ActivateListener 開始 param:" + param + " message:" + message);

							Logger.logDetail(TAG, "ActivateListener#sequenceAction", "END");
							return;
						case 1:
							Logger.logInfo(TAG, "ActivateListener 進捗 param:" + param + " message:" + message);

							Logger.logDetail(TAG, "ActivateListener#sequenceAction", "END");
							return;
						case 2:
							Logger.logInfo(TAG, "ActivateListener 中断 param:" + param + " message:" + message);

							// The callback fires before the crash report and before the flag is
							// cleared, so a callback that checks activated still sees its old
							// value.
							callback.onActivateResult(state, param, message, null);

							SequenceException ex = new SequenceException(
									"ActivateListener 取消", state, param, message);
							CrashReporter.reportException(context, ex);

							// Clearing the flag makes the next activate call run the SDK
							// activation again instead of taking the shortcut.
							EquipmentManager.activated = false;

							Logger.logDetail(TAG,
									"ActivateListener#sequenceAction", "END");
							return;
						case 3:
							Logger.logInfo(TAG, "ActivateListener 完了 param:" + param + " message:" + message);

							callback.onActivateResult(state, param, message, null);

							// This is the only place the flag becomes true, so the shortcut in
							// activate needs an earlier state-3 event in this process.
							EquipmentManager.activated = true;

							Logger.logDetail(TAG, "ActivateListener#sequenceAction", "END");
							return;
						default:
							break;
					}

					// Reached by state -1 and by any state the switch does not handle.
					Logger.logInfo(
							TAG,
							"ActivateListener エラー param:" + getErrorMessage(param) + "(" + param + ") message:" + message);

					SequenceException e = new SequenceException(
							"ActivateListener エラー param:" + getErrorMessage(param), state, param, message);
					CrashReporter.reportException(context, e);

					callback.onActivateResult(state, param, message, AppUtils.getNfcErrorMessage(context, param));

					EquipmentManager.activated = false;

					Logger.logDetail(TAG, "ActivateListener#sequenceAction", "END");
				}
			});

			// Read on the caller's thread but written from listener events, which can arrive on
			// another thread.
			if (EquipmentManager.activated == false) {
				Logger.logDetail(TAG, "activate", "SDK activate execute");
				// The SDK activation runs off the caller's thread. This method returns right away
				// and the outcome arrives only through the listener set above.
				Thread activateThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Logger.logDetail(TAG, "activate#Thread#run", "START");

						if (EquipmentManager.this.equipment != null) {
							EquipmentManager.this.equipment.activate(ApiConfig.getPassword(), ApiConfig.getDeviceSecret());
						}

						Logger.logDetail(TAG, "activate#Thread#run", "END");
					}
				});
				activateThread.start();

			} else {
				// The shortcut reports completion as state 3, param 0 and null message without
				// calling the SDK. The listener just set receives nothing in this case.
				callback.onActivateResult(3, 0, null, null);
				Logger.logDetail(TAG, "activate", "Skip, SDK activate execute, already done.");
			}
		}

		Logger.logDetail(TAG, "activate", "END");
	}

	public void registEquipment(final Activity activity, final RegistCallback callback) {
		Logger.logDetail(TAG, "registEquipment", "START");

		if (this.equipment != null) {
			// These calls are not wrapped in try blocks, unlike the public
			// enableForegroundDispatch and changeIntent wrappers. An SDK exception here therefore
			// ends registEquipment before any listener is set.
			this.equipment.enableForegroundDispatch(activity);
			this.equipment.changeIntent(activity.getIntent());
		}

		try {
			// Sleeps 500 ms on the calling thread before the listener is set. An interrupt is
			// logged, and the method then carries on.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Logger.logErrorDetail(TAG, "registEquipment", e);
		}

		if (this.equipment == null) {
			Logger.logDetail(TAG, "registEquipment", "mEquipment is null");
		} else {
			// Unlike activation, progress events (state 1) are also forwarded to the callback
			// here. Cancel reports go to the application context, not the activity.
			this.equipment.setEventListener(new WLSequenceListener() {
				@Override
				public void sequenceAction(int state, int param, String message) {

					Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "START");

					// States -1 and unknown values leave the switch and reach the error report
					// below. States 0 to 3 each return early.
					switch (state) {
						case -1:
							Logger.logInfo(
									TAG,
									"PreRegisterListener エラー param:" + param + ", ERROR: "
											+ message);
							break;
						case 0:
							Logger.logInfo(
									TAG,
									"PreRegisterListener 開始 param:" + param + " message:" + message);

							Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
							return;
						case 1:
							Logger.logInfo(
									TAG,
									"PreRegisterListener 進捗 param:" + param + " message:" + message);

							callback.onRegistResult(state, param, message, null);

							Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
							return;
						case 2:
							Logger.logInfo(
									TAG,
									"PreRegisterListener 中断 param:" + param + " message:" + message);
							SequenceException ex = new SequenceException(
									"ActivateListener 中断", state, param, message);
							CrashReporter.reportException(activity.getApplicationContext(), ex);

							callback.onRegistResult(state, param, message, null);

							Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
							return;
						case 3:
							Logger.logInfo(
									TAG,
									"PreRegisterListener 完了 param:" + param + " message:" + message);

							callback.onRegistResult(state, param, message, null);

							Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
							return;
						default:
							break;
					}

					// Unlike the activation error path, this path reports the crash without
					// logging a line of its own first.
					String msg = "PreRegisterListener：" + getErrorMessage(param);

					SequenceException e = new SequenceException(msg, state, param, message);
					CrashReporter.reportException(activity.getApplicationContext(), e);

					callback.onRegistResult(
							state, param, message,
							AppUtils.getNfcErrorMessage(activity.getApplicationContext(), param));

					Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
				}
			});

			Logger.logDetail(TAG, "registEquipment", "SDK registEquipment execute");
			Thread registEquipmentThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Logger.logDetail(TAG, "registEquipment#Thread#run", "START");

					if (EquipmentManager.this.equipment != null) {
						// Starts the SDK registration and then polls isRunning every 500 ms. The
						// thread stays alive until the SDK reports it has stopped, while the
						// results still arrive through the listener.
						EquipmentManager.this.equipment.registEquipment(1);

						while (EquipmentManager.this.equipment.isRunning() == true) {
							try {
								Thread.sleep(500);
							} catch (Throwable e) {
								Logger.logErrorDetail(TAG, "registEquipment", e);
							}
						}
					}

					Logger.logDetail(TAG, "registEquipment#Thread#run", "END");
				}
			});
			registEquipmentThread.start();
		}

		Logger.logDetail(TAG, "registEquipment", "END");
	}

	public void uploadVitalData(final Activity activity, final UploadCallback callback) {
		Logger.logDetail(TAG, "uploadVitalData", "START");

		if (this.equipment != null) {
			this.equipment.enableForegroundDispatch(activity);
			this.equipment.changeIntent(activity.getIntent());
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Logger.logErrorDetail(TAG, "uploadVitalData", e);
		}

		if (this.equipment == null) {
			Logger.logDetail(TAG, "uploadVitalData", "mEquipment is null");
		} else {
			// Every case breaks to the common END log and nothing falls through. Only state -1 is
			// treated as an error, and unknown states are ignored instead of reported.
			this.equipment.setEventListener(new WLSequenceListener() {

				// Message of progress step 6, passed on when the upload completes
				String lastMessage;

				@Override
				public void sequenceAction(int state, int param, String message) {

					Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "START");

					switch (state) {
						case 0:
							Logger.logInfo(
									TAG,
									"DataUploadListener 開始 param:" + param + " message:" + message);
							break;
						case 1:
							Logger.logInfo(
									TAG,
									"DataUploadListener 進捗 param:" + param + " message:" + message);

							// Only the progress message for param 6 is kept. If completion arrives
							// without a param-6 event before it, the completion callback gets a
							// null message.
							if (param == 6) {
								lastMessage = message;
							}

							callback.onUploadResult(state, param, message, null);
							break;
						case 2:
							Logger.logInfo(
									TAG,
									"DataUploadListener 中断 param:" + param + " message:" + message);

							SequenceException ex = new SequenceException(
									"ActivateListener 中断", state, param, message);
							CrashReporter.reportException(activity.getApplicationContext(), ex);
							callback.onUploadResult(state, param, message, null);
							break;
						case 3:
							Logger.logInfo(
									TAG,
									"DataUploadListener 完了 param:" + param + " message:" + message);

							// The completion callback passes the stored progress message instead
							// of the completion event's own message. Example: progress (1, 6, "a")
							// then completion (3, 0, "b") gives onUploadResult(3, 0, "a", null).
							callback.onUploadResult(state, param, lastMessage, null);
							break;
						case -1:
							// Built before logging, which calls getErrorMessage a second time for
							// the same code.
							String msg = "DataUploadListener：" + getErrorMessage(param);

							Logger.logInfo(
									TAG,
									"DataUploadListener エラー param:" + getErrorMessage(param) + "(" + param + ") message:" + message);
							SequenceException e = new SequenceException(msg, state, param, message);
							CrashReporter.reportException(activity.getApplicationContext(), e);

							callback.onUploadResult(
									state, param, message,
									AppUtils.getNfcErrorMessage(activity.getApplicationContext(), param));
							break;
						default:
							break;
					}

					Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
				}
			});

			Logger.logDetail(TAG, "uploadVitalData", "SDK uploadVitalData execute");
			Thread uploadDataThread = new Thread(new Runnable() {
				@Override
				public void run() {

					Logger.logDetail(TAG, "uploadVitalData#Thread#run", "START");

					if (EquipmentManager.this.equipment != null) {
						// The only differences from uploadVitalDataContinue are this
						// single-argument SDK call and the log tags. The thread polls isRunning in
						// the same way.
						EquipmentManager.this.equipment.uploadVitalData(0);

						while (EquipmentManager.this.equipment.isRunning() == true) {
							try {
								Thread.sleep(500);
							} catch (Throwable e) {
								Logger.logErrorDetail(TAG, "uploadVitalData", e);
							}
						}
					}

					Logger.logDetail(TAG, "uploadVitalData#Thread#run", "END");
				}
			});
			uploadDataThread.start();
		}

		Logger.logDetail(TAG, "uploadVitalData", "END");
	}

	/**
	 * Same order and listener logic as uploadVitalData. Only the SDK upload call at the end takes
	 * different arguments.
	 */
	public void uploadVitalDataContinue(final Activity activity, final UploadCallback callback) {
		Logger.logDetail(TAG, "uploadVitalDataContinue", "START");

		if (this.equipment != null) {
			this.equipment.enableForegroundDispatch(activity);
			this.equipment.changeIntent(activity.getIntent());
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Logger.logErrorDetail(TAG, "uploadVitalDataContinue", e);
		}

		if (this.equipment == null) {
			Logger.logDetail(TAG, "uploadVitalDataContinue", "mEquipment is null");

		} else {
			// A new listener is created on every call, so lastMessage starts as null for each
			// upload run.
			this.equipment.setEventListener(new WLSequenceListener() {

				// Message of progress step 6, passed on when the upload completes
				String lastMessage;

				@Override
				public void sequenceAction(int state, int param, String message) {

					Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "START");

					switch (state) {
						case 0:
							Logger.logInfo(TAG, "DataUploadListener 開始 param:" + param + " message:" + message);
							break;
						case 1:
							Logger.logInfo(TAG, "DataUploadListener 進捗 param:" + param + " message:" + message);
							if (param == 6) {
								lastMessage = message;
							}
							callback.onUploadResult(state, param, message, null);
							break;
						case 2:
							Logger.logInfo(TAG, "DataUploadListener 中断 param:" + param + " message:" + message);

							SequenceException ex = new SequenceException(
									"ActivateListener 中断", state, param, message);
							CrashReporter.reportException(activity.getApplicationContext(), ex);
							callback.onUploadResult(state, param, message, null);
							break;
						case 3:
							Logger.logInfo(TAG, "DataUploadListener 完了 param:" + param + " message:" + message);
							callback.onUploadResult(state, param, lastMessage, null);
							break;
						case -1:
							String msg = "DataUploadListener：" + getErrorMessage(param);

							Logger.logInfo(
									TAG,
									"DataUploadListener エラー param:" + getErrorMessage(param) + "(" + param + ") message:" + message);
							SequenceException e = new SequenceException(msg, state, param, message);
							CrashReporter.reportException(activity.getApplicationContext(), e);

							callback.onUploadResult(state, param, message,
									AppUtils.getNfcErrorMessage(activity.getApplicationContext(), param));
							break;
						default:
							break;
					}

					Logger.logDetail(TAG, "WLSequenceListener#sequenceAction", "END");
				}
			});

			Logger.logDetail(TAG, "uploadVitalDataContinue", "SDK uploadVitalData execute");
			Thread uploadDataThread = new Thread(new Runnable() {
				@Override
				public void run() {

					Logger.logDetail(
							TAG, "uploadVitalDataContinue#Thread#run", "START");

					if (EquipmentManager.this.equipment != null) {
						// Two-argument form of the SDK upload call, compared with the single
						// argument used by uploadVitalData.
						EquipmentManager.this.equipment.uploadVitalData(3, 0);

						while (EquipmentManager.this.equipment.isRunning() == true) {
							try {
								Thread.sleep(500);
							} catch (Throwable e) {
								Logger.logErrorDetail(
										TAG, "uploadVitalDataContinue", e);
							}
						}
					}

					Logger.logDetail(
							TAG, "uploadVitalDataContinue#Thread#run", "END");
				}
			});
			uploadDataThread.start();
		}

		Logger.logDetail(TAG, "uploadVitalDataContinue", "END");
	}

	// region Private Methods

	private static String getErrorMessage(int code) {

		Logger.logDetail(TAG, "outputError", "START");
		String error;

		// Maps SDK param codes to the Japanese labels used in log lines and crash-report messages.
		// Codes 2 and 3, negatives and anything above 33 fall to the default label. Example: 12
		// gives the FeliCa timeout label, while -1 gives the default.
		switch (code) {
			case 0:
				error = "未定義";
				break;
			case 1:
				error = "サーバメンテナンス中";
				break;
			case 4:
				error = "通信タイムアウト";
				break;
			case 5:
				error = "ユーザ操作による中断";
				break;
			case 6:
				error = "機器未登録";
				break;
			case 7:
				error = "チェックサムエラー";
				break;
			case 8:
				error = "ログイン失敗";
				break;
			case 9:
				error = "通信が許可されていない";
				break;
			case 10:
				error = "ネイティブのセキュリティ設定により FeliCa機能がロックされている為";
				break;
			case 11:
				error = "FeliCa機能をサポートしていない";
				break;
			case 12:
				error = "FeliCa通信でタイムアウトした";
				break;
			case 13:
				error = "対象の機器・機種以外のFeliCaとポーリングした";
				break;
			case 14:
				error = "FeliCa通信に失敗";
				break;
			case 15:
				error = "ポインタエラー";
				break;
			case 16:
				error = "サーバー通信失敗";
				break;
			case 17:
				error = "ポーリングタイムアウト";
				break;
			case 18:
				error = "認証キー不正";
				break;
			case 19:
				error = "他のスレッドが実行中";
				break;
			case 20:
				error = "データファイルの書き込みに失敗";
				break;
			case 21:
				error = "データファイルの読み込みに失敗";
				break;
			case 22:
				error = "キャッシュファイルの格納可能数が上限を超えた";
				break;
			case 23:
				error = "アクティベート未実施";
				break;
			case 24:
				error = "他のアプリケーションがFeliCaチップを使用中";
				break;
			case 25:
				error = "許可証が不正";
				break;
			case 26:
				error = "許可証の検証中にエラーが発生した";
				break;
			case 27:
				error = "MFCのバージョンが古い";
				break;
			case 28:
				error = "MFC Utilityのバージョンが古い";
				break;
			case 29:
				error = "FeliCaのサービス起動に失敗した";
				break;
			case 30:
				error = "おサイフケータイの初期設定が未実施";
				break;
			case 31:
				error = "FeliCaチップが異常";
				break;
			case 32:
				error = "キャッシュファイルの書き込みに失敗";
				break;
			case 33:
				error = "キャッシュファイルの読み込みに失敗";
				break;
			default:
				error = "予期せぬエラー";
				break;
		}

		// Logged under the tag outputError rather than the method's own name, so log searches must
		// use that tag.
		Logger.logDetail(TAG, "outputError", "Error: " + error);

		Logger.logDetail(TAG, "outputError", "END");

		return error;
	}

	// endregion Private Methods
}
