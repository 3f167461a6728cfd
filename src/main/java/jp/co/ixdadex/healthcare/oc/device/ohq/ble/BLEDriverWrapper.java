package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * BLE Driver Wrapper class: the one device's GATT client and bond of a BLEDriver. Every GATT
 * callback is handed to the driver's BLEWrapperDriverCallbacks.
 */
public class BLEDriverWrapper {

	// ===========================================================
	// Constants
	// ===========================================================

	/** Debug TAG */
	private static final String TAG = BLEDriverWrapper.class.getSimpleName();

	/** Default callback instance. */
	private static final BLEWrapperDriverCallbacks NULL_CALLBACK = new BLEWrapperDriverCallbacks.Null();

	// ===========================================================
	// Fields
	// ===========================================================

	/** createBond calls made by all wrappers; BLEDriver limits bonding attempts with it. */
	private static int sCreateBondExecCount = 0;

	/** callback listener */
	private BLEWrapperDriverCallbacks mBleDriverCallback = null;
	/** Context */
	private Context mContext = null;
	/** BluetoothManager */
	private BluetoothManager mBluetoothManager = null;
	/** BluetoothAdapter */
	private BluetoothAdapter mBluetoothAdapter = null;
	/** target device */
	private BluetoothDevice mBluetoothDevice = null;
	/** GATT client of the device */
	private BluetoothGatt mBluetoothGatt = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * @param context  interface context object
	 * @param callback callback listener (a default instance is used if null)
	 */
	public BLEDriverWrapper(Context context, BLEWrapperDriverCallbacks callback) {
		DebugLog.v(TAG, "BLEDriverWrapper Start");
		mContext = context;
		mBleDriverCallback = callback;
		if (mBleDriverCallback == null) {
			mBleDriverCallback = NULL_CALLBACK;
		}
		DebugLog.v(TAG, "BLEDriverWrapper End");
	}

	// ===========================================================
	// Callbacks
	// ===========================================================

