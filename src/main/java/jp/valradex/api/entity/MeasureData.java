package jp.valradex.api.entity;

/**
 * 測定データ(measuredatas)の共通エンティティです。機種ごとの測定データはこのクラスを継承します。
 */
public class MeasureData {
}
