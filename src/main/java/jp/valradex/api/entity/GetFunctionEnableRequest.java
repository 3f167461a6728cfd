package jp.valradex.api.entity;

/**
 * API利用可否状況取得のリクエストEntityです。
 */
public class GetFunctionEnableRequest extends BaseRequest {
}
