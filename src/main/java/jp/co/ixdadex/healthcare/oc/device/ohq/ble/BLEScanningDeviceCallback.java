package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

/**
 * <pre>
 * Callback class of timer
 *
 */
public interface BLEScanningDeviceCallback {

   /**
    * Out of scan stop the processing of callback
    * 
    * @param scanDevice info device
    */
   void stopScanning(BLEScanDevice scanDevice, int reason);

   /**
    * After time-out occurs the processing of call-back
    *
    * @param scanDevice info device
    */
   void timeoutScanning(BLEScanDevice scanDevice);
   
}
