package jp.valradex.api.entity;

/**
 * サービス情報削除のリクエストEntityです。JSONで送るため、項目(service_id)は取得と共通です。
 */
public class DeleteServiceInfoRequest extends GetServiceInfoRequest {
}
