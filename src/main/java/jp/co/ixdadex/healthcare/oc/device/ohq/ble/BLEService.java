package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * <pre>
 * GATT class for representation of the service.
 * 
 * </pre>
 *
 */
public class BLEService {
	
	// --------------------------------------------------------------------
	// Private constants
	// --------------------------------------------------------------------
	/** A TAG of a debug print. */
	private static final String TAG = BLEService.class.getSimpleName();
	
	// --------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------
	/** An android GATT service. */
	private BluetoothGattService mBluetoothGattService = null;
	
	/** A BLE characteristic list that belongs to a service.  */
	private ArrayList<BLECharacteristic> mBleCharacteristictList = null;
  
	
	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param	serviceRef		An android GATT service.
	 */
	BLEService(BluetoothGattService serviceRef) {
		DebugLog.v(TAG, "BLEService Start");
		mBluetoothGattService = serviceRef;
		mBleCharacteristictList = new ArrayList<BLECharacteristic>();
		
		// Each characteristic is wrapped once, at construction. Later lookups search this fixed
		// list.
		List<BluetoothGattCharacteristic> characteristicList = mBluetoothGattService.getCharacteristics();
		for(BluetoothGattCharacteristic characteristic: characteristicList) {
			mBleCharacteristictList.add(new BLECharacteristic(characteristic, this));
		}
		DebugLog.v(TAG,"BLECharacteristic num : " + mBleCharacteristictList.size());
		DebugLog.v(TAG, "BLEService End");
	}
	
	// --------------------------------------------------------------------
	// Public methods
	// --------------------------------------------------------------------
  	/**
  	 * Get specified UUID of characteristic list.
  	 * A specified <code>null</code> and length = 0, a non-specified UUID gets all characteristic list.
  	 * 
  	 * @param	characteristicUUIDs		an UUID of characteristic 
  	 * @return	a BLE characteristic list
  	 */
  	public BLECharacteristic[] getBleCharacteristics(UUID[] characteristicUUIDs) {
  		List<BLECharacteristic> bleCharacteristicArray = new ArrayList<BLECharacteristic>();
  		
  		int index = 0;
  		BLECharacteristic[] bleCharacteristics;
  		// A null or empty array returns every characteristic, in the order the GATT service listed
  		// them.
  		if( characteristicUUIDs == null || characteristicUUIDs.length == 0 ) {
  			bleCharacteristics = new BLECharacteristic[mBleCharacteristictList.size()];
  			for( BLECharacteristic characteristic: mBleCharacteristictList ) {
  		  		bleCharacteristics[index] = characteristic;
  		  		index++;
  		  	}
        } else {
        	// Results follow the order of the requested UUIDs. A UUID requested twice adds its
        	// characteristic twice. Matching compares string forms, ignoring case.
        	for (UUID uuid : characteristicUUIDs) {
    			for (BLECharacteristic characteristic : mBleCharacteristictList) {
    				if (uuid.toString().equalsIgnoreCase(characteristic.getUuid())) {
    					DebugLog.v(TAG,"characteristicsArray.add");
    					bleCharacteristicArray.add(characteristic);
    				}
    			}
        	}
        	// When nothing matches, the result is an empty array, not null.
        	bleCharacteristics = bleCharacteristicArray.toArray(new BLECharacteristic[0]);
  		}
    	return bleCharacteristics;
  	}
	
	/**
	 * Get an UUID of the service.
	 * 
	 * @return	an UUID of service
	 */
	public String getUuid() {
		return mBluetoothGattService.getUuid().toString();
	}
}
