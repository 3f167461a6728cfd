/*
 * No-op implementation of the OHQ scan and device-state listeners, so a subclass can override just
 * the callback it needs; WLEquipmentBase keeps such adapters in its shared scanListenerList.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Bundle;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnDeviceStateChangeListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnScanListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

class WLEquipmentCentralManagerCallbackAdapter implements OHQOnScanListener, OHQOnDeviceStateChangeListener {

	@Override
	public void onDeviceStateChangeListener(int type, int state,
			int errorCode, OCLErrorInfo errorInfo) {
	}

	@Override
	public void onScanListener(OHQDriverCommonApi device, int errorCode,
			Bundle extraData, OCLErrorInfo errorInfo) {
	}

}
