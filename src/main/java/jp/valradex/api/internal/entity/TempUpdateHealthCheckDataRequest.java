/*
 * Converts the public UpdateHealthCheckDataRequest into this raw form for sending. For each
 * request item, setUpdateHealthCheckDataRequest builds a Data. Each Data turns that item's
 * HealthCheckVital objects into TempHealthCheckVital instances, using the item's healthid to pick
 * the measurement branch. Null items and null vitals stay null in place, so array positions are
 * preserved.
 */
package jp.valradex.api.internal.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.BaseRequest;
import jp.valradex.api.entity.HealthCheckVital;
import jp.valradex.api.entity.UpdateHealthCheckDataRequest;

public class TempUpdateHealthCheckDataRequest extends BaseRequest {

	private Data[] datas;

	public Data[] getDatas() {
		return datas;
	}

	public void setDatas(Data[] datas) {
		this.datas = datas;
	}

	public void setUpdateHealthCheckDataRequest(UpdateHealthCheckDataRequest updateHealthCheckDataRequest) throws WatashiMoveException {

		// This instance exists only because the inner class needs an enclosing object. The Data
		// objects built below are tied to it, not to this, yet they are stored in this.datas.
		TempUpdateHealthCheckDataRequest request = new TempUpdateHealthCheckDataRequest();

		UpdateHealthCheckDataRequest.Data[] reqdatas = updateHealthCheckDataRequest.getDatas();
		if (reqdatas != null) {

			List<Data> tdatas = new ArrayList<Data>();

			// A null request item yields a null Data in the same slot. Position 2 stays null if
			// the input has null there.
			for (int i = 0; i < reqdatas.length; i++) {

				UpdateHealthCheckDataRequest.Data data = reqdatas[i];
				Data tdata = null;
				if (data != null) {
					tdata = request.new Data();
					tdata.setUpdateHealthCheckDataRequestData(data);
				}

				tdatas.add(tdata);
			}
			this.datas = tdatas.toArray(new Data[0]);
		} else {
			this.datas = null;
		}
	}

	@Override
	public String toString() {
		return "TempUpdateHealthCheckDataRequest [datas=" + Arrays.toString(datas) + "]";
	}

	public class Data {

		private Short healthid;

		private TempHealthCheckVital[] vitals;

		public Short getHealthid() {
			return healthid;
		}

		public TempHealthCheckVital[] getVitals() {
			return vitals;
		}

		public void setHealthid(Short healthid) {
			this.healthid = healthid;
		}

		/**
		 * The item's healthid is passed to each vital, so every vital in one item is converted
		 * with the same category. A category other than HEALTH_CHECK or LIFE_STYLE throws at the
		 * first vital that has measurement data.
		 */
		public void setUpdateHealthCheckDataRequestData(UpdateHealthCheckDataRequest.Data healthCheckData) throws WatashiMoveException {

			TempHealthCheckVital[] vitals = null;

			if (healthCheckData != null) {

				if (healthCheckData.getVitals() != null) {

					List<TempHealthCheckVital> tvitals = new ArrayList<TempHealthCheckVital>();

					for (HealthCheckVital vital : healthCheckData.getVitals()) {

						TempHealthCheckVital tvital = null;
						if (vital != null) {
							tvital = new TempHealthCheckVital();
							tvital.setAllHealthCheckData(healthCheckData.getHealthid(), vital);
						}

						tvitals.add(tvital);
					}

					vitals = tvitals.toArray(new TempHealthCheckVital[0]);
				}

				// healthid is copied even when getVitals() is null, and in that case vitals is set
				// to null.
				this.healthid = healthCheckData.getHealthid();

				this.vitals = vitals;
			} else {

				this.healthid = null;
				this.vitals = null;
			}
		}

		public void setVitals(TempHealthCheckVital[] vitals) {
			this.vitals = vitals;
		}

		@Override
		public String toString() {
			return "Data [healthid=" + healthid + ", vitals=" + Arrays.toString(vitals) + "]";
		}
	}
}
