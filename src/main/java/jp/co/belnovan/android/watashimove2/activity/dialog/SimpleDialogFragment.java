/*
 * Builds an AlertDialog fragment whose title, body, button texts and caller id come from its
 * argument Bundle; onCreate reads them and onCreateDialog turns them into the dialog. The static
 * show helpers pack those values with a "TAG" and pass them to a new MessageDialogFragment with
 * what codes 1 to 4, whose handler builds and shows a fresh instance. At attach time the listener
 * is taken from the target fragment if one is set, otherwise from the host activity. A missing
 * DialogEventListener throws ClassCastException. Each button or cancel reports its event with the
 * id, followed by onDismiss.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 *
 * Simple AlertDialogFragment.
 *
 */
public class SimpleDialogFragment extends DialogFragment {
	protected String title;
	protected String content;
	protected String positiveText;
	protected String negativeText;
	/**
	 * A caller-chosen value passed back in every listener call so one listener can tell dialogs
	 * apart; it is 0 when the Bundle lacks it.
	 */
	protected int id;

	/**
	 * Set in onAttach; the click handlers call it without a null check, so attaching must have
	 * succeeded.
	 */
	protected DialogEventListener listener;

	/**
	 * Builds the dialog without showing it. Callbacks go to the target fragment if one is set,
	 * otherwise to the host activity.
	 */
	public static SimpleDialogFragment newInstance(final String title, final String content,
			final String okButtonText, final String cancelButtonText, final int id) {
		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("content_text", content);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putInt("id", id);

		SimpleDialogFragment dialog = new SimpleDialogFragment();
		dialog.setArguments(args);
		return dialog;
	}

	public static void showWithTarget(final Fragment fragment, final FragmentManager fragmentManager,
			final String tag, final String title, final String content, final String okButtonText,
			final String cancelButtonText, final int id) {

		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("content_text", content);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putInt("id", id);
		args.putString("TAG", tag);

		try {
			MessageDialogFragment messageFragment = new MessageDialogFragment();
			messageFragment.attachFragment(fragment, fragmentManager);
			// Code 2 means cancelable, with fragment as target and listener; an
			// IllegalStateException while queuing is only logged.
			messageFragment.sendMessage(2, args);
		} catch (IllegalStateException e) {
			Logger.logErrorDetail("SimpleDialogFragment", "show", e);
		}
	}

	/**
	 * 常にこのメソッドを使うこと.
	 */
	public static void showDialog(final FragmentManager fragmentManager,
			final String tag, final String title, final String content, final String okButtonText,
			final String cancelButtonText, final int id) {

		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("content_text", content);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putInt("id", id);
		args.putString("TAG", tag);

		try {
			MessageDialogFragment messageFragment = new MessageDialogFragment();
			messageFragment.attachFragmentManager(fragmentManager);
			// Code 1 means cancelable, with the host activity as listener.
			messageFragment.sendMessage(1, args);
		} catch (IllegalStateException e) {
			Logger.logErrorDetail("SimpleDialogFragment", "show", e);
		}
	}

	public static void showNotCancelableWithTarget(final Fragment fragment,
			final FragmentManager fragmentManager, final String tag, final String title, final String content,
			final String okButtonText, final String cancelButtonText, final int id) {
		Logger.logDetail("SimpleDialogFragment", "showNotCancelable", "START");
		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("content_text", content);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putInt("id", id);
		args.putString("TAG", tag);

		try {
			MessageDialogFragment messageFragment = new MessageDialogFragment();
			messageFragment.attachFragment(fragment, fragmentManager);
			// Code 4 means not cancelable, with fragment as target and listener.
			messageFragment.sendMessage(4, args);
		} catch (IllegalStateException e) {
			Logger.logErrorDetail("SimpleDialogFragment", "showNotCancelable", e);
		}
	}

	/**
	 * An existing SimpleDialogFragment under the same tag is dismissed, allowing state loss,
	 * before what code 3 queues a non-cancelable dialog.
	 */
	public static void showNotCancelable(final FragmentManager fragmentManager, final String tag,
			final String title, final String content, final String okButtonText, final String cancelButtonText,
			final int id) {
		Logger.logDetail("SimpleDialogFragment", "showNotCancelable", "START");
		// The lookup uses the same tag the new dialog will be shown under.
		Fragment old = fragmentManager.findFragmentByTag(tag);
		FragmentTransaction ft = fragmentManager.beginTransaction();

		if (old != null && old instanceof SimpleDialogFragment) {
			Logger.logDetail("SimpleDialogFragment", "show", "SimpleDialogFragment exists.");
			((SimpleDialogFragment) old).dismissAllowingStateLoss();
			ft.remove(old);
		}
		ft.addToBackStack(null);

		Bundle args = new Bundle();
		args.putString("title_text", title);
		args.putString("content_text", content);
		args.putString("ok_button_text", okButtonText);
		args.putString("cancel_button_text", cancelButtonText);
		args.putInt("id", id);
		args.putString("TAG", tag);

		try {
			MessageDialogFragment messageFragment = new MessageDialogFragment();
			messageFragment.attachFragmentManager(fragmentManager);
			messageFragment.sendMessage(3, args);
		} catch (IllegalStateException e) {
			Logger.logErrorDetail("SimpleDialogFragment", "showNotCancelable", e);
		}
	}

