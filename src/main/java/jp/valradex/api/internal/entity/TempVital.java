/*
 * Carries one vital as a data type, a measure date and a measurement kept as an untyped Object,
 * and converts it in both directions against Vital<MeasureDataAllDevice>. setAllVitalData picks,
 * from the all-device wrapper, the single field that matches the device code and stores it as the
 * Object. getAllVitalData reverses this: it turns the Object back into the matching typed class
 * and places it in a fresh MeasureDataAllDevice. The device code is not stored here, so callers
 * pass it to both methods. When a measurement is present, the code must equal one of the eleven
 * DeviceId values tested, or the conversion throws.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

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
import jp.valradex.api.entity.Vital;
import jp.valradex.api.internal.json.JSONParser;

public class TempVital {
	
	
	@JsonProperty("data_type")
	private Short dataType;
	/**
	 * Declared as Object so one field can hold the measurement of whichever device the caller
	 * names.
	 */
	private Object measuredatas;
	private String measuredate;
	
	/**
	 * Builds a new Vital with this object's date and type. If measuredatas is null, no measurement
	 * is set on the result. Otherwise the returned wrapper has exactly one field filled, the one
	 * matching device. A device matching none of the tested codes, including null, throws
	 * WatashiMoveException because every equals check is then false.
	 */
	public Vital<MeasureDataAllDevice> getAllVitalData(Short device) throws WatashiMoveException {
		JSONParser przer = new JSONParser();
		Vital<MeasureDataAllDevice> vital = new Vital<MeasureDataAllDevice>();
		vital.setMeasuredate(measuredate);
		vital.setDataType(dataType);
		if (measuredatas != null){
			MeasureDataAllDevice measureData = new MeasureDataAllDevice();
			// Each branch re-encodes measuredatas with the JSONParser and parses the result as the
			// device's typed class, so whatever object is held here becomes the concrete type the
			// wrapper's setter takes.
			if (DeviceId.BloodPressure.equals(device)) {
				measureData.setBloodPressureMeasure(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataBloodPressureMeasure>() {
				}));
			}else if (DeviceId.BodyComposition.equals(device)) {
				measureData.setBodyComposition(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataBodyComposition>() {
				}));
			}else if (DeviceId.Pedometer.equals(device)) {
				measureData.setPedometer(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataPedometer>() {
				}));
			}else if (DeviceId.Activity.equals(device)) {
				measureData.setActivity(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataActivity>() {
				}));
			}else if (DeviceId.SleepDesignLight.equals(device)) {
				measureData.setSleepDesignLight(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataSleepDesignLight>() {
				}));
			}else if (DeviceId.BasalThermometer.equals(device)) {
				measureData.setBasalThermometer(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataBasalThermometer>() {
				}));
			}else if (DeviceId.SleepDesign.equals(device)) {
				measureData.setSleepDesignMeasure(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataSleepDesignMeasure>() {
				}));
			}else if (DeviceId.BloodPressureMemo.equals(device)) {
				measureData.setBloodPressureMemo(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataBloodPressureMemo>() {
				}));
			}else if (DeviceId.Memo.equals(device)) {
				measureData.setMemo(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataMemo>() {
				}));
			}else if (DeviceId.SleepMemo.equals(device)) {
				measureData.setSleepMemo(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataSleepMemo>() {
				}));
			}else if (DeviceId.BasalThermometerIcon.equals(device)) {
				measureData.setBasalThermometerIcon(przer.parse(przer.encode(measuredatas),
						new TypeReference<MeasureDataBasalThermometerIcon>() {
				}));
			}else {
				throw new WatashiMoveException("規定値以外の値");
			}
			vital.setMeasuredatas(measureData);			
		}
		return vital;
	}
	public Short getDataType() {
		return dataType;
	}
	public Object getMeasuredatas() {
		return measuredatas;
	}
	public String getMeasuredate() {
		return measuredate;
	}
	
	/**
	 * Copies date and type from allVitalData and keeps only the measurement field for device, so
	 * for a BloodPressure device any other filled fields in the wrapper are dropped. A null
	 * allVitalData clears all three fields. If the wrapper's measurement is null, measuredatas
	 * becomes null without any device check. Otherwise an unmatched device throws after date and
	 * type have already been overwritten, while measuredatas keeps its previous value because the
	 * final assignment is skipped.
	 */
	public void setAllVitalData(Short device, Vital<MeasureDataAllDevice> allVitalData) throws WatashiMoveException {
		Object measureData = null;
		if (allVitalData != null) {
			measuredate = allVitalData.getMeasuredate();
			dataType = allVitalData.getDataType();
			if (allVitalData.getMeasuredatas() != null){
				if (DeviceId.BloodPressure.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getBloodPressureMeasure();
				}else if (DeviceId.BodyComposition.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getBodyComposition();
				}else if (DeviceId.Pedometer.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getPedometer();
	            }else if (DeviceId.Activity.equals(device)) {
	            	measureData = allVitalData.getMeasuredatas().getActivity();
				}else if (DeviceId.SleepDesignLight.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getSleepDesignLight();
				}else if (DeviceId.BasalThermometer.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getBasalThermometer();
				}else if (DeviceId.SleepDesign.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getSleepDesignMeasure();
				}else if (DeviceId.BloodPressureMemo.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getBloodPressureMemo();
				}else if (DeviceId.Memo.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getMemo();
				}else if (DeviceId.SleepMemo.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getSleepMemo();
				}else if (DeviceId.BasalThermometerIcon.equals(device)) {
					measureData = allVitalData.getMeasuredatas().getBasalThermometerIcon();
				}else {
					throw new WatashiMoveException("規定値以外の値");
				}
				
			}
		}else {
			dataType = null;
			measuredate = null;
		}
		measuredatas = measureData;
	}
	
	public void setDataType(Short dataType) {
		this.dataType = dataType;
	}
	public void setMeasuredatas(Object measuredatas) {
		this.measuredatas = measuredatas;
	}
	public void setMeasuredate(String measuredate) {
		this.measuredate = measuredate;
	}
	
	@Override
	public String toString() {
		return "TempVital [measuredate=" + measuredate + ", dataType=" + dataType + ", measuredatas=" + measuredatas
				+ "]";
	}
}
