package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * A class that holds BLE setting keys.
 *
 */
public interface BLESettingKeys {
  /**
    * Setting key of the waiting time for the configuration from the app.
    * <p>
    * Key String: {@value}
    * Value of key type: int
    */
   String KEY_CONFIGURATION_WAIT_TIME = "keyConfigurationWaitMs";
  
   /**
    * Setting key of the maximum number of parallel connections.
    * <p>
    * Key String: {@value}
    * Value of key type: int
    */
   String BLE_KEY_PARALLEL_CONNECTION_LIMIT = "bleParallelConnectionLimit";
  
   /**
    * Setting key of automatic BLE PIN set/unset flag.
    * <p>
    * Key String: {@value}<br>
    * DEFAULT VALUE: BLE_KEY_AUTO_SET_PIN_DEFAULT
    * Value of key type: BOOL
    */
    String BLE_KEY_AUTO_SET_PIN = "bleAutoSetPinFlag";
  
   /**
    * Setting key of automatic BLE PIN set/unset flag for Android-sdk default run time
    */
   String BLE_KEY_AUTO_SET_PIN_DEFAULT = "bleAutoSetPinFlag";
   
   /**
    * Setting key of automatic BLE PAIR set flag.
    * <p>
    * Key String: {@value}<br>
    * DEFAULT VALUE: BLE_KEY_AUTO_PAIR_DEFAULT
    * Value of key type: BOOL
    */
   String BLE_KEY_AUTO_PAIR = "bleAutoPairFlag";


   /**
    * Setting key of automatic BLE PAIR flag for Android-sdk default run time
    */
   String BLE_KEY_AUTO_PAIR_DEFAULT = "bleAutoPairFlag";

   /**
    * Setting key of the OS message from Bluetooth
    */
   String BLE_KEY_BLUETOOTH_MESSAGE = "bleOsMessageFromBluetooth";

   /** Setting key of BLE PIN code. Type String
    * <p>
    * Key String: {@value}
    */
   String BLE_KYE_PIN_CODE = "blePinCode";
   
   /**
    * Setting key of BLE connection limit
    */
   String BLE_KEY_CONNECTION_LIMIT = "bleConnectionLimit";

   /**
    * Setting key of BLE connection timeout
    */
   String BLE_KEY_CONNECTION_TIMEOUT = "bleConnectionTimeOut";
   
   /**
    * Setting key for BLE Connection Guard TimeOut
    */
   String BLE_KEY_CONNECTION_GUARD_TO = "bleGardTimeOut";
   
   /**
    * Setting key for BLE Connection OPtimization TimeOut
    */
   String BLE_KEY_CONNECTION_OPTIMIZE_TO = "bleConnectionOptimizationTimeOut";
   
   /**
    * Setting key for BLE first connection wait TimeOut
    */
   String BLE_KEY_CONNECTION_WAIT_TIMEOUT = "bleFirstConnectionWaitTimeOut";
   
   /**
    * Setting key for System Communication timeout
    */
   String BLE_KEY_SYSCOM_TIMEOUT = "bleSystemCommunicationTimeOut";
   
   /**
    * Setting key for System Communication Retry Count
    */
   String BLE_KEY_SYSCOM_RETRY_COUNT = "bleSystemCommunicationRetryCount";

   /**
    * Setting key of automatic call of createBond
    * <p>
    * Key String: BLE_KEY_CALL_CREATEBOND
    * DEFAULT VALUE: BLE_KEY_CALL_CREATEBOND_DEFAULT
    * Value of key type: BOOL
    */
   String BLE_KEY_CALL_CREATEBOND = "bleCallCreateBondFlag";
   
   /**
    * Setting key of automatic call of createBond for Android-sdk default run time
    */
   String BLE_KEY_CALL_CREATEBOND_DEFAULT = "bleCallCreateBondFlag";
   
   /**
    * Setting key of waiting interval for connectGatt in Android-sdk.
    */
   String BLE_KEY_WAIT_CONNECT_GATT_INTERVAL ="bleWaitConnectGattInterval";
   
   /**
    * Setting key of compulsorily call of removeBond
    * <p>
    * Key String: BLE_KEY_CALL_REMOVEBOND
    * DEFAULT VALUE: BLE_KEY_CALL_REMOVEBOND_DEFAULT
    * Value of key type: BOOL
    */
   String BLE_KEY_CALL_REMOVEBOND = "bleCallRemoveBondFlag";
   
   /**
    * Setting key of compulsorily call of removeBond for Android-sdk default run time
    */
   String BLE_KEY_CALL_REMOVEBOND_DEFAULT = "bleCallRemoveBondFlag";
   
   /**
    * Setting key to inhibit BLE duplication connections
    */
   String BLE_KEY_DUPLICATION_CONNECTION = "bleDuplicateConnection";

   /**
    * Setting key of compulsorily call of refreshGatt for Android-sdk
    * <p>
    * Key String: BLE_KEY_CALL_REFRESHGATT
    * Default Value: BLE_KEY_CALL_REFRESHGATT_DEFAULT
    * value of key type: BOOL
    */
   String BLE_KEY_CALL_REFRESHGATT = "bleCallRefreshFlag";
   
   /**
    * Setting key of compulsorily call of refreshGatt for Android-sdk default run time
    */
   String BLE_KEY_CALL_REFRESHGATT_DEFAULT = "bleCallRefreshFlag";
   
   /**
    * Setting key for BLE the range of time-out to wait duplication.
    */
   String BLE_KEY_UNSTABLE_CONNECTION_TIMEOUT ="bleUnstableConnectionTimeout";
   
   /**
    * Setting key for BLE the maximum number of attempts to wait for duplication.
    */
   String BLE_KEY_UNSTABLE_RETRY_COUNT ="bleUnstableConnectionRetryCount";

   /**
    * Setting key for BLE CTS wether to run CTS server or not
    * <p>
    * Key String: BLE_KEY_CTS_SERVER_ENABLED, 
    * Value of key type: Bool
    */
   String BLE_KEY_CTS_SERVER_ENABLED = "bleCTSServerEnabled";
   
    /**
    * Setting key for BLE Communication Preparation timeout
    */
   String BLE_KEY_COM_PREPARE_TIMEOUT = "bleCommunicationPreparationTimeOut";
   
    /**
    * Setting key for BLE Service Discovery timeout
    */
   String BLE_KEY_DISCOVER_SERVICE_TIMEOUT = "bleDiscoverServiceTimeout";
   
   /**
    * Setting key of BLE block communication write time interval.
    */
   String BLE_KEY_OHQ_BLOCK_COM_WRITE_TIME_INTERVAL = "ohqBlockComWriteTimeInterval";

   /**
    * Setting key for BLE PT Debug State
    * <p>
    * Key String: BLE_KEY_PT_DEBUG_STATE
    */
   String BLE_KEY_PT_DEBUG_STATE = "blePtDebugState";
   
   /**
    * Setting key for BLE PT Debug Flag
    * <p>
    * Key String: BLE_KEY_PT_DEBUG_FLG
    */
   String BLE_KEY_PT_DEBUG_FLG = "blePtDebugFlg";
   
   /**
    * Setting key for BLE PT Invalid Event
    * <p>
    * Key String: BLE_KEY_PT_INVALID_EVENT
    */
   String BLE_KEY_PT_INVALID_EVENT = "blePtInvalidEvent";


    /**
        * Setting key of limit of createBond calls
        * <p>
        * Key String: {@value}
        * Value of key type: INT
        */
    String BLE_KEY_CALL_CREATEBOND_LIMIT= "bleCallCreateBondLimit";
}