	public static void hide(final FragmentManager fragmentManager, final String tag) {
		Logger.logDetail("SimpleDialogFragment", "hide", "START");
		Fragment old = fragmentManager.findFragmentByTag(tag);

		// Acts only when the tag maps to a SimpleDialogFragment shown as a dialog; a missing
		// fragment or another type under the tag is ignored.
		if (old instanceof SimpleDialogFragment) {
			Logger.logDetail("SimpleDialogFragment", "hide", "this instance, execute dismiss.");
			// Calls DialogFragment's onDismiss directly, so the listener's onDismiss is not
			// invoked from here.
			if (((SimpleDialogFragment) old).getShowsDialog()) {
				((SimpleDialogFragment) old).onDismiss(((SimpleDialogFragment) old).getDialog());
			}
		}
		Logger.logDetail("SimpleDialogFragment", "hide", "END");
	}

	@Override
	public void show(final FragmentManager fragmentManager, final String tag) {
		Logger.logDetail("SimpleDialogFragment", "show", "START");
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(this, tag);
		// commitAllowingStateLoss lets a show after the host has saved its state go through
		// instead of throwing, though the add may then not be restored.
		ft.commitAllowingStateLoss();

		Logger.logDetail("SimpleDialogFragment", "show", "END");
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		/*
		 * API 23以上なら本来は Context が渡されてくるが、一応ワークアラウンドいれとく.
		 */
		if (Build.VERSION.SDK_INT > 22) {
			// On API 23 and above the listener is resolved in onAttach(Context); older releases
			// also do it here.
			return;
		}
		this.resolveListener(activity);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		this.resolveListener(this.getActivity());
	}

	private void resolveListener(final Activity activity) {
		Object listenerObject = activity;
		// Example: a target fragment that is not a DialogEventListener makes this throw, even if
		// the activity is one.
		if (this.getTargetFragment() != null) {
			if (this.getTargetFragment() instanceof DialogEventListener) {
				listenerObject = this.getTargetFragment();
			} else {
				throw new ClassCastException("targetFragment が DialogEventListener を実装していません.");
			}
		} else {
			if (!(activity instanceof DialogEventListener)) {
				throw new ClassCastException("activity が DialogEventListener を実装していません.");
			}
		}
		this.listener = (DialogEventListener) listenerObject;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// Cancel comes from a back press or from a touch outside, which onCreateDialog enables; it
		// reports onCancel and then onDismiss.
		if (this.listener != null) {
			this.listener.onCancel(this.id);
			this.listener.onDismiss(this.id);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before creation, and every factory here sets them; missing keys
		// give null texts and an id of 0.
		Bundle args = this.getArguments();
		this.title = args.getString("title_text");
		this.content = args.getString("content_text");
		this.positiveText = args.getString("ok_button_text");
		this.negativeText = args.getString("cancel_button_text");
		this.id = args.getInt("id");

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// Inflated with no parent; the content string goes into the dialog_content TextView.
		View view = this.getActivity().getLayoutInflater().inflate(R.layout.simple_dialog, null, false);
		((TextView) view.findViewById(R.id.dialog_content)).setText(this.content);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity(), R.style.DialogThemeHoloLight);

		// A null title or button text leaves that part out of the dialog.
		if (this.title != null) {
			dialogBuilder.setTitle(this.title);
		}

		if (this.positiveText != null) {
			dialogBuilder.setPositiveButton(this.positiveText, this.positiveClickListener);
		}

		if (this.negativeText != null) {
			dialogBuilder.setNegativeButton(this.negativeText, this.negativeClickListener);
		}

		dialogBuilder.setView(view);

		AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	protected DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// The listener hears the positive click and then onDismiss, after which the
			// AlertDialog closes itself as its buttons do.
			SimpleDialogFragment.this.listener.onClickPositiveButton(SimpleDialogFragment.this.id);
			SimpleDialogFragment.this.listener.onDismiss(SimpleDialogFragment.this.id);
		}
	};

	protected DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			SimpleDialogFragment.this.listener.onClickNegativeButton(SimpleDialogFragment.this.id);
			SimpleDialogFragment.this.listener.onDismiss(SimpleDialogFragment.this.id);
		}
	};

	/**
	 * Listener for events occurred in this dialog.
	 *
	 */
	public interface DialogEventListener {

		/**
		 * User clicked "Yes".
		 *
		 * @param id         ダイアログを表示した元の処理を特定するためのID
		 */
		void onClickPositiveButton(int id);

		/**
		 * User clicked "No".
		 *
		 * @param id         ダイアログを表示した元の処理を特定するためのID
		 */
		void onClickNegativeButton(int id);

		/**
		 * User touched outside or canceled dialog.
		 *
		 * @param id         ダイアログを表示した元の処理を特定するためのID
		 */
		void onCancel(int id);

		/**
		 * Dialog is dismissed.
		 *
		 * @param id         ダイアログを表示した元の処理を特定するためのID
		 */
		void onDismiss(int id);
	}
}
