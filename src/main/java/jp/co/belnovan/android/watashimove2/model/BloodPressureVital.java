/*
 * One dated blood pressure record: the data type and measure date plus the BloodPressure values
 * from its measuredatas object. Each is exposed through a camelCase getter over a snake_case
 * field.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BloodPressureVital {

   @SerializedName("data_type")
   private Short data_type;

   public Short getDataType() {
      return data_type;
   }

   @SerializedName("measuredate")
   private Date measuredate;

   public Date getMeasureDate() {
      return measuredate;
   }

   @SerializedName("measuredatas")
   private BloodPressure measuredatas;

   public BloodPressure getMeasureDatas() {
      return measuredatas;
   }

}
