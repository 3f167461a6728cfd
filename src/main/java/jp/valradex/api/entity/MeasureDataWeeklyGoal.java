package jp.valradex.api.entity;

/**
 * 互換項目2(312_ex2)の測定データ。
 */
public class MeasureDataWeeklyGoal extends MeasureData {
}
