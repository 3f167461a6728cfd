package jp.valradex.api.internal.util;

/**
 * SDK共通の定数の基底クラス。接続先ごとの定数クラス(WLApiConstants)がこれを継承する。
 */
public class WMConstants {
}
