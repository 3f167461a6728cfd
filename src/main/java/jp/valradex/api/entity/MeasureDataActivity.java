package jp.valradex.api.entity;

/**
 * 活動量計の測定データ。
 */
public class MeasureDataActivity extends MeasureData {
}
