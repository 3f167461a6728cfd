package jp.valradex.api.entity;

/**
 * セッション情報取得のレスポンスEntityです。
 */
public class GetSessionInfoResponse extends BaseResponse {
}
