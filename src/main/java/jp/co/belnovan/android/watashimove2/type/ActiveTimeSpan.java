/*
 * Maps six activity time spans between a stored code (value 1 to 6) and a displayed label made by
 * formatting the span's minutes into one shared string resource. fromValue and fromLabel turn a
 * stored code or a picked label back into a constant, getLabels builds a list in declaration
 * order, and getLabel formats one constant. Both lookups scan values() and return null when
 * nothing matches.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

public enum ActiveTimeSpan {
  MIN_10(1, 10),

  MIN_20(2, 20),

  MIN_30(3, 30),

  MIN_40(4, 40),

  MIN_50(5, 50),

  MIN_60(6, 60);

  /**
   * Minutes formatted into the label, e.g. MIN_30 holds 30; value is the separate code 1 to 6 that
   * fromValue matches.
   */
  private int minutes;

  private int value;

  private ActiveTimeSpan(int value, final int minutes) {
    this.value = value;
    this.minutes = minutes;
  }

  /**
   * ラベルからActiveTimeSpanを取得する。
   *
   * @param label ラベル
   * @return ActiveTimeSpan
   */
  public static ActiveTimeSpan fromLabel(final Context context, final String label) {

    for (final ActiveTimeSpan span : ActiveTimeSpan.values()) {
      if (context.getString(span.getLabelRes(), span.minutes).equals(label)) {
        return span;
      }
    }

    return null;
  }

  /**
   * 値からActiveTimeSpanを取得する。
   *
   * @param value 値
   * @return ActiveTimeSpan
   */
  public static ActiveTimeSpan fromValue(final int value) {

    for (final ActiveTimeSpan span : ActiveTimeSpan.values()) {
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
    for (final ActiveTimeSpan span : ActiveTimeSpan.values()) {
      labels[index] = context.getString(span.getLabelRes(), span.minutes);
      index++;
    }
    return labels;
  }

  private int getLabelRes() {
    return R.string.mb3_active_time;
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
