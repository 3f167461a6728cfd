package jp.valradex.api.entity;

/**
 * 互換項目1(312_ex1)の測定データ。
 */
public class MeasureDataWorkoutLog extends MeasureData {
}
