/*
 * Shows the record-entry menu, with four buttons guarded against rapid taps. The weight and blood
 * buttons open their add screens with today's year, 1-based month and day. The temperature button
 * opens its screen with no extras. The memo button fetches today's memo under a progress dialog
 * and opens the memo screen in new or edit mode. Fetch errors are shown as dialogs that report
 * back to this fragment, and a positive answer on request id 1 retries the fetch. The activity and
 * fragment manager captured on attach are used by every handler.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.BloodRecordAddActivity;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.MemoRecordModActivity;
import jp.co.belnovan.android.watashimove2.activity.TemperatureRecordModActivity;
import jp.co.belnovan.android.watashimove2.activity.WeightRecordAddActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.MemoRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalMemo;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * Acts as the listener for the error dialogs, so their button events return to this fragment.
 */
public class ManualInputFragment extends Fragment implements SimpleDialogFragment.DialogEventListener {
    private static final String TAG = ManualInputFragment.class.getSimpleName();

    /**
     * Used for the application context, the action bar and the MainActivity tab call.
     */
    private AppCompatActivity activity;
    /**
     * The support fragment manager that hosts the progress and error dialogs.
     */
    private FragmentManager fragmentManager;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// 23.0以上では不使用
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
			return;
		}

	    Logger.logDetail( TAG, "onAttach" , "START");
	    // The host must be an AppCompatActivity, or this cast throws.
	    this.activity = (AppCompatActivity) activity;
	    fragmentManager = getActivity().getSupportFragmentManager();
	    Logger.logDetail( TAG, "onAttach" , "END");
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		Logger.logDetail(TAG, "onAttach" , "START");
		this.activity = (AppCompatActivity) getActivity();
		this.fragmentManager = getActivity().getSupportFragmentManager();
		Logger.logDetail(TAG, "onAttach" , "END");
	}

	/**
	 * Cancel, negative and dismiss events from the dialogs are only logged.
	 */
	@Override
	public void onCancel(int requestId) {
		Logger.logDetail( TAG, "onCancel", "START" );
		Logger.logDetail( TAG, "onCancel", "END" );
	}

	@Override
	public void onClickNegativeButton(int requestId) {
		Logger.logDetail( TAG, "onClickNegativeButton", "START" );
		Logger.logDetail( TAG, "onClickNegativeButton", "END" );
	}

	@Override
	public void onClickPositiveButton(int requestId) {
		Logger.logDetail( TAG, "onClickPositiveButton", "START" );
		// Id 1 is passed to every error dialog except the certificate alert, so a positive press
		// there fetches the memo again.
		switch( requestId ) {
		case 1:
			loadLatestMemo();
			break;
		}
		Logger.logDetail( TAG, "onClickPositiveButton", "END" );
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logDetail( TAG, "onCreateView", "START" );

		this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_manual_input_list, container, false);

        // 体重・体脂肪率・骨格筋率入力ボタン
        final Button weightBtn = (Button)view.findViewById(R.id.manual_input_weight_btn);
        weightBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		// Drops taps that AppUtils rejects as too rapid, so one burst of taps opens only
        		// one screen.
        		if (!AppUtils.isClickAllowed()) {
					Logger.logInfo(TAG, "連打検知");
				    return;
				}

        		// アナリティクス用処理
        		AnalyticsEvents.sendTapEvent( activity.getApplication(), "記録画面の体重・体脂肪率・骨格筋率入力タップ" );

                // Today comes from DateTimeUtil.now and is split with a Calendar in the default
                // time zone.
                final Date date = DateTimeUtil.now();
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

    			// 記録追加画面へ遷移
                final Intent intent = new Intent(activity.getApplicationContext(),WeightRecordAddActivity.class);
				intent.putExtra("year", calendar.get(Calendar.YEAR));
				// Calendar.MONTH counts from 0, so March (2) is sent as 3.
				intent.putExtra("month", calendar.get(Calendar.MONTH) + 1);
				intent.putExtra("day", calendar.get(Calendar.DATE));
				ManualInputFragment.this.startActivity(intent);
			}
		});

        // 血圧・脈拍入力ボタン
        final Button bloodBtn = (Button)view.findViewById(R.id.manual_input_blood_btn);
        bloodBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		if (!AppUtils.isClickAllowed()) {
					Logger.logInfo(TAG, "連打検知");
				    return;
				}

        		// アナリティクス用処理
        		AnalyticsEvents.sendTapEvent( activity.getApplication(), "記録画面の血圧・脈拍入力タップ" );

                final Date date = DateTimeUtil.now();
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

    			// 記録追加画面へ遷移
                final Intent intent = new Intent(activity.getApplicationContext(),BloodRecordAddActivity.class);
				intent.putExtra("year", calendar.get(Calendar.YEAR));
				intent.putExtra("month", calendar.get(Calendar.MONTH) + 1);
				intent.putExtra("day", calendar.get(Calendar.DATE));
				ManualInputFragment.this.startActivity(intent);
			}
		});

        // 体温入力ボタン
        final Button temperatureBtn = (Button)view.findViewById(R.id.manual_input_temperature_btn);
        temperatureBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		if (!AppUtils.isClickAllowed()) {
					Logger.logInfo(TAG, "連打検知");
				    return;
				}

        		// アナリティクス用処理
        		AnalyticsEvents.sendTapEvent( activity.getApplication(), "記録画面の体温入力タップ" );

    			// 体温入力画面へ遷移
                final Intent intent = new Intent(activity.getApplicationContext(),TemperatureRecordModActivity.class);
				// Unlike weight and blood, no date extras are passed.
				ManualInputFragment.this.startActivity(intent);
			}
		});

        // メモ入力ボタン
        final Button memoBtn = (Button)view.findViewById(R.id.manual_input_memo_btn);
        memoBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		// Same rapid-tap guard; it also keeps a second memo fetch from starting while one
        		// is in progress.
        		if (!AppUtils.isClickAllowed()) {
					Logger.logInfo(TAG, "連打検知");
				    return;
				}

        		// アナリティクス用処理
        		AnalyticsEvents.sendTapEvent( activity.getApplication(), "記録画面のメモ入力タップ" );

        		// メモの最新情報取得
        		loadLatestMemo();
			}
		});

		Logger.logDetail( TAG, "onCreateView", "END" );
		return view;
	}
    @Override
	public void onDismiss(int requestId) {
		Logger.logDetail( TAG, "onDismiss", "START" );
		Logger.logDetail( TAG, "onDismiss", "END" );
	}

	/**
	 * メモの最新情報を取得する
	 */
	private void loadLatestMemo() {
		// 通信中ダイアログ表示
        showProgressDialog();

        // 最新のメモ情報を取得
        final Date date = DateTimeUtil.now();
        // Start and end are the same instant, so the fetch covers only today.
        final MemoRequest req = new MemoRequest(activity.getApplicationContext());
        req.requestFetch(date, date, new GenericListener() {

			@Override
			public <T> void onNotify(T data) {
				// 通信中ダイアログ消去
				ManualInputFragment.this.dismissProgressDialog();

				Logger.logDetail( TAG, "onVitalDataLoaded", "START" );
				// Skips starting the memo screen when the fragment is no longer attached.
				if (ManualInputFragment.this.isAdded()) {
					final VitalMemo vitalMemo = (VitalMemo)data;

					// メモを入力する
					int registerMode = 0;
					String inputDate = DateTimeUtil.formatNow("yyyyMMdd");
					String memo = null;
					if (vitalMemo != null && vitalMemo.memo != null && vitalMemo.memo.length > 0) {
						memo = vitalMemo.memo[0];
						registerMode = 1;
						inputDate = DateTimeUtil.formatNow("yyyy-MM-dd'T'HH:mm:ssZ");
					}
					final Intent intent = new Intent(ManualInputFragment.this.activity.getApplicationContext(), MemoRecordModActivity.class);
					// The memo extra is sent only in edit mode.
					if (memo != null) {
						intent.putExtra("memo", memo);
					}
					intent.putExtra("register_mode", registerMode);
					intent.putExtra("date", inputDate);
					ManualInputFragment.this.startActivity(intent);
				}
				Logger.logDetail( TAG, "onVitalDataLoaded", "END" );
			}

		}, new ApiErrorListener() {

			// Each error handler closes the progress dialog before showing its own error dialog.
			@Override
			public void onHttpError(WatashiMoveHttpException e) {
				Logger.logDetail( TAG, "onError", "START" );
				ManualInputFragment.this.dismissProgressDialog();
				// Request id 1 makes the positive button retry through onClickPositiveButton.
				SdkErrorDialogs.showHttpErrorForFragment(ManualInputFragment.this, ManualInputFragment.this.fragmentManager, e, 1);
				Logger.logDetail( TAG, "onError", "END" );
			}

			@Override
			public void onWatashiMoveError(WatashiMoveException e) {
				Logger.logDetail( TAG, "onError", "START" );
				ManualInputFragment.this.dismissProgressDialog();
				SdkErrorDialogs.showUnknownErrorForFragment(ManualInputFragment.this, ManualInputFragment.this.fragmentManager, e, 1);
				Logger.logDetail( TAG, "onError", "END" );
			}

			@Override
			public void onApiError(WatashiMoveApiException e) {
				Logger.logDetail( TAG, "onError", "START" );
				ManualInputFragment.this.dismissProgressDialog();
				SdkErrorDialogs.showApiErrorForFragment(ManualInputFragment.this, ManualInputFragment.this.fragmentManager, e, 1);
				Logger.logDetail( TAG, "onError", "END" );
			}

			@Override
			public void onResultReceived(SslCertificateException e) {
				Logger.logDetail( TAG, "onError", "START" );
				ManualInputFragment.this.dismissProgressDialog();
				// The certificate alert uses id 0x62, which onClickPositiveButton does not handle,
				// so its positive button does not retry.
				SdkErrorDialogs.showCertificateRevocationAlertForFragment(ManualInputFragment.this, ManualInputFragment.this.fragmentManager, e, 0x62);
				Logger.logDetail( TAG, "onError", "END" );
			}

			@Override
			public void onConfigurationError(ConfigurationException e) {
				Logger.logDetail( TAG, "onError", "START" );
				ManualInputFragment.this.dismissProgressDialog();
				SdkErrorDialogs.showConfigErrorForFragment(ManualInputFragment.this, ManualInputFragment.this.fragmentManager, e, 1);
				Logger.logDetail( TAG, "onError", "END" );
			}

		});

	}

	@Override
	public void onResume() {
		Logger.logDetail( TAG, "onResume", "START" );
	    super.onResume();

	    // Sets the record screen title on the action bar each time the fragment resumes.
	    AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, R.string.title_activity_manual_input, false);

	    // アナリティクス用処理
	    AnalyticsEvents.sendScreenView(activity.getApplication(), "記録");

	    ((MainActivity)activity).enableTabs( TAG );
	    Logger.logDetail( TAG, "onResume", "END" );
	}

	/**
	 * 通信中ダイアログ表示
	 */
	private void showProgressDialog(){
		Logger.logDetail( TAG, "showProgressDialog" , "START" );
		// Requires fragmentManager, which is set on attach.
		ProgressDialogFragment.show( fragmentManager, R.string.wm_progress_execute );
		Logger.logDetail( TAG, "showProgressDialog" , "END" );
	}

	/**
	 * 通信中ダイアログ消去
	 */
	private void dismissProgressDialog() {
		Logger.logDetail( TAG, "dismissProgressDialog", "START" );
		// Called from both the success and error callbacks so the dialog always closes when a
		// fetch finishes.
		ProgressDialogFragment.hide( fragmentManager );
		Logger.logDetail( TAG, "dismissProgressDialog", "END" );
	}

	@Override
	public void onStart() {
		Logger.logDetail( TAG, "onStart" , "START");
		super.onStart();
		Logger.logDetail( TAG, "onStart" , "END");
	}

}
