package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.ixdadex.healthcare.oc.device.utility.DataConvert;
import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;
import jp.co.ixdadex.healthcare.oc.device.utility.DebugUtils;
import jp.co.ixdadex.healthcare.oc.device.utility.UiUtils;

/**
 * BLEDevice internal class
 *
 * The BLEDriver class contains the data processing for managing your BLE device.
 *
 */
public class BLEDriver {

	/////////////////////////////////////////////////////////////////////*
	// Static Constant Field                                             *
	/////////////////////////////////////////////////////////////////////*

	/** LogTag */
	private static final String TAG = "BLEDriver";

	private static final char AUTH_CON_USER_FAILURE_BY_ENCRYPTION_UNFINISHED = '\u0004';
	private static final char AUTH_CON_USER_FAILURE_BY_HARDWARE = '\u0002';
	private static final char AUTH_CON_USER_FAILURE_BY_REGISTRARION_UNFINISHED = '\u0001';
	private static final char AUTH_CON_USER_SUCCESS = '\0';
	private static final int AUTO_DISCONNECTED_RETRY_COUNT = 30;
	private static final int AUTO_DISCONNECTED_TIME = 1 * 1000;				// 1sec
	private static final boolean AUTO_PAIR_DEFAULT = true;
	private static final boolean AUTO_SET_PIN_DEFAULT = true;
	private static final int BYTE_TO_INTEGER_CONV_VALUE = 256;
	private static final int CALL_CREATEBOND_LIMIT_DEFAULT = 5;
	private static final char DATA_TYPE_REQ_AUTH_CON_USER_DEV = '\u0001';
	private static final char DATA_TYPE_REQ_ENCRYPTION_STATE = '\u0002';
	private static final char DATA_TYPE_REQ_REGIST_CON_USER_DEV = '\0';
	private static final char DATA_TYPE_RES_AUTH_CON_USER_DEV = '\u0081';
	private static final char DATA_TYPE_RES_ENCRYPTION_STATE = '\u0082';
	private static final char DATA_TYPE_RES_REGIST_CON_USER_DEV = '\u0080';
	private static final int DISCONNECT_RETRY_DEFAULT = 3;
	private static final int DISCOVER_SERVICE_TIMEOUT_DEFAULT = 15 * 1000;
	private static final char ENCRIPTION_STATUS_CANCEL = '\u0001';
	private static final char ENCRIPTION_STATUS_LOSS_INFO_IPHONE4S = '\u0017';
	private static final char ENCRIPTION_STATUS_LOSS_INFO_IPHONE5 = '\b';
	private static final char ENCRIPTION_STATUS_SUCCESS = '\0';
	private static final char ENCRIPTION_STATUS_TIMEOUT = '\u000f';
	private static final int FIRST_COMMUNICATION_WAIT_TIMEOUT_DEFAULT = 500;
	private static final int GATT_CONNECTING_TIMEOUT_DEFAULT = 3000;			// 3sec
	private static final char IDX_DATA_TYPE = '\0';
	private static final char IDX_RESULT = '\u0001';
	private static final int INSTABILITY_CONNECT_TIMEOUT_DEFAULT = 1 * 1000;	// 1sec
	private static final int INSTABILITY_DISCONNECT_RETRY_DEFAULT = 3;
	private static final int PREPARE_COMMUNICATION_TIMEOUT_DEFAULT = 60 * 1000;
	private static final char REGISTRATION_FAILURE_BY_COM_MODE = '\u0001';
	private static final char REGISTRATION_FAILURE_BY_ENCRYPTION_UNFINISHED = '\u0004';
	private static final char REGISTRATION_FAILURE_BY_HARDWARE = '\u0002';
	private static final char REGISTRATION_SUCCESS = '\0';
	private static final int SYSTEM_COMMUNICATION_RETRY_DEFAULT = 3;
	private static final int SYSTEM_COMMUNICATION_TIMEOUT_DEFAULT = 10 * 1000;
	private static final boolean USE_CREATEBOND_DEFAULT = true;
	private static final boolean USE_REFRESHGATT_DEFAULT = false;
	private static final boolean USE_REMOVEBOND_DEFAULT = false;
	private static final int WLP_SYSTEM_COM_SIZE = 16;
	private static final int WLP_SYSTEM_COM_SIZE2 = WLP_SYSTEM_COM_SIZE + 1;

	private static boolean sAutoPairDefault = AUTO_PAIR_DEFAULT;
	private static boolean sAutoSetPinDefault = AUTO_SET_PIN_DEFAULT;
	private static boolean sCallCreateBondDefault = USE_CREATEBOND_DEFAULT;
	private static int sCallCreateBondLimit = CALL_CREATEBOND_LIMIT_DEFAULT;
	private static boolean sCallRefreshGattDefault = USE_REFRESHGATT_DEFAULT;
	private static boolean sCallRemoveBondDefault = USE_REMOVEBOND_DEFAULT;
	private static int sInstabilityConnectTimeout = INSTABILITY_CONNECT_TIMEOUT_DEFAULT;
	private static int sInstabilityDisconnectRetryLimit = INSTABILITY_DISCONNECT_RETRY_DEFAULT;
	private static boolean sSendRequestBluetoothEnable = false;
	private static int sWaitConnectGattInterval = 0;
	private static final Object sBondingLock = new Object();

	/////////////////////////////////////////////////////////////////////*
	// Instance Field                                                    *
	/////////////////////////////////////////////////////////////////////*
	private BluetoothGattService mBluetoothWlpService = null;
	private BluetoothDevice mBluetoothDevice = null;	// BluetoothDevice
	private String mLocalName = null;	// LocalName
	private String mDeviceAddress = null;				// deviceAddress
	private BLEDriverWrapper mBleWrapper = null;
	private Context mContext = null;					// Context
	private BLEOnDeviceStateChangeListener mOnDeviceStateChangeListener = null;
	private BLEOnNotificationSetListener mOnNotificationSetListener = null;
	private BLEOnCharacteristicChangedListener mOnCharacteristicChangedListener = null;
	private BLEOnCharacteristicWriteListener mOnCharacteristicWriteListener = null;
	private BLEOnDescriptorWriteListener mOnDescriptorWriteListener = null;
	private BLEOnDescriptorChangedListener mOnDescriptorChangedListener = null;

	private int mConnectingTimeout = 0;					// Connecting Timeout
	private int mFirstCommunicationWaitTimeout = 500;	// First Communication WaitTimeout
	private int mSystemCommunicationTimeout = 10 * 1000;// System Communication Timeout
	private int mSystemCommunicationRetryLimit = 3;		// System Communication Retry
	private int mPrepareCommunicationTimeout = 60 * 1000;//  Prepare Communication Timeout
	private boolean mIsEnableDuplicateConnection = false;	// if other app is connected, disable Duplicate Connection
	private String mPinCode = null;
	private boolean mCallCreateBond = sCallCreateBondDefault;
	private boolean mCallRemoveBond = sCallRemoveBondDefault;
	private boolean mCallRefreshGatt = sCallRefreshGattDefault;
	private boolean mAutoPair = sAutoPairDefault;
	private boolean mAutoSetPin = sAutoSetPinDefault;
	private int mDiscoverServiceTimeout = 15 * 1000;
	private int mConfigurationWaitTime = 0;
	private int mBondState = BluetoothDevice.BOND_NONE;

	private ScheduledExecutorService mConTimer = null;
	private ScheduledExecutorService mInstabilityConnectTimer = null;
	private ScheduledExecutorService mComWaitTimer = null;
	private ScheduledExecutorService mPrepareComTimer = null;
	private ScheduledExecutorService mSystemComTimer = null;
	private ScheduledExecutorService mDiscoverServiceTimer = null;
	private ScheduledExecutorService mConfigurationWaitTimer = null;
	private boolean mIsConfigurationWaitTimerExecuted = false;

	private boolean mWlconnect = false;
	private int mWlConnectMode = 1;
	private byte[] mWlUserHashId = null;
	private boolean mReconnect = false;

	private int mSystemCommunicationRetryRemain = 0;
	private int mInstabilityDisconnectRetryRemain = 0;
	private final List<BLEService> mBleServiceList = Collections.synchronizedList(new ArrayList<BLEService>());

	private BluetoothGattCharacteristic mSysComCh = null;

	private OCLErrorInfo mCancelReason = BLEErrorCode.makeError(0);

	private boolean mAclDisconnected = false;
	private int mDisconnectRetryRemain = 0;

	// values reported with the cancel reason
	private int ga_state = 0;
	private int ga_bond = 0;
	private int ga_time = 0;
	private long ga_startTime = 0L;
	private int ga_tryCount = 0;

	// /////////////////////////////////////////////////////////////////////*
	// Public Methods
	// /////////////////////////////////////////////////////////////////////*
	public OCLErrorInfo connect(int mode, int timeoutSec) {
		DebugLog.v(TAG, "connect Start");

		OCLErrorInfo ret;

		if (timeoutSec < 0) {
			// illegal argument
			DebugLog.e(TAG, "timeout < 0");
			ret = BLEErrorCode.makeError(4);
		} else {
			ret = connectPreCheck();

			if (!ret.isSuccess()) {
				DebugLog.e(TAG, "connectProc failed");
			} else {
				mWlConnectMode = mode;
				mWlconnect = false;
				mWlUserHashId = null;
				mConnectingTimeout = timeoutSec * 1000;
				ret = notifyEvent(1);
			}
		}
		DebugLog.v(TAG, "connect End");

		return ret;
	}

	public OCLErrorInfo connect(final int mode, final byte[] userHashId, final int timeoutSec) {
		DebugLog.v(TAG, "connect Start addr=[" + mDeviceAddress + "]");

		OCLErrorInfo ret = null;

		if (timeoutSec < 0) {
			// illegal argument
			DebugLog.e(TAG, "timeout < 0");
			ret = BLEErrorCode.makeError(4);
		} else if (userHashId == null) {
			// illegal argument
			DebugLog.e(TAG, "userHashId == null");
			ret = BLEErrorCode.makeError(4);
		} else {
			ret = connectPreCheck();

			if (!ret.isSuccess()) {
				DebugLog.e(TAG, "connectProc failed");
				mWlconnect = false;
			} else {
				mWlConnectMode = mode;
				mWlconnect = true;
				mWlUserHashId = userHashId;
				mConnectingTimeout = timeoutSec * 1000;
				ret = notifyEvent(1);
			}
			DebugLog.v(TAG, "connect End");
		}
		return ret;
	}

	public OCLErrorInfo connectCancel(OCLErrorInfo cancel_reason) {
		DebugLog.v(TAG, "connectCancel Start addr=[" + mDeviceAddress + "] reason=[" + cancel_reason + "]");

		if (cancel_reason == null) {
			cancel_reason = BLEErrorCode.makeError(0);
		}

		OCLErrorInfo ret = BLEErrorCode.makeError(0);
		if (isDebugState(2)) {
			return ret;
		}

		ret = notifyEvent(2);

		if (ret.isSuccess()) {
			// disconnect normal event.
			setStateForGA();
			mCancelReason = cancel_reason;
		}

		DebugLog.v(TAG, "connectCancel End");

		return ret;
	}

	public String getAddress() {
		DebugLog.v(TAG, "getAddress " + mDeviceAddress);
		return mDeviceAddress;
	}

	public BluetoothDevice getBluetoothDeviceForTest() {
		DebugLog.v(TAG, "getBluetoothDeviceForTest Start");
		DebugLog.v(TAG, "getBluetoothDeviceForTest End");
		return mBluetoothDevice;
	}

	public String getLocalName() {
		DebugLog.v(TAG, "getLocalName " + mLocalName);
		return mLocalName;
	}

	public BLEService[] getServices(UUID[] uuids) {
		DebugLog.v(TAG, "getServices Start");

		BLEService[] ret;
		List<BLEService> hTmpList = new ArrayList<BLEService>();

		if (uuids == null || uuids.length == 0) {
			// null or empty
			synchronized (mBleServiceList) {
				ret = new BLEService[mBleServiceList.size()];
				int idx = 0;
				for (BLEService bleS : mBleServiceList) {
					ret[idx] = bleS;
					idx = idx + 1;
				}
			}
		} else {
			for (UUID ble_s : uuids) {
				synchronized (mBleServiceList) {
					for (BLEService blh_s : mBleServiceList) {
						if (ble_s.toString().equalsIgnoreCase(blh_s.getUuid())) {
							hTmpList.add(blh_s);
						}
					}
				}
			}
			ret = hTmpList.toArray(new BLEService[0]);
		}

		for (BLEService bleS : ret) {
			DebugLog.d(TAG, "getServices service : " + bleS.getUuid().toString());
		}

		DebugLog.v(TAG, "getServices End");

		return ret;
	}

	public BLECharacteristic searchBLECharacteristic(UUID service_UUID, UUID characteristic_UUID) {
		DebugLog.v(TAG, "searchBLECharacteristic Start");

		BLECharacteristic ret = null;

		if (service_UUID == null || characteristic_UUID == null) {
			// illegal argument
			DebugLog.e(TAG, "Illegal argument");
			return null;
		}

		UUID[] bleshVal = new UUID[] {service_UUID};
		BLEService[] bleshArray = this.getServices(bleshVal);
		if (1 != bleshArray.length) {
			DebugLog.e(TAG, "Device dose not have any services");
			return null;
		}

		UUID[] blehVal = new UUID[] {characteristic_UUID};
		BLECharacteristic[] blehArray = bleshArray[0]
				.getBleCharacteristics(blehVal);
		if (1 == blehArray.length) {
			ret = blehArray[0];
		}
		DebugLog.v(TAG, "searchBLECharacteristic End");

		return ret;
	}

	public BLEDescriptor searchBLEDescriptor(UUID service_UUID, UUID characteristic_UUID, UUID descriptor_UUID) {
		BLECharacteristic bleCharacteristic = searchBLECharacteristic(service_UUID, characteristic_UUID);
		if (bleCharacteristic == null) {
			return null;
		}
		BLEDescriptor[] bleDescriptors = bleCharacteristic.getBleDescriptor(new UUID[] {descriptor_UUID});
		if (bleDescriptors != null && bleDescriptors.length > 0) {
			return bleDescriptors[0];
		}
		return null;
	}

	public int getDeviceState() {
		DebugLog.v(TAG, "getDeviceState Start");
		int ret;

		if (mBLEStateRoot == null || mBLEStateRoot.isFocused(1)) {
			ret = 1;
		} else if (mBLEStateRoot.isFocused(2)) {
			ret = 2;
		} else if (mBLEStateRoot.isFocused(5)) {
			ret = 5;
		} else if (mBLEStateRoot.isFocused(6)) {
			ret = 6;
		} else if (mBLEStateRoot.isFocused(4)) {
			ret = 4;
		} else {
			ret = 0;
		}
		DebugLog.v(TAG, "getDeviceState End [" + ret + "]");

		return ret;
	}

	OCLErrorInfo makePlatformError(int status) {
		DebugLog.v(TAG, "makePlatformError Start/End");
		return new OCLErrorInfo(68719476736L, status);
	}

	public OCLErrorInfo readCharacteristic(UUID service_UUID, UUID characteristic_UUID) {

		return readCharacteristic(searchBLECharacteristic(service_UUID, characteristic_UUID));
	}

