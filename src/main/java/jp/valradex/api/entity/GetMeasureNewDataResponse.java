package jp.valradex.api.entity;

/**
 * 新規測定データ取得のレスポンスEntityです。
 */
public class GetMeasureNewDataResponse<T> extends GetMeasureDataResponse<T> {
}
