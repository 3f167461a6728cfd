package jp.valradex.api.entity;

/**
 * 歩数計の測定データ。
 */
public class MeasureDataPedometer extends MeasureData {
}
