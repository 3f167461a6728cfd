package jp.co.belnovan.android.watashimove2.type;

/**
 * DeviceType checks SLEEP and ACTIVITY to decide which device labels to list.
 */
public enum RecordCategory {
  TEXT,

  ROUTE,

  FOOD,

  ACHIEVE,

  KCA,
  
  WEIGHT,
  
  SLEEP,
  
  TEMPERATURE,
  
  BLOOD,
  
  ACTIVITY,
  
  DEVICE;
}
