package jp.valradex.api.entity;

/**
 * API利用可否状況取得のレスポンスEntityです。
 */
public class GetFunctionEnableResponse extends BaseResponse {
}
