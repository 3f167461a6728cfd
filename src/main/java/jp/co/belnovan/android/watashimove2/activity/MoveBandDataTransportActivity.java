/*
 * Fetches the band's settings from the API once per screen instance and shows the sync-complete
 * status with a battery level icon and text. onResume starts a worker thread running
 * SettingLoadTask, which calls the API and posts the result back to the UI thread. There,
 * deliverResult either shows the result area or opens an error dialog. The dialog's buttons come
 * back through the listener callbacks at the end of the class, to retry or to return to the main
 * screen. The complete button either just closes this screen or restarts the main screen in a
 * fresh task, depending on an application-wide back flag.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.model.MoveBandEqSetting.MoveBandNumberInfo;
import jp.co.belnovan.android.watashimove2.model.MoveBandSettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.WatashiMoveException;

/**
 * ウォーキングデータ転送完了用アクティビティ
 */
public class MoveBandDataTransportActivity extends ToolbarActivity implements DialogEventListener {
	private static final String logTag = MoveBandDataTransportActivity.class.getSimpleName();

	public static enum ConnectionType {
		BLE, NFC
	}

	/**
	 * Set in onCreate and cleared on the first onResume, so returning from another app or a dialog
	 * does not fetch again. Retries go through startTransport directly instead.
	 */
	private boolean transportPending = true;
	
