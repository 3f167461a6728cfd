package jp.valradex.api.entity;

/**
 * 生活習慣の測定データ。
 */
public class MeasureDataLifeStyle extends MeasureData {
}
