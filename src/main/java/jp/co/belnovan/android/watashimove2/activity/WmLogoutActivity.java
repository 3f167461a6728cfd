/*
 * Logs the user out by asking the server through LoginManager, then wiping local data and opening
 * the login screen. onResume shows a progress dialog and, unless the crash-report check takes
 * over, either starts the request once or runs cleanup for a success that arrived while paused.
 * The success callback runs cleanup at once only while the activity is in the foreground;
 * otherwise logoutSucceeded defers it to the next onResume. The crash-report dialog buttons record
 * the user's choice and then start the request themselves. Cleanup saves selected preferences and
 * the device-type selection rows, clears the stored data, then writes them back.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.Set;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.common.CrashReportHandler;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.storage.DeviceTypeSelection;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.storage.WmContentModel;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;
import jp.co.belnovan.android.watashimove2.storage.WmContract;
import jp.co.belnovan.android.watashimove2.storage.WmDatabaseHelper;

/**
 * ログアウト処理を行うActivity.<br>
 * 処理中にプログレスダイアログ表示し、ログアウトリクエストの結果を受けて画面遷移させる.
 * 
 */
public class WmLogoutActivity extends FragmentActivity implements
		DialogEventListener {

	private static final String LOG_TAG = WmLogoutActivity.class.getSimpleName();

	/**
	 * ログアウトが完了したかどうかのフラグ.
	 */
	private boolean logoutSucceeded = false;

	/**
	 * ログアウトをAPIに要求済みかどうかのフラグ.
	 */
	private boolean logoutRequested = false;

	/**
	 * 端末が内部的に保持しているデータをクリアし、ログイン画面へ遷移します.
	 */
	private void performLogoutCleanup() {
	    // The log labels use the name onLogoutAfter rather than this method's name. The
	    // device-type selection rows are read here so they can be bulk-inserted again after the
	    // content-provider wipe below.
	    Logger.logDetail(LOG_TAG, "onLogoutAfter", "START");

		// バックスタックをすべて破棄
		getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);

	    // 接続機器選択テーブルのデータだけはこの時点で保持しておく
	    Cursor c = getContentResolver().query(
	            WmContentProvider
	            .getContentUri(DeviceTypeSelection.class),
	            null, null, null, null);
	    // The list is sized to the cursor's row count. Each row's asSet() is added whole, so a row
	    // contributes nothing when that set is empty.
	    List<DeviceTypeSelection> deviceSelectionList = Lists.newArrayListWithCapacity(c.getCount());
	    // On an empty cursor moveToFirst returns false, the loop body never runs, and the list
	    // stays empty.
	    for (boolean hasNext = c.moveToFirst(); hasNext; hasNext = c
	            .moveToNext()) {
	        deviceSelectionList.addAll(WmContract.getObject(c, DeviceTypeSelection.class).asSet());
	    }
	    // The cursor is closed before the table deletions start.
	    c.close();

		/************************************************************ 
		 * WMユーザ情報(リソース)のクリア
		 ************************************************************/
	    // ログアウト後も保持する設定は、ここで読み出しておく
	    Set<String> loginAccounts = SharedPreferencesUtil.dumpLoginAccountList(this);
		// These values must be read before clearAll at the end of this block, which would erase
		// them; they are written back after the token is cleared.
		String localName = SharedPreferencesUtil
				.readLocalName(WmLogoutActivity.this);
		String deviceUuid = SharedPreferencesUtil.readDeviceUuid(this);
		boolean pushMB3TransSetting = SharedPreferencesUtil.readPushMB3TransSetting(this);
		boolean isAutoDataTransferChecked = SharedPreferencesUtil.readAutoDataTransferChecked(this);
		boolean showWeightDisplay = SharedPreferencesUtil.isShowWeight(this);
		boolean showStandardBodyWeightDisplay = SharedPreferencesUtil.isShowStandardBodyWeight(this);
		int weeklyAccStepStartDayOfWeek = SharedPreferencesUtil.readWeeklyAvgStepStartDayOfWeek(this);
		int privacyPolicyVersion = SharedPreferencesUtil.readPrivacyPolicyVersion(this);
		String versionName = SharedPreferencesUtil.getAppVersionName(this);
		SharedPreferencesUtil
				.clearAll(WmLogoutActivity.this);

		/************************************************************ 
		 * 歩数グラフデータファイルのクリア
		 ************************************************************/
		WmLogoutActivity.this.deleteFile("StepGraph.dat");

		/************************************************************ 
		 * ContentProviderデータのクリア
		 ************************************************************/
		for (WmContentModel table : WmDatabaseHelper.getTables()) {
			// 転送履歴は削除しない
			if ("transferhistory".equals(table.getTypeName())) {
				// Transfer history rows are kept across logout.
				continue;
			}
			// A delete with null selection and null arguments removes every row of that table.
			Uri URI = WmContentProvider.getContentUri(table.getType());
			WmLogoutActivity.this.getContentResolver()
					.delete(URI, null, null);
		}

		/************************************************************
		 * SDKトークンのクリア
		 ************************************************************/
		try {
			Logger.logInfo(LOG_TAG, "Delete SDK's token");
			// Any exception from clearing the token is only logged, so the rest of the cleanup
			// still runs.
			WatashiMoveApiHelper
					.clearAccessToken(WmLogoutActivity.this);
		} catch (Exception e) {
		    Logger.logWarningDetail(LOG_TAG, "onLogoutAfter", e);
		}
		
		// 接続機器選択テーブルのデータを再度入れる
		if(deviceSelectionList.size() > 0) {
            // Skipped when no rows were saved; otherwise every ContentValues array in the set is
            // bulk-inserted into the device-type selection table.
            for (ContentValues[] values : WmContract.getContentValuesArray(deviceSelectionList).asSet()) {
                getContentResolver()
                .bulkInsert(
                WmContentProvider.getContentUri(DeviceTypeSelection.class),
                        values);
            }
		}
		
		/************************************************************ 
		 * SharedPreferences(WM)の復元
		 ************************************************************/
		// 読み出しておいた設定を書き戻す
		SharedPreferencesUtil.restoreLoginAccountList(this, loginAccounts);
		SharedPreferencesUtil.writeLocalName(WmLogoutActivity.this, localName);
		SharedPreferencesUtil.writeDeviceUuid(this, deviceUuid);
		SharedPreferencesUtil.writePushMB3TransSetting(this, pushMB3TransSetting);
		SharedPreferencesUtil.writeAutoDataTransferChecked(this, isAutoDataTransferChecked);
		SharedPreferencesUtil.setWeightDisplayFlag(this, showWeightDisplay);
		// The BMI date display flag is written from showWeightDisplay, the same value as the
		// weight flag; no separate BMI value is read above.
		SharedPreferencesUtil.setBmiDateDisplayFlag(this, showWeightDisplay);
		SharedPreferencesUtil.setStandardBodyWeightDisplayFlag(this, showStandardBodyWeightDisplay);
		SharedPreferencesUtil.writeWeeklyAvgStepStartDayOfWeek(this, weeklyAccStepStartDayOfWeek);
        SharedPreferencesUtil.writePrivacyPolicyVersion(this, privacyPolicyVersion);
        // The app version name is restored too, so it survives the clearAll above.
        SharedPreferencesUtil.setAppVersionName(this, versionName);

        /************************************************************ 
         * 血圧管理csvファイルのクリア
         ************************************************************/
		File path = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// The CSV files live in the app's external Downloads directory.
		String pathName = path.getPath();
		File dir = new File(pathName);
		   // ファイル一覧を取得する
		File[] files = dir.listFiles();

		// File.listFiles returns null when the path is not a directory or cannot be read; that
		// case is only logged.
		if (files != null) {
			for (File file : files) {
				String fileName;
				// Only regular files whose name starts with the blood-pressure export prefix and
				// ends with the CSV extension, both from string resources, are deleted; any other
				// entry is left in place.
				if (file.isFile()
						&& file.getName()
								.startsWith(
										this.getString(R.string.activity_blood_file_export_csv_file))
						&& file.getName()
								.endsWith(
										this.getString(R.string.csv_save_location_filename_extension))) {
					fileName = file.getName();
					// A failed delete is logged and the loop simply moves on to the next file.
					if (file.delete()) {
						Logger.logInfo(LOG_TAG, fileName + "を削除");
					} else {
						Logger.logInfo(LOG_TAG, fileName + "の削除に失敗");
					}

				} else {
					Logger.logInfo(LOG_TAG, "削除対象外");
				}
			}
		} else {
			Logger.logInfo(LOG_TAG, "ファイル無し");
		}

		// CLEAR_TASK together with NEW_TASK starts the login screen in a fresh task, discarding
		// this activity and everything beneath it.
		Intent intent = new Intent(getApplicationContext(),
				WmLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		// アクティビティ破棄
		this.finish();

		// ログイン時にトップ画面が更新されるようにする
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
		((WmApplication) getApplicationContext()).setUpdateDescriptionShowFlg(true);

		// finish() only asks for destruction, so the top-screen and update-description flags set
		// after it are still written before this line runs.
		Logger.logDetail(LOG_TAG, "onLogoutAfter", "END");
	}

	/**
	 * ログアウトをAPIに要求する
	 */
	private void startLogout() {
	    Logger.logDetail(LOG_TAG, "logout", "START");
	    // Set before the asynchronous request so a later onResume does not send a second one.
	    logoutRequested = true;
		new LoginManager(this).requestLogout(new LoginManager.LogoutCallback() {
			@Override
			public void onSuccess() {
			    Logger.logDetail(LOG_TAG, "onSuccess", "logout success");
			    // Recorded first so that, if the activity is paused, onResume can still run the
			    // cleanup later.
			    logoutSucceeded = true;
			    if (!inBackground) {
			        Logger.logDetail(LOG_TAG, "logout", "not background");
			        performLogoutCleanup();
			    }
			}

			@Override
			public void onError(ApiResult result) {
				// On failure the activity just finishes, with no local data cleared; statusCode is
				// cast to int only for the log text.
				Logger.logInfo(LOG_TAG, "onError : " + (int) result.statusCode);
				finish();
			}
		});
	    Logger.logDetail(LOG_TAG, "logout", "END");
	}

	@Override
	public void onClickPositiveButton(int id) {
		// Any dialog other than id 1 sends the user straight to the login screen without a logout
		// request.
		if (id != 1) {
			Intent intent = new Intent(getApplicationContext(),
					WmLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			// アクティビティ破棄
			this.finish();
			return;
		}
		
		// Once the first-crash-report flag is cleared, the click returns without starting logout.
		if(!SharedPreferencesUtil.readFirstCrashReport(this)) {
			return;
		}
		
        // The flag is cleared before anything else, so later clicks take the early return above.
        SharedPreferencesUtil.writeFirstCrashReport(this, false);

		// 「はい」ボタン
	    SharedPreferencesUtil.writeSendCrashReport(this, true);

        // The send choice is saved before the handler runs, and logout starts only after it.
        CrashReportHandler.handleCrashReportOnStart(this, getSupportFragmentManager());
        startLogout();
	}

	@Override
	public void onClickNegativeButton(int id) {
		// Same flow as the positive button, except the crash report choice is stored as false.
		if (id != 1) {
			Intent intent = new Intent(getApplicationContext(),
					WmLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			// アクティビティ破棄
			this.finish();
			return;
		}
		
		if(!SharedPreferencesUtil.readFirstCrashReport(this)) {
			return;
		}
		
		SharedPreferencesUtil.writeFirstCrashReport(this, false);
		
		// 「いいえ」ボタン
        SharedPreferencesUtil.writeSendCrashReport(this, false);

        CrashReportHandler.handleCrashReportOnStart(this, getSupportFragmentManager());
        startLogout();
	}

	/**
	 * Dismissal needs no handling here.
	 */
	@Override
	public void onDismiss(int id) {

	}

	/**
	 * Cancellation also needs no handling.
	 */
	@Override
	public void onCancel(int id) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    Logger.logDetail(LOG_TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wm_logout);

		// A non-zero status makes the BLE disconnect run on a separate thread so onCreate is not
		// blocked.
		if (((WmApplication) getApplication()).getCurrentStatus() != 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// BLE接続が確立している場合は切断
					BleAutoIntentService.forceDisconnect(WmLogoutActivity.this.getApplication());
				}
			}).start();
		}
		Logger.logDetail(LOG_TAG, "onCreate", "END");
	}

	/**
	 * True from onPause until onResume; the logout success callback reads it to decide whether
	 * cleanup runs now or waits.
	 */
	private boolean inBackground = false;

	@Override
	protected void onPause() {
		Logger.logDetail(LOG_TAG, "onPause", "START");
		super.onPause();
		// The progress dialog is hidden while paused and shown again in onResume.
		ProgressDialogFragment.hide(getSupportFragmentManager());
		inBackground = true;
		Logger.logDetail(LOG_TAG, "onPause", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(LOG_TAG, "onResume", "START");
		super.onResume();
		
		ProgressDialogFragment.show(getSupportFragmentManager(),
	                    R.string.wm_progress_execute);
		
		inBackground = false;
		
		// While the crash-report check is in progress, logout is left to the dialog buttons, which
		// call startLogout themselves.
		if(CrashReportHandler.checkCrashReport(this, this, getSupportFragmentManager())) {
			// クラッシュレポートの確認中は、このメソッドを抜ける
			Logger.logDetail(LOG_TAG, "onResume", "END");
			return;
		}
		// A success that arrived while paused is finished here: the dialog is hidden, then cleanup
		// runs.
		if (logoutSucceeded) {
		    Logger.logInfo(LOG_TAG, "resume");
	        ProgressDialogFragment.hide(getSupportFragmentManager());
		    performLogoutCleanup();
		}
		else if (!logoutRequested) {
	        startLogout();
		}
		Logger.logDetail(LOG_TAG, "onResume", "END");
	}
}
