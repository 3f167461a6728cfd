/*
 * Adds a per-driver retry counter to BLEDriver that starts at zero and is raised, read and reset
 * through protected methods.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * BLEDriver with a retry counter.
 */
public class BLEDriverForManager extends BLEDriver {
	private static final String TAG = BLEManager.class.getSimpleName();
	private int mRetryCounter = 0;

	protected BLEDriverForManager(BluetoothDevice aBluetoothDevice, String aUserhashId, Context aContext) {
		super(aBluetoothDevice, aUserhashId, aContext);
	}

	protected void countUp() {
		DebugLog.v(TAG, "countUp Start/End");
		// No upper limit is checked here; whoever reads getCounter decides when retries stop.
		mRetryCounter++;
	}

	protected int getCounter() {
		DebugLog.v(TAG, "getCounter Start/End");
		return mRetryCounter;
	}

	protected void resetCounter() {
		mRetryCounter = 0;
	}
}
