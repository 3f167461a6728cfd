/*
 * Maps the two alarm kinds to a stored code (REFRESHING 1, NORMAL 2) and to a fixed label from a
 * per-constant string resource. Each constant overrides getLabelRes, and every label method
 * resolves it through the given Context. fromLabel, fromValue and getLabelForValue scan values()
 * and return null when nothing matches.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

/**
 * アラームの種別を表す。
 *
 */
public enum AlarmType {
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
  };

  private int value;

  private AlarmType(final int value) {
    this.value = value;
  }

  /**
   * Package-private in the base type; the constants override it as protected, which widens access
   * and is allowed.
   */
  abstract int getLabelRes();

  /**
   * ラベルから種別を取得する。
   *
   * @param label ラベル
   * @return 種別
   */
  public static AlarmType fromLabel(final Context context, final String label) {

    for (final AlarmType alarmType : AlarmType.values()) {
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
  public static AlarmType fromValue(final int value) {

    for (final AlarmType alarmType : AlarmType.values()) {
      if (alarmType.getValue() == value) {
        return alarmType;
      }
    }

    return null;
  }

  /**
   * 種別値からラベルを取得する。
   *
   * @param value 種別値
   * @return ラベル
   */
  public static String getLabelForValue(final Context context, final int value) {

    // Equivalent to fromValue(value).getLabel(context) for codes 1 and 2; for any other code it
    // returns null where that chain would throw NullPointerException.
    for (final AlarmType alarmType : AlarmType.values()) {
      if (alarmType.getValue() == value) {
        return context.getString(alarmType.getLabelRes());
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
    final String[] labels = new String[values().length];
    int index = 0;
    for (final AlarmType alarmType : AlarmType.values()) {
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
