package jp.valradex.api.entity;

/**
 * サービス情報削除のレスポンスEntityです。
 */
public class DeleteServiceInfoResponse extends BaseResponse {
}
