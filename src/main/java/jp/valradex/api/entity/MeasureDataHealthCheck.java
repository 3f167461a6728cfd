package jp.valradex.api.entity;

/**
 * 健康診断の測定データ。
 */
public class MeasureDataHealthCheck extends MeasureData {
}
