/*
 * Runs Bluetooth LE scans through the platform scanner and hands each advertisement found to a
 * BLEWrapperManagerCallbacks object. The constructor takes the scanner from the system adapter,
 * startScanning begins a filtered or unfiltered scan, and stopScanning ends it. Start and stop
 * share one ScanCallback field, and each result is passed on from its own thread.
 */
package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * Bluetooth scan To be exact peripheral apparatus searcher.
 */
public class BLEManagerScanner {
	private static final String TAG = BLEManagerWrapper.class.getSimpleName();
	private BLEWrapperManagerCallbacks mBleManagerCallback = null;
	private BluetoothLeScanner mBleScanner;

	/**
	 * Constructor.
	 *
	 * @param aContext context
	 * @param aBleManagerCallback BleManagerCallback
	 */
	public BLEManagerScanner(final Context aContext, BLEWrapperManagerCallbacks aBleManagerCallback) {
		DebugLog.v(TAG, "BLEManagerScanner Start");
		mBleManagerCallback = aBleManagerCallback;
		BluetoothAdapter adapter = ((BluetoothManager) aContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Fetched once; the platform returns null while Bluetooth is off, and this instance serves
		// every later start and stop.
		mBleScanner = adapter.getBluetoothLeScanner();
		DebugLog.v(TAG, "BLEManagerScanner End");
	}

	/**
	 * Kept as one shared instance because stopScan only stops the scan started with the same
	 * callback object.
	 */
	private ScanCallback mDeviceFoundCallback = new ScanCallback() {
		@Override
		public void onBatchScanResults(List<ScanResult> results) {
		}
		@Override
		public void onScanFailed(int i) {
			DebugLog.v(TAG, "onScanFailed code:" + i );
		}
		// 引数にDevice、RSSI、byte[]のバイナリ情報が入っているAdvertizeパケットを返す
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			DebugLog.v(TAG, "onScanResult Start");

			BluetoothDevice device = result.getDevice();
			ScanRecord record = result.getScanRecord();

			if (device == null || record == null) {
				DebugLog.v(TAG, device + " is null");
				return;
			}

			DebugLog.i(TAG, "onScanResult " + device.getAddress() + " (" + device.getName() + ")  RSSI : " + result.getRssi() + " Name : " + record.getDeviceName());
			// Threadにより返却
			Thread thread = new Thread(new Runnable() {
				public void run() {
					DebugLog.v(TAG, "onScanResult Thread Start");
					mBleManagerCallback.mgrDeviceFound(device, result.getRssi(), record.getBytes());
					DebugLog.v(TAG, "onScanResult Thread End");
				}
			});
			thread.start();
			DebugLog.v(TAG, "onScanResult End");
		}
	};

	public void startScanning( final String[] localnameFilter, final String[] uuidFilter ) {
		// BLEスキャン開始
		DebugLog.v(TAG, "startScanning(new) Start");
		// With both arrays null the scan uses default settings; otherwise each name and address
		// becomes one filter, so two names and one address give three, a device passing if it
		// matches any of them.
		if (localnameFilter == null && uuidFilter == null) {
			mBleScanner.startScan(mDeviceFoundCallback);
		} else {
			ArrayList<ScanFilter> filters = new ArrayList<>();
			if (localnameFilter != null) {
				for (int i = 0; i < localnameFilter.length; i++) {
					DebugLog.v(TAG, "startScanning filter localname:" + i + ":" + localnameFilter[ i ]);

					filters.add(new ScanFilter.Builder().setDeviceName(localnameFilter[ i ]).build());
				}
			}
			if (uuidFilter != null) {
				for (int i = 0; i < uuidFilter.length; i++) {
					DebugLog.v(TAG, "startScanning filter uuid:" + i + ":" + uuidFilter[ i ]);

					// Entries of uuidFilter are matched as device addresses, so each must be a
					// valid Bluetooth address string or the builder throws.
					filters.add(new ScanFilter.Builder().setDeviceAddress(uuidFilter[ i ]).build());
				}
			}
			ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			mBleScanner.startScan(filters, scanSettings, mDeviceFoundCallback);
		}
	}

	public void stopScanning( ){
		try {
			// Any exception from stopScan is logged and swallowed, so this method never throws to
			// its caller.
			mBleScanner.stopScan(mDeviceFoundCallback);
		} catch( Exception e ){
			DebugLog.e(TAG, "stopScanning Bluetooth is not on");
		}
	}

}
