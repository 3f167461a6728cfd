package jp.valradex.api.entity;

/**
 * 1件の健康診断データ。
 */
public class HealthCheckVital extends Vital<MeasureDataAllHealthCheck> {
}
