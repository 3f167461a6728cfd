package jp.valradex.api.entity;

/**
 * 測定データ件数取得のリクエストEntityです。機種(device)はAPIごとに設定されます。
 */
public class GetMeasureCountRequest extends BaseRequest {
}
