package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * BLE Manager Wrapper class.
 *
 */
public class BLEManagerWrapper {

	// ===========================================================
	// Constants
	// ===========================================================
	
	/** Debug TAG */
    private static final String  TAG = BLEManagerWrapper.class.getSimpleName();

    private static final String CURRENT_TIME_SERVICE_STRING = "00001805-0000-1000-8000-00805f9b34fb";
    private static final String CURRENT_TIME_CHAR_STRING = "00002A2B-0000-1000-8000-00805f9b34fb";

    private static final UUID CURRENT_TIME_SERVICE =
    		UUID.fromString(CURRENT_TIME_SERVICE_STRING);
    private static final UUID CURRENT_TIME_CHAR =
    		UUID.fromString(CURRENT_TIME_CHAR_STRING);

    /** HandlerThread name for BluetoothAdapter.OnLeScanCallback */
    private static final String HANDLER_THREAD_NAME = "onLeScanThread";

    /** Default callback instance. */
    private static final BLEWrapperManagerCallbacks NULL_CALLBACK = new BLEWrapperManagerCallbacks.Null();

    // ===========================================================
    // Fields
    // ===========================================================
	
    /** callback listener */
    private BLEWrapperManagerCallbacks mBleManagerCallback = null;
    /** Context */
    private Context mContext = null;
    /** BluetoothManager */
    private BluetoothManager mBluetoothManager = null;
    /** BluetoothAdapter */
    private BluetoothAdapter mBluetoothAdapter = null;
    /** GattServer */
    private BluetoothGattServer mBluetoothGattServer = null;
    /** Scanning Object */
    private BLEManagerScanner mBleScanner = null;
    /** Wait list of OnLeScanCallback */
    private List<String> mOnLeScanWaitingList;
 
    /** flag is scanning */
    private volatile boolean mIsScanning = false;
    /**
     * LeScan callback Lock
     */
    private final Object mLeScanLock = new Object();
    /** HandlerThread of BluetoothAdapter.OnLeScanCallback*/
    private HandlerThread mOnLeScanHandlerThread = null;
    /**
     * Handler of BluetoothAdapter.OnLeScanCallback
     * <p>
     * It is executed in the thread generated in mOnLeScanHandlerThread
     */
    private Handler mOnLeScanHandler;
    
    // ===========================================================
    // Constructors
    // ===========================================================

    /**
    *
    * @param context   interface context object
    * @param callback  callback listener (a default instance is used if null)
    */
   public BLEManagerWrapper(Context    context,
		   		  	  BLEWrapperManagerCallbacks  callback) {
   	
   	   DebugLog.v(TAG, "BLEWrapper Start");

   	   mContext = context;
	   mBleManagerCallback = callback;
	   if (mBleManagerCallback == null) {
		   mBleManagerCallback = NULL_CALLBACK;
	   }
   	   DebugLog.v(TAG, "BLEWrapper End");

   }

    // ===========================================================
    // Callbacks
    // ===========================================================

