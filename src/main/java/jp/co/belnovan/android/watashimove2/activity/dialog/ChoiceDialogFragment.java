/*
 * Shows a single-choice list dialog built on SimpleDialogFragment. The factories pack the texts,
 * items, preselected index and id into the argument Bundle, and onCreate reads them back after the
 * parent has read the shared keys. At attach time the parent resolves its DialogEventListener, and
 * this class resolves an ItemChooseListener from the same source: the target fragment, or else the
 * host activity. Tapping a row only records its index, and the choice is reported to onChooseItem
 * when the positive button is pressed.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.belnovan.android.watashimove2.R;

/**
 * 単一選択ダイアログ.
 */
public class ChoiceDialogFragment extends SimpleDialogFragment {
	protected String[] choiceItems;
	protected int chooseItemId;
	protected ItemChooseListener itemChooseListener;
	/**
	 * -1 means no row has been tapped since this instance was created.
	 */
	private int selectedIndex = -1;

	/**
	 * No content_text key is stored, so the parent's content field stays null and this dialog
	 * shows only the list.
	 */
	public static ChoiceDialogFragment newInstance(final Activity activity, final String title,
			final String okButtonText, final String cancelButtonText, final String[] choiceItems,
			final int chooseItemId, final int id) {

		ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();

		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putStringArray("choice_items", choiceItems);
		args.putInt("choose_item_id", chooseItemId);
		args.putInt("id", id);
		dialogFragment.setCancelable(true);
		dialogFragment.setArguments(args);

		return dialogFragment;
	}

	public static ChoiceDialogFragment newInstanceWithTarget(
			final Fragment fragment, final String title, final String okButtonText, final String cancelButtonText,
			final String[] choiceItems, final int chooseItemId, final int id) {

		ChoiceDialogFragment dialogFragment = new ChoiceDialogFragment();

		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putStringArray("choice_items", choiceItems);
		args.putInt("choose_item_id", chooseItemId);
		args.putInt("id", id);
		dialogFragment.setArguments(args);
		dialogFragment.setCancelable(true);

		// The target fragment takes precedence over the activity as the listener and must
		// implement ItemChooseListener, or attaching throws ClassCastException.
		dialogFragment.setTargetFragment(fragment, DialogFragment.STYLE_NORMAL);

		return dialogFragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		/*
		 * API 23以上なら本来は Context が渡されてくるが、一応ワークアラウンドいれとく.
		 */
		if (Build.VERSION.SDK_INT > 22) {
			// On API 23 and above resolution is left to onAttach(Context); on older releases it
			// also happens here.
			return;
		}
		this.resolveListener(activity);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// super.onAttach(context) has already resolved the parent's DialogEventListener; this adds
		// the narrower ItemChooseListener from the same source.
		this.resolveListener(this.getActivity());
	}

	private void resolveListener(final Activity activity) {
		Object listenerObject = activity;
		// A target that is set but does not implement ItemChooseListener throws, even when the
		// activity does implement it.
		if (this.getTargetFragment() != null) {
			if (this.getTargetFragment() instanceof ItemChooseListener) {
				listenerObject = this.getTargetFragment();
			} else {
				throw new ClassCastException("targetFragment が ItemChooseEventListener を実装していません.");
			}
		} else {
			if (!(activity instanceof ItemChooseListener)) {
				throw new ClassCastException("activity が ItemChooseEventListener を実装していません.");
			}
		}
		this.itemChooseListener = (ItemChooseListener) listenerObject;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		// Runs after super.onCreate has filled the title, button texts and id from the same
		// Bundle.
		this.choiceItems = args.getStringArray("choice_items");
		this.chooseItemId = args.getInt("choose_item_id");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity(), R.style.DialogThemeHoloLight);

		if (this.title != null) {
			dialogBuilder.setTitle(this.title);
		}

		if (this.positiveText != null) {
			// OK uses positiveClickListener2, so it reports onChooseItem rather than the parent's
			// onClickPositiveButton and onDismiss.
			dialogBuilder.setPositiveButton(this.positiveText, this.positiveClickListener2);
		}

		if (this.negativeText != null) {
			dialogBuilder.setNegativeButton(this.negativeText, this.negativeClickListener);
		}

		if (this.choiceItems != null && this.choiceItems.length > 0) {
			// chooseItemId becomes the initially checked row; a null or empty items array gives a
			// dialog with no list.
			dialogBuilder.setSingleChoiceItems(this.choiceItems, this.chooseItemId, this.itemClickListener);
		}

		AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	protected DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// Only remembers the tapped row; nothing is reported until OK is pressed.
			ChoiceDialogFragment.this.selectedIndex = which;
		}
	};

	protected DialogInterface.OnClickListener positiveClickListener2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// 未選択のまま確定した場合は初期選択項目を採用する
			if (ChoiceDialogFragment.this.selectedIndex == -1) {
				ChoiceDialogFragment.this.selectedIndex = ChoiceDialogFragment.this.chooseItemId;
			}
			// Example: items {"A","B","C"}, chooseItemId 1, and OK is pressed without tapping.
			// selectedIndex becomes 1 and onChooseItem(id, 1, "B") is called, so chooseItemId must
			// be a valid index whenever OK can be pressed untouched.
			ChoiceDialogFragment.this.itemChooseListener.onChooseItem(ChoiceDialogFragment.this.id,
					ChoiceDialogFragment.this.selectedIndex,
					ChoiceDialogFragment.this.choiceItems[ChoiceDialogFragment.this.selectedIndex]);
		}
	};

	/**
	 * 選択イベントを感知できるようにリスナを拡張.
	 *
	 */
	public interface ItemChooseListener extends DialogEventListener {
		/**
		 * which is the row index, choiceItem its text, and id the value passed to the factory.
		 */
		void onChooseItem(int id, int which, String choiceItem);
	}
}
