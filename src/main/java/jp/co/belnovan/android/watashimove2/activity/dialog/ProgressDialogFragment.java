package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * 処理中に表示する進捗ダイアログ.
 * show で表示し、hide で閉じる. 表示中は戻るボタンや画面外タッチでは閉じない.
 */
public class ProgressDialogFragment extends DialogFragment {

	private static final String TAG = ProgressDialogFragment.class.getSimpleName();

	/**
	 * The dialog last shown by show. Kept so that hide also closes a dialog whose add
	 * transaction has not run yet and which findFragmentByTag cannot see.
	 */
	private static ProgressDialogFragment current;

	/**
	 * 進捗ダイアログを表示する. 表示中のものがあれば閉じてから表示する.
	 *
	 * @param fragmentManager 表示先
	 * @param messageId 表示するメッセージの文字列リソースID
	 */
	public static void show(final FragmentManager fragmentManager, final int messageId) {
		Logger.logDetail(TAG, "show", "START");
		hide(fragmentManager);

		ProgressDialogFragment dialog = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt("message_id", messageId);
		dialog.setArguments(args);
		dialog.setCancelable(false);
		current = dialog;
		// Allowing state loss lets the dialog be requested from a worker or after onSaveInstanceState.
		fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
		Logger.logDetail(TAG, "show", "END");
	}

	/**
	 * 進捗ダイアログを閉じる. 表示されていなければ何もしない.
	 *
	 * @param fragmentManager 表示先
	 */
	public static void hide(final FragmentManager fragmentManager) {
		Logger.logDetail(TAG, "hide", "START");
		Fragment shown = fragmentManager.findFragmentByTag(TAG);
		if (shown instanceof ProgressDialogFragment) {
			((ProgressDialogFragment) shown).dismissAllowingStateLoss();
		}
		if (current != null && current != shown && current.getFragmentManager() == fragmentManager) {
			current.dismissAllowingStateLoss();
		}
		current = null;
		Logger.logDetail(TAG, "hide", "END");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(getArguments().getInt("message_id")));
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
