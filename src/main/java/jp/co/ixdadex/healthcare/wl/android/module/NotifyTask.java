/*
 * Passes one event code, progress value and BLE error string to the owning SequenceNotifier's
 * listener when run on that notifier's executor.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

final class NotifyTask implements Runnable
{
	final SequenceNotifier owner;

	private int event;
	private int progress;
	private String bleError = null;

	public NotifyTask(SequenceNotifier owner, int event, int progress,
			String bleError)
	{
		super();

		this.owner = owner;
		this.event = event;
		this.progress = progress;
		this.bleError = bleError;

		return;
	}

	/**
	 * Reads the listener at run time, and a null listener drops the event; anything the listener
	 * throws is printed and not rethrown.
	 */
	public void run()
	{
		if (this.owner.listener == null) {
			return;
		}

		try {
			this.owner.listener.sequenceAction(event, progress, bleError);

		} catch (Throwable th) {
			th.printStackTrace();
		}

		return;
	}
}
