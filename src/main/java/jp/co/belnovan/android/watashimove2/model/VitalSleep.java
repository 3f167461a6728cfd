/*
 * Holds sleep data as parallel arrays that getFatInstance sizes together, where index i of each
 * array describes the same entry. The class is Serializable with a fixed serialVersionUID.
 */
package jp.co.belnovan.android.watashimove2.model;

import java.io.Serializable;

public class VitalSleep implements Serializable{

	private static final long serialVersionUID = 1826836446123552654L;

	// 日付
	public String[] sleepDateTimes;
	// 日付
	public String[] wakeupDateTimes;
	// 睡眠時間
	public int[] sleepingTimes;
	public int[] deepSleepingTimes;
	public int[] bedInFromSleepingTimes;
	public Integer[][] sleepAwakeningStatus5Min;
	public String[] startDateTime;
	public String[] modelSleep;

	public static VitalSleep getFatInstance(int n) {
		VitalSleep sleep = new VitalSleep();
		sleep.sleepDateTimes = new String[n];
		sleep.wakeupDateTimes = new String[n];
		sleep.sleepingTimes = new int[n];
		sleep.deepSleepingTimes = new int[n];
		sleep.bedInFromSleepingTimes = new int[n];
		// Only the outer array is created, so each entry's inner status array stays null until
		// assigned and takes whatever length the caller supplies.
		sleep.sleepAwakeningStatus5Min = new Integer[n][];
		sleep.startDateTime = new String[n];
		sleep.modelSleep = new String[n];

		return sleep;
	}

}
