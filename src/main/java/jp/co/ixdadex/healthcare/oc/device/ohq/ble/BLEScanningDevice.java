package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * A class that manages the devices being scanned.
 *
 */
public class BLEScanningDevice {


   // ---------------------------------------------
   // Private constants
   // ---------------------------------------------
   private static final String TAG = BLEScanningDevice.class.getSimpleName();

   // ---------------------------------------------
   // Private fields
   // ---------------------------------------------
   /** device map (key=BLEOnScanListener, Value=BLEScanDevice) */
   private HashMap<BLEOnScanListener, BLEScanDevice> mScanDeviceMap = new HashMap<BLEOnScanListener, BLEScanDevice>();
   /** class instance for notifying scan stop. */
   private BLEScanningDeviceCallback mCallback = null;

   /**
    * Constructor
    * 
    * @param callback
    */
   BLEScanningDevice(BLEScanningDeviceCallback callback) {
      DebugLog.v(TAG, "BLEScanningTimer Start");
      mCallback = callback;
      DebugLog.v(TAG, "BLEScanningTimer End");
   }

   /**
    * Add a new scan device.
    *
    * When a new parameter is an object that is in a state of already scanning, and update
    * each value parameters, timer time, become a parameter.
    *
    * @param uuids UUID of array to scan
    * @param names name of array to match
    * @param timeOut scan timeout
    * @param listener interface informed about scanning
    * @return error code
    */
   public synchronized int addScanDevice(
         String[] uuids,
         String[] names,
         int timeOut,
         BLEOnScanListener listener) {
      DebugLog.v(TAG, "addScanDevice Start");
      // Only negative values are rejected, with error code 4; zero passes through as a 0 ms
      // timeout.
      if (timeOut < 0) {
         DebugLog.e(TAG, "illegal argument");
         return 4;
      }

      // Seconds become milliseconds; the 1000L literal makes the product a long, so a large int
      // such as 3,000,000 seconds gives 3,000,000,000 ms without int overflow.
      long tmpTimeOut = timeOut * 1000L;

      // There is at most one entry per listener. Adding again with the same listener updates its
      // filters and timer in place, and no second timer is started.
      BLEScanDevice device = mScanDeviceMap.get(listener);
      if (device != null) {
         device.updateTimer(uuids, names, tmpTimeOut);
      } else {
         device = new BLEScanDevice(uuids, names, tmpTimeOut, listener, mCallback);
         device.startTimer();

         mScanDeviceMap.put(listener, device);
      }

      DebugLog.v(TAG, "addScanDevice End");
      return 0;
   }

    /**
     * Search scan device to match uuid with name.
     *
     * @param uuidString UUID that appears in advertisement data.
     * @param advName NAME that appears in advertisement data.
     * @return scan device list in process of searching judged to match.
     **/
   public synchronized List<BLEScanDevice> getMatchedScanDevice(String uuidString, String advName) {
      DebugLog.v(TAG, "getMatchedScanDevice Start");

      DebugLog.v(TAG, "getMatchedScanDevice(" + uuidString + ", " + advName + ")");

      List<BLEScanDevice> matchedScanDevices = new ArrayList<BLEScanDevice>();

      for (BLEOnScanListener l : mScanDeviceMap.keySet()) {
         BLEScanDevice bsd = mScanDeviceMap.get(l);
         String[] filterUUIDs = bsd.getUuids();
         if (filterUUIDs != null && filterUUIDs.length > 0) {
            for (String filterUUID : filterUUIDs) {
               if (filterUUID.equals(uuidString)) {
                  // The contains check keeps a device from appearing twice in the result when both
                  // its UUID and its name match.
                  if (!matchedScanDevices.contains(bsd)) {
                     matchedScanDevices.add(bsd);
                     break;
                  }
               }
            }
         }
         String[] filterNames = bsd.getLocalNames();

         if (filterNames != null && filterNames.length != 0) {
            // The names are joined with "|" and the trailing separator is dropped, so {"A","B"}
            // becomes "A|B". The names are compiled as regex alternatives, so regex metacharacters
            // in a name act as regex syntax.
            StringBuffer allFilterNames = new StringBuffer();
            for (String filterName : filterNames) {
               allFilterNames.append(filterName);
               allFilterNames.append("|");
            }
            String tmpFilterNames = allFilterNames.toString();
            tmpFilterNames = tmpFilterNames.substring(0, tmpFilterNames.length() - 1);
            // A null advertised name cannot match by name, but a UUID match made above still
            // counts.
            if(advName != null) {
               if(tmpFilterNames.length() > 0) {
                  Pattern ptn = Pattern.compile(tmpFilterNames);
                  Matcher matcher = ptn.matcher(advName);
                  // find() matches a part of advName: the filter "BP" matches "XBP-01".
                  if(matcher.find()) {
                     if (!matchedScanDevices.contains(bsd)) {
                        matchedScanDevices.add(bsd);
                     }
                  }
               }
            }
         } else {
            continue;
         }
      }

      DebugLog.v(TAG, "getMatchedScanDevice End");
      return matchedScanDevices;
   }

   /**
    * Get the number of scanning devices.
    * 
    * @return the number of devices in the scanning.
    */
   public synchronized int getScanDeviceNum() {
      DebugLog.v(TAG, "getScanDeviceNum Start");
      int num = mScanDeviceMap.size();
      DebugLog.v(TAG, "getScanDeviceNum End. num = " + num);
      return num;
   }

   /**
    * Delete all the scanning devices.
    * 
    * @param scanResult
    *           Results of scan
    */
   public synchronized void removeAllScanDevice(int scanResult) {
      DebugLog.v(TAG, "removeAllScanDevice Start");

      // Each timer is stopped with the given result before the map is cleared. The map is not
      // changed during this loop.
      for (BLEOnScanListener l : mScanDeviceMap.keySet()) {
         BLEScanDevice scanDevice = mScanDeviceMap.get(l);
         scanDevice.stopTimer(scanResult);
      }
      mScanDeviceMap.clear();

      DebugLog.v(TAG, "removeAllScanDevice End");
   }

    /**
     * Delete a scanning device.
     * 
     * @param listener
     *           Interface informed about scanning
     * @param scanResult
     *           Results of scan
     */
   public synchronized void removeScanDevice(BLEOnScanListener listener, int scanResult) {
      DebugLog.v(TAG, "removeScanDevice Start");
      BLEScanDevice targetDevice = mScanDeviceMap.get(listener);
      if (targetDevice != null) {
         targetDevice.stopTimer(scanResult);
         mScanDeviceMap.remove(listener);
      }
      DebugLog.v(TAG, "removeScanDevice End");
   }

    /**
     * Remove the scanning device that a time-out occurred from the list of scanning devices.
     *
     * @param listener
     *           Interface informed about scanning
     */
   public synchronized void removeTimeoutScanDevice(BLEOnScanListener listener) {
      DebugLog.v(TAG, "removeTimeoutScanDevice Start");
      BLEScanDevice targetDevice = mScanDeviceMap.get(listener);
      // Unlike removeScanDevice, this does not call stopTimer; it only drops the entry.
      if (targetDevice != null) {
         mScanDeviceMap.remove(listener);
      }
      DebugLog.v(TAG, "removeTimeoutScanDevice End");
   }


}
