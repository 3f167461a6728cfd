/*
 * Shows a dialog whose NumberPicker lists minValue, minValue + step, and so on up to maxValue, and
 * reports the picked value to the listener that SimpleDialogFragment resolves on attach. The
 * factory packs the texts and range into the arguments Bundle, and onCreate reads them back.
 * onCreateDialog then turns the range into labels and builds the AlertDialog. The picker holds an
 * index rather than the value, so the OK listener maps it back with min + index * step.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

/**
 * 数値選択ダイアログ.
 * min から max までを step 刻みで並べたドラムロールから一つを選ばせ、OK で選んだ値をリスナに返す.
 * The listener is the one SimpleDialogFragment resolves on attach, so it must implement
 * NumberChooseListener. Like the other choose dialogs, choosing reports only the value; no
 * onDismiss follows.
 */
public class NumberChooseDialogFragment extends SimpleDialogFragment {

	/**
	 * 数値の選択を受け取るリスナ.
	 */
	public interface NumberChooseListener extends DialogEventListener {
		/**
		 * OK押下
		 *
		 * @param id ダイアログの識別ID
		 * @param number 選択された値
		 */
		void onNumberChosen(int id, int number);
	}

	/**
	 * 中立ボタン(未測定など)の押下も受け取るリスナ.
	 */
	public interface NeutralNumberChooseListener extends NumberChooseListener {
		/**
		 * 中立ボタン押下
		 *
		 * @param id ダイアログの識別ID
		 */
		void onNeutralChosen(int id);
	}

	/**
	 * A null neutralText leaves out the neutral button. step must not be 0, since onCreateDialog
	 * divides by it.
	 */
	protected String neutralText;
	protected int maxValue;
	protected int minValue;
	protected int initialValue;
	protected int step;

	/** The picker shown by the dialog; its value is an index into the stepped range. */
	private NumberPicker picker;

	/**
	 * 中立ボタンのない数値選択ダイアログを生成する.
	 */
	public static NumberChooseDialogFragment newInstance(final String title, final String okButtonText,
			final String cancelButtonText, final int maxValue, final int minValue, final int initialValue,
			final int step, final int id) {
		// With a null neutral text no neutral button is built, so the listener needs only
		// NumberChooseListener.
		return newInstanceWithInitText(title, okButtonText, cancelButtonText, null, maxValue, minValue,
				initialValue, step, id);
	}

	/**
	 * 数値選択ダイアログを生成する. neutralButtonText が null でなければ中立ボタンを表示し、
	 * その押下は NeutralNumberChooseListener に届く.
	 */
	public static NumberChooseDialogFragment newInstanceWithInitText(final String title, final String okButtonText,
			final String cancelButtonText, final String neutralButtonText, final int maxValue, final int minValue,
			final int initialValue, final int step, final int id) {
		NumberChooseDialogFragment dialogFragment = new NumberChooseDialogFragment();

		// The title, button and id keys are the ones SimpleDialogFragment.onCreate reads into
		// title, positiveText, negativeText and id.
		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putString("neutral_button_text", neutralButtonText);
		args.putInt("max_value", maxValue);
		args.putInt("min_value", minValue);
		args.putInt("initial_value", initialValue);
		args.putInt("step", step);
		args.putInt("id", id);
		dialogFragment.setArguments(args);
		// Back cancels the dialog, which goes through SimpleDialogFragment.onCancel and sends
		// onCancel and then onDismiss.
		dialogFragment.setCancelable(true);

		return dialogFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// super.onCreate runs first because it reads the title, button texts and id from the same
		// Bundle.
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		this.neutralText = args.getString("neutral_button_text");
		this.maxValue = args.getInt("max_value");
		this.minValue = args.getInt("min_value");
		this.initialValue = args.getInt("initial_value");
		this.step = args.getInt("step");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Example: min 40, max 45, step 2 gives 5 / 2 + 1 = 3 entries (40, 42, 44), so a max that
		// is off a step is not shown.
		int count = (this.maxValue - this.minValue) / this.step + 1;
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.valueOf(this.minValue + i * this.step);
		}

		this.picker = new NumberPicker(this.getActivity());
		this.picker.setMinValue(0);
		this.picker.setMaxValue(count - 1);
		this.picker.setDisplayedValues(labels);
		this.picker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values are scrolled, not typed.
		this.picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// An initial value outside the range, or between two steps, selects the nearest lower entry.
		int index = (this.initialValue - this.minValue) / this.step;
		// Example: min 40, step 2, initial 43 gives index 1, shown as 42. Initial 30 gives -5,
		// which is clamped to 0.
		this.picker.setValue(Math.max(0, Math.min(count - 1, index)));

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setView(this.picker);
		if (this.title != null) {
			builder.setTitle(this.title);
		}
		if (this.positiveText != null) {
			// OK uses numberClickListener in place of the base positive listener, so it sends
			// neither onClickPositiveButton nor onDismiss. Cancel keeps the base listener.
			builder.setPositiveButton(this.positiveText, this.numberClickListener);
		}
		if (this.negativeText != null) {
			builder.setNegativeButton(this.negativeText, this.negativeClickListener);
		}
		if (this.neutralText != null) {
			builder.setNeutralButton(this.neutralText, this.neutralClickListener);
		}

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	protected DialogInterface.OnClickListener numberClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			NumberChooseDialogFragment fragment = NumberChooseDialogFragment.this;
			((NumberChooseListener) fragment.listener).onNumberChosen(fragment.id,
					fragment.minValue + fragment.picker.getValue() * fragment.step);
		}
	};

	/**
	 * Attached only when neutralText is set, so only then must the listener implement
	 * NeutralNumberChooseListener.
	 */
	protected DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			((NeutralNumberChooseListener) NumberChooseDialogFragment.this.listener)
					.onNeutralChosen(NumberChooseDialogFragment.this.id);
		}
	};
}
