package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * ラジオボタン付きの単一選択ダイアログ.
 */
public class RadioButtonDialog {

	/**
	 * 独自Viewを使わず、標準の単一選択リストでダイアログを表示する.
	 * title、message が null の部分と、文字列が null のボタンは表示されない.
	 *
	 * @param context 呼び出し元画面
	 * @param title タイトル
	 * @param message メッセージ
	 * @param items 選択項目
	 * @param checkedItem 初期選択位置 (-1 で未選択)
	 * @param itemListener 項目タップ時のリスナ
	 * @param positiveText 肯定ボタン文字列
	 * @param positiveListener 肯定ボタンのリスナ
	 * @param negativeText 否定ボタン文字列
	 * @param negativeListener 否定ボタンのリスナ
	 */
	public static void showSingleChoiceDialogNoView(final Context context, final CharSequence title,
			final CharSequence message, final String[] items, final int checkedItem,
			final DialogInterface.OnClickListener itemListener, final String positiveText,
			final DialogInterface.OnClickListener positiveListener, final String negativeText,
			final DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setSingleChoiceItems(items, checkedItem, itemListener)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.show();
	}
}
