/*
 * Holds one health-check reading's payload in two nullable slots, and Jackson fills the one whose
 * key matches. The class does not extend MeasureData, so it cannot serve as a VitalEx's type.
 */
package jp.valradex.api.entity;

/**
 * 健康区分ごとの測定データ。健康区分(healthid)に対応する1項目だけが設定されます。
 */
public class MeasureDataAllHealthCheck {

	/** 健康診断 */
	private MeasureDataHealthCheck healthCheck;

	/** 生活習慣 */
	private MeasureDataLifeStyle lifeStyle;

	public MeasureDataHealthCheck getHealthCheck() {
		return healthCheck;
	}

	public void setHealthCheck(MeasureDataHealthCheck healthCheck) {
		this.healthCheck = healthCheck;
	}

	public MeasureDataLifeStyle getLifeStyle() {
		return lifeStyle;
	}

	public void setLifeStyle(MeasureDataLifeStyle lifeStyle) {
		this.lifeStyle = lifeStyle;
	}
}