	private View.OnClickListener completeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Disabled first so a second tap cannot call finish or start MainActivity a second
			// time.
			getCompleteButton().setEnabled(false);
			// When the application's back flag is set, finishing returns to the previous screen.
			// Otherwise the task is rebuilt with MainActivity at its root.
			if (((WmApplication) getApplication()).isBackFlag()) {
				finish();
			} else {
				returnToMain();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(logTag, "onCreate", "START");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moveband_data_transport);
		this.transportPending = true;
		Logger.logDetail(logTag, "onCreate", "END");
	}

	@Override
	public void onResume() {
		Logger.logDetail(logTag, "onResume", "START");
		super.onResume();

		if (this.transportPending) {
			this.transportPending = false;
			Logger.logDetail(logTag, "onResume", "execute");
			this.startTransport();
		}

		Logger.logDetail(logTag, "onResume", "END");
	}

    @Override
    protected void onStart() {
        Logger.logDetail(logTag, "onStart", "START");
        super.onStart();

        // Bound in onStart rather than onCreate, so the same listener is attached again each time
        // the screen becomes visible.
        this.bindCompleteButton();

        Logger.logDetail(logTag, "onStart", "END");
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindCompleteButton() {
		this.getCompleteButton().setOnClickListener(this.completeClickListener);
	}

	// 設定取得処理実行
	private void startTransport() {
		Logger.logDetail(logTag, "execute", "START");
		
		// Runnableスタート
		Thread t = new Thread(new SettingLoadTask(this));
		// The API call blocks, so it runs off the UI thread. SettingLoadTask hands its result back
		// through runOnUiThread.
		t.start();
		Logger.logDetail(logTag, "execute", "END");
	}

	// ====== ここから画面制御 =====
	/**
	 * 完了ボタン取得
	 * 
	 * @return ボタン
	 */
	private Button getCompleteButton() {
		return this.findButton(R.id.complete_button);
	}

	/**
	 * 同期結果表示領域ビュー取得
	 * 
	 * @return ビュー
	 */
	private LinearLayout getSyncResultContainer() {
		return (LinearLayout) this.findViewById(R.id.sync_result_container);
	}

	/**
	 * 状況表示テキスト取得
	 * 
	 * @return テキスト
	 */
	private TextView getSyncStatusText() {
		return this.findTextView(R.id.sync_status_text);
	}

	/**
	 * 状態表示テキスト設定
	 * 
	 * @param statusText
	 *            テキスト
	 */
	private void setStatusText(String statusText) {
		this.getSyncStatusText().setText(statusText);
	}

	/**
	 * 処理結果を画面に反映させるハンドラ
	 * 
	 * @param data
	 *            処理結果
	 */
	private void showTransportResult(MoveBandNumberInfo data) {
		Logger.logDetail(logTag, "setTransportResult", "START");
		MoveBandSettingInfo info = data.settinginfo;
		// -1 stands for unknown. It matches no case below, so battery_image stays 0 and the
		// battery container stays hidden.
		int remainingPower = -1;
		if(info != null) {
			remainingPower = info.remainingPower;
		}
		this.setStatusText(this.getString(R.string.label_gadjet_sync_complete));
		Logger.logInfo(logTag, "バッテリー残量：" + remainingPower);
		int battery_image = 0;
		int battery_txt = 0;
		// Maps the level to an image and a text. For example, 3 selects battery03 and
		// remaining_power_level2, while 0, -1 or 11 match nothing.
		switch(remainingPower) {
			case 1:
				// 10%
				battery_image = R.drawable.battery04;
				battery_txt = R.string.remaining_power_level1;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// 20-50%
				battery_image = R.drawable.battery03;
				battery_txt = R.string.remaining_power_level2;
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				// 60-90%
				battery_image = R.drawable.battery02;
				battery_txt = R.string.remaining_power_level3;
				break;
			case 10:
				// 100%
				battery_image = R.drawable.battery01;
				battery_txt = R.string.remaining_power_level4;
				break;
		}
		// 0 means no case matched, since a valid drawable resource ID is never 0.
		if(battery_image != 0) {
			((ImageView)findViewById(R.id.remaining_power_image)).setImageResource(battery_image);
			((TextView)findViewById(R.id.remaining_power_txt)).setText(battery_txt);
			findViewById(R.id.remaining_power_container).setVisibility(View.VISIBLE);
		}
		this.getSyncResultContainer().setVisibility(View.VISIBLE);
		// Marks the top screen's vital data and the walk cache as stale, so they reload after this
		// sync.
		SharedPreferencesUtil.setNeedUpdateTopVital(this.getApplicationContext(), true);
		((WmApplication) getApplication()).setWalkCacheUpdated(true);
		Logger.logInfo(logTag, "[moveband2 sync complete!!]");
		Logger.logDetail(logTag, "setTransportResult", "END");
	}

    /**
     * アプリのTOPへ戻る
     */
    private void returnToMain() {
        final Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task so MainActivity becomes its only
        // activity, and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

	/**
	 * 指定されたIDのButtonを取得する
	 * 
	 * @param id
	 *            View ID
	 * @return Button View
	 */
	protected Button findButton(int id) {
		return (Button) this.findViewById(id);
	}

	// 設定値をバックグラウンドで取得し、結果をUIスレッドで画面に反映する
	private class SettingLoadTask implements Runnable {
        /**
         * Held for runOnUiThread and as the owner of the error dialog.
         */
        private final Activity activity;
		private final Context appContext;

		SettingLoadTask(Activity activity) {
            this.activity = activity;
            // The application context is used when an exception is turned into an ApiResult.
            this.appContext = activity.getApplicationContext();
		}

		/**
		 * Runs on the worker thread. A WatashiMoveException is turned into an ApiResult tagged
		 * "WMB-02" instead of being thrown, so deliverResult receives a result on success and on
		 * failure alike.
		 */
		protected ApiResult loadSetting() {
			Logger.logDetail(logTag, "MoveBandSettingRunnable#doInBackground", "START");
				try {
					// 設定値を取得
					ApiResult result = WatashiMoveApiHelper
							.getMoveBandEqSetting2(WatashiMoveApiHelper.getApi(getApplicationContext()));

					if (result.value == null) {
						// MoveBandNumberInfoがnullのときは初期値を生成
						MoveBandNumberInfo defaultInfo = new MoveBandNumberInfo();
						defaultInfo.number = 0;
						defaultInfo.settinginfo = new MoveBandSettingInfo();
						defaultInfo.settinginfo.remainingPower = -1;
					}
					return result;
				} catch (WatashiMoveException e) {
					Logger.logDetail(logTag, "MoveBandSettingRunnable#doInBackground", "END");
					return new ApiResult(e, appContext, "WMB-02");
			
				}
		}

		/**
		 * Runs on the UI thread because it changes views and may show a dialog.
		 */
		protected void deliverResult(ApiResult result) {
			Logger.logDetail(logTag, "MoveBandSettingRunnable#onPostExecute", "START");
			Object v = result.value;
			// With no value the result area stays hidden and a log line is written; a failed request
			// also shows its error dialog (request code 0: retry runs startTransport again, OK
			// returns to the main screen).
			if (v == null) {
				// MoveBandNumberInfoがnullのときは初期値を生成
				MoveBandNumberInfo defaultInfo = new MoveBandNumberInfo();
				defaultInfo.number = 0;
				defaultInfo.settinginfo = new MoveBandSettingInfo();
				defaultInfo.settinginfo.remainingPower = -1;
				Logger.logDetail(logTag, "MoveBandSettingRunnable#onPostExecute", "Battery info is nothing.");
				SdkErrorDialogs.showAlertByType(activity, getSupportFragmentManager(), result, 0);
			} else {
				// A non-null value is cast to MoveBandNumberInfo; any other type would throw
				// ClassCastException here.
				showTransportResult((MoveBandNumberInfo)v);
			}
			Logger.logDetail(logTag, "MoveBandSettingRunnable#onPostExecute", "END");
		}

		@Override
		public void run() {
			// Only the API call runs on this worker thread. Everything that touches views is
			// posted to the UI thread.
			final ApiResult result = loadSetting();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deliverResult(result);
                }
            });
		}
	};

	@Override
	public void onClickPositiveButton(int requestCode) {
		// Only request code 0, used by the error dialog in deliverResult, retries. Each retry
		// starts a new worker thread.
		if (requestCode == 0) {
			startTransport();
		}
	}

	@Override
	public void onClickNegativeButton(int requestCode) {
		// Any negative button returns to the main screen in a cleared task, whatever the request
		// code.
		returnToMain();
	}

	@Override
	public void onDismiss(int requestCode) {
		// Do nothing
	}

	/**
	 * Cancelling the dialog leaves the screen as it is, with the result area still hidden.
	 */
	@Override
	public void onCancel(int requestCode) {
		// Do nothing
	}
}
