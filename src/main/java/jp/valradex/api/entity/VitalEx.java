package jp.valradex.api.entity;

/**
 * 互換項目(312_ex1, 312_ex2)の1件の測定データ。
 */
public class VitalEx<T extends MeasureData> extends Vital<T> {
}
