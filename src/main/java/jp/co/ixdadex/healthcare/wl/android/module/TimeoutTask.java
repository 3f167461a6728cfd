/*
 * A TimerTask that counts its own runs and calls equipment.setStopped(true) on the 121st run and
 * every run after it. The elapsed time depends on the period the task is scheduled with.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

	final WLEquipment equipment;
	private TickCounter counter;

	@Override
	public void run() {
		counter.increment();

		// Nothing here cancels the task, so setStopped keeps being called on every later run.
		if (counter.getCount() > 120)
			equipment.setStopped(true);
	}

	public TimeoutTask(WLEquipment equipment) {
		super();
		this.equipment = equipment;
		counter = new TickCounter(equipment);
	}
}
