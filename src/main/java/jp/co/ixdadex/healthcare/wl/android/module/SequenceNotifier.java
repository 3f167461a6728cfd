/*
 * Sends sequence events to a listener through one static single-thread executor shared by every
 * instance, so callbacks run off the caller's thread, one at a time, in submission order.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class SequenceNotifier
{
	private static final ExecutorService NOTIFY_EXECUTOR = Executors.newSingleThreadExecutor();

	WLSequenceListener listener;

	SequenceNotifier(WLSequenceListener listener)
	{
		this.listener = listener;
		return;
	}

	void notifySequenceAction(int event, int progress, String bleError)
	{
		Runnable task = new NotifyTask(this, event, progress, bleError);
		NOTIFY_EXECUTOR.execute(task);

		return;
	}
}
