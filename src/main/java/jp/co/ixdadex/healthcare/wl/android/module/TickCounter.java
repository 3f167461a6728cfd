/*
 * Holds an int count that starts at 0 and rises by one on each increment. TimeoutTask uses it to
 * count its runs.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class TickCounter {

	final WLEquipment equipment;
	private int count = 0;

	TickCounter(WLEquipment equipment) {
		this.equipment = equipment;
		count = 0;
	}

	public void increment() {
		count = count + 1;
	}

	public int getCount() {
		return count;
	}
}
