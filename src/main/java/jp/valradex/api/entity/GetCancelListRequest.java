package jp.valradex.api.entity;

/**
 * キャンセル申請リスト取得のリクエストEntityです。
 */
public class GetCancelListRequest extends BaseRequest {
}
