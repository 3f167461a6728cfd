/*
 * Shows the new-member registration screen, with HTML-formatted info texts and one button that
 * leads to DocomoIdAccountRegisterActivity. onCreate fills the texts, and onStart wires the
 * button, sizes it and sets up the action bar. onResume reports the screen view. A tap on the
 * button checks the network first; when offline, a retry dialog with code 101 is shown, and
 * onClickPositiveButton repeats the same check. The back key and every action bar item both return
 * to WmLoginActivity.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * WM新規会員登録一覧画面Activity
 * 
 *
 */
public class SelectAccountRegisterActivity extends AuthBaseActivity implements
		View.OnClickListener, SimpleDialogFragment.DialogEventListener {


	private static final String logTag = SelectAccountRegisterActivity.class.getSimpleName();
	
	/**
	 * on creat method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(logTag, "onCreate", "START");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_wm_account_register);

		// Each of the five text views gets its string resource run through AppUtils.fromHtml, so
		// the resources may carry markup.
		TextView infoWmRegister = (TextView)findViewById(R.id.wm_register_daccount_info_id);
		infoWmRegister.setText(	( AppUtils.fromHtml(getString(R.string.wm_register_info)) ));
		
		TextView infoDaccountHave = (TextView)findViewById(R.id.wm_register_daccount_have_id);
		infoDaccountHave.setText(	( AppUtils.fromHtml(getString(R.string.wm_register_daccount_info)) ));

		TextView infoDaccountHaveInfo = (TextView)findViewById(R.id.wm_register_daccount_have_info_id);
		infoDaccountHaveInfo.setText(	( AppUtils.fromHtml(getString(R.string.wm_register_daccount_have_info)) ));

		TextView nolinkTitleNohave = (TextView) findViewById(R.id.wm_register_daccount_nohave_id);
		nolinkTitleNohave.setText(	(AppUtils.fromHtml(getString(R.string.wm_register_daccount_nohave))));

		TextView nolinkTitleNohaveInfo = (TextView) findViewById(R.id.wm_register_daccount_nohave_info_id);
		nolinkTitleNohaveInfo.setText(	(AppUtils.fromHtml(getString(R.string.wm_register_daccount_nohave_info))));
		
		Logger.logDetail(logTag, "onCreate", "END");
	}

	/**
	 * Listeners and action bar setup run on every start, not only once at creation, so coming back
	 * to this screen applies them again.
	 */
	@Override
	protected void onStart() {
		Logger.logDetail(logTag, "onStart", "START");
		
		super.onStart();
		this.addEventListeners();
		setHomeAsUp(getActionBar());
		
		Logger.logDetail(logTag, "onStart", "END");
	}

	/**
	 * 各ボタン、　リンクにイベント付与
	 */
	private void addEventListeners() {
		Logger.logDetail(logTag, "addEventListeners", "START");
		
		this.findViewByResId(R.id.docomo_id_register_btn).setOnClickListener(this);

		// 端末に応じて縦横比を調整
		Button buttonDocomoIdBtn= (Button) findViewById(R.id.docomo_id_register_btn);
		// The height keeps a 300:40 ratio against 80% of the screen width. A width of 1080 gives
		// 1080*0.8=864, then 864/300=2.88, then 2.88*40=115.2, so the minimum height becomes 115
		// after the int cast truncates.
		double defHeight = AppUtils.getScreenWidth(this) * 0.8 / 300.0 * 40.0;
		buttonDocomoIdBtn.setMinHeight((int)defHeight);
		
		Logger.logDetail(logTag, "addEventListeners", "END");
	}
	
	/**
	 * ホーム戻るボタンを表示
	 * @param ab アクションバー
	 */
	public static void setHomeAsUp(ActionBar ab) {
		Logger.logDetail(logTag, "setHomeAsUp", "START");
		
		// Passing value 0 with mask DISPLAY_SHOW_HOME clears only the home-icon flag, so the up
		// arrow is shown while the app icon is hidden; the other display options keep their state.
		ab.setHomeButtonEnabled(true);
		ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		ab.setDisplayHomeAsUpEnabled(true);
		
		Logger.logDetail(logTag, "setHomeAsUp", "END");
	}
	
	/**
	 * Every menu item, not only home, is handled as a back press and reported as consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(logTag, "onOptionsItemSelected", "START");
		
		// ActionBarがタップされた時
		// 端末のバックキーをタップされた際と同じ処理
		this.onBackPressed();

		Logger.logDetail(logTag, "onOptionsItemSelected", "END");
		return true;
	}
	
	@Override
	public void onBackPressed() {
		Logger.logDetail(logTag, "onBackPressed", "START");
		// WmLoginActivity is started before super finishes this screen. CLEAR_TOP removes
		// activities stacked above an existing WmLoginActivity instance in its task.
		final Intent intent = new Intent(getApplicationContext(), WmLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(intent);
		super.onBackPressed();

		Logger.logDetail(logTag, "onBackPressed", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(logTag, "onResume", "START");

		super.onResume();
		AnalyticsEvents.sendScreenView(getApplication(), "WM新規会員登録一覧");

		Logger.logDetail(logTag, "onResume", "END");
	}

	/**
	 * ボタンsやアイコン押下時の処理（各遷移の振り分け）を行う
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		Logger.logDetail(logTag, "onClick", "START");
		
		// Stays null when offline or for any other view, so nothing is started at the end.
		Intent intent = null;
		if (v.getId() == R.id.docomo_id_register_btn) {
			// 新規登録ボタン
			Logger.logDetail(logTag, "onClick", "DocomoId連携:新規登録");
			AnalyticsEvents.sendTapEvent(getApplication(), "WM新規会員登録一覧画面のdアカウント新規作成タップ");
			if (AppUtils.isNetworkConnected(this)) {
				intent = new Intent(this, DocomoIdAccountRegisterActivity.class);
			} else {
				// Code 101 ties this dialog to the retry branch in onClickPositiveButton; the null
				// negative label gives no second button text.
				SimpleDialogFragment.showDialog(getSupportFragmentManager(), logTag, 
						getString(R.string.error_title), 
						getString(R.string.error_network_nhc), 
						getString(R.string.dialog_positive_button_label_retry), 
						null, 
						101);
			}
		}
		if (intent != null) {
			startActivity(intent);
		}
		
		Logger.logDetail(logTag, "onClick", "END");
	}



	@Override
	public void onCancel(int code) {
		Logger.logDetail(logTag, "onCancel", "START");
		// nop
		Logger.logDetail(logTag, "onCancel", "END");
	}

	@Override
	public void onDismiss(int code) {
		Logger.logDetail(logTag, "onDismiss", "START");
		// nop
		Logger.logDetail(logTag, "onDismiss", "END");
	}

	@Override
	public void onClickPositiveButton(int code) {
		Logger.logDetail(logTag, "onClickPositiveButton", "START");
		// Retry repeats the network check. While still offline the same dialog is shown again, so
		// the user can keep retrying until connected. Other codes are ignored.
		if (code == 101) {
			if (AppUtils.isNetworkConnected(this)) {
				startActivity(new Intent(this, DocomoIdAccountRegisterActivity.class));
			} else {
				SimpleDialogFragment.showDialog(getSupportFragmentManager(), logTag, 
						getString(R.string.error_title), 
						getString(R.string.error_network_nhc), 
						getString(R.string.dialog_positive_button_label_retry), 
						null, 
						101);
			}
		}
		Logger.logDetail(logTag, "onClickPositiveButton", "END");
	}


	@Override
	public void onClickNegativeButton(int code) {
		Logger.logDetail(logTag, "onClickNegativeButton", "START");
		// nop
		Logger.logDetail(logTag, "onClickNegativeButton", "END");
	}
}