    /**
     * CallBack for scanning.
     * <p>
     * <li>onLeScan(BluetoothDevice, int, byte[] )  call when scan.
     */
    private BluetoothAdapter.LeScanCallback mDeviceFoundCallbackLe =
            new BluetoothAdapter.LeScanCallback() {
                /**
                 *
                 * @param device       remote device detection
                 * @param rssi         RSSI value
                 * @param scanRecord   raw data advertise packet
                 */
                @Override
                public void onLeScan(final BluetoothDevice device,
                                     final int rssi,
                                     final byte[] scanRecord) {
                    DebugLog.v(TAG, "onLeScan Start");
                    if (device == null) {
                    	DebugLog.v(TAG, device + " is null");
                    	return;
                    }
                    
                    final String deviceAddr = device.getAddress();
                    // At most one posted result per device address may be pending. Further
                    // advertisements from an address already queued are dropped, so a burst from
                    // one device cannot flood the handler queue.
                    synchronized (mOnLeScanWaitingList) {
                    	if (mOnLeScanWaitingList.contains(deviceAddr)) {
                    		DebugLog.v(TAG, deviceAddr + " is already waiting");
                    		return;
                    	}
                    	mOnLeScanWaitingList.add(deviceAddr);
                    }
                    	
                    // mgrDeviceFound runs on the onLeScanThread looper, not on the thread that
                    // delivers scan results, so a slow listener does not hold up later results.
                    mOnLeScanHandler.post(new Runnable() {
                    	
						@Override
						public void run() {
							DebugLog.v(TAG, "onLeScanThread Start");
		                    synchronized (mOnLeScanWaitingList) {
		                    	DebugLog.v(TAG, "onLeScanWaitingList count = " + mOnLeScanWaitingList.size());

		                    	// remove from wating list
		                    	mOnLeScanWaitingList.remove(deviceAddr);
		                    }

		                    // Results queued before stopScanning ran are discarded once the flag
		                    // is cleared.
		                    if (mIsScanning == true) {
		                    	DebugLog.i(TAG, "onLeScan " +
		                    			deviceAddr + " (" + device.getName() + ") "
		                    			+ " RSSI : " + rssi + " Length : " + scanRecord.length);
		                        mBleManagerCallback.mgrDeviceFound(device, rssi, scanRecord);
		                    }
		                    DebugLog.v(TAG, "onLeScanThread End");
						}

					});
                    DebugLog.v(TAG, "onLeScan End");
                }
            };

