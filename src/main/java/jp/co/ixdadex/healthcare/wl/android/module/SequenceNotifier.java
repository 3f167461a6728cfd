package jp.co.ixdadex.healthcare.wl.android.module;

final class SequenceNotifier
{
	WLSequenceListener listener;

	SequenceNotifier(WLSequenceListener listener)
	{
		this.listener = listener;
		return;
	}

	void notifySequenceAction(int event, int progress, String bleError)
	{
		Runnable task = new NotifyTask(this, event, progress, bleError);
		new Thread(task).start();

		return;
	}
}
