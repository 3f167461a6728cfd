package jp.valradex.api.entity;

/**
 * 健康診断データ取得のリクエストEntityです。
 */
public class GetHealthCheckDataRequest extends BaseRequest {
}
