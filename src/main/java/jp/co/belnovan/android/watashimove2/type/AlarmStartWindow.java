/*
 * Pairs six alarm start windows with a stored code (value 1 to 6) and a label built by formatting
 * the window's minutes, 10 to 60, into one shared string resource. Lookups from a code or a label
 * scan values() in declaration order and return null when nothing matches. getLabels yields labels
 * in the same order, so a picked index i is values()[i].
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

public enum AlarmStartWindow {
  MIN_10(1, 10),

  MIN_20(2, 20),

  MIN_30(3, 30),

  MIN_40(4, 40),

  MIN_50(5, 50),

  MIN_60(6, 60);

  private int minutes;

  private int value;

  private AlarmStartWindow(int value, final int minutes) {
    this.value = value;
    this.minutes = minutes;
  }

  /**
   * ラベルからAlarmStartWindowを取得する。
   *
   * @param label ラベル
   * @return AlarmStartWindow
   */
  public static AlarmStartWindow fromLabel(final Context context, final String label) {

    for (final AlarmStartWindow span : AlarmStartWindow.values()) {
      if (context.getString(span.getLabelRes(), span.minutes).equals(label)) {
        return span;
      }
    }

    return null;
  }

  /**
   * 値からAlarmStartWindowを取得する。
   *
   * @param value 値
   * @return AlarmStartWindow
   */
  public static AlarmStartWindow fromValue(final int value) {

    // Only codes 1 to 6 match; 0 or 7 yields null, so callers must handle a missing window.
    for (final AlarmStartWindow span : AlarmStartWindow.values()) {
      if (span.getValue() == value) {
        return span;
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
    for (final AlarmStartWindow span : AlarmStartWindow.values()) {
      labels[index] = context.getString(span.getLabelRes(), span.minutes);
      index++;
    }
    return labels;
  }

  private int getLabelRes() {
    return R.string.moveband_alarm_start_time_width;
  }

  /**
   * ラベルを返す。
   *
   * @return ラベル
   */
  public String getLabel(final Context context) {
    return context.getString(getLabelRes(), minutes);
  }

  public int getValue() {
    return value;
  }
}
