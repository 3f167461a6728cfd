/*
 * Holds one device's vital data with each vital's measurement and the totals left untyped, and
 * getVitalData turns it into a typed VitalData<MeasureDataAllDevice>. Each TempVital is converted
 * through TempVital.getAllVitalData using this object's device. totals goes through the same
 * device-code dispatch and ends up in a MeasureDataAllDevice with only the matching field set. The
 * date, the device, and the arrays mapped to the 312_ex1 and 312_ex2 keys and their totals keys
 * pass through unchanged.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.entity.MeasureDataActivity;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBasalThermometer;
import jp.valradex.api.entity.MeasureDataBasalThermometerIcon;
import jp.valradex.api.entity.MeasureDataBloodPressureMeasure;
import jp.valradex.api.entity.MeasureDataBloodPressureMemo;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.MeasureDataMemo;
import jp.valradex.api.entity.MeasureDataPedometer;
import jp.valradex.api.entity.MeasureDataSleepDesignLight;
import jp.valradex.api.entity.MeasureDataSleepDesignMeasure;
import jp.valradex.api.entity.MeasureDataSleepMemo;
import jp.valradex.api.entity.MeasureDataWeeklyGoal;
import jp.valradex.api.entity.MeasureDataWorkoutLog;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalData;
import jp.valradex.api.entity.VitalEx;
import jp.valradex.api.internal.json.JSONParser;

public class TempVitalData {
	
	@JsonProperty("last_update_datetime")
	private String lastUpdateDatetime;
	private Short device;
	private TempVital[] vitals;
	@JsonProperty("312_ex1")
	private VitalEx<MeasureDataWorkoutLog>[] ex312Ex1;
	@JsonProperty("312_ex2")
	private VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2;
	/**
	 * Declared as Object so it can hold the totals of whichever device the device field names;
	 * getVitalData converts it to a typed value.
	 */
	private Object totals;
	@JsonProperty("312_ex1_totals")
	private MeasureDataWorkoutLog[] ex312Ex1Totals;
	@JsonProperty("312_ex2_totals")
	private MeasureDataWeeklyGoal[] ex312Ex2Totals;
	public Short getDevice() {
		return device;
	}
	public VitalEx<MeasureDataWorkoutLog>[] getEx312Ex1() {
		return ex312Ex1;
	}
	public MeasureDataWorkoutLog[] getEx312Ex1Totals() {
		return ex312Ex1Totals;
	}
	public VitalEx<MeasureDataWeeklyGoal>[] getEx312Ex2() {
		return ex312Ex2;
	}
	public MeasureDataWeeklyGoal[] getEx312Ex2Totals() {
		return ex312Ex2Totals;
	}
	public String getLastUpdateDatetime() {
		return lastUpdateDatetime;
	}
	public Object getTotals() {
		return totals;
	}
	
	/**
	 * Creates a new VitalData on each call and does not alter this object. A null vitals array
	 * leaves the result's vitals unset. Null elements stay null at their positions, so [v1, null]
	 * yields a two-element array with a null second entry. A null totals gives null totals in the
	 * result.
	 */
	public VitalData<MeasureDataAllDevice> getVitalData() throws WatashiMoveException {
		
		MeasureDataAllDevice measureData = null;
		VitalData<MeasureDataAllDevice> vitalData = new VitalData<MeasureDataAllDevice>();
		JSONParser przer = new JSONParser();
		
		vitalData.setLastUpdateDatetime(lastUpdateDatetime);
		vitalData.setDevice(device);
		
		if (vitals != null) {
			List<Vital<MeasureDataAllDevice>> measureDatas = new ArrayList<Vital<MeasureDataAllDevice>>();
			for (TempVital temp : vitals) {
				if (temp != null) {
					// Every vital uses this object's device, so one entry that has a measurement
					// and an unmatched device makes the whole call throw WatashiMoveException.
					measureDatas.add(temp.getAllVitalData(device));
				} else {
					measureDatas.add(null);
				}
			}
			// A raw Vital array is passed where a generic one is expected, since Java cannot
			// create generic arrays directly; every element added above is a
			// Vital<MeasureDataAllDevice> or null.
			vitalData.setVitals((Vital<MeasureDataAllDevice>[]) measureDatas.toArray(new Vital[0]));
		}
		vitalData.setEx312Ex1(ex312Ex1);
		vitalData.setEx312Ex2(ex312Ex2);
		// Uses the same dispatch as TempVital.getAllVitalData: totals is re-encoded and parsed as
		// the device's typed class. For a Pedometer device, for example, only setPedometer is
		// called and the other fields of measureDataAll are not set here.
		if (totals != null){
			MeasureDataAllDevice measureDataAll = new MeasureDataAllDevice();
			if (DeviceId.BloodPressure.equals(device)) {
				measureDataAll.setBloodPressureMeasure(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataBloodPressureMeasure>() {
				}));
			}else if (DeviceId.BodyComposition.equals(device)) {
				measureDataAll.setBodyComposition(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataBodyComposition>() {
				}));
			}else if (DeviceId.Pedometer.equals(device)) {
				measureDataAll.setPedometer(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataPedometer>() {
				}));
			}else if (DeviceId.Activity.equals(device)) {
				measureDataAll.setActivity(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataActivity>() {
				}));
			}else if (DeviceId.SleepDesignLight.equals(device)) {
				measureDataAll.setSleepDesignLight(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataSleepDesignLight>() {
				}));
			}else if (DeviceId.BasalThermometer.equals(device)) {
				measureDataAll.setBasalThermometer(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataBasalThermometer>() {
				}));
			}else if (DeviceId.SleepDesign.equals(device)) {
				measureDataAll.setSleepDesignMeasure(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataSleepDesignMeasure>() {
				}));
			}else if (DeviceId.BloodPressureMemo.equals(device)) {
				measureDataAll.setBloodPressureMemo(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataBloodPressureMemo>() {
				}));
			}else if (DeviceId.Memo.equals(device)) {
				measureDataAll.setMemo(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataMemo>() {
				}));
			}else if (DeviceId.SleepMemo.equals(device)) {
				measureDataAll.setSleepMemo(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataSleepMemo>() {
				}));
			}else if (DeviceId.BasalThermometerIcon.equals(device)) {
				measureDataAll.setBasalThermometerIcon(przer.parse(przer.encode(totals),
						new TypeReference<MeasureDataBasalThermometerIcon>() {
				}));
			}else {
				// Also reached when device is null, since every equals check is then false; this
				// can happen only when totals is non-null.
				throw new WatashiMoveException("規定値以外の値");
			}
			measureData = measureDataAll;
		}
		vitalData.setTotals(measureData);
		vitalData.setEx312Ex1Totals(ex312Ex1Totals);
		vitalData.setEx312Ex2Totals(ex312Ex2Totals);
		return vitalData;
	}
	public TempVital[] getVitals() {
		return vitals;
	}
	public void setDevice(Short device) {
		this.device = device;
	}
	public void setEx312Ex1(VitalEx<MeasureDataWorkoutLog>[] ex312Ex1) {
		this.ex312Ex1 = ex312Ex1;
	}
	public void setEx312Ex1Totals(MeasureDataWorkoutLog[] ex312Ex1Totals) {
		this.ex312Ex1Totals = ex312Ex1Totals;
	}
	public void setEx312Ex2(VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2) {
		this.ex312Ex2 = ex312Ex2;
	}
	public void setEx312Ex2Totals(MeasureDataWeeklyGoal[] ex312Ex2Totals) {
		this.ex312Ex2Totals = ex312Ex2Totals;
	}
	public void setLastUpdateDatetime(String lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}
	public void setTotals(Object totals) {
		this.totals = totals;
	}
	public void setVitals(TempVital[] vitals) {
		this.vitals = vitals;
	}
	
	@Override
	public String toString() {
		return "TempVitalData [lastUpdateDatetime=" + lastUpdateDatetime + ", device=" + device + ", vitals="
				+ Arrays.toString(vitals) + ", ex312Ex1=" + Arrays.toString(ex312Ex1) + ", ex312Ex2="
				+ Arrays.toString(ex312Ex2) + ", totals=" + totals + ", ex312Ex1Totals=" + Arrays.toString(ex312Ex1Totals)
				+ ", ex312Ex2Totals=" + Arrays.toString(ex312Ex2Totals) + "]";
	}
}