	public OCLErrorInfo readCharacteristic(BLECharacteristic bleCharacteristic) {
		DebugLog.v(TAG, "readCharacteristic Start");

		OCLErrorInfo ret = BLEErrorCode.makeError(0);
		// Check param
		boolean rlt = isExistBLECharacteristic(bleCharacteristic);
		if (!rlt) {
			DebugLog.e(TAG, "illegal argument");
			return BLEErrorCode.makeError(4);
		}
		// Read BLECharacteristic
		boolean bResult = mBleWrapper
				.requestCharacteristicValue(bleCharacteristic.getBluetoothGattCharacteristic());

		if (false == bResult) {
			DebugLog.e(TAG, "requestCharacteristicValue failed");
			ret = BLEErrorCode.makeError(4);
		}
		DebugLog.v(TAG, "readCharacteristic End");

		return ret;
	}

	public OCLErrorInfo readDescriptor(final UUID service_UUID, final UUID characteristic_UUID, final UUID descriptor_UUID) {

		return readDescriptor(searchBLEDescriptor(service_UUID, characteristic_UUID,
				descriptor_UUID));
	}

	public OCLErrorInfo readDescriptor(final BLEDescriptor bleDescriptor) {
		DebugLog.v(TAG, "readDescriptor Start");
		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		if ((bleDescriptor != null) && (!mBleWrapper.requestDescriptorValue(
				bleDescriptor.getBluetoothGattDescriptor()))) {
			DebugLog.e(TAG, "requestDescriptorValue failed");
			ret = BLEErrorCode.makeError(4);
		}
		DebugLog.v(TAG, "readDescriptor End");
		return ret;
	}

	public OCLErrorInfo setNotificationValue(UUID service_UUID, UUID characteristic_UUID,
			boolean enable) {
		DebugLog.v(TAG, "setNotificationValue Start");

		// Get BLECharacteristic
		BLECharacteristic bleCharacteristic = searchBLECharacteristic(service_UUID,
				characteristic_UUID);
		if (bleCharacteristic == null) {
			DebugLog.e(TAG, "bleCharacteristic\u3000is null");
			return BLEErrorCode.makeError(15);
		}
		OCLErrorInfo ret = setNotificationValue(bleCharacteristic, enable);
		if (!ret.isSuccess()) {
			setStateForGA();
			DebugLog.e(TAG, "setNotificationValue failed status : " + ret.isSuccess());
			mCancelReason.setErrorCode(ret.getErrorCode());
			return ret;
		}
		DebugLog.v(TAG, "setNotificationValue End");

		return ret;
	}

