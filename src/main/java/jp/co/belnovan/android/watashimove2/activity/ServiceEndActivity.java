/*
 * Displays the service-end notice screen, with the logo as action bar icon and no other controls.
 * The back key does not close it directly; it opens a confirm dialog instead, and that dialog's
 * positive button is what finishes the activity.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.Logger;

/*
 *サービス終了お知らせ画面Activity
 */
public class ServiceEndActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener{

	/**
	 * ログ用タグ
	 */
	private static final String logTag = ServiceEndActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(logTag, "onCreate", "START");
		//Activity共通処理
		super.onCreate(savedInstanceState);

		// コンテンツView設定
		setContentView(R.layout.activity_serviceend);

		// getActionBar returns null when the theme has no action bar, so the icon is set only when
		// one exists.
		if(getActionBar() != null){
			getActionBar().setIcon(R.drawable.wm_logo);
		}

		Logger.logDetail(logTag, "onCreate", "END");
	}

	/**
	 * super.onBackPressed is not called. The confirm dialog uses code 2 and the default yes/no
	 * labels.
	 */
	@Override
	public void onBackPressed() {
		Logger.logDetail(logTag, "onBackPressed", "START");

		/**
		 * 確認ダイアログクラス。
		 * 指定されたパラメータのタイトル、メッセージでダイアログを表示する
		 * @param fm マネージャ
		 * @param tag タグ
		 * @param title ダイアログタイトル
		 * @param message ダイアログメッセージ
		 * @param posBtn はいボタン文言
		 * @param negBtn いいえボタン文言
		 * @param code 処理判別Code
		 */
		SimpleDialogFragment.showDialog(getSupportFragmentManager(),
				"confirm_dialog",
				getString(R.string.dialog_title_confirm),
				getString(R.string.wm_dialog_finish),
				getString(R.string.dialog_positive_button_label_default),
				getString(R.string.dialog_negative_button_label_default),2);


		Logger.logDetail(logTag, "onBackPressed", "END");
	}

	@Override
	protected void onRestart() {
		Logger.logDetail(logTag, "onRestart", "START");
		super.onRestart();

		Logger.logDetail(logTag, "onRestart", "END");
	}

	@Override
	public void onDismiss(int code) {}

	@Override
	public void onCancel(int code) {}

	/**
	 * Finishes for any code, not only 2. The other callbacks are empty, so cancel or "no" leaves
	 * the screen open.
	 */
	@Override
	public void onClickPositiveButton(int code) {
		this.finish();
	}

	@Override
	public void onClickNegativeButton(int code) {}
}