	private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			DebugLog.v(TAG, "onConnectionStateChange status = " + status + " newState = " + newState);
			mBleDriverCallback.drvConnectionStateChange(gatt, gatt.getDevice(), status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			DebugLog.v(TAG, "onServicesDiscovered status = " + status);
			mBleDriverCallback.drvAvailableServices(status, gatt.getServices());
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mBleDriverCallback.drvOnCharacteristicRead(characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mBleDriverCallback.drvOnCharacteristicWrite(characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			mBleDriverCallback.drvGotNotification(characteristic);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mBleDriverCallback.drvOnDescriptorRead(descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mBleDriverCallback.drvOnDescriptorWrite(descriptor, status);
		}
	};

	// ===========================================================
	// Methods for the adapter
	// ===========================================================

	/**
	 * initialize BLE.
	 *
	 * @return true : success false : error
	 */
	public boolean initialize() {
		DebugLog.v(TAG, "initialize Start");
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				DebugLog.e(TAG, "initialize error Not Manager");
				return false;
			}
		}
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				DebugLog.e(TAG, "initialize error Not Adapter");
				return false;
			}
		}
		DebugLog.v(TAG, "initialize End");
		return true;
	}

	/**
	 * get Manager.
	 * @return bluetooth Manager
	 */
	public BluetoothManager getManager() {
		return mBluetoothManager;
	}

	/**
	 * get state of BluetoothAdapter.
	 * @return bluetooth status (0 : not available, 1 : disabled, 2 : enabled)
	 */
	public int getBtState() {
		if (mBluetoothAdapter == null) {
			DebugLog.i(TAG, "bluetooth is not available");
			return 0;
		}
		return mBluetoothAdapter.isEnabled() ? 2 : 1;
	}

	/**
	 * GATT connection state of a device (BluetoothProfile.STATE_*).
	 */
	public int getConnected(BluetoothDevice device) {
		if (mBluetoothManager == null || device == null) {
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		return mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
	}

	// ===========================================================
	// Methods for the device and its bond
	// ===========================================================

	/**
	 * Sets the target device by its address.
	 */
	public void createDevice(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return;
		}
		mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
	}

	public void clearDevice() {
		mBluetoothDevice = null;
	}

	/**
	 * @return bond state of the target device (BluetoothDevice.BOND_NONE without one)
	 */
	public int getBondState() {
		if (mBluetoothDevice == null) {
			return BluetoothDevice.BOND_NONE;
		}
		return mBluetoothDevice.getBondState();
	}

	public boolean isBonded() {
		return getBondState() == BluetoothDevice.BOND_BONDED;
	}

	public static int getCreateBondExecCount() {
		return sCreateBondExecCount;
	}

	public boolean createBond() {
		if (mBluetoothDevice == null) {
			return false;
		}
		sCreateBondExecCount++;
		return mBluetoothDevice.createBond();
	}

	/** Cancels bonding in progress (a hidden platform call). */
	public boolean cancelBond() {
		return invokeDeviceMethod("cancelBondProcess");
	}

	/** Removes the bond (a hidden platform call). */
	public boolean removeBond() {
		return invokeDeviceMethod("removeBond");
	}

	public void setPin(String pin) {
		if (mBluetoothDevice != null) {
			mBluetoothDevice.setPin(pin.getBytes());
		}
	}

	/** Enters a pass key (a hidden platform call). */
	public void setPasskey(String passkey) {
		if (mBluetoothDevice == null) {
			return;
		}
		try {
			Method method = mBluetoothDevice.getClass().getMethod("setPasskey", int.class);
			method.invoke(mBluetoothDevice, Integer.parseInt(passkey));
		} catch (Exception e) {
			DebugLog.e(TAG, "setPasskey failed : " + e);
		}
	}

	public void setPairingConfirmation(boolean confirm) {
		if (mBluetoothDevice != null) {
			mBluetoothDevice.setPairingConfirmation(confirm);
		}
	}

	private boolean invokeDeviceMethod(String name) {
		if (mBluetoothDevice == null) {
			return false;
		}
		try {
			Method method = mBluetoothDevice.getClass().getMethod(name);
			Object result = method.invoke(mBluetoothDevice);
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			DebugLog.e(TAG, name + " failed : " + e);
			return false;
		}
	}

	// ===========================================================
	// Methods for the GATT connection
	// ===========================================================

	/**
	 * Opens a GATT connection to the device; the outcome comes through drvConnectionStateChange.
	 */
	public boolean connect(String address) {
		DebugLog.v(TAG, "connect Start");
		createDevice(address);
		if (mBluetoothDevice == null) {
			DebugLog.e(TAG, "connect : no device");
			return false;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mBleCallback, BluetoothDevice.TRANSPORT_LE);
		} else {
			mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mBleCallback);
		}
		DebugLog.v(TAG, "connect End [" + (mBluetoothGatt != null) + "]");
		return mBluetoothGatt != null;
	}

	public void disConnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/** Drops the platform's cached services of the device (a hidden platform call). */
	public void refreshGatt() {
		if (mBluetoothGatt == null) {
			return;
		}
		try {
			Method method = mBluetoothGatt.getClass().getMethod("refresh");
			method.invoke(mBluetoothGatt);
		} catch (Exception e) {
			DebugLog.e(TAG, "refresh failed : " + e);
		}
	}

	public boolean startServicesDiscovery() {
		return mBluetoothGatt != null && mBluetoothGatt.discoverServices();
	}

	/**
	 * @return the services found, or null before a connection
	 */
	public List<BluetoothGattService> getSupportedServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	// ===========================================================
	// Methods for characteristics and descriptors
	// ===========================================================

	public boolean requestCharacteristicValue(BluetoothGattCharacteristic characteristic) {
		return mBluetoothGatt != null && characteristic != null && mBluetoothGatt.readCharacteristic(characteristic);
	}

	public boolean requestDescriptorValue(BluetoothGattDescriptor descriptor) {
		return mBluetoothGatt != null && descriptor != null && mBluetoothGatt.readDescriptor(descriptor);
	}

	/**
	 * Writes with response.
	 */
	public boolean writeDataToCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
		return writeDataToCharacteristic(characteristic, data, true);
	}

	/**
	 * @param withResponse true: write request (answered), false: write command (no answer)
	 */
	public boolean writeDataToCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, boolean withResponse) {
		if (mBluetoothGatt == null || characteristic == null || data == null) {
			return false;
		}
		characteristic.setWriteType(withResponse
				? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
				: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		characteristic.setValue(data);
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean writeDataToDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
		if (mBluetoothGatt == null || descriptor == null || data == null) {
			return false;
		}
		descriptor.setValue(data);
		return mBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Turns notifications on or off, locally and in the device's Client Characteristic
	 * Configuration; the outcome comes through drvOnDescriptorWrite.
	 */
	public boolean setNotificationForCharacteristic(BluetoothGattCharacteristic characteristic, boolean enable) {
		return setClientConfiguration(characteristic, enable,
				enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	}

	/**
	 * Turns indications on or off, as setNotificationForCharacteristic does for notifications.
	 */
	public boolean setIndicationForCharacteristic(BluetoothGattCharacteristic characteristic, boolean enable) {
		return setClientConfiguration(characteristic, enable,
				enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	}

	private boolean setClientConfiguration(BluetoothGattCharacteristic characteristic, boolean enable, byte[] value) {
		if (mBluetoothGatt == null || characteristic == null) {
			return false;
		}
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
			DebugLog.e(TAG, "setCharacteristicNotification failed");
			return false;
		}
		BluetoothGattDescriptor descriptor =
				characteristic.getDescriptor(BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
		if (descriptor == null) {
			DebugLog.e(TAG, "no client characteristic configuration");
			return false;
		}
		return writeDataToDescriptor(descriptor, value);
	}
}
