package jp.valradex.api.entity;

/**
 * APIレスポンスの共通エンティティです。
 */
public class BaseResponse {
}