    /**
     * Call back the results of the transmission to the GATT server request from client. 
     */
    final BluetoothGattServerCallback mBluetoothGattServerCallback =
            new BluetoothGattServerCallback() {
    			/**
    			 * Characteristic Read Request callback.
    			 * @param device device info
    			 * @param requestId Request ID from the remote device
    			 * @param offset Offset
    			 * @param characteristic Characteristic to be read
    			 */
                @Override
                public void onCharacteristicReadRequest(BluetoothDevice device,
                                                        int requestId,
                                                        int offset,
                                                        BluetoothGattCharacteristic characteristic) {
                	DebugLog.v(TAG, "onCharacteristicReadRequest Start");
                	DebugLog.i(TAG, "device : " + device.getAddress() + " request = " + requestId +
                			" offset = " + offset + " characteristic = " + characteristic.getUuid());

                    // Every characteristic read is answered with a freshly built Current Time
                    // value, whatever characteristic or offset was requested. The offset is echoed
                    // back unchanged.
                    if (!mBluetoothGattServer.sendResponse(device, requestId,
                            BluetoothGatt.GATT_SUCCESS, offset, getTimeData())) {
                        DebugLog.e(TAG, "sendResponse failed");
                    }
                	DebugLog.v(TAG, "onCharacteristicReadRequest End");
                }

    			/**
    			 * Characteristic Write Request callback.
    			 * @param device device info
    			 * @param requestId Request ID from the remote device
    			 * @param characteristic Characteristic to be written
    			 * @param preparedWrite true, if the write operation should be prepared
    			 * @param responseNeeded true, if the remote device requires a response
    			 * @param offset The offset at which the data should be written
    			 * @param value The data that should written
    			 */
                @Override
                public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                         int requestId,
                                                         BluetoothGattCharacteristic characteristic,
                                                         boolean preparedWrite,
                                                         boolean responseNeeded,
                                                         int offset,
                                                         byte[] value) {
                	DebugLog.v(TAG, "onCharacteristicWriteRequest Start");
                    super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite,
                            responseNeeded, offset, value);
                    DebugLog.i(TAG, "device : " + device.getAddress()
                    		+ " characteristic : " + characteristic.getUuid()
                    		+ "Value = " + Arrays.toString(value));
                	DebugLog.v(TAG, "onCharacteristicWriteRequest End");
                }
                
    			/**
    			 * Connection State Change Callback.
    			 * @param device device info
    			 * @param status Status of the connect or disconnect operation.
    			 * @param newState Returns the new connection state. Can be one of
    			 * BluetoothGatt#STATE_DISCONNECTED or BluetoothGatt#STATE_CONNECTED
    			 */
                @Override
                public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                	DebugLog.v(TAG, "onConnectionStateChange Start");
                    DebugLog.i(TAG, "device : " + device + " status : " +
                			status + " new state : " + newState);
                	DebugLog.v(TAG, "onConnectionStateChange End");
                }

    			/**
    			 * Descriptor Read Request callback.
    			 * @param device device info
    			 * @param requestId Request ID from the remote device
    			 * @param offset Offset
    			 * @param descriptor Descriptor to be read
    			 */
                @Override
                public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
                                                    int offset, BluetoothGattDescriptor descriptor) {
                	DebugLog.v(TAG, "onDescriptorReadRequest Start");
                	DebugLog.i(TAG, "device : " + device.getAddress() + " request = " + requestId +
                			" offset = " + offset + " descriptor = " +
                			descriptor.getUuid());
                	DebugLog.v(TAG, "onDescriptorReadRequest End");
                }

    			/**
    			 * Descriptor Write Request callback.
    			 * @param device device info
    			 * @param requestId Request ID from the remote device
    			 * @param offset Offset
    			 * @param value Value written to Descriptor
    			 */
                @Override
                public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                                     BluetoothGattDescriptor descriptor,
                                                     boolean preparedWrite, boolean responseNeeded,
                                                     int offset, byte[] value) {
                	DebugLog.v(TAG, "onDescriptorWriteRequest Start");
                    DebugLog.i(TAG, "device : " + device.getAddress() +
                            " \n descriptor : " +  descriptor.getUuid());
                    
                	DebugLog.v(TAG, "onDescriptorWriteRequest End");
                }
                
    			/**
    			 * Execute Write Request callback.
    			 * @param device device info
    			 * @param requestId Request ID from the remote device
    			 * @param execute if execute : TRUE, cancel : FALSE
    			 */
                @Override
                public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                	DebugLog.v(TAG, "onExecuteWrite Start");
                    DebugLog.i(TAG, "device : " + device.getAddress() +
                    		" request = " + requestId + " execute = true");
                	DebugLog.v(TAG, "onExecuteWrite End");
                }

    			/**
    			 * Add Service callback.
    			 * @param status
    			 * @param service
    			 */
                @Override
                public void onServiceAdded(int status, BluetoothGattService service) {
                	DebugLog.v(TAG, "onServiceAdded Start");
                	DebugLog.i(TAG, "service : " + service.getUuid() + " status = " + status);
                	DebugLog.v(TAG, "onServiceAdded End");
                }
                
            };

    // ===========================================================
    // Method for checking hardware
    // ===========================================================

    /**
     * check ble hardware available.
     *
     * @return true : hardware available false : hardware not available
     */
    public boolean checkBleHardwareAvailable() {
    	DebugLog.v(TAG, "checkBleHardwareAvailable Start");
        // This queries the system service directly, so it works before initialize. The local
        // adapter hides the field and leaves it unchanged.
        final BluetoothManager bluetoothManager =
            (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            DebugLog.i(TAG, "bluetooth is not available");
            return false;
        } else {
            final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                DebugLog.i(TAG, "bluetooth is not available");
                return false;
            }
        }
        
        // check ble availability
        boolean ret = (mContext.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));

    	DebugLog.v(TAG, "checkBleHardwareAvailable End");
    	return ret;
    }

    // ===========================================================
    // Method used to initialize BlueTooth
    // ===========================================================

    private void cancelGattServerConnections() {
    	DebugLog.v(TAG, "cancelGattServerConnections Start");
    	
        // mBluetoothManager is always set while a server exists, because setupGattServer opened
        // the server through it.
        if (mBluetoothGattServer != null) {
            List<BluetoothDevice> connectedDevices =
                    mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);
            for (BluetoothDevice device : connectedDevices) {
                mBluetoothGattServer.cancelConnection(device);
            }
        }
    	DebugLog.v(TAG, "cancelGattServerConnections End");
    }

    /**
     * return current time data.
     * @return current time(byte array 10 byte)
     */
    private byte[] getTimeData() {
    	DebugLog.v(TAG, "getTimeData Start");
    	
        Calendar c = Calendar.getInstance();
        int week = c.get(Calendar.DAY_OF_WEEK);
        week -= 1;              // Calendar=1-7 (Sunday first); Sunday is mapped to 7 below
        byte[] timeData =  new byte[10];

        // year
        timeData[0] = (byte) (c.get(Calendar.YEAR) % 256);
        // The year is two bytes, low byte first. For example, 2000 is 7 * 256 + 208, giving bytes
        // 208 and 7.
        timeData[1] = (byte) (c.get(Calendar.YEAR) / 256);
        // month
        timeData[2] = (byte) (c.get(Calendar.MONTH) + 1); // Calendar=0-11,2A2B=1-12
        // day of month
        timeData[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        // hour
        timeData[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        // min
        timeData[5] = (byte) c.get(Calendar.MINUTE);
        // second
        timeData[6] = (byte) c.get(Calendar.SECOND);
        // weekly
        timeData[7] = (byte) week;
        // Calendar numbers Sunday 1 to Saturday 7, so after subtracting 1 Sunday is 0. It becomes
        // 7, giving Monday 1 to Sunday 7.
        if (timeData[7] == 0) {
            timeData[7] = (byte) 7;
        }
        // msec
        timeData[8] = 0;
        // reason
        timeData[9] = 0;

        // This rebuilds the year for logging only. Java bytes are signed, so each byte is masked
        // with 0xff before combining, or 208 would read as -48.
        int year = (timeData[0] & 0xff) + ((timeData[1] & 0xff) << 8);
        DebugLog.i(TAG, "getTimeData:Time=" + year
                + "/" + timeData[2] + "/" + timeData[3] + " "
                + timeData[4] + ":" + timeData[5] + ":" + timeData[6] + " " + timeData[7]);
        DebugLog.v(TAG, "getTimeData End");
        return timeData;
    }

    protected void closeGattServer() {
    	DebugLog.v(TAG, "closeGattServer Start");
    	
        if (mBluetoothGattServer == null) {
        	DebugLog.v(TAG, "mBluetoothGattServer is null");
        } else {
        	// Connected clients are cancelled and services cleared before the server is closed.
        	// Nulling the field lets setupGattServer open a new server and makes repeated calls do
        	// nothing.
        	cancelGattServerConnections();
            mBluetoothGattServer.clearServices();
            mBluetoothGattServer.close();
            mBluetoothGattServer = null;
        }
    	DebugLog.v(TAG, "closeGattServer End");
    }
    
    /**
     * get BluetoothAdapter.
     * @return bluetooth adapter
     */
    public BluetoothAdapter getAdapter() {
    	return mBluetoothAdapter;
    }
    
    /**
    * get state of BluetoothAdapter.
    * @return bluetooth status (0 : not available, 1 : disabled, 2 : enabled)
    */
	public int getBtState() {
		DebugLog.v(TAG, "getBtState Start");
		
		// Like checkBleHardwareAvailable, this does not depend on initialize and does not touch
		// the cached fields.
		BluetoothManager bluetoothManager =
	        (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
	    if (bluetoothManager == null) {
	        DebugLog.i(TAG, "bluetooth is not available");
	        return 0;
	    }
	    
	    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
	    if (mBluetoothAdapter == null) {
	        DebugLog.i(TAG, "bluetooth is not available");
	        return 0;
	    }
	    
        int btState = 1;
        if (mBluetoothAdapter.isEnabled()) {
            btState = 2;
        }
    	DebugLog.v(TAG, "getBtState End");
		return btState;
	}

	/**
     * get Manager.
     * @return bluetooth Manager
     */
    public BluetoothManager getManager() {
    	return mBluetoothManager;
    }
    
    /**
     * initialize BLE .
     *
     * @return true : success false : error
     */
    public boolean initialize() {
    	DebugLog.v(TAG, "initialize Start");
    	
        // Generate a thread for onLeScanCallback
        if (mOnLeScanHandlerThread == null) {
            mOnLeScanHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mOnLeScanHandlerThread.start();
            mOnLeScanHandler = new Handler(mOnLeScanHandlerThread.getLooper());
        }

        // The waiting list is replaced on every call, so addresses still pending from an earlier
        // scan are forgotten. onLeScan relies on initialize having run, since this list is null
        // until then.
        mOnLeScanWaitingList = Collections.synchronizedList(new ArrayList<String>());

        // Manager and adapter are cached after the first success. A failed lookup leaves the field
        // null, so a later initialize call tries again.
        if (mBluetoothManager == null) {
        	mBluetoothManager = (BluetoothManager) mContext.
                    getSystemService(Context.BLUETOOTH_SERVICE);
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
        
        // BLEManagerScanner is created only on API 27 (O_MR1) and later. On older releases
        // mBleScanner stays null and scanning uses BluetoothAdapter.startLeScan, so startScanning
        // and stopScanning must branch on the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mBleScanner = new BLEManagerScanner(mContext, mBleManagerCallback);
        }

    	DebugLog.v(TAG, "initialize End");
        return true;
    }

    /**
     * setup gatt server
     *
     * @return flag
     */
    protected boolean setupGattServer() {
    	DebugLog.v(TAG, "setupGattServer Start");
    	boolean ret = true;

        // A server that is already open is kept as is, so repeated calls return true without
        // adding the service again.
        if  (mBluetoothGattServer != null) {
            DebugLog.v(TAG, "openGattServer already staerted");
            return ret;
        }

        // setupGattServer needs initialize to have succeeded first, because it uses
        // mBluetoothManager.
        mBluetoothGattServer =
                mBluetoothManager.openGattServer(mContext, mBluetoothGattServerCallback);
        if (mBluetoothGattServer == null) {
            DebugLog.e(TAG, "openGattServer failed");
            return false;
        }

        // Service type 0 is BluetoothGattService.SERVICE_TYPE_PRIMARY.
        BluetoothGattService service =
                new BluetoothGattService(CURRENT_TIME_SERVICE, 0);
        BluetoothGattCharacteristic charNotify =
                new BluetoothGattCharacteristic(CURRENT_TIME_CHAR,
                        BluetoothGattCharacteristic.PROPERTY_READ |
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ |
                        BluetoothGattCharacteristic.PERMISSION_WRITE);

        ret = service.addCharacteristic(charNotify);
        if (ret) {
	        // addService reports only whether the request was accepted. The final outcome arrives
	        // later in onServiceAdded.
	        ret = mBluetoothGattServer.addService(service);
        }
        if (!ret) {
            DebugLog.e(TAG, "addService failed");
            closeGattServer();
            return ret;
        }

        DebugLog.i(TAG, "Gatt server setup complete : " + mBluetoothGattServer.toString());
    	DebugLog.v(TAG, "setupGattServer End");
        return ret;
    }


    // ===========================================================
    // Methods for scanning and connecting devices
    // ===========================================================

    /**
     * start scan devices.
     *
     * @param serviceUuids array for uuids string
     * @param localNames   array for local names string
     * @return true : success false : failure
     */
    public boolean startScanning(String[] serviceUuids, String[] localNames) {
    	DebugLog.v(TAG, "startScanning Start");
    	
        boolean ret = false;
        synchronized (mLeScanLock) {
	        // A scan already in progress is left running with its original filters. The new
	        // serviceUuids and localNames are not applied.
	        if (mIsScanning) {
	            DebugLog.v(TAG, "already scanning");
	            return true;
	        }
	
	        // Before API 27, startLeScan is called without filters, so serviceUuids and localNames
	        // are not used on this path.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
	            DebugLog.v(TAG, "scanning with older startLeScan");
	            ret = mBluetoothAdapter.startLeScan(mDeviceFoundCallbackLe);
	        } else {
	            mBleScanner.startScanning(serviceUuids, localNames);
	            ret = true;
	        }
	        // The flag records only a successful start, so a failed startLeScan can be retried.
	        mIsScanning = ret;
        	DebugLog.v(TAG, "startScanning End [" + ret + "]");
	        return ret;
        }
    }

    public void stopScanning() {
    	DebugLog.v(TAG, "stopScanning Start");
    	synchronized (mLeScanLock) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            	mBluetoothAdapter.
                        stopLeScan(mDeviceFoundCallbackLe);
            } else {
                mBleScanner.stopScanning();
            }
	        // The flag is cleared even if no scan was running. Pending onLeScan tasks check it and
	        // drop their results.
	        mIsScanning = false;
    	}
    	DebugLog.v(TAG, "stopScanning End");
    }
}
