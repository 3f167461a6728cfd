package jp.valradex.api.entity;

/**
 * 血圧計メモの測定データ。
 */
public class MeasureDataBloodPressureMemo extends MeasureData {
}