	public OCLErrorInfo setNotificationValue(BLECharacteristic bleCharacteristic, boolean enable) {
		DebugLog.v(TAG, "setNotificationValue Start : "
				+ (bleCharacteristic != null ? bleCharacteristic.getUuid() : null));

		// Check param
		boolean rlt = isExistBLECharacteristic(bleCharacteristic);
		if (!rlt) {
			DebugLog.e(TAG, "illegal argument");
			return BLEErrorCode.makeError(4);
		}

		int errorCode = 4;
		int prop = bleCharacteristic.getProperties();

		if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
			// INDICATE
			boolean bResult = mBleWrapper.setIndicationForCharacteristic(
					bleCharacteristic.getBluetoothGattCharacteristic(), enable);
			if (false == bResult) {
				DebugLog.e(TAG, "setEnableIndicationForCharacteristic failed");
				errorCode = 15;
			} else {
				errorCode = 0;
			}
		} else if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY)
				== BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
			// NOTIFY
			boolean bResult = mBleWrapper.setNotificationForCharacteristic(
					bleCharacteristic.getBluetoothGattCharacteristic(), enable);
			if (false == bResult) {
				DebugLog.e(TAG, "setNotificationForCharacteristic failed");
				errorCode = 15;
			} else {
				errorCode = 0;
			}
		} else {
			// neither indicate nor notify is supported
			DebugLog.e(TAG, "setNotificationValue failed");
		}
		OCLErrorInfo ret = BLEErrorCode.makeError(errorCode);
		DebugLog.v(TAG, "setNotificationValue End");

		return ret;
	}

	public OCLErrorInfo setDeviceParameter(Bundle parameter) {
		DebugLog.v(TAG, "setDeviceParameter Start");
		int tmpVal = 0;

		if (parameter == null) {
			DebugLog.v(TAG, "setDeviceParameter. parameter is null");
			return BLEErrorCode.makeError(0);
		}
		if (getDeviceState() != 1) {
			DebugLog.v(TAG, "setDeviceParameter. state = disconnect");
			return BLEErrorCode.makeError(3);
		}

		if (parameter.containsKey("bleFirstConnectionWaitTimeOut")) {
			tmpVal = parameter
					.getInt("bleFirstConnectionWaitTimeOut");
			mFirstCommunicationWaitTimeout = tmpVal < 0 ? mFirstCommunicationWaitTimeout
					: tmpVal;
		}

		if (parameter.containsKey("bleSystemCommunicationTimeOut")) {
			tmpVal = parameter.getInt("bleSystemCommunicationTimeOut") * 1000;
			mSystemCommunicationTimeout = tmpVal < 0 ? mSystemCommunicationTimeout
					: tmpVal;
		}

		if (parameter.containsKey("bleSystemCommunicationRetryCount")) {
			tmpVal = parameter.getInt("bleSystemCommunicationRetryCount");
			mSystemCommunicationRetryLimit = tmpVal < 0 ? mSystemCommunicationRetryLimit
					: tmpVal;
		}

		if (parameter.containsKey("bleCommunicationPreparationTimeOut")) {
			tmpVal = parameter.getInt("bleCommunicationPreparationTimeOut") * 1000;
			mPrepareCommunicationTimeout = tmpVal < 0 ? mPrepareCommunicationTimeout
					: tmpVal;
		}

		if (parameter.containsKey("bleDuplicateConnection")) {
			mIsEnableDuplicateConnection = parameter
					.getBoolean("bleDuplicateConnection");
		}

		if (parameter.containsKey("blePinCode")) {
			mPinCode = parameter.getString("blePinCode");
		}

		// createBond() calling flag.
		if (parameter.containsKey("bleCallCreateBondFlag")) {
			mCallCreateBond = parameter.getBoolean("bleCallCreateBondFlag", mCallCreateBond);
		}
		// removeBond() calling flag.
		if (parameter.containsKey("bleCallRemoveBondFlag")) {
			mCallRemoveBond = parameter.getBoolean("bleCallRemoveBondFlag", mCallRemoveBond);
		}
		// refresh() calling flag.
		if (parameter.containsKey("bleCallRefreshFlag")) {
			mCallRefreshGatt = parameter.getBoolean("bleCallRefreshFlag", mCallRefreshGatt);
		}
		// Auto-Pair flag.
		if (parameter.containsKey("bleAutoPairFlag")) {
			mAutoPair = parameter.getBoolean("bleAutoPairFlag", mAutoPair);
		}
		// Set Pin flag.
		if (parameter.containsKey("bleAutoSetPinFlag")) {
			mAutoSetPin = parameter.getBoolean("bleAutoSetPinFlag", mAutoSetPin);
		}

		if (parameter.containsKey("bleDiscoverServiceTimeout")) {
			tmpVal = parameter.getInt("bleDiscoverServiceTimeout");
			mDiscoverServiceTimeout = tmpVal < 0 ? mDiscoverServiceTimeout : tmpVal;
		}

		// debug flag and value
		if (parameter.containsKey("blePtDebugFlg")) {
			mDebugFlg = parameter.getBoolean("blePtDebugFlg");
		}
		if (parameter.containsKey("blePtDebugState")) {
			mDebugState = parameter.getInt("blePtDebugState");
		}
		if (parameter.containsKey("blePtInvalidEvent")) {
			mInvalidEvent = parameter
					.getIntArray("blePtInvalidEvent");
		}

		DebugLog.v(TAG, "setDeviceParameter End");

		return BLEErrorCode.makeError(0);
	}

	public Bundle getDeviceParameter(List<String> params) {
		DebugLog.v(TAG, "getDeviceParameter Start");
		Bundle ret = new Bundle();

		if (params == null || params.size() == 0) {
			DebugLog.v(TAG, "getDeviceParameter. parameter is null");
		} else {
			if (params.contains("bleFirstConnectionWaitTimeOut")) {
				ret.putInt("bleFirstConnectionWaitTimeOut",
						mFirstCommunicationWaitTimeout);
			}
			if (params.contains("bleSystemCommunicationTimeOut")) {
				ret.putInt("bleSystemCommunicationTimeOut",
						mSystemCommunicationTimeout);
			}
			if (params.contains("bleSystemCommunicationRetryCount")) {
				ret.putInt("bleSystemCommunicationRetryCount",
						mSystemCommunicationRetryLimit);
			}
			if (params.contains("bleCommunicationPreparationTimeOut")) {
				ret.putInt("bleCommunicationPreparationTimeOut",
						mPrepareCommunicationTimeout);
			}
			if (params.contains("bleDuplicateConnection")) {
				ret.putBoolean("bleDuplicateConnection",
						mIsEnableDuplicateConnection);
			}
			if (params.contains("blePinCode")) {
				ret.putString("blePinCode", mPinCode);
			}

			if (params.contains("bleCallCreateBondFlag")) {
				ret.putBoolean("bleCallCreateBondFlag", mCallCreateBond);
			}
			if (params.contains("bleCallRemoveBondFlag")) {
				ret.putBoolean("bleCallRemoveBondFlag", mCallRemoveBond);
			}
			if (params.contains("bleCallRefreshFlag")) {
				ret.putBoolean("bleCallRefreshFlag", mCallRefreshGatt);
			}
			if (params.contains("bleAutoPairFlag")) {
				ret.putBoolean("bleAutoPairFlag", mAutoPair);
			}
			if (params.contains("bleAutoSetPinFlag")) {
				ret.putBoolean("bleAutoSetPinFlag", mAutoSetPin);
			}
			if (params.contains("bleDiscoverServiceTimeout")) {
				ret.putInt("bleDiscoverServiceTimeout", mDiscoverServiceTimeout);
			}
		}
		DebugLog.v(TAG, "getDeviceParameter End");

		return ret;
	}

	public OCLErrorInfo writeCharacteristic(UUID service_UUID, UUID characteristic_UUID,
			byte[] writeData, int type) {
		return writeCharacteristic(
				searchBLECharacteristic(service_UUID, characteristic_UUID), writeData, type);
	}

	public OCLErrorInfo writeCharacteristic(BLECharacteristic bleCharacteristic, byte[] writeData,
			int type) {
		DebugLog.v(TAG, "writeCharacteristic Start");

		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		// Check param
		if (!isExistBLECharacteristic(bleCharacteristic)) {
			DebugLog.e(TAG, "illegal argument");
			return BLEErrorCode.makeError(4);
		} else {
			// Write data to BLECharacteristic
			boolean ble_ret = mBleWrapper.writeDataToCharacteristic(
					bleCharacteristic.getBluetoothGattCharacteristic(), writeData,
					1 == type);

			if (false == ble_ret) {
				DebugLog.e(TAG, "writeDataToCharacteristic failed");
				ret = BLEErrorCode.makeError(15);
			}
		}
		DebugLog.v(TAG, "writeCharacteristic End");

		return ret;
	}

	public OCLErrorInfo writeDescriptor(UUID service_UUID, UUID characteristic_UUID,
			UUID BLEDescriptor_UUID, byte[] writeData) {
		return writeDescriptor(
				searchBLEDescriptor(service_UUID, characteristic_UUID, BLEDescriptor_UUID),
				writeData);
	}

	public OCLErrorInfo writeDescriptor(BLEDescriptor bleDescriptor, byte[] writeData) {
		DebugLog.v(TAG, "readCharacteristic Start");

		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		// Check param
		if ((bleDescriptor != null) && (!mBleWrapper.writeDataToDescriptor(
				bleDescriptor.getBluetoothGattDescriptor(), writeData))) {
			DebugLog.e(TAG, "requestCharacteristicValue failed");
			ret = BLEErrorCode.makeError(4);
		}
		DebugLog.v(TAG, "readCharacteristic End");

		return ret;

		}

	public void setOnDeviceStateChangeListener(
			BLEOnDeviceStateChangeListener onDeviceStateChangeListener) {
		DebugLog.v(TAG, "setOnDeviceStateChangeListener Start");
		mOnDeviceStateChangeListener = onDeviceStateChangeListener;
		DebugLog.v(TAG, "setOnDeviceStateChangeListener End");
	}

	public void setOnNotificationSetListener(
			BLEOnNotificationSetListener onNotificationSetListener) {
		DebugLog.v(TAG, "setOnNotificationSetListener Start");
		mOnNotificationSetListener = onNotificationSetListener;
		DebugLog.v(TAG, "setOnNotificationSetListener End");
	}

	public void setOnCharacteristicChangedListener(
			BLEOnCharacteristicChangedListener onCharacteristicChangedListener) {
		DebugLog.v(TAG, "setOnCharacteristicChangedListener Start");
		mOnCharacteristicChangedListener = onCharacteristicChangedListener;
		DebugLog.v(TAG, "setOnCharacteristicChangedListener End");
	}

	public void setOnCharacteristicWriteListener(
			BLEOnCharacteristicWriteListener onCharacteristicWriteListener) {
		DebugLog.v(TAG, "setOnCharacteristicWriteListener Start");
		mOnCharacteristicWriteListener = onCharacteristicWriteListener;
		DebugLog.v(TAG, "setOnCharacteristicWriteListener End");
	}

	public void setOnDescriptorChangedListener(
			BLEOnDescriptorChangedListener onDescriptorChangedListener) {
		DebugLog.v(TAG, "setOnDescriptorChangedListener Start");
		mOnDescriptorChangedListener = onDescriptorChangedListener;
		DebugLog.v(TAG, "setOnDescriptorChangedListener End");
	}

	public void setOnDescriptorWriteListener(
			BLEOnDescriptorWriteListener onDescriptorWriteListener) {
		DebugLog.v(TAG, "setOnDescriptorWriteListener Start");
		mOnDescriptorWriteListener = onDescriptorWriteListener;
		DebugLog.v(TAG, "setOnDescriptorWriteListener End");
	}

	// /////////////////////////////////////////////////////////////////////*
	// Public Methods (inside the Library)
	// /////////////////////////////////////////////////////////////////////*
	protected int requestConnect() {
		DebugLog.v(TAG, "requestConnect Start");

		int result = 0;
		registCallbacks();

		result = bond();
		// create Bond failed
		if (result != 0) {
			DebugLog.e(TAG, "bond failed");
			setStateForGA();
			mCancelReason = BLEErrorCode.makeError(result);
			mBleWrapper.disConnect();
			return result;
		}
		DebugLog.v(TAG, "requestConnect End");
		return result;
	}

	protected synchronized int requestConnectStop() {
		DebugLog.v(TAG, "requestOptimizationCancel Start");
		int ret = 0;

		if (getDeviceState() == 2) {
			releaseCallbacks();
			mBleWrapper.disConnect();
			if (false == mReconnect) {
				execRefreshGatt();
			}
			mBleWrapper.close();
			execCancelBond();
			if (false == mReconnect) {
				execRemoveBond();
			}
		} else {
			ret = 3;
		}
		DebugLog.v(TAG, "requestOptimizationCancel End");

		return ret;
	}


	// /////////////////////////////////////////////////////////////////////*
	// Protected Methods
	// /////////////////////////////////////////////////////////////////////*
	/**
	 * Constructor
	 *
	 * @param device
	 *            BluetoothDevice
	 * @param name
	 *            deviceName
	 */
	protected BLEDriver(BluetoothDevice device, String name, Context context) {
		DebugLog.v(TAG, TAG + " Start");
		mBluetoothDevice = device;
		mContext = context;
		mLocalName = name;
		mDeviceAddress = device.getAddress();

		mBleWrapper = new BLEDriverWrapper(mContext, mDrvCallbacks);
		mBleWrapper.initialize();

		if (mHandler == null) {
			BLEManager blemgr = BLEManager.getInstance(mContext);
			mHandler = blemgr.getBLEManagerHandler();
			mDrvHandler = blemgr.getBLEManagerHandler();
		}

		DebugLog.v(TAG, TAG + " End");
	}

	protected static Bundle parseAdvertisePacket(byte[] data) {
		DebugLog.v(TAG, "parseAdvertisePacket Start");

		Bundle adData = new Bundle();
		if (data == null) {
			return adData;
		}

		int offs = 0;
		final int dataLen = data.length;
		while (offs < dataLen) {
			int len = data[offs++];
			if (len <= 0 || offs + len > dataLen) {
				break;
			}
			int type = data[offs];
			--len;
			++offs;
			switch (type) {
			case AD_TYPE_MANUFACTURER_SPECIFIC_DATA: {
				if (!adData.containsKey("MSD")) {
					byte[] msd = Arrays.copyOfRange(data, offs, offs + len);
					adData.putByteArray("MSD", msd);
				}
			}
				break;
			case AD_TYPE_COMPLETE_LOCAL_NAME:
				if (!adData.containsKey("localName")) {
					try {
						String localName = new String(data, offs, len, "UTF-8");
						adData.putString("localName", localName);
					} catch (UnsupportedEncodingException e) {
						DebugLog.e(TAG, e.getMessage());
					}
				}
				break;
			default:
				break;
			}
			offs += len;
		}
		DebugLog.v(TAG, "parseAdvertisePacket End");

		return adData;
	}

	// /////////////////////////////////////////////////////////////////////*
	// Private Const Fields
	// /////////////////////////////////////////////////////////////////////*
	private static final byte AD_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xff;
	private static final byte AD_TYPE_COMPLETE_LOCAL_NAME = (byte) 0x09;

	// /////////////////////////////////////////////////////////////////////*
	// Private Member Fields
	// /////////////////////////////////////////////////////////////////////*
	/** Root state of the device */
	private BLEState mBLEStateRoot = null;
	private Handler mHandler = null;
	private int mLastNotifyStateID = 0;
	private int mLastEventID = 0;
	private boolean mDebugFlg = false;
	private int mDebugState = -1;
	private int[] mInvalidEvent = null;
	private DebugObject mDebugObject = new DebugObject();	// debug

	// /////////////////////////////////////////////////////////////////////*
	// DebugObject
	// /////////////////////////////////////////////////////////////////////*
	/**
	 * debug class
	 */
	protected static class DebugObject {
		// method do nothing
		protected void debugPrivateMethod(String methodName) {
		}
	}

	private Handler mDrvHandler;

	private BLEBtBroadCastReceiveCallback.BroadCastCallBack mBroadCastCallback = Objects.requireNonNull(
			BLEBtBroadCastReceiveCallback.getInstance()).new BroadCastCallBack() {

		@Override
		@SuppressLint("NewApi")
		public void callback(String pAction, Intent pIntent) {
			DebugLog.v(TAG, "BLEDriver broadcast callback Start " + pAction);

				BluetoothDevice btDevice = pIntent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if (btDevice == null) {
					DebugLog.w(TAG, "received bond state. but device object is null.");
					return;
				}

				if (btDevice.getAddress() == null
						|| !btDevice.getAddress().equalsIgnoreCase(mDeviceAddress)) {
					DebugLog.i(TAG, "discard callback:" + btDevice.getAddress());
					return;
				}

			if (pAction.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				int newState = pIntent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.ERROR);
				DebugLog.d(TAG, "ACTION_BOND_STATE_CHANGED: " + btDevice.getName() + " BondState : " + newState);
				switch (newState) {
					case BluetoothDevice.BOND_NONE:
						mBondState = newState;
						break;
					case BluetoothDevice.BOND_BONDING:
						if (newState == mBondState) {
							DebugLog.i(TAG, "bond state is already bonding");
							return;
						}
						mBondState = newState;
						break;
					case BluetoothDevice.BOND_BONDED:
						if (newState == mBondState) {
							DebugLog.i(TAG, "bond state is already bonded");
							return;
						}
						mBondState = newState;
						notifyEvent(16);
						break;
					default:
						DebugLog.i(TAG, "nop");
						break;
				}
			} else if (pAction.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				mAclDisconnected = true;
				notifyEvent(22);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (pAction.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
					int ver = Build.VERSION.SDK_INT;
					int pairingVariant = pIntent.getIntExtra(
							BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
					DebugLog.v(TAG, "EXTRA_PAIRING_VARIANT " + pairingVariant);

					try {
						switch (pairingVariant) {
							case BluetoothDevice.PAIRING_VARIANT_PIN:
								if (mAutoSetPin && mPinCode != null && !mPinCode.equals("")) {
									mBleWrapper.setPin(mPinCode);
								}
								break;
							case 1:	// passkey entry
								if (mAutoSetPin && mPinCode != null && !mPinCode.equals("")) {
									mBleWrapper.setPasskey(mPinCode);
								}
								break;
							default:
								if (mAutoPair) {
									mBleWrapper.setPairingConfirmation(true);
								}
								break;
						}
					} catch (SecurityException e) {
						DebugLog.e(TAG, e.getMessage());
					}

				} else {
					DebugLog.v(TAG, "unused acction : " + pAction.toString());
				}
			} else if (pAction.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
				int ver = Build.VERSION.SDK_INT;
				int pairingVariant = pIntent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
						-1);
				DebugLog.v(TAG, "EXTRA_PAIRING_VARIANT " + pairingVariant);

				try {
					switch (pairingVariant) {
						case BluetoothDevice.PAIRING_VARIANT_PIN:
							if (mAutoSetPin && mPinCode != null && !mPinCode.equals("")) {
								mBleWrapper.setPin(mPinCode);
							}
							break;
						case 1:	// passkey entry
							if (mAutoSetPin && mPinCode != null && !mPinCode.equals("")) {
								mBleWrapper.setPasskey(mPinCode);
							}
							break;
						default:
							if (mAutoPair) {
								mBleWrapper.setPairingConfirmation(true);
							}
							break;
					}
				} catch (SecurityException e) {
					DebugLog.e(TAG, e.getMessage());
				}
			} else {
				DebugLog.v(TAG, "unused acction : " + pAction.toString());
			}


			DebugLog.v(TAG, "callback End");
		}
	};

	private int mGetServiceCount = 0;
	private Runnable mGetServiceTask = new Runnable() {
		@Override
		public void run() {
			DebugLog.v(TAG, "mGetServiceTask run Start");
			List<BluetoothGattService> servicesList = mBleWrapper.getSupportedServices();
			if (servicesList == null || servicesList.size() == 0) {
				DebugLog.v(TAG, "mGetServiceTask retry");
				if (mGetServiceCount < 10) {
					mDrvHandler.postDelayed(mGetServiceTask, 10);
				}
				mGetServiceCount++;
			} else {
				gotServices(servicesList);
			}
			DebugLog.v(TAG, "mGetServiceTask run end");
		}
	};
	private int mGattConnectState = 0;
	private BLEWrapperDriverCallbacks mDrvCallbacks = new BLEWrapperDriverCallbacks() {
		@Override
		public void drvAvailableServices(
				int status, List<BluetoothGattService> servicesList) {

			DebugLog.v(TAG, "drvAvailableServices Start");

			if (BluetoothGatt.GATT_SUCCESS != status) {
				DebugLog.e(TAG, "onServicesDiscovered error : status = " + status);
				notifyEvent(19);
			} else {
				if (servicesList == null || servicesList.size() <= 0) {
					mDrvHandler.postDelayed(mGetServiceTask, 10);
				} else {
					gotServices(servicesList);
				}
			}
			DebugLog.v(TAG, "drvAvailableServices End");
		}

		@Override
		public void drvConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device,
				int status, int newState) {
			DebugLog.v(TAG, "drvDeviceConnected Start");

			DebugLog.i(TAG, "drvConnectionStateChange Status : " + status + " NewState : "
					+ newState + " " + device.getAddress() + " " + device.getName());
			DebugLog.logInternalInterface(3, "status/new=["
					+ status + "/" + newState + "]");

			if (BluetoothGatt.GATT_SUCCESS != status) {
				// connection failed
				DebugLog.v(TAG, "drvDeviceConnected failed");
				execRefreshGatt();
				mBleWrapper.close();
				mGattConnectState = BluetoothProfile.STATE_DISCONNECTED;
				if (hasGattServerConnection()) {
					DebugLog.v(TAG, "exists cts connection.");
					return;
				}
				notifyEvent(6);
				return;
			}
			switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					mGattConnectState = newState;
					stopConnectGattTimer();
					notifyEvent(3);
					sendCancelOptimizationEvent();
					mAclDisconnected = false;
					mDisconnectRetryRemain = 0;
					break;

				case BluetoothProfile.STATE_DISCONNECTED:
					if (mGattConnectState == BluetoothProfile.STATE_DISCONNECTED) {
						DebugLog.v(TAG, "ignore disconnect");
						return;
					}
					mGattConnectState = newState;
					if (hasGattServerConnection()) {
						DebugLog.v(TAG, "exists cts connection.");
					}
					notifyEvent(6);
					break;

				default:
					DebugLog.i(TAG, "other state : nop");
					break;
			}
			DebugLog.v(TAG, "drvDeviceConnected End");
		}

		@Override
		public void drvGotNotification(
				BluetoothGattCharacteristic drvblhc) {

			DebugLog.v(TAG, "drvGotNotification Start");
			OCLErrorInfo ret = BLEErrorCode.makeError(0);

			if (mBLEStateRoot.isFocused(6)) {
				// notify.
				if (mOnCharacteristicChangedListener == null) {
					DebugLog.e(TAG, "mOnCharacteristicChangedListener is null");
				} else {
					BLECharacteristic blhc = null;
					byte[] rData = null;

					if (drvblhc == null) {
						DebugLog.e(TAG, "characteristic is null");
						ret = BLEErrorCode.makeError(15);
					} else {
						blhc = getBLECharacteristic(drvblhc);
						if (blhc != null) {
							rData = blhc.getValue();
						}

						if (blhc == null || rData == null) {
							ret = BLEErrorCode.makeError(15);
						}
					}

					mOnCharacteristicChangedListener.onCharacteristicChangedListener(blhc, rData,
							ret);
				}

				} else if (drvblhc == null) {
					DebugLog.e(TAG, "characteristic is null");
					notifyEvent(19);
					return;
				} else {

					if (mWlconnect) {
						UUID uuid = drvblhc.getUuid();

						if (uuid.equals(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM)) {
							selectSystemCommandFromDataType(drvblhc);
							return;
						}
					}
				}
				// if state of BLEDriver is mismatched, discard the message
				DebugLog.v(TAG, "drvGotNotification End");
			}
		@Override
		public void drvOnCharacteristicRead(BluetoothGattCharacteristic drvblhc, int status) {
			DebugLog.v(TAG, "drvOnCharacteristicRead Start");

			OCLErrorInfo ret = BLEErrorCode.makeError(0);

			if (mBLEStateRoot.isFocused(6)) {
				// notify.
				if (mOnCharacteristicChangedListener == null) {
					DebugLog.e(TAG, "mOnCharacteristicChangedListener is null");
				} else {
					BLECharacteristic blhc = null;
					byte[] rData = null;

					if (drvblhc == null) {
						DebugLog.e(TAG, "characteristic is null");
						ret = BLEErrorCode.makeError(15);
					} else {
						blhc = getBLECharacteristic(drvblhc);

						if (status == BluetoothGatt.GATT_SUCCESS) {
							if (blhc != null) {
								rData = blhc.getValue();
							}

							if (blhc == null || rData == null) {
								ret = BLEErrorCode.makeError(15);
							}
						} else {
							DebugLog.e(TAG, "onCharacteristicRead error : status = " + status);
							ret = makePlatformError(status);
						}
					}

					mOnCharacteristicChangedListener.onCharacteristicChangedListener(blhc, rData,
							ret);
				}

				} else if (drvblhc == null) {
					DebugLog.e(TAG, "characteristic is null");
					notifyEvent(19);
					return;
				} else {

					if (status != BluetoothGatt.GATT_SUCCESS) {
						DebugLog.e(TAG, "onCharacteristicWrite error : status = " + status);
						notifyEvent(19);
						return;
					}
				}
				// if state of BLEDriver is mismatched, discard the message
				DebugLog.v(TAG, "drvOnCharacteristicRead End");
		}

		@Override
		public void drvOnCharacteristicWrite(BluetoothGattCharacteristic drvblhc, int status) {

			DebugLog.v(TAG, "drvOnCharacteristicWrite Start");
			OCLErrorInfo ret = BLEErrorCode.makeError(0);
			if (mBLEStateRoot.isFocused(6)) {
				// notify.
				if (mOnCharacteristicWriteListener == null) {
					DebugLog.e(TAG, "mOnCharacteristicWriteListener is null");
				} else {
					BLECharacteristic blhc = null;
					if (drvblhc == null) {
						DebugLog.e(TAG, "characteristic is null");
						ret = BLEErrorCode.makeError(15);
					} else {
						blhc = getBLECharacteristic(drvblhc);

						if (blhc != null) {

							if (status != BluetoothGatt.GATT_SUCCESS) {
								ret = makePlatformError(status);
								DebugLog.e(TAG, "onCharacteristicWrite error : status = " + status);
							}
						} else {
							DebugLog.e(TAG, "BLECharacteristic not found");
							ret = BLEErrorCode.makeError(15);
						}
					}
					mOnCharacteristicWriteListener.onCharacteristicWriteListener(blhc, ret);
				}
			} else if (drvblhc == null) {
				DebugLog.e(TAG, "characteristic is null");
				notifyEvent(19);
				return;

			} else {
				if (status != BluetoothGatt.GATT_SUCCESS) {
					DebugLog.e(TAG, "onCharacteristicWrite error : status = " + status);
					notifyEvent(19);

					return;
				}
			}
			DebugLog.v(TAG, "drvOnCharacteristicWrite End");
		}

		@Override
		public void drvOnDescriptorRead(BluetoothGattDescriptor bgd, int status) {

			DebugLog.v(TAG, "drvOnDescriptorChanged Start");
			if (mBLEStateRoot.isFocused(6)) {
				BLEDescriptor bd = getBLEDescriptor(bgd);
				if (mOnDescriptorChangedListener != null) {
					byte[] rData = null;
					OCLErrorInfo ret;

					if (bd == null) {
						DebugLog.e(TAG, "descriptor is null");
						ret = BLEErrorCode.makeError(15);
					} else {
						rData = bgd.getValue();
						if (status == BluetoothGatt.GATT_SUCCESS) {
							ret = BLEErrorCode.makeError(0);
						} else {
							DebugLog.e(TAG, "onCharacteristicWrite error : status = " + status);
							ret = makePlatformError(status);
						}
					}
					mOnDescriptorChangedListener.onDescriptorChangedListener(bd, rData, ret);
				}
			}

			DebugLog.v(TAG, "drvOnDescriptorChanged end");
		}

		@Override
		public void drvOnDescriptorWrite(BluetoothGattDescriptor bgd, int status) {
			DebugLog.v(TAG, "drvOnDescriptorWrite Start");

			if (mBLEStateRoot.isFocused(6)) {
				BLEDescriptor bd = getBLEDescriptor(bgd);
				if (mOnDescriptorWriteListener != null) {
					OCLErrorInfo ret;

					if (bd == null) {
						DebugLog.e(TAG, "descriptor is null");
						ret = BLEErrorCode.makeError(15);
					} else {
						if (status == BluetoothGatt.GATT_SUCCESS) {
							ret = BLEErrorCode.makeError(0);
						} else {
							DebugLog.e(TAG, "onCharacteristicWrite error : status = " + status);
							ret = makePlatformError(status);
						}
					}
					mOnDescriptorWriteListener.onDescriptorWriteListener(bd, ret);
				}
			}

			// notify.
			OCLErrorInfo ret = BLEErrorCode.makeError(0);
			BluetoothGattCharacteristic drvblhc = null;

			if (bgd != null) {
				if (BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION.equals(bgd.getUuid())) {
					drvblhc = bgd.getCharacteristic();
				} else {
					DebugLog.i(TAG, "nop uuid : " + bgd.getUuid().toString());
					return;
				}
			}

			if (mBLEStateRoot.isFocused(6)) {
				if (mOnNotificationSetListener == null) {
					DebugLog.e(TAG, "mOnNotificationSetListener is null");
				} else {
					BLECharacteristic blhc = null;
					if (drvblhc == null) {
						DebugLog.e(TAG, "characteristic is null");
						ret = BLEErrorCode.makeError(15);
					} else {
						blhc = getBLECharacteristic(drvblhc);
						if (blhc != null) {

							if (status != BluetoothGatt.GATT_SUCCESS) {
								ret = makePlatformError(status);
								DebugLog.e(TAG, "onCharacteristicWrite error : status = " + status);
							}
						} else {
							DebugLog.e(TAG, "BLECharacteristic not found");
							ret = BLEErrorCode.makeError(15);
						}
					}

					mOnNotificationSetListener.onNotificationSetListener(blhc, ret);
				}

			} else if (mBLEStateRoot.isFocused(18)) {
				if (drvblhc == null) {
					DebugLog.e(TAG, "characteristic is null");
					notifyEvent(25);
					return;
				} else {
					UUID uuid = drvblhc.getUuid();
					if (uuid.equals(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM)) {
						// last notification enabled
						if (status != BluetoothGatt.GATT_SUCCESS) {
							DebugLog.e(TAG, "onDescriptorWrite error : status = " + status);
							notifyEvent(19);
						} else {
							notifyEvent(24);
						}
						return;
					} else {

						if (mWlconnect) {
							// enable the notifications one after another
							if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01)) {
								OCLErrorInfo error = setNotificationValue(
										BLEUuids.Service.IXDADEX_WELLNESS_LINK,
										BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02, true);

								if (!error.isSuccess()) {
									DebugLog.e(TAG, "setNotificationValue failed");
									OCLErrorInfo rc = connectCancel(error);
									if (!rc.isSuccess()) {
										DebugLog.e(TAG, "connectCancel failed : " + rc.getErrorCode());
									}
									return;
								}
							} else if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02)) {
								OCLErrorInfo error = setNotificationValue(
										BLEUuids.Service.IXDADEX_WELLNESS_LINK,
										BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03, true);

								if (!error.isSuccess()) {
									DebugLog.e(TAG, "setNotificationValue failed");
									OCLErrorInfo rc = connectCancel(error);
									if (!rc.isSuccess()) {
										DebugLog.e(TAG, "connectCancel failed : " + rc.getErrorCode());
									}
									return;
								}
							} else if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03)) {
								OCLErrorInfo error = setNotificationValue(
										BLEUuids.Service.IXDADEX_WELLNESS_LINK,
										BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04, true);

								if (!error.isSuccess()) {
									DebugLog.e(TAG, "setNotificationValue failed");
									OCLErrorInfo rc = connectCancel(error);
									if (!rc.isSuccess()) {
										DebugLog.e(TAG, "connectCancel failed : " + rc.getErrorCode());
									}
									return;
								}
							} else if (uuid.equals(BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04)) {
								OCLErrorInfo error = setNotificationValue(
										BLEUuids.Service.IXDADEX_WELLNESS_LINK,
										BLEUuids.Characteristic.IXDADEX_SYSTEM_COM, true);

								if (!error.isSuccess()) {
									DebugLog.e(TAG, "setNotificationValue failed");
									OCLErrorInfo rc = connectCancel(error);
									if (!rc.isSuccess()) {
										DebugLog.e(TAG, "connectCancel failed : " + rc.getErrorCode());
									}
									return;
								}
							} else {
								DebugLog.e(TAG, "[drvOnDescriptorWrite] bad state.");
								notifyEvent(25);
								return;
							}
						}

					}
				}

			} else {
				DebugLog.e(TAG, "[drvOnDescriptorWrite] bad state.");
				notifyEvent(19);
			}
			DebugLog.v(TAG, "drvOnDescriptorWrite End");
		}
	};
	private int mConfirmDisconnectStateCount = AUTO_DISCONNECTED_RETRY_COUNT;
	private final Runnable mOnDisconnectRunnable = new Runnable() {

		@Override
		public void run() {
			DebugLog.v(TAG, "mOnDisconnectRunnable.run start");

			if (--mConfirmDisconnectStateCount > 0
					&& hasGattServerConnection()) {
				mBleWrapper.disConnect();
				mDrvHandler.postDelayed(mOnDisconnectRunnable, AUTO_DISCONNECTED_TIME);
				DebugLog.v(TAG, "mOnDisconnectRunnable.run retry end (" + mConfirmDisconnectStateCount + ")");
			} else {
				notifyEvent(6);
				DebugLog.v(TAG, "mOnDisconnectRunnable.run end");
			}
		}
	};
	private final Runnable mConTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mConTimerTask");
			DebugLog.v(TAG, "startConnectingTimer run Start");
			notifyEvent(5);
			DebugLog.v(TAG, "startConnectingTimer run End");
		}
	};

	private final Runnable mInstabilityConnectTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mInstabilityConnectTimerTask");
			DebugLog.v(TAG, "startInstabilityConnectTimer run Start");
			DebugLog.i(TAG, "startInstabilityConnectTimer : timed out.");
			notifyEvent(13);
			DebugLog.v(TAG, "startInstabilityConnectTimer run End");
		}
	};

	private final Runnable mComWaitTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mComWaitTimerTask");
			DebugLog.v(TAG, "startComWaitTimer run Start");
			DebugLog.i(TAG, "comWaitTimer : timed out.");
			stopComWaitTimer();
			notifyEvent(7);
			DebugLog.v(TAG, "startComWaitTimer run End");
		}
	};

	private final Runnable mPrepareCommunicationTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mPrepareCommunicationTimerTask");
			DebugLog.v(TAG, "startPrepareCommunicationTimer run Start");
			notifyEvent(14);
			DebugLog.v(TAG, "startPrepareCommunicationTimer run End");
		}
	};

	private ScheduledExecutorService mConnectGattTimer = null;

	private final Runnable mConnectGattTimerTask = new Runnable() {
		@Override
		public void run() {
			DebugLog.v(TAG, "run ConnectGattTimerTask");
			stopConnectGattTimer();
			notifyEvent(27);
		}
	};

	private final Runnable mDiscoverServiceTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mDiscoverServiceTimerTask");
			DebugLog.v(TAG, "startDiscoverServiceTimer run Start");
			notifyEvent(21);
			DebugLog.v(TAG, "startDiscoverServiceTimer run End");
		}
	};

	private final Runnable mSystemCommunicationTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mSystemCommunicationTimerTask");
			DebugLog.v(TAG, "startSystemCommunicationTimer run Start");
			notifyEvent(10);
			DebugLog.v(TAG, "startSystemCommunicationTimer run End");
		}
	};

	private final Runnable mConfigurationWaitTimerTask = new Runnable() {
		@Override
		public void run() {
			mDebugObject.debugPrivateMethod("mConfigurationWaitTimerTask");
			DebugLog.v(TAG, "startConfigurationWaitTimer run Start");
			mIsConfigurationWaitTimerExecuted = true;
			stopConfigurationWaitTimer();
			notifyEvent(23);
			DebugLog.v(TAG, "startConfigurationWaitTimer run End");
		}
	};

	// /////////////////////////////////////////////////////////////////////*
	// Private Methods
	// /////////////////////////////////////////////////////////////////////*
	private OCLErrorInfo connectPreCheck() {
		DebugLog.v(TAG, "connectPreCheck Start");
		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		// 2 : bluetooth on
		if (2 != mBleWrapper.getBtState()) {
			DebugLog.e(TAG, "bluetooth state off");
			if (sSendRequestBluetoothEnable) {
				UiUtils.sendRequestBluetoothOn(mContext);
			}
			return BLEErrorCode.makeError(2);
		}

		// is the device connected by another app?
		boolean otherAppConnected = false;
		for (BluetoothDevice connectedDevice : mBleWrapper.getManager().getConnectedDevices(BluetoothProfile.GATT)) {
			if (connectedDevice.getAddress().equalsIgnoreCase(mBluetoothDevice.getAddress())) {
				otherAppConnected = true;
				break;
			}
		}
		DebugLog.v(TAG, "BLEDriver other app connected:" + otherAppConnected);

		if ((2 != mBleWrapper.getConnected(mBluetoothDevice) && 1 != mBleWrapper.getConnected(mBluetoothDevice)
				&& !otherAppConnected) || mIsEnableDuplicateConnection) {
			ret = BLEErrorCode.makeError(0);
			DebugLog.v(TAG, "connectPreCheck End");
			return ret;
		}
		DebugLog.e(TAG, "BLEDriver is already connected");
		return BLEErrorCode.makeError(7);
	}

	private synchronized void disConnect() {
		mDebugObject.debugPrivateMethod("disConnect");
		DebugLog.v(TAG, "disConnect Start");
		int delay = getDeviceState() == 2 ? 0 : AUTO_DISCONNECTED_TIME;
		mDrvHandler.removeCallbacks(mOnDisconnectRunnable);
		mConfirmDisconnectStateCount = AUTO_DISCONNECTED_RETRY_COUNT;
		mDrvHandler.postDelayed(mOnDisconnectRunnable, delay);
		mBleWrapper.disConnect();
		DebugLog.v(TAG, "disConnect End");
	}

	private BLECharacteristic getBLECharacteristic(BluetoothGattCharacteristic characteristic) {
		DebugLog.v(TAG, "getBLECharacteristic Start");
		BluetoothGattService service = characteristic != null ? characteristic.getService() : null;
		BLECharacteristic ret = service != null
				? searchBLECharacteristic(service.getUuid(), characteristic.getUuid()) : null;
		DebugLog.v(TAG, "getBLECharacteristic End");
		return ret;
	}

	private BLEDescriptor getBLEDescriptor(BluetoothGattDescriptor descriptor) {
		BluetoothGattCharacteristic characteristic = descriptor != null ? descriptor.getCharacteristic() : null;
		BluetoothGattService service = characteristic != null ? characteristic.getService() : null;
		return service != null
				? searchBLEDescriptor(service.getUuid(), characteristic.getUuid(), descriptor.getUuid()) : null;
	}

	private void gotServices(List<BluetoothGattService> servicesList) {
		DebugLog.v(TAG, "gotServices Start");
		synchronized (mBleServiceList) {
			for (BluetoothGattService service : servicesList) {
				mBleServiceList.add(new BLEService(service));
			}
			DebugLog.i(TAG, "BLEService num : " + mBleServiceList.size());
		}
		for (BluetoothGattService service : servicesList) {
			if (BLEUuids.Service.IXDADEX_WELLNESS_LINK.equals(service.getUuid())) {
				mBluetoothWlpService = service;
				mSysComCh = service.getCharacteristic(BLEUuids.Characteristic.IXDADEX_SYSTEM_COM);
			}
		}
		notifyEvent(8);
		DebugLog.v(TAG, "gotServices End");
	}

	private void notifyDeviceStateChange(int fromState, int toState, int notifyState, OCLErrorInfo status) {
		DebugLog.v(TAG, "notifyDeviceStateChange Start. from " + fromState + " to " + toState);
		DebugLog.logInternalInterface(3, "state=["
				+ fromState + " to "
				+ toState + "] event=["
				+ notifyState + "] error=["
				+ status +"]");

		if (mOnDeviceStateChangeListener != null) {
			mOnDeviceStateChangeListener.onDeviceStateChangeListener(fromState, toState, notifyState, status);
		}

		DebugUtils.notifyBleDebugState(toState);
		DebugLog.v(TAG, "notifyDeviceStateChange End");
	}

	/**
	 * Method for notice of the BLEDriver state has been changed.
	 *
	 * @param pNextState
	 *            Next state
	 */
	private void notifyDeviceStateChange(BLEState pNextState, OCLErrorInfo reason) {
		final int oldState = mLastNotifyStateID;
		final int newState = null == pNextState ? 0 : pNextState.getStateID();
		mLastNotifyStateID = newState;

		mDebugObject.debugPrivateMethod("notifyDeviceStateChange " + newState);
		notifyDeviceStateChange(oldState, newState, mLastEventID, reason);

	}

	private synchronized OCLErrorInfo notifyEvent(int notifyEventID) {
		mDebugObject.debugPrivateMethod("notifyEvent " + notifyEventID);
		DebugLog.v(TAG, "notifyEvent Start "
				+ " event=[" + notifyEventID + "]");

		OCLErrorInfo ret = BLEErrorCode.makeError(0);
		if (isDebugState(notifyEventID)) {
			// events disabled for debugging are ignored
			return ret;
		}

		mLastEventID = notifyEventID;
		if (mBLEStateRoot == null) {
			initBLEDriverState();
		}

		BLEState[] currentState = mBLEStateRoot.getFocusedStates();

		int oldState = currentState[0] != null ? currentState[0].getStateID() : 0;

		DebugLog.d(TAG, "notifyEvent in_state=["
				+ mBLEStateRoot.debugString() + "]"+ " event=[" + notifyEventID + "]");

		switch (oldState) {
		case 1:	// disconnect
			switch (notifyEventID) {
			case 1:
				mBLEStateRoot.changeState(16, null);
				break;

			default:
				DebugLog.logInternalInterface(3, " state=["
						+ mBLEStateRoot.debugString() + "]"
						+ " event=[" + notifyEventID + "]");
				DebugLog.d(TAG, "notifyEvent out_state=["
						+ mBLEStateRoot.debugString() + "]"
						+ " event=[" + notifyEventID + "]");

				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				return BLEErrorCode.makeError(3);
			}
			break;

		case 2:	// connecting
			OCLErrorInfo ret_connecting = notifyEventToConnectingState(notifyEventID);
			if (ret_connecting.getErrorCode() != OCLErrorInfoConst.BLELIB_ERROR_SUCCESS) {
				switch (notifyEventID) {
				case 2:
					mBLEStateRoot.changeState(19, null);
					break;
				case 3:
					mBLEStateRoot.changeState(10, null);
					mBLEStateRoot.changeState(7, null);
					break;
				case 5:
					setStateForGA();
					mBLEStateRoot.changeState(19, null);
					mCancelReason = BLEErrorCode.makeError(18);
					break;
				case 6:
					DebugLog.e(TAG, "BLE_DRIVER_EVENT_DISCONNECT_RECEIVED Received");
					break;
				case 16:
					try {
						if (sWaitConnectGattInterval > 0) {
							Thread.sleep(sWaitConnectGattInterval);
						}
					} catch (InterruptedException e) {
						DebugLog.e(TAG, e.getMessage());
					}
					startConnectGattTimer();
					connect();
					break;
				case 27:
					DebugLog.e(TAG, "BLE_DRIVER_EVENT_CONNECT_GATT_TIMEOUT Received");
					mReconnect = true;
					mBLEStateRoot.changeState(17, null);
					break;
				default:
					DebugLog.logInternalInterface(3, " state=["
							+ mBLEStateRoot.debugString() + "]"
							+ " event=[" + notifyEventID + "]");
					DebugLog.d(TAG, "notifyEvent out_state=["
							+ mBLEStateRoot.debugString() + "]"
							+ " event=[" + notifyEventID + "]");

					DebugLog.e(TAG, "illegal call event:" + notifyEventID
							+ " state:" + mBLEStateRoot.debugString());
					return BLEErrorCode.makeError(3);
				}
			}
			break;

		case 3:	// connected
			OCLErrorInfo ret_state1 = notifyEventToConnectedState1(notifyEventID);
			OCLErrorInfo ret_state2 = notifyEventToConnectedState2(notifyEventID);

			if (ret_state1.getErrorCode() != OCLErrorInfoConst.BLELIB_ERROR_SUCCESS
					&& ret_state2.getErrorCode() != OCLErrorInfoConst.BLELIB_ERROR_SUCCESS) {
				if (notifyEventID != 2) {
					DebugLog.logInternalInterface(3, " state=["
							+ mBLEStateRoot.debugString() + "]"
							+ " event=[" + notifyEventID + "]");
					DebugLog.d(TAG, "notifyEvent out_state=["
							+ mBLEStateRoot.debugString() + "]"
							+ " event=[" + notifyEventID + "]");

					DebugLog.e(TAG, "illegal call event:" + notifyEventID
							+ " state:" + mBLEStateRoot.debugString());
					return BLEErrorCode.makeError(3);
				}
				mBLEStateRoot.changeState(19, null);
			}
			break;

		case 4:	// disconnecting
			OCLErrorInfo ret_disconnecting = notifyEventToDisconnectingState(notifyEventID);
			if (ret_disconnecting.getErrorCode() != OCLErrorInfoConst.BLELIB_ERROR_SUCCESS) {
				DebugLog.logInternalInterface(3, " state=["
						+ mBLEStateRoot.debugString() + "]"
						+ " event=[" + notifyEventID + "]");
				DebugLog.d(TAG, "notifyEvent out_state=["
						+ mBLEStateRoot.debugString() + "]"
						+ " event=[" + notifyEventID + "]");

				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				return BLEErrorCode.makeError(3);
			}
			break;

		default:
			DebugLog.v(TAG, "unknown state. state=[" + oldState + "]");
			break;
		}
		DebugLog.logInternalInterface(3, " state=["
				+ mBLEStateRoot.debugString() + "]"
				+ " event=[" + notifyEventID + "]");
		DebugLog.d(TAG, "notifyEvent out_state=["
				+ mBLEStateRoot.debugString() + "]"
				+ " event=[" + notifyEventID + "]");
		DebugLog.v(TAG, "notifyEvent End "
				+ " next=[" + mBLEStateRoot.debugString() + "]");

		return BLEErrorCode.makeError(0);
	}

	private void notifyEventAsync(final int notifyEventID) {
		notifyEventAsync(notifyEventID, 0);
	}

	private void notifyEventAsync(final int notifyEventID, int waitTime) {
		mDebugObject.debugPrivateMethod("notifyEventAsync");

		mDrvHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyEvent(notifyEventID);
			}

		}, waitTime);
	}

	/**
	 * Method to Change state (connected / orthogonal state1 / prepare communication).
	 *
	 * @param notifyEventID
	 *             Event ID
	 * @return result code
	 */
	private OCLErrorInfo notifyEventToConnectedPrepareComState(int notifyEventID) {
		DebugLog.v(TAG, "changeConnectedPrepareComState Start="
				+ "[" + notifyEventID + "]");

		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		BLEState[] currentState = mBLEStateRoot
				.getState(5).getFocusedStates();

		int oldState = currentState[0] != null ? currentState[0].getStateID() : 0;

		switch (oldState) {
		case 10:	// waiting for the first communication
			switch (notifyEventID) {
			case 7:
				int btDeviceBondState = mBleWrapper.getBondState();
				if (BluetoothDevice.BOND_BONDING == btDeviceBondState) {
					DebugLog.v(TAG, "Wait bonded.");
				} else {
					mBLEStateRoot.changeState(11, null);
				}
				break;

			case 16:
				mBLEStateRoot.changeState(10, null);
				break;

			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 11:	// discovering services
			switch (notifyEventID) {
			case 8:
				if (mWlconnect ? isExistWLBLECharacteristic() : true) {
					mBLEStateRoot.changeState(18, null);
				} else if (mInstabilityDisconnectRetryRemain > 0) {
					mBLEStateRoot.changeState(17, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mInstabilityDisconnectRetryRemain--;
						}
					});
				} else {
					mBLEStateRoot.changeState(19, null);
					mCancelReason = BLEErrorCode.makeError(15);
				}
				break;

			case 21:
				setStateForGA();
				if (mInstabilityDisconnectRetryRemain > 0) {
					mBLEStateRoot.changeState(17, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mInstabilityDisconnectRetryRemain--;
						}
					});
				} else {
					mBLEStateRoot.changeState(19, null);
					mCancelReason = BLEErrorCode.makeError(19);
				}
				break;

			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 12:	// encryption state request
			switch (notifyEventID) {
			case 9:
				if (1 == mWlConnectMode) {
					mBLEStateRoot.changeState(13, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mSystemCommunicationRetryRemain = mSystemCommunicationRetryLimit;
						}
					});
				} else {
					mBLEStateRoot.changeState(14, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mSystemCommunicationRetryRemain = mSystemCommunicationRetryLimit;
						}
					});
				}
				break;

			case 10:
				if (mSystemCommunicationRetryRemain > 0) {
					mBLEStateRoot.changeState(12, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mSystemCommunicationRetryRemain--;
						}
					});
				} else {
					setStateForGA();
					mBLEStateRoot.changeState(19, null);
					mCancelReason = BLEErrorCode.makeError(0);
				}
				break;

			case 20:
				mBLEStateRoot.changeState(12, null);
				break;

			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 13:	// authentication of the connected user device
			switch (notifyEventID) {
			case 10:
				if (mSystemCommunicationRetryRemain > 0) {
					mBLEStateRoot.changeState(13, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mSystemCommunicationRetryRemain--;
						}
					});
				} else {
					setStateForGA();
					mBLEStateRoot.changeState(19, null);
					mCancelReason = BLEErrorCode.makeError(0);
				}
				break;

			case 11:
				if (mBLEStateRoot.isFocused(8)) {
					mBLEStateRoot.changeState(6, null);
				} else {
					mBLEStateRoot.changeState(15, null);
				}
				break;

			case 17:
				mBLEStateRoot.changeState(19, null);
				break;

			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 14:	// registration of the connected user device
			switch (notifyEventID) {
			case 10:
				if (mSystemCommunicationRetryRemain > 0) {
					mBLEStateRoot.changeState(14, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mSystemCommunicationRetryRemain--;
						}
					});
				} else {
					setStateForGA();
					mBLEStateRoot.changeState(19, null);
					mCancelReason = BLEErrorCode.makeError(0);
				}
				break;

			case 12:
				if (mBLEStateRoot.isFocused(8)) {
					mBLEStateRoot.changeState(6, null);
				} else {
					mBLEStateRoot.changeState(15, null);
				}
				break;

			case 18:
				mBLEStateRoot.changeState(19, null);
				break;

			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 15:	// waiting for the stable connection
			switch (notifyEventID) {
			case 13:
				mBLEStateRoot.changeState(6, null);
				break;

			default:
				DebugLog.w(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 18:	// enabling notifications
			switch (notifyEventID) {
			case 23:
				if (mWlconnect) {
					return setNotificationValue(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
							BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01, true);
				}
				notifyEventAsync(24);
				break;

			case 24:
				if (mWlconnect) {
					mBLEStateRoot.changeState(12, new BLEState.ChangeStateAction() {
						@Override
						public void action() {
							mSystemCommunicationRetryRemain = mSystemCommunicationRetryLimit;
						}
					});
				} else if (mBLEStateRoot.isFocused(8)) {
					mBLEStateRoot.changeState(6, null);
				} else {
					mBLEStateRoot.changeState(15, null);
				}
				break;

			case 25:
				setStateForGA();
				mBLEStateRoot.changeState(19, null);
				mCancelReason = BLEErrorCode.makeError(15);
				break;

			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		default:
			DebugLog.e(TAG, "illegal call event:" + notifyEventID
					+ " state:" + mBLEStateRoot.debugString());
			ret.setErrorCode(8589934592L, 3);
			return ret;
		}
		DebugLog.v(TAG, "changeConnectedPrepareComState End");
		return BLEErrorCode.makeError(0);
	}

	/**
	 * Method to change state (connected / orthogonal state1).
	 *
	 * @param notifyEventID Event ID
	 * @return result code
	 */
	private OCLErrorInfo notifyEventToConnectedState1(int notifyEventID) {
		DebugLog.v(TAG, "notifyEventToConnectedState1 Start=" + "["
				+ notifyEventID + "]");

		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		BLEState[] currentState1 = mBLEStateRoot
				.getState(3).getFocusedStates();

		int oldState1 = currentState1[0] != null ? currentState1[0].getStateID() : 0;

		switch (oldState1) {
		case 5:	// prepare communication
			OCLErrorInfo ret_prepcom = notifyEventToConnectedPrepareComState(notifyEventID);
			if (ret_prepcom.isSuccess()) {
				return ret;
			}
			switch (notifyEventID) {
			case 14:
				setStateForGA();
				mBLEStateRoot.changeState(19, null);
				mCancelReason = BLEErrorCode.makeError(19);
				break;
			case 19:
				setStateForGA();
				mBLEStateRoot.changeState(19, null);
				mCancelReason = BLEErrorCode.makeError(15);
				break;
			default:
				DebugLog.e(TAG, "illegal call event:" + notifyEventID
						+ " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				return ret;
			}
			break;

		case 6:	// connected
			DebugLog.e(TAG, "illegal call event:" + notifyEventID
					+ " state:" + mBLEStateRoot.debugString());
			ret.setErrorCode(8589934592L, 3);
			return ret;

		default:
			DebugLog.e(TAG, "unknown OrthogonalState1 = ["
					+ mBLEStateRoot.debugString() + "]");
			ret.setErrorCode(8589934592L, 15);
			return ret;
		}
		DebugLog.v(TAG, "notifyEventToConnectedState1 End "
				+ "next=[" + mBLEStateRoot.debugString() + "]");

		return ret;
	}

	/**
	 * Method to change state (connected / orthogonal state2).
	 *
	 * @param notifyEventID Event ID
	 * @return result code
	 */
	private OCLErrorInfo notifyEventToConnectedState2(int notifyEventID) {
		DebugLog.v(TAG, "changeConnectedOrthogonalState2 Start=" + "["
				+ notifyEventID + "]");

		int errorCode = 3;
		BLEState[] currentState1 = mBLEStateRoot
				.getState(3).getFocusedStates();
		int oldState2 = (currentState1.length >= 2 && currentState1[1] != null) ?
				 currentState1[1].getStateID() : 0;

		switch (oldState2) {
		case 7:	// instability connect
			if (notifyEventID == 6 || notifyEventID == 22) {

				DebugLog.d(TAG, "disconnected" + " Instability State" + " : "
						+ "mInstabilityDisconnectRetryRemain" + " : " + mInstabilityDisconnectRetryRemain);
				if ((mInstabilityDisconnectRetryRemain > 0)
						&& (2 == mBleWrapper.getBtState())) {
					setStateForGA();
					mBLEStateRoot.changeState(16,
							new BLEState.ChangeStateAction() {
								@Override
								public void action() {
									mInstabilityDisconnectRetryRemain--;
								}
							});
				} else {
					setStateForGA();
					mCancelReason = BLEErrorCode.makeError(6);
					mBLEStateRoot.changeState(20, null);
				}
				errorCode = 0;
			} else if (notifyEventID == 13) {
				mBLEStateRoot.changeState(8, null);
				errorCode = 0;
			}
			break;
		case 8:	// instability connect finished
			if (notifyEventID == 6 || notifyEventID == 22) {
				setStateForGA();
				mCancelReason = BLEErrorCode.makeError(6);
				mBLEStateRoot.changeState(20, null);
				errorCode = 0;
			}
			break;

		default:
			DebugLog.e(TAG, "unknown OrthogonalState2 = [" + mBLEStateRoot.debugString() + "]");
			errorCode = 15;
		}
		DebugLog.v(TAG, "changeConnectedOrthogonalState2 End");

		return BLEErrorCode.makeError(errorCode);
	}

	private OCLErrorInfo notifyEventToConnectingState(int notifyEventID) {
		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		BLEState[] currentState = mBLEStateRoot.getState(2).getFocusedStates();
		int oldSubState = currentState[0] != null ? currentState[0].getStateID() : 0;

		if (oldSubState != 17) {
			DebugLog.e(TAG, "illegal call event:"
					+ notifyEventID + " state:" + mBLEStateRoot.debugString());
			ret.setErrorCode(8589934592L, 3);
			return ret;
		}

		switch (notifyEventID) {
		case 6:
		case 22:
			mBLEStateRoot.changeState(16, null);
			break;
		default:
			DebugLog.e(TAG, "illegal call event:"
					+ notifyEventID + " state:" + mBLEStateRoot.debugString());
			ret.setErrorCode(8589934592L, 3);
			break;
		}
		return ret;
	}

	/**
	 * Method to change state (disconnecting).
	 *
	 * @param notifyEventID Event ID
	 * @return result code
	 */
	private OCLErrorInfo notifyEventToDisconnectingState(int notifyEventID) {
		OCLErrorInfo ret = BLEErrorCode.makeError(0);

		BLEState[] currentState = mBLEStateRoot
				.getState(4).getFocusedStates();

		int oldSubState = currentState[0] != null ? currentState[0].getStateID() : 0;

		switch (oldSubState) {
		case 19:
			switch (notifyEventID) {
			case 6:
			case 22:
				mBLEStateRoot.changeState(20, null);
				break;
			default:
				DebugLog.e(TAG, "illegal call event:"
						+ notifyEventID + " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				break;
			}
			break;
		case 20:
			switch (notifyEventID) {
			case 26:
				if (mAclDisconnected || mDisconnectRetryRemain >= DISCONNECT_RETRY_DEFAULT) {
					mBLEStateRoot.changeState(1, null);
				} else {
					DebugLog.v(TAG, "disconnect retry " + mDisconnectRetryRemain);
					disConnect();
					mDisconnectRetryRemain++;
					mBLEStateRoot.changeState(20, null);
				}
				break;
			default:
				DebugLog.e(TAG, "illegal call event:"
						+ notifyEventID + " state:" + mBLEStateRoot.debugString());
				ret.setErrorCode(8589934592L, 3);
				break;
			}
			break;
		default:
			DebugLog.e(TAG, "illegal call event:"
					+ notifyEventID + " state:" + mBLEStateRoot.debugString());
			ret.setErrorCode(8589934592L, 3);
			break;
		}

		return ret;
	}

	/**
	 * Method to initialize BLEDriver state.
	 */
	private void initBLEDriverState() {
		mBLEStateRoot = new BLEState(0) {	// state 0
		};

		// Level-1 Disconnect
		mBLEStateRoot.addState(new BLEState(1) { // state 1
				@Override
				public void entryActionCallback() {

					BLEState[] focusedStates = mBLEStateRoot.getPrevFocusedStates();
					if (focusedStates[0] != null && focusedStates[0] != this) {

						execRemoveBond();
						execRefreshGatt();
						mDebugObject.debugPrivateMethod("close");

						mBleWrapper.close();

						releaseCallbacks();
						mReconnect = false;

						// attach the collected connection info to the cancel reason
						mCancelReason.ga_bond = ga_bond;
						mCancelReason.ga_mode = mWlConnectMode;
						mCancelReason.ga_state = ga_state;
						mCancelReason.ga_time = ga_time;
						mCancelReason.ga_tryCount = ga_tryCount;

						notifyDeviceStateChange(this, mCancelReason);

						sendDisconnectedEvent();
					}
					resetGAInfo();
				}
			}
		);

		// Level-1 Connecting
		mBLEStateRoot.addState(new BLEState(2) { // state 2
				@Override
				public void entryActionCallback() {

					BLEState[] focusedStates = mBLEStateRoot.getPrevFocusedStates();
					if (focusedStates[0] != null && focusedStates[0].getStateID() == 1) {

						mBleWrapper.createDevice(mDeviceAddress);
						ga_bond = mBleWrapper.getBondState();
						ga_startTime = System.nanoTime();

						registCallbacks();

						if (mWlConnectMode == 0) {
							execRemoveBondForced();
						} else {
							mBleWrapper.createDevice(mDeviceAddress);
							if (mBleWrapper.getBondState() == BluetoothDevice.BOND_BONDED) {
								execRemoveBond();
							} else if (mBleWrapper.getBondState() == BluetoothDevice.BOND_BONDING) {
								execCancelBondForced();
							}
						}
					}
					ga_tryCount++;

					startConnectingTimer();

					notifyDeviceStateChange(this, BLEErrorCode.makeError(0));
				}

				@Override
				public void exitActionCallback() {
					stopConnectingTimer();
					stopConnectGattTimer();
				}
			}
		);

		// Level-1 Connected
		mBLEStateRoot.addState(new BLEState(3, 2) { // state 3
			@Override
			public void entryActionCallback() {
				mReconnect = true;
			}

			@Override
			public void exitActionCallback() {
				synchronized (mBleServiceList) {
					mBleServiceList.clear();
				}
			}
		}
		);

		// Level-1 Disconnecting
		mBLEStateRoot.addState(new BLEState(4) { // state 4
			@Override
			public void entryActionCallback() {
				notifyDeviceStateChange(this, BLEErrorCode.makeError(0));

				sendDisconnectedEvent();

			}
		}
		);

		// Level-2 Connecting
		BLEState connectingState = mBLEStateRoot.getState(2);
		connectingState.addState(new BLEState(16) { // state 16
			@Override
			public void entryActionCallback() {
				if (!mReconnect) {
					mInstabilityDisconnectRetryRemain = sInstabilityDisconnectRetryLimit;
					mBondState = mBleWrapper.getBondState();
					putUnderConnectManagement();
				} else {
					execRefreshGatt();
					mBleWrapper.close();
					sendReconnectEvent();
				}
			}
		});

		connectingState.addState(new BLEState(17) { // state 17
			@Override
			public void entryActionCallback() {
				disConnect();
				mDrvHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						execRefreshGatt();
						mBleWrapper.close();
						execCancelBond();
						execRemoveBondForced();
					}
				}, 0);
			}

			@Override
			protected void exitActionCallback() {
				mDrvHandler.removeCallbacks(mOnDisconnectRunnable);
			}
		});

		// Level-2 Connected / PREPARE_COMMUNICATION
		BLEState connectedState = mBLEStateRoot
				.getState(3);
		connectedState.addState(new BLEState(5) { // state 5
			@Override
			public void entryActionCallback() {
				startPrepareCommunicationTimer();
				notifyDeviceStateChange(this, BLEErrorCode.makeError(0));
			}

			@Override
			public void exitActionCallback() {
				stopPrepareCommunicationTimer();
			}
		}, 0);

		// Level-2 Connected / GATT_CONNECTED_AND_MESSAGE_ENABLED
		connectedState.addState(new BLEState(6) { // state 6
			@Override
			public void entryActionCallback() {
				sendConnectedEvent();
				notifyDeviceStateChange(this, BLEErrorCode.makeError(0));
			}

		}, 0);

		// Level-2 Connected / INSTABILITY_CONNECT
		connectedState.addState(new BLEState(7) { // state 7
			@Override
			public void entryActionCallback() {
				startInstabilityConnectTimer();
			}

			@Override
			public void exitActionCallback() {
				stopInstabilityConnectTimer();
			}

		}, 1);

		// Level-2 Connected / INSTABILITY_CONNECT_FAILED
		connectedState.addState(new BLEState(8) { // state 8
		}, 1);

		// Level-3 PREPARE_COMMUNICATION / CONNECTING
		BLEState preparecomState = mBLEStateRoot
				.getState(5);
		preparecomState.addState(new BLEState(10) { // state 10
			@Override
			public void entryActionCallback() {
				if (mConfigurationWaitTime > 0) {
					mIsConfigurationWaitTimerExecuted = false;
					startConfigurationWaitTimer();
				} else {
					mIsConfigurationWaitTimerExecuted = true;
				}
				startComWaitTimer();
			}

			@Override
			public void exitActionCallback() {
				stopComWaitTimer();
			}
		});

		// Level-3 PREPARE_COMMUNICATION / DISCOVERING_SERVICES
		preparecomState.addState(new BLEState(11) { // state 11
			@Override
			public void entryActionCallback() {
				execActionServiceDiscovery();
				startDiscoverServiceTimer();
			}

			@Override
			public void exitActionCallback() {
				ga_time = (int)((System.nanoTime() - ga_startTime) / 1000000L);	//(ms unit)
				stopDiscoverServiceTimer();
			}
		});

		// Level-3 PREPARE_COMMUNICATION / EXIT_CONNECTING
		preparecomState.addState(new BLEState(18) { // state 18
			@Override
			public void entryActionCallback() {
				if (mIsConfigurationWaitTimerExecuted) {
					notifyEventAsync(23);
				}
			}

			@Override
			public void exitActionCallback() {

			}
		});

		// Level-3 PREPARE_COMMUNICATION / SET_SYS_COMMUNICATION
		preparecomState.addState(new BLEState(12) { // state 12
			@Override
			public void entryActionCallback() {
				execActionReqEncryptionState();
				startSystemCommunicationTimer();
			}

			@Override
			public void exitActionCallback() {
				stopSystemCommunicationTimer();
			}
		});

		// Level-3 PREPARE_COMMUNICATION / SET_CON_USER_DEVICE
		preparecomState.addState(new BLEState(13) { // state 13
			@Override
			public void entryActionCallback() {
				execActionReqAuthConUserDev();
				startSystemCommunicationTimer();
			}

			@Override
			public void exitActionCallback() {
				stopSystemCommunicationTimer();
			}
		});

		// Level-3 PREPARE_COMMUNICATION / SET_REGIST_CON_USER_DEVICE
		preparecomState.addState(new BLEState(14) { // state 14
			@Override
			public void entryActionCallback() {
				execActionReqRegistConUserDev();
				startSystemCommunicationTimer();
			}

			@Override
			public void exitActionCallback() {
				stopSystemCommunicationTimer();
			}
		});

		// Level-3 PREPARE_COMMUNICATION / WAIT_AUTOCONNECTION
		preparecomState.addState(new BLEState(15) { // state 15
		});

		// Level-2 Disconnecting / _DISCONNECTING
		BLEState disconnectingState = mBLEStateRoot
				.getState(4);
		disconnectingState.addState(new BLEState(19) { // state 19
			@Override
			public void entryActionCallback() {
				disConnect();
				execCancelBond();
			}

			@Override
			protected void exitActionCallback() {
				mDrvHandler.removeCallbacks(mOnDisconnectRunnable);
			}

		});

		// Level-2 Disconnecting / _DISCONNECTED
		disconnectingState.addState(new BLEState(20) { // state 20
			@Override
			public void entryActionCallback() {
				// final disconnect check after 1 second
				notifyEventAsync(26, AUTO_DISCONNECTED_TIME);
			}
		});

		mBLEStateRoot.changeState(1, null);	// state 1
	}

	private boolean isDebugState(final int event) {
		if (mDebugFlg) {
			for (int idx : mInvalidEvent) {
				if (idx == event) {
					DebugLog.i(TAG, "Debug Invalid event=" + event);
					return true;
				}
			}
		}

		return false;
	}

	private boolean isExistBLECharacteristic(BLECharacteristic bleCharacteristic) {
		DebugLog.v(TAG, "isExistBLECharacteristic Start");
		boolean ret = false;

		if (bleCharacteristic != null) {

			synchronized (mBleServiceList) {
				UUID[] uuids = new UUID[0];
				for (BLEService bleS : mBleServiceList) {
					BLECharacteristic[] blehArray = bleS.getBleCharacteristics(uuids);

					for (BLECharacteristic bleC : blehArray) {
						if (bleCharacteristic.equals(bleC)) {
							ret = true;
							break;
						}
					}
				}
			}
		}
		DebugLog.v(TAG, "isExistBLECharacteristic End");

		return ret;
	}

	private boolean isExistWLBLECharacteristic() {

		DebugLog.v(TAG, "isExistWLBLECharacteristic Start");
		boolean ret = true;

		UUID[] IN_BLOCK_CHARA_IN_UUID = {
				BLEUuids.Characteristic.IXDADEX_SYSTEM_COM,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_01,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_02,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_03,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_IN_04};

		UUID[] IN_BLOCK_CHARA_OUT_UUID = {
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_01,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_02,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_03,
				BLEUuids.Characteristic.IXDADEX_BLOCK_COM_OUT_04};

		// input characteristics need a client characteristic configuration descriptor
		for (int i = 0; i < IN_BLOCK_CHARA_IN_UUID.length; i++) {
			BLECharacteristic bleC = searchBLECharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
					IN_BLOCK_CHARA_IN_UUID[i]);

			if (bleC == null) {
				DebugLog.w(TAG, "isExistWLBLECharacteristic: bleCharacteristic(in)["
						+ i + "] is null " + BLEUuids.Service.IXDADEX_WELLNESS_LINK.toString());
				ret = false;
				break;
			}

			UUID[] gattDuuid = new UUID[] {BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION};

			BLEDescriptor[] gattD = bleC.getBleDescriptor(gattDuuid);
			if (gattD == null || gattD.length == 0) {
				DebugLog.w(TAG, "isExistWLBLECharacteristic: bleDiscriptors(in)["
						+ i + "] is null " + BLEUuids.Service.IXDADEX_WELLNESS_LINK.toString());
				ret = false;
				break;
			}
		}

		// output characteristics
		for (int j = 0; ret && j < IN_BLOCK_CHARA_OUT_UUID.length; j++) {
			if (searchBLECharacteristic(BLEUuids.Service.IXDADEX_WELLNESS_LINK,
					IN_BLOCK_CHARA_OUT_UUID[j]) == null) {
				DebugLog.w(TAG, "isExistWLBLECharacteristic: bleCharacteristic(out)["
						+ j + "] is null " + BLEUuids.Service.IXDADEX_WELLNESS_LINK.toString());
				ret = false;
				break;
			}
		}
		DebugLog.v(TAG, "isExistWLBLECharacteristic End");
		return ret;
	}

	private void stopTimer(ScheduledExecutorService stpe) {
		DebugLog.v(TAG, "stopTimer Start");
		if (stpe != null) {
			if (!stpe.isShutdown()) {
				stpe.shutdownNow();
				DebugLog.v(TAG, "stopTimer shutdownNow");
			}
		}
		DebugLog.v(TAG, "stopTimer End");
	}

	private void startComWaitTimer() {
		mDebugObject.debugPrivateMethod("startComWaitTimer");
		DebugLog.v(TAG, "startComWaitTimer Start");
		try {
			if (mComWaitTimer == null) {
				mComWaitTimer = Executors.newSingleThreadScheduledExecutor();
				int waitTime = mFirstCommunicationWaitTimeout;
				boolean isBonded = mBleWrapper.isBonded();
				if (!isBonded && mFirstCommunicationWaitTimeout < 500) {
					// wait at least 500 ms when not bonded
					waitTime = 500;
				}
				startTimer(mComWaitTimer, mComWaitTimerTask, waitTime);
			}
		} catch (NullPointerException | RejectedExecutionException e) {
			DebugLog.e(TAG, "startComWaitTimer failed");
			mComWaitTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startComWaitTimer End");
	}

	private void startConfigurationWaitTimer() {
		mDebugObject.debugPrivateMethod("startConfigurationWaitTimer");
		DebugLog.v(TAG, "startConfigurationWaitTimer Start");
		try {
			if (mConfigurationWaitTimer == null) {
				mConfigurationWaitTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mConfigurationWaitTimer, mConfigurationWaitTimerTask,
						mConfigurationWaitTime);
			}
		} catch (NullPointerException | RejectedExecutionException e) {
			DebugLog.e(TAG, "startConfigurationWaitTimer failed");
			mConfigurationWaitTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startConfigurationWaitTimer End");
	}

	private void startConnectGattTimer() {
		DebugLog.v(TAG, "startConnectGattTimer");
		if (mConnectGattTimer != null) {
			DebugLog.e(TAG, "null != mConnectGattTimer");
		} else {
			try {
				mConnectGattTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mConnectGattTimer, mConnectGattTimerTask, GATT_CONNECTING_TIMEOUT_DEFAULT);
			} catch (Exception e) {
				DebugLog.e(TAG, "startConnectGattTimer failed:" + e);
				mConnectGattTimer = null;
				mDrvHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyEvent(5);
					}
				}, 0);
			}
		}
	}

	private void stopConnectGattTimer() {
		DebugLog.v(TAG, "stopConnectGattTimer");
		stopTimer(mConnectGattTimer);
		mConnectGattTimer = null;
	}

	private void startConnectingTimer() {
		mDebugObject.debugPrivateMethod("startConnectingTimer");
		DebugLog.v(TAG, "startConnectingTimer Start");
		try {
			if (mConnectingTimeout > 0 && mConTimer == null) {
				mConTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mConTimer, mConTimerTask, mConnectingTimeout);
			} else {
				DebugLog.v(TAG, "startConnectingTimer not start");
			}
		} catch (NullPointerException | RejectedExecutionException e) {
			DebugLog.e(TAG, "startConnectingTimer failed");
			mConTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startConnectingTimer End");
	}

	private void startInstabilityConnectTimer() {
		mDebugObject.debugPrivateMethod("startInstabilityConnectTimer");
		DebugLog.v(TAG, "startInstabilityConnectTimer Start");
		try {
			if (mInstabilityConnectTimer == null) {
				mInstabilityConnectTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mInstabilityConnectTimer, mInstabilityConnectTimerTask,
						sInstabilityConnectTimeout);
			}
		} catch (Exception e) {
			DebugLog.v(TAG, "InstabilityConnectTimer error: " + e.getMessage());
			mInstabilityConnectTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startInstabilityConnectTimer End");
	}

	private void startPrepareCommunicationTimer() {
		mDebugObject.debugPrivateMethod("startPrepareCommunicationTimer");
		DebugLog.v(TAG, "startPrepareCommunicationTimer Start");
		try {
			if (mPrepareComTimer == null) {
				mPrepareComTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mPrepareComTimer, mPrepareCommunicationTimerTask,
						mPrepareCommunicationTimeout);
			}
		} catch (NullPointerException | RejectedExecutionException e) {
			DebugLog.e(TAG, "startPrepareCommunicationTimer failed");
			mPrepareComTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startPrepareCommunicationTimer End");
	}

	private void startSystemCommunicationTimer() {
		mDebugObject.debugPrivateMethod("startSystemCommunicationTimer");
		DebugLog.v(TAG, "startSystemCommunicationTimer Start");
		try {
			if (mSystemComTimer == null) {
				mSystemComTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mSystemComTimer, mSystemCommunicationTimerTask,
						mSystemCommunicationTimeout);
			}
		} catch (NullPointerException | RejectedExecutionException e) {
			DebugLog.e(TAG, "startSystemCommunicationTimer failed");
			mSystemComTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startSystemCommunicationTimer End");
	}

	private void startDiscoverServiceTimer() {
		mDebugObject.debugPrivateMethod("startDiscoverServiceTimer");
		DebugLog.v(TAG, "startDiscoverServiceTimer Start");
		try {
			if (mDiscoverServiceTimeout > 0 && mDiscoverServiceTimer == null) {
				mDiscoverServiceTimer = Executors.newSingleThreadScheduledExecutor();
				startTimer(mDiscoverServiceTimer, mDiscoverServiceTimerTask,
						mDiscoverServiceTimeout);
			}
		} catch (NullPointerException | RejectedExecutionException e) {
			DebugLog.e(TAG, "startDiscoverServiceTimer failed");
			mDiscoverServiceTimer = null;
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "startDiscoverServiceTimer End");
	}

	private void stopComWaitTimer() {
		mDebugObject.debugPrivateMethod("stopComWaitTimer");
		DebugLog.v(TAG, "stopComWaitTimer Start");
		stopTimer(mComWaitTimer);
		mComWaitTimer = null;
		DebugLog.v(TAG, "stopComWaitTimer End");
	}

	private void stopConfigurationWaitTimer() {
		mDebugObject.debugPrivateMethod("stopConfigurationWaitTimer");
		DebugLog.v(TAG, "stopConfigurationWaitTimer Start");
		stopTimer(mConfigurationWaitTimer);
		mConfigurationWaitTimer = null;
		DebugLog.v(TAG, "stopConfigurationWaitTimer End");
	}

	private void stopConnectingTimer() {
		mDebugObject.debugPrivateMethod("stopConnectingTimer");
		DebugLog.v(TAG, "stopConnectingTimer Start");
		stopTimer(mConTimer);
		mConTimer = null;
		DebugLog.v(TAG, "stopConnectingTimer End");
	}

	private void stopInstabilityConnectTimer() {
		mDebugObject.debugPrivateMethod("stopInstabilityConnectTimer");
		DebugLog.v(TAG, "stopInstabilityConnectTimer Start");
		stopTimer(mInstabilityConnectTimer);
		mInstabilityConnectTimer = null;
		DebugLog.v(TAG, "stopInstabilityConnectTimer End");
	}

	private void stopPrepareCommunicationTimer() {
		mDebugObject.debugPrivateMethod("stopPrepareCommunicationTimer");
		DebugLog.v(TAG, "stopPrepareCommunicationTimer Start");
		stopTimer(mPrepareComTimer);
		mPrepareComTimer = null;
		DebugLog.v(TAG, "stopPrepareCommunicationTimer End");
	}

	private void stopSystemCommunicationTimer() {
		mDebugObject.debugPrivateMethod("stopSystemCommunicationTimer");
		DebugLog.v(TAG, "stopSystemCommunicationTimer Start");
		stopTimer(mSystemComTimer);
		mSystemComTimer = null;
		DebugLog.v(TAG, "stopSystemCommunicationTimer End");
	}

	private void stopDiscoverServiceTimer() {
		mDebugObject.debugPrivateMethod("stopDiscoverServiceTimer");
		DebugLog.v(TAG, "stoptDiscoverServiceTimer Start");
		stopTimer(mDiscoverServiceTimer);
		mDiscoverServiceTimer = null;
		DebugLog.v(TAG, "stoptDiscoverServiceTimer End");
	}

	private void startTimer(ScheduledExecutorService stpe, Runnable cmd, int timeout) {
		DebugLog.v(TAG, "startTimer Start : timeout=" + timeout);

		stpe.schedule(cmd, timeout, TimeUnit.MILLISECONDS);
		DebugLog.v(TAG, "startTimer End");
	}

	private void selectSystemCommandFromDataType(
			BluetoothGattCharacteristic blhc) {
		DebugLog.v(TAG, "selectSystemCommandFromDataType Start");

		byte[] val = blhc.getValue();
		int len = blhc.getValue().length;
		if (WLP_SYSTEM_COM_SIZE != len && WLP_SYSTEM_COM_SIZE2 != len) {
			DebugLog.e(TAG, "bad data size");
			notifyEvent(19);
			return;
		}

		DebugLog.d(TAG, "selectSystemCommandFromDataType code = 0x"
				+ Integer.toHexString((int) val[IDX_DATA_TYPE] & 0xff));

		int dataType = DataConvert.byteToUint8(val[IDX_DATA_TYPE]);
		switch (dataType) {
		case DATA_TYPE_RES_ENCRYPTION_STATE:
			resEncryptionState(val);
			break;

		case DATA_TYPE_RES_REGIST_CON_USER_DEV:
			resRegistConUserDev(val);
			break;

		case DATA_TYPE_RES_AUTH_CON_USER_DEV:
			resAuthConUserDev(val);
			break;

		default:
			DebugLog.w(TAG, "OTHER RES!!");
			break;
		}
		DebugLog.v(TAG, "selectSystemCommandFromDataType End");
	}

	private void resRegistConUserDev(byte[] val) {
		mDebugObject.debugPrivateMethod("resRegistConUserDev");
		DebugLog.v(TAG, "resRegistConUserDev Start");

		OCLErrorInfo result = null;

		int conResult = DataConvert.byteToUint8(val[IDX_RESULT]);

		// Success
		if (conResult == REGISTRATION_SUCCESS) {
			DebugLog.i(TAG, "Registration Success");
			setStateForGA();
			notifyEvent(12);

			result = BLEErrorCode.makeError(0);
		} else { // Failure
			switch (conResult) {
			case REGISTRATION_FAILURE_BY_COM_MODE:
				DebugLog.e(TAG, "Registration Failure By Com mode");
				setStateForGA();
				notifyEvent(18);
				result = BLEErrorCode.makeError(9);
				break;

			case REGISTRATION_FAILURE_BY_HARDWARE:
				DebugLog.e(TAG, "Registration Failure By HardWare");
				setStateForGA();
				notifyEvent(18);
				result = BLEErrorCode.makeError(10);
				break;

			case REGISTRATION_FAILURE_BY_ENCRYPTION_UNFINISHED:
				DebugLog.e(TAG, "Registration Failure By Encryption Unfinished");
				setStateForGA();
				notifyEvent(18);
				result = BLEErrorCode.makeError(13);
				break;

			default:
				DebugLog.e(TAG, "Registration Failure By Other : " + conResult);
				setStateForGA();
				notifyEvent(18);
				result = BLEErrorCode.makeError(15);
				break;
			}
		}

		mCancelReason = result;
		DebugLog.v(TAG, "resRegistConUserDev End");
	}

	private void resAuthConUserDev(byte[] val) {
		mDebugObject.debugPrivateMethod("resAuthConUserDev");
		DebugLog.v(TAG, "resAuthConUserDev Start");

		OCLErrorInfo result = null;

		int conResult = DataConvert.byteToUint8(val[IDX_RESULT]);

		// Success
		if (conResult == AUTH_CON_USER_SUCCESS) {
			DebugLog.i(TAG, "AuthConUser Success");
			setStateForGA();
			notifyEvent(11);

			result = BLEErrorCode.makeError(0);
		} else { // Failure
			switch (conResult) {
			case AUTH_CON_USER_FAILURE_BY_REGISTRARION_UNFINISHED:
				DebugLog.e(TAG, "AuthConUser Failure By Registration");
				setStateForGA();
				notifyEvent(17);
				result = BLEErrorCode.makeError(8);
				break;

			case AUTH_CON_USER_FAILURE_BY_HARDWARE:
				DebugLog.e(TAG, "AuthConUser Failure By HardWare");
				setStateForGA();
				notifyEvent(17);
				result = BLEErrorCode.makeError(10);
				break;

			case AUTH_CON_USER_FAILURE_BY_ENCRYPTION_UNFINISHED:
				DebugLog.e(TAG, "AuthConUser Failure By Encryption Unfinished");
				setStateForGA();
				notifyEvent(17);
				result = BLEErrorCode.makeError(13);
				break;

			default:
				DebugLog.e(TAG, "AuthConUser Failure By Other : " + conResult);
				setStateForGA();
				notifyEvent(17);
				result = BLEErrorCode.makeError(15);
				break;
			}
		}

		mCancelReason = result;
		DebugLog.v(TAG, "resAuthConUserDev End");
	}

	private void resEncryptionState(byte[] val) {
		mDebugObject.debugPrivateMethod("resEncryptionState");
		DebugLog.v(TAG, "resEncryptionState Start");

		int event;
		if (checkEncryptionResult(val)) {
			// Success
			DebugLog.i(TAG, "Encryption Success");
			event = 9;
		} else {
			// Failure
			DebugLog.i(TAG, "Encryption Faild.");
			event = 20;
		}
		notifyEvent(event);

		DebugLog.v(TAG, "resEncryptionState Start");
	}

	private boolean checkEncryptionResult(byte[] val) {
		DebugLog.v(TAG, "checkEncryptionResult Start");

		int conResult = DataConvert.byteToUint8(val[IDX_RESULT]);
		boolean ret = false;

		// Success
		if (conResult == ENCRIPTION_STATUS_SUCCESS) {
			DebugLog.v(TAG, "Encryption Success");
			ret = true;
		} else { // Failure
			switch (conResult) {
			// Cancel by App
			case ENCRIPTION_STATUS_CANCEL:
				DebugLog.e(TAG, "Encryption Failure By Cancel");
				ret = false;
				break;

			// Time Out
			case ENCRIPTION_STATUS_TIMEOUT:
				DebugLog.e(TAG, "Encryption Failure By Time Out");
				ret = false;
				break;

			// iPhone5 or 4S KeyLost
			case ENCRIPTION_STATUS_LOSS_INFO_IPHONE5:
				DebugLog.w(TAG, "Encryption Failure By Loss Info iPhone5");
				ret = true;
				break;

			case ENCRIPTION_STATUS_LOSS_INFO_IPHONE4S:
				DebugLog.w(TAG, "Encryption Failure By Loss Info iPhone4S");
				ret = true;
				break;

			default:
				DebugLog.e(TAG, "Encryption Failure By Other");
				ret = false;
				break;
			}
		}
		DebugLog.v(TAG, "checkEncryptionResult End");

		return ret;
	}

	private void execActionReqRegistConUserDev() {
		mDebugObject.debugPrivateMethod("execActionReqRegistConUserDev");
		DebugLog.v(TAG, "execActionReqRegistConUserDev Start");
		if (!reqRegistConUserDev(mSysComCh, mWlUserHashId)) {
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "execActionReqRegistConUserDev End");
	}

	private void execActionReqAuthConUserDev() {
		mDebugObject.debugPrivateMethod("execActionReqAuthConUserDev");
		DebugLog.v(TAG, "execActionReqAuthConUserDev Start");
		if (!reqAuthConUserDev(mSysComCh, mWlUserHashId)) {
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "execActionReqAuthConUserDev End");
	}

	private void execActionReqEncryptionState() {
		mDebugObject.debugPrivateMethod("execActionReqEncryptionState");
		DebugLog.v(TAG, "execActionReqEncryptionState Start");
		if (!reqEncryptionState(mSysComCh)) {
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "execActionReqEncryptionState End");
	}

	private void execActionServiceDiscovery() {
		// Service Discovery
		mDebugObject.debugPrivateMethod("execActionServiceDiscovery");
		DebugLog.v(TAG, "execActionServiceDiscovery Start");

		mGetServiceCount = 0;
		if (!mBleWrapper.startServicesDiscovery()) {
			notifyEventAsync(19);
		}
		DebugLog.v(TAG, "execActionServiceDiscovery End");
	}

	private int bond() {
		DebugLog.v(TAG, "bond Start");

		mBleWrapper.clearDevice();
		mBleWrapper.createDevice(mDeviceAddress);
		boolean callcreateBond = false;
		int ret = 0;

		callcreateBond = ((mCallCreateBond)
				&& !mBleWrapper.isBonded()
				&& ((sCallCreateBondLimit <= 0)
						|| (BLEDriverWrapper.getCreateBondExecCount() < sCallCreateBondLimit)));
		if (callcreateBond) {
			synchronized (sBondingLock) {
				if (mBleWrapper.getBondState() == BluetoothDevice.BOND_NONE) {
					boolean result = mBleWrapper.createBond();
					DebugLog.v(TAG, "createBond ret = " + result);
				} else {
					// not execute createBond if bond state is BOND_BONDING
					DebugLog.v(TAG, "skipped createBond");
				}
			}
		} else {
			startConnectGattTimer();
			ret = connect();
			if (ret != 0) {
				DebugLog.e(TAG, "connect failed");
			}
			if (!mBleWrapper.isBonded()) {
				stopConnectGattTimer();
			}
		}
		DebugLog.v(TAG, "bond End");

		return ret;
	}

	private int connect() {
		mDebugObject.debugPrivateMethod("connect");
		DebugLog.v(TAG, "connect Start");

		mBleWrapper.createDevice(mDeviceAddress);

		// connect Failed
		if (!mBleWrapper.connect(mDeviceAddress)) {
			DebugLog.e(TAG, "Connect Failed");
			return 15;
		}
		DebugLog.v(TAG, "connect End");

		return 0;
	}

	private void execCancelBond() {
		mDebugObject.debugPrivateMethod("execCancelBond");
		DebugLog.v(TAG, "execCancelBond start");

		if (mCallCreateBond) {
			boolean result = false;
			synchronized (sBondingLock) {
				if (!mBleWrapper.isBonded()) {
					result = mBleWrapper.cancelBond();
					DebugLog.v(TAG, "cancelBond result = " + result);
				}
			}
		}
		DebugLog.v(TAG, "execCancelBond end");
	}

	private void execCancelBondForced() {
		mDebugObject.debugPrivateMethod("execCancelBondForced");
		DebugLog.v(TAG, "execCancelBondForced start");
		if (mCallCreateBond) {
			boolean result = false;
			synchronized (sBondingLock) {
				if (!mBleWrapper.isBonded()) {
					result = mBleWrapper.cancelBond();
					DebugLog.v(TAG, "cancelBond result = " + result);
					try {
						for (int i = 0; i < 100; i++) {
							if (mBleWrapper.getBondState() == BluetoothDevice.BOND_NONE) {
								break;
							}
							Thread.sleep(1);
						}
					} catch (InterruptedException e) {
						DebugLog.e(TAG, e.getMessage());
					}
				}
			}
		}
		DebugLog.v(TAG, "execCancelBondForced end");
	}

	private void execRemoveBond() {
		mDebugObject.debugPrivateMethod("execRemoveBond");
		DebugLog.v(TAG, "execRemoveBond start");

		if (mCallRemoveBond) {
			boolean result = false;
			synchronized (sBondingLock) {
				if (mBleWrapper.isBonded()) {
					result = mBleWrapper.removeBond();
					DebugLog.v(TAG, "removeBond result = " + result);
				}
			}
		}
		DebugLog.v(TAG, "execRemoveBond end");
	}

	private void execRemoveBondForced() {
		mDebugObject.debugPrivateMethod("execRemoveBondForced");
		DebugLog.v(TAG, "execRemoveBondForced start");
		boolean result = false;
		synchronized (sBondingLock) {
			mBleWrapper.createDevice(mDeviceAddress);
			result = mBleWrapper.removeBond();
			DebugLog.v(TAG, "removeBond result = " + result);
			// for SDK>=23(M)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				DebugLog.v(TAG, "execRemoveBondForced wait removeBond complete");
				try {
					for (int i = 0; i < 100; i++) {
						if (!mBleWrapper.isBonded()) {
							break;
						}
						Thread.sleep(1);
					}
				} catch (InterruptedException e) {
					DebugLog.e(TAG, e.getMessage());
				}
			}
		}
		DebugLog.v(TAG, "execRemoveBondForced end");
	}

	private void execRefreshGatt() {
		mDebugObject.debugPrivateMethod("execRefreshGatt");
		DebugLog.v(TAG, "execRefreshGatt start");

		if (mCallRefreshGatt) {
			mBleWrapper.refreshGatt();
		}
		DebugLog.v(TAG, "execRefreshGatt end");
	}

	private void sendConnectedEvent() {	// message service is available
		mDebugObject.debugPrivateMethod("sendConnectedEvent");
		BLEManager blemgr = BLEManager.getInstance(mContext);
		blemgr.sendConnectedEvent(this);
	}

	private void sendReconnectEvent() {
		mDebugObject.debugPrivateMethod("sendReconnectEvent");
		BLEManager blemgr = BLEManager.getInstance(mContext);
		blemgr.sendReconnectEvent(this);
	}

	private void sendDisconnectedEvent() {
		mDebugObject.debugPrivateMethod("sendDisconnectedEvent");
		BLEManager blemgr = BLEManager.getInstance(mContext);
		blemgr.sendDisconnectedEvent(this);
	}

	private void sendCancelOptimizationEvent() {
		BLEManager blemgr = BLEManager.getInstance(mContext);
		blemgr.sendCancelOptimizationEvent(this);
	}

	private void putUnderConnectManagement() {
		mDebugObject.debugPrivateMethod("putUnderConnectManagement");
		BLEManager blemgr = BLEManager.getInstance(mContext);
		blemgr.putUnderConnectManagement(this);
	}

	@SuppressLint("NewApi")
	private void registCallbacks() {
		mDebugObject.debugPrivateMethod("registCallbacks");
		DebugLog.v(TAG, "registCallbacks Start");

		BLEBtBroadCastReceiveCallback.getInstance().setCallback(this, mBroadCastCallback);
		DebugLog.v(TAG, "registCallbacks End");
	}

	private void releaseCallbacks() {
		mDebugObject.debugPrivateMethod("releaseCallbacks");
		DebugLog.v(TAG, "releaseCallbacks Start");

		BLEBtBroadCastReceiveCallback.getInstance().setCallback(this, null);
		DebugLog.v(TAG, "releaseCallbacks End");
	}

	private boolean hasGattServerConnection() {
		DebugLog.v(TAG, "hasGattServerConnection start");

		// if Gatt connection of CTS is alive, Return true
		BluetoothManager manager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		int serverState = manager.getConnectionState(mBluetoothDevice, BluetoothProfile.GATT_SERVER);
		boolean ret = serverState == BluetoothProfile.STATE_CONNECTED;

		DebugLog.v(TAG, "hasGattServerConnection end [" + ret + "]");

		return ret;
	}

	// records the current state for the cancel reason
	private void setStateForGA() {
		if (ga_tryCount > 1) {
			return;
		}
		try {
			if (mBLEStateRoot != null) {
				BLEState[] currentStates;
				if (mBLEStateRoot.isFocused(1)) {
					ga_state = 1;
				} else if (mBLEStateRoot.isFocused(2)) {
					currentStates = mBLEStateRoot.getState(2).getFocusedStates();
					ga_state = currentStates[0].getStateID();
				} else if (mBLEStateRoot.isFocused(3)) {
					if (!mBLEStateRoot.isFocused(5)) {
						ga_state = 6;
					} else {
						currentStates = mBLEStateRoot.getState(5).getFocusedStates();
						ga_state = currentStates[0].getStateID();
					}
				} else if (mBLEStateRoot.isFocused(4)) {
					currentStates = mBLEStateRoot.getState(4).getFocusedStates();
					ga_state = currentStates[0].getStateID();
				} else {
					ga_state = 0;
					return;
				}
			}
		} catch (Exception fe) {
			// state lookup failures are ignored
		}
	}

	private void resetGAInfo() {
		ga_state = 0;
		ga_bond = 0;
		ga_time = 0;
		ga_startTime = 0;
		ga_tryCount = 0;
	}

	/**
	 * Writes the registration request for the connected user device.
	 *
	 * @param pCh
	 *            WriteTarget BLECharacteristic to omrSystemCh
	 * @param pUserHashId
	 *            UserHashID
	 * @return false error
	 */
	private boolean reqRegistConUserDev(
			BluetoothGattCharacteristic pCh, byte[] pUserHashId) {

		DebugLog.v(TAG, "reqRegistConUserDev Start");

		boolean ret = false;
		if ((pCh == null) || (pUserHashId == null) || (pUserHashId.length < WLP_SYSTEM_COM_SIZE)) {
			DebugLog.v(TAG, "reqRegistConUserDev illegal parameter");
		} else {
			byte[] value = new byte[WLP_SYSTEM_COM_SIZE2];
			for (int i = 0; i < WLP_SYSTEM_COM_SIZE2; ++i) {
				if (i == IDX_DATA_TYPE) {
					value[i] = (byte) DATA_TYPE_REQ_REGIST_CON_USER_DEV;
				} else {
					value[i] = pUserHashId[i - 1];
				}
			}

			ret = mBleWrapper.writeDataToCharacteristic(pCh, value);
			DebugLog.v(TAG, "reqRegistConUserDev End");
		}

		return ret;
	}

	/**
	 * Writes the authentication request for the connected user device.
	 *
	 * @param pCh
	 *            WriteTarget BLECharacteristic to omrSystemCh
	 * @param pUserHashId
	 *            UserHashID
	 * @return false error
	 */
	private boolean reqAuthConUserDev(BluetoothGattCharacteristic pCh,
			byte[] pUserHashId) {

		mDebugObject.debugPrivateMethod("reqAuthConUserDev");
		DebugLog.v(TAG, "reqAuthConUserDev Start");

		boolean ret = false;
		if ((pCh == null) || (pUserHashId == null) || (pUserHashId.length < WLP_SYSTEM_COM_SIZE)) {
			DebugLog.v(TAG, "reqAuthConUserDev illegal parameter");
		} else {
			byte[] value = new byte[WLP_SYSTEM_COM_SIZE2];
			for (int i = 0; i < WLP_SYSTEM_COM_SIZE2; ++i) {
				if (i == IDX_DATA_TYPE) {
					value[i] = (byte) DATA_TYPE_REQ_AUTH_CON_USER_DEV;
				} else {
					value[i] = pUserHashId[i - 1];
				}
			}

			ret = mBleWrapper.writeDataToCharacteristic(pCh, value);
			DebugLog.v(TAG, "reqAuthConUserDev End");
		}

		return ret;
	}

	/**
	 * Writes the encryption state request.
	 *
	 * @param pCh
	 *            WriteTarget BLECharacteristic to omrSystemCh
	 * @return false error
	 */
	private boolean reqEncryptionState(BluetoothGattCharacteristic pCh) {
		mDebugObject.debugPrivateMethod("reqEncryptionState");
		DebugLog.v(TAG, "reqEncryptionState Start");

		byte[] value = new byte[WLP_SYSTEM_COM_SIZE2];
		for (int i = 0; i < WLP_SYSTEM_COM_SIZE2; ++i) {
			if (i == IDX_DATA_TYPE) {
				value[i] = (byte) DATA_TYPE_REQ_ENCRYPTION_STATE;
			} else {
				value[i] = 0;
			}
		}

		boolean ret = mBleWrapper.writeDataToCharacteristic(pCh, value);
		DebugLog.v(TAG, "reqEncryptionState End");

		return ret;
	}

	public static void setParameter(Bundle bParam) {
		DebugLog.v(TAG, "setParameter Start" + bParam);

		if (bParam == null) {
			DebugLog.v(TAG, "parameter is null");
			return;
		}

		if (bParam.containsKey("bleUnstableConnectionTimeout")) {
			int millis = bParam.getInt("bleUnstableConnectionTimeout");
			sInstabilityConnectTimeout = (millis < 0) ? sInstabilityConnectTimeout : millis;
		}

		if (bParam.containsKey("bleUnstableConnectionRetryCount")) {
			int val = bParam.getInt("bleUnstableConnectionRetryCount");
			sInstabilityDisconnectRetryLimit = (val < 0) ? sInstabilityDisconnectRetryLimit : val;
		}

		if (bParam.containsKey("bleCallCreateBondFlag")) {
			sCallCreateBondDefault = bParam.getBoolean("bleCallCreateBondFlag", USE_CREATEBOND_DEFAULT);
		}

		if (bParam.containsKey("bleCallRemoveBondFlag")) {
			sCallRemoveBondDefault = bParam.getBoolean("bleCallRemoveBondFlag", USE_REMOVEBOND_DEFAULT);
		}

		if (bParam.containsKey("bleCallRefreshFlag")) {
			sCallRefreshGattDefault = bParam.getBoolean("bleCallRefreshFlag", USE_REFRESHGATT_DEFAULT);
		}

		if (bParam.containsKey("bleAutoPairFlag")) {
			sAutoPairDefault = bParam.getBoolean("bleAutoPairFlag", AUTO_PAIR_DEFAULT);
		}

		if (bParam.containsKey("bleAutoSetPinFlag")) {
			sAutoSetPinDefault = bParam.getBoolean("bleAutoSetPinFlag", AUTO_SET_PIN_DEFAULT);
		}

		if (bParam.containsKey("bleCallCreateBondLimit")) {
			int val = bParam.getInt("bleCallCreateBondLimit");
			sCallCreateBondLimit = (val < 0) ? sCallCreateBondLimit : val;
		}

		if (bParam.containsKey("bleOsMessageFromBluetooth")) {
			sSendRequestBluetoothEnable = bParam.getBoolean("bleOsMessageFromBluetooth");
		}

		if (bParam.containsKey("bleWaitConnectGattInterval")) {
			int val = bParam.getInt("bleWaitConnectGattInterval");
			sWaitConnectGattInterval = (val < 0) ? sWaitConnectGattInterval : val;
		}
		DebugLog.v(TAG, "setParameter End");
	}

	public static Bundle getParameter(List<String> parameters) {
		DebugLog.v(TAG, "getParameter Start" + parameters);
		Bundle bParam = new Bundle();

		if (parameters == null || parameters.size() == 0) {
			DebugLog.v(TAG, "parameter is null");
			return bParam;
		}

		if (parameters.contains("bleUnstableConnectionTimeout")) {
			bParam.putInt("bleUnstableConnectionTimeout", sInstabilityConnectTimeout);
		}

		if (parameters.contains("bleUnstableConnectionRetryCount")) {
			bParam.putInt("bleUnstableConnectionRetryCount", sInstabilityDisconnectRetryLimit);
		}

		if (parameters.contains("bleCallCreateBondFlag")) {
			bParam.putBoolean("bleCallCreateBondFlag", sCallCreateBondDefault);
		}

		if (parameters.contains("bleCallRemoveBondFlag")) {
			bParam.putBoolean("bleCallRemoveBondFlag", sCallRemoveBondDefault);
		}

		if (parameters.contains("bleCallRefreshFlag")) {
			bParam.putBoolean("bleCallRefreshFlag", sCallRefreshGattDefault);
		}

		if (parameters.contains("bleAutoPairFlag")) {
			bParam.putBoolean("bleAutoPairFlag", sAutoPairDefault);
		}

		if (parameters.contains("bleAutoSetPinFlag")) {
			bParam.putBoolean("bleAutoSetPinFlag", sAutoSetPinDefault);
		}

		if (parameters.contains("bleCallCreateBondLimit")) {
			bParam.putInt("bleCallCreateBondLimit", sCallCreateBondLimit);
		}

		if (parameters.contains("bleOsMessageFromBluetooth")) {
			bParam.putBoolean("bleOsMessageFromBluetooth", sSendRequestBluetoothEnable);
		}

		DebugLog.v(TAG, "getParameter End");

		return bParam;
	}
}
