/*
 * Read-only wrapper, filled by Gson, for the device code, the last update time and the list of
 * BloodPressureVital records. Unlike the activity and body composition wrappers, it has no
 * setters.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class BloodPressureVitalData {

   @SerializedName("device")
   private Short device;

   public Short getDevice() {
      return device;
   }

   @SerializedName("last_update_datetime")
   private Date lastUpdateDatetime;

   public Date getLastUpdateDatetime() {
      return lastUpdateDatetime;
   }

   @SerializedName("vitals")
   private List<BloodPressureVital> vitals;

   public List<BloodPressureVital> getVitals() {
      return vitals;
   }

}
