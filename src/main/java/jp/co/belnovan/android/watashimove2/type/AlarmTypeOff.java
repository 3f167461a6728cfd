/*
 * Adds a third choice, OFF (code 3), beside REFRESHING (1) and NORMAL (2). REFRESHING and NORMAL
 * use the same string resources and codes as AlarmType, so a stored code or label converts between
 * the two enums by value, and only OFF has no AlarmType counterpart. Label and code lookups scan
 * values() and return null when nothing matches.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

/**
 * アラームの種別を表す。
 *
 */
public enum AlarmTypeOff {
  /**
   * 眠りを妨げない
   */
  REFRESHING(1) {
    @Override
    protected int getLabelRes() {
      return R.string.label_alarm_type_refreshing;
    }
  },

  /**
   * いつもの目覚まし
   */
  NORMAL(2) {
    @Override
    protected int getLabelRes() {
      return R.string.label_alarm_type_normal;
    }
  },

  /**
   * 目覚ましOFF
   */
  OFF(3) {
    @Override
    protected int getLabelRes() {
      return R.string.label_alarm_type_off;
    }
  };

  private int value;

  private AlarmTypeOff(final int value) {
    this.value = value;
  }

  abstract int getLabelRes();

  /**
   * ラベルから種別を取得する。
   *
   * @param label ラベル
   * @return 種別
   */
  public static AlarmTypeOff fromLabel(final Context context, final String label) {

    // An unknown or null label gives null.
    for (final AlarmTypeOff alarmType : AlarmTypeOff.values()) {
      if (context.getString(alarmType.getLabelRes()).equals(label)) {
        return alarmType;
      }
    }

    return null;
  }

  /**
   * 種別値から目覚まし種別を取得する。
   *
   * @param value 種別値
   * @return 種別
   */
  public static AlarmTypeOff fromValue(final int value) {

    for (final AlarmTypeOff alarmType : AlarmTypeOff.values()) {
      if (alarmType.getValue() == value) {
        return alarmType;
      }
    }

    return null;
  }


  /**
   * ラベルを列挙配列で返す。
   *
   * @return ラベル配列
   */
  public static String[] getLabels(final Context context) {
    // Three labels in declaration order: index 0 REFRESHING, 1 NORMAL, 2 OFF, each matching
    // fromValue(index + 1).
    final String[] labels = new String[values().length];
    int index = 0;
    for (final AlarmTypeOff alarmType : AlarmTypeOff.values()) {
      labels[index] = context.getString(alarmType.getLabelRes());
      index++;
    }
    return labels;
  }

  /**
   * ラベルを返す。
   *
   * @return ラベル
   */
  public String getLabel(final Context context) {
    return context.getString(getLabelRes());
  }

  public int getValue() {
    return value;
  }
}
