package jp.valradex.api.entity;

/**
 * 基礎体温アイコンの測定データ。
 */
public class MeasureDataBasalThermometerIcon extends MeasureData {
}
