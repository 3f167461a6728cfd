/*
 * Carries one health-check vital in both directions between raw JSON and HealthCheckVital.
 * measuredatas is untyped. getAllHealthCheckData reads the healthid category and converts
 * measuredatas into MeasureDataHealthCheck or MeasureDataLifeStyle, wrapped in a
 * MeasureDataAllHealthCheck. setAllHealthCheckData does the reverse: from a HealthCheckVital it
 * pulls out the one branch that matches the category. Both directions throw WatashiMoveException
 * for any other category.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.HealthId;
import jp.valradex.api.entity.HealthCheckVital;
import jp.valradex.api.entity.MeasureData;
import jp.valradex.api.entity.MeasureDataAllHealthCheck;
import jp.valradex.api.entity.MeasureDataHealthCheck;
import jp.valradex.api.entity.MeasureDataLifeStyle;
import jp.valradex.api.internal.json.JSONParser;

public class TempHealthCheckVital {

	private String measuredate;

	@JsonProperty("data_type")
	private Short dataType;

	/** 健康区分IDに応じたデータを格納。 */
	private Object measuredatas;

	/**
	 * 健康診断データ取得のレスポンスデータの健康区分データのオブジェクトを作成します。
	 * @return 作成したオブジェクトを返します。
	 * @throws WatashiMoveException
	 */
	public HealthCheckVital getAllHealthCheckData(Short healthid) throws WatashiMoveException {

		JSONParser parser = new JSONParser();

		HealthCheckVital healthCheckVital = new HealthCheckVital();

		healthCheckVital.setMeasuredate(measuredate);
		healthCheckVital.setDataType(dataType);

		if (this.measuredatas != null) {

			MeasureDataAllHealthCheck allMeasureData = new MeasureDataAllHealthCheck();
			// Comparing from the constant side means a null healthid fails both tests and reaches
			// the exception instead of a NullPointerException.
			if (HealthId.HEALTH_CHECK.equals(healthid)) {
				// Encoding measuredatas back to JSON and parsing it with a TypeReference turns
				// whatever generic value was bound into the concrete class. Only one branch of
				// allMeasureData is filled.
				allMeasureData.setHealthCheck(parser.parse(parser.encode(measuredatas), new TypeReference<MeasureDataHealthCheck>() {}));
			} else if (HealthId.LIFE_STYLE.equals(healthid)) {
				allMeasureData.setLifeStyle(parser.parse(parser.encode(measuredatas), new TypeReference<MeasureDataLifeStyle>() {}));
			} else {
				throw new WatashiMoveException("健康区分に規定値以外の値が設定されています");
			}

			healthCheckVital.setMeasuredatas(allMeasureData);
		}

		return healthCheckVital;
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
	 * When vital is null, all three fields are cleared. When vital has no measuredatas, only
	 * measuredatas is cleared, and the date and type are still copied.
	 */
	public void setAllHealthCheckData(Short healthid, HealthCheckVital vital) throws WatashiMoveException {

		if (vital != null) {

			this.measuredate = vital.getMeasuredate();
			this.dataType = vital.getDataType();

			if (vital.getMeasuredatas() != null) {

				MeasureData measureData;
				if (HealthId.HEALTH_CHECK.equals(healthid)) {
					// Only the branch matching healthid is taken. Data held in the other branch of
					// the same MeasureDataAllHealthCheck is dropped.
					measureData = vital.getMeasuredatas().getHealthCheck();
				} else if (HealthId.LIFE_STYLE.equals(healthid)) {
					measureData = vital.getMeasuredatas().getLifeStyle();
				} else {
					throw new WatashiMoveException("健康区分に規定値以外の値が設定されています");
				}

				this.measuredatas = measureData;
				return;
			} else {
				this.measuredatas = null;
			}
		} else {
			this.dataType = null;
			this.measuredate = null;
			this.measuredatas = null;
		}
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
		return "TempHealthCheckVital [measuredate=" + measuredate + ", dataType=" + dataType + ", measuredatas=" + measuredatas + "]";
	}
}
