package jp.valradex.api.entity;

/**
 * キャンセル申請リスト取得のレスポンスEntityです。
 */
public class GetCancelListResponse extends BaseResponse {
}
