/*
 * Converts an UpdateMeasureDataRequest over MeasureDataAllDevice into a form where each vital's
 * measurement is held as a plain Object. setUpdateMeasureDataRequest builds one inner Data per
 * source entry. Each Data builds a TempVital per vital through TempVital.setAllVitalData, passing
 * the entry's device so only that device's measurement is kept. The arrays mapped to the 312_ex1
 * and 312_ex2 JSON keys are copied across by reference.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.BaseRequest;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataWeeklyGoal;
import jp.valradex.api.entity.MeasureDataWorkoutLog;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.Vital;
import jp.valradex.api.entity.VitalEx;

public class TempUpdateMeasureDataRequest extends BaseRequest {

	private Data[] datas;

	public Data[] getDatas() {
		return datas;
	}

	public void setDatas(Data[] datas) {
		this.datas = datas;
	}
	
	/**
	 * Replaces datas from the given request. A null source array leaves datas null, and a null
	 * element becomes a null entry, so a source of [a, null, b] yields three entries with the
	 * middle one null. A WatashiMoveException from any vital's conversion propagates and leaves
	 * datas as it was, because the field is assigned only at the end.
	 */
	public void setUpdateMeasureDataRequest(UpdateMeasureDataRequest<MeasureDataAllDevice> updateMeasureDataRequest) throws WatashiMoveException {
		
		Data[] datas = null;
		// Data is a non-static inner class and needs an enclosing instance; this separate instance
		// is used only for that.
		TempUpdateMeasureDataRequest tempUpdateMeasureDataRequest = new TempUpdateMeasureDataRequest();

		if (updateMeasureDataRequest.getDatas() != null){
			List<Data> dataList = new ArrayList<Data>();
			for (int i = 0; i < updateMeasureDataRequest.getDatas().length; i++) {
				Data data = null;
				UpdateMeasureDataRequest<MeasureDataAllDevice>.Data updateMeasureData = updateMeasureDataRequest.getDatas()[i];
				if (updateMeasureData != null) {
					data = tempUpdateMeasureDataRequest.new Data();
					data.setUpdateMeasureDataRequestData(updateMeasureData);
				}
				dataList.add(data);
			}
			datas = (Data[]) dataList.toArray(new Data[0]);
		}
		this.datas = datas;
	}

	public class Data {
		private Short device;
		private TempVital[] vitals;
		@JsonProperty("312_ex1")
		private VitalEx<MeasureDataWorkoutLog>[] ex312Ex1;
		@JsonProperty("312_ex2")
		private VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2;
		
		public Short getDevice() {
			return device;
		}
		
		public VitalEx<MeasureDataWorkoutLog>[] getEx312Ex1() {
			return ex312Ex1;
		}
		public VitalEx<MeasureDataWeeklyGoal>[] getEx312Ex2() {
			return ex312Ex2;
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
		public void setEx312Ex2(VitalEx<MeasureDataWeeklyGoal>[] ex312Ex2) {
			this.ex312Ex2 = ex312Ex2;
		}
		
		
		/**
		 * Fills this entry from a source entry, or clears all four fields when the source is null.
		 * Every vital is converted with the entry's own device value. A null vital stays null at
		 * its position, and a null vitals array leaves vitals null.
		 */
		public void setUpdateMeasureDataRequestData(UpdateMeasureDataRequest<MeasureDataAllDevice>.Data updateMeasureDataRequestData) throws WatashiMoveException {
			
			TempVital[] vitals = null;
			
			if (updateMeasureDataRequestData != null) {
				if (updateMeasureDataRequestData.getVitals() != null) {
					List<TempVital> temps = new ArrayList<TempVital>();
					for (Vital<MeasureDataAllDevice> vital : updateMeasureDataRequestData.getVitals()) {
						TempVital tempVital = null;
						if (vital != null) {
							tempVital = new TempVital();
							tempVital.setAllVitalData(updateMeasureDataRequestData.getDevice(), vital);
						}
						temps.add(tempVital);
						
					}
					vitals = (TempVital[]) temps.toArray(new TempVital[0]);
				}
				
				// These fields are assigned only after every vital has converted, so a failing
				// vital leaves this entry unchanged.
				device = updateMeasureDataRequestData.getDevice();
				this.vitals = vitals;
				ex312Ex1 = updateMeasureDataRequestData.getEx312Ex1();
				ex312Ex2 = updateMeasureDataRequestData.getEx312Ex2();
			}else {
				device = null;
				this.vitals = null;
				ex312Ex1 = null;
				ex312Ex2 = null;
			}
		}
		
		public void setVitals(TempVital[] vitals) {
			this.vitals = vitals;
		}
		
		@Override
		public String toString() {
			return "Data [device=" + device + ", vitals=" + Arrays.toString(vitals) + ", ex312Ex1=" + Arrays.toString(ex312Ex1)
					+ ", ex312Ex2=" + Arrays.toString(ex312Ex2) + "]";
		}
		
	}

	@Override
	public String toString() {
		return "TempUpdateMeasureDataRequest [datas=" + Arrays.toString(datas) + "]";
	}
}
