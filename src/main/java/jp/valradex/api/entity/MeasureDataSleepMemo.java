package jp.valradex.api.entity;

/**
 * 睡眠メモの測定データ。
 */
public class MeasureDataSleepMemo extends MeasureData {
}
