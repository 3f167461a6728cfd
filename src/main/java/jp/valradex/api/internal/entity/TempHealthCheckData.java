/*
 * Holds one raw health-check category entry and converts it into HealthCheckData.
 * getHealthCheckData copies the timestamp and healthid, then converts every TempHealthCheckVital.
 * healthid is passed down to each vital, because the vital decides from it which typed shape its
 * measurement data takes.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.HealthCheckData;
import jp.valradex.api.entity.HealthCheckVital;

public class TempHealthCheckData {

	@JsonProperty("last_update_datetime")
	private String lastUpdateDatetime;

	private Short healthid;

	private TempHealthCheckVital[] vitals;

	/**
	 * 健康診断データ取得のレスポンスデータの健康区分データのオブジェクトを作成します。
	 * @return 作成したオブジェクトを返します。
	 * @throws WatashiMoveException
	 */
	public HealthCheckData getHealthCheckData() throws WatashiMoveException {

		HealthCheckData healthCheckData = new HealthCheckData();

		healthCheckData.setLastUpdateDatetime(lastUpdateDatetime);
		healthCheckData.setHealthid(healthid);

		// If vitals was never set, the result's vitals stay unset.
		if (this.vitals != null) {

			List<HealthCheckVital> temp = new ArrayList<HealthCheckVital>();
			for (TempHealthCheckVital data : this.vitals) {

				// If healthid is neither HEALTH_CHECK nor LIFE_STYLE, any vital carrying
				// measuredatas throws, and that aborts the whole conversion. Null vitals stay null
				// in their position.
				HealthCheckVital healthCheckVital = (data != null) ? data.getAllHealthCheckData(healthid) : null;
				temp.add(healthCheckVital);
			}

			healthCheckData.setVitals(temp.toArray(new HealthCheckVital[0]));
		}

		return healthCheckData;
	}

	public Short getHealthid() {
		return healthid;
	}

	public String getLastUpdateDatetime() {
		return lastUpdateDatetime;
	}

	public TempHealthCheckVital[] getVitals() {
		return vitals;
	}

	public void setHealthid(Short healthid) {
		this.healthid = healthid;
	}

	public void setLastUpdateDatetime(String lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}

	public void setVitals(TempHealthCheckVital[] vitals) {
		this.vitals = vitals;
	}

	@Override
	public String toString() {
		return "TempHealthCheckData [lastUpdateDatetime=" + lastUpdateDatetime + ", healthid=" + healthid + ", vitals=" + Arrays.toString(vitals) + "]";
	}
}
