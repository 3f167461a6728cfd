/*
 * Interrupts a registration on a worker thread. It sends event 0, asks the device to select mode
 * 0x01 and then disconnect, and finally always sends event 3 and resets the equipment's active and
 * running flags.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class CancelRegistTask implements Runnable {
	final WLEquipment equipment;

	CancelRegistTask(WLEquipment equipment) {
		super();
		this.equipment = equipment;
	}

	public void run() {
		equipment.sendEvent(0, 0);
		LogHelper.log("仮中断 開始");
		try {
			// A failure here is only logged, so the disconnect below still runs.
			equipment.device.selectMode(0x01);
		} catch (Throwable e) {
			LogHelper.log((new StringBuilder())
					.append("WLCancelRegist:1:")
					.append(e).toString());
		}

		try {
			equipment.device.disconnect();
		} catch (Throwable e) {
			// A disconnect failure is reported as event -1, before the final event 3 sent from
			// finally.
			equipment.sendEventWithMessage(-1, 0, null);
			LogHelper.log((new StringBuilder()).append("WLCancelRegist:2:").append(e).toString());
		} finally {
			equipment.sendEventWithMessage(3, 0, null);
			// active is set back to true and running to false even when the disconnect throws.
			equipment.active = true;
			equipment.running = false;
		}
		LogHelper.log("仮中断 終了");
	}
}
