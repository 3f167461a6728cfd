/*
 * Defers showing a SimpleDialogFragment by posting its Bundle to a PausableHandler.
 * SimpleDialogFragment's static helpers create one instance of this class and attach a
 * FragmentManager, plus a Fragment for the target variants. They then send a message whose what
 * code chooses cancelable or not, and with or without a target. The handler builds a fresh
 * SimpleDialogFragment from the message data and shows it under the Bundle's "TAG". If the needed
 * fields are null when the message is processed, the request is dropped without a log line.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.messaging.PausableHandler;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 *
 * DialogFragment with handler.<br>
 * {@link SimpleDialogFragment} を表示するためのサポートクラス.
 *
 */
public class MessageDialogFragment extends SimpleDialogFragment {

	/**
	 * Log output from this class carries SimpleDialogFragment's simple name.
	 */
	private static final String logTag = SimpleDialogFragment.class.getSimpleName();


	/**
	 * Builds and shows a new SimpleDialogFragment for each message. The fragment and fragment
	 * manager must be set before the message is processed.
	 */
	private static class DialogMessageHandler extends PausableHandler {

		private static final String logTag = DialogMessageHandler.class.getSimpleName();

		private Fragment fragment;
		private FragmentManager fragmentManager;

		DialogMessageHandler() {
		}

		final void setFragment(Fragment mFragment, FragmentManager mFragmentManager) {
			Logger.logDetail(logTag, "setFragment:" + mFragment, "START");
			fragment = mFragment;
			fragmentManager = mFragmentManager;
			Logger.logDetail(logTag, "setFragment", "END");
		}

		/**
		 * Leaves fragment as it was, which is null on a fresh handler, so codes 2 and 4 then show
		 * nothing.
		 */
		final void setFragmentManager(FragmentManager mFragmentManager) {
			Logger.logDetail(logTag, "setFragmentManager:" + mFragmentManager, "START");
			fragmentManager = mFragmentManager;
			Logger.logDetail(logTag, "setFragmentManager", "END");
		}

		@Override
		protected final boolean shouldQueueMessage(final Message msg) {
			// Every message is reported as queueable, whatever its code.
			return true;
		}

		@Override
		protected final void processMessage(final Message msg) {
			Logger.logDetail(logTag, "processMessage", "START");
			if (msg.getData() == null) {
				Logger.logDetail(logTag, "processMessage : msg.getData() is null", "END");
				return;
			}
			String tag = msg.getData().getString("TAG");
			// new DialogFragment が生成される。
			final SimpleDialogFragment dialog = new SimpleDialogFragment();
			// The message Bundle itself becomes the dialog's arguments, so its keys must be the
			// ones SimpleDialogFragment.onCreate reads.
			dialog.setArguments(msg.getData());

			// Codes: 1 is cancelable, 2 is cancelable with a target fragment, 3 is not cancelable,
			// and 4 is not cancelable with a target fragment.
			switch (msg.what) {
			case 1:
				if (fragmentManager != null) {
					Logger.logDetail(logTag, "processMessage", "msg.what = 1");
					dialog.setCancelable(true);
					dialog.show(fragmentManager, tag);
				}
				break;

			case 2:
				if (fragment != null && fragmentManager != null) {
					Logger.logDetail(logTag, "processMessage", "msg.what = 2");
					dialog.setCancelable(true);
					dialog.setTargetFragment(fragment, 0);
					dialog.show(fragmentManager, tag);
				}
				break;

			case 3:
				if (fragmentManager != null) {
					Logger.logDetail(logTag, "processMessage", "msg.what = 3");
					dialog.setCancelable(false);
					dialog.show(fragmentManager, tag);
				}
				break;

			case 4:
				if (fragment != null && fragmentManager != null) {
					Logger.logDetail(logTag, "processMessage", "msg.what = 4");
					dialog.setCancelable(false);
					dialog.setTargetFragment(fragment, 0);
					dialog.show(fragmentManager, tag);
				}
				break;

			default:
				// For an unknown code the dialog built above is dropped after logging.
				Logger.logDetail(logTag, "processMessage", "Illegal Message");
				break;
			}
			Logger.logDetail(logTag, "processMessage", "END");
		}
	}

	private DialogMessageHandler handler = new DialogMessageHandler();

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler != null) {
			handler.resume();
		}
	}

	/**
	 *
	 * ハンドラに対してメッセージを送る。
	 *
	 * @param what
	 * @param args
	 */
	protected void sendMessage(final int what, final Bundle args) {
		Logger.logDetail(logTag, "sendMessage", "START");
		if (handler == null) {
			Logger.logDetail(logTag, "sendMessage: mHandler is null", "END");
			return;
		}
		// Must follow attachFragment or attachFragmentManager, since processing reads the fields
		// those set.
		Message msg = this.handler.obtainMessage(what);
		if (args != null) {
			msg.setData(args);
		}
		handler.sendMessage(msg);
		Logger.logDetail(logTag, "sendMessage: mHandler=" + handler.toString(), "END");
	}

	protected void attachFragment(Fragment fragment, FragmentManager fragmentManager) {
		if (handler != null) {
			handler.setFragment(fragment, fragmentManager);
		}
	}

	protected void attachFragmentManager(FragmentManager fragmentManager) {
		if (handler != null) {
			handler.setFragmentManager(fragmentManager);
		}
	}
}
