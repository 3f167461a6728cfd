/*
 * Maps three sound durations to a stored code (1 to 3) and a label made by formatting a number of
 * seconds, 10, 20 or 30, into one shared string resource. Lookups by code or label scan values()
 * and return null when nothing matches, and getLabels keeps declaration order.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

public enum SoundDuration {
  SEC_10(1, 10),

  SEC_20(2, 20),

  SEC_30(3, 30);

  /**
   * Holds the constructor's seconds argument, e.g. SEC_20 stores 20, the number formatted into
   * each label.
   */
  private int minutes;

  private int value;

  private SoundDuration(int value, final int seconds) {
    this.value = value;
    this.minutes = seconds;
  }

  /**
   * ラベルから SoundDuration を取得する。
   *
   * @param label ラベル
   * @return SoundDuration
   */
  public static SoundDuration fromLabel(final Context context, final String label) {

    for (final SoundDuration span : SoundDuration.values()) {
      if (context.getString(span.getLabelRes(), span.minutes).equals(label)) {
        return span;
      }
    }

    return null;
  }

  /**
   * 値から SoundDuration を取得する。
   *
   * @param value 値
   * @return SoundDuration
   */
  public static SoundDuration fromValue(final int value) {

    // Codes 1 to 3 match; any other gives null.
    for (final SoundDuration span : SoundDuration.values()) {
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
    for (final SoundDuration span : SoundDuration.values()) {
      labels[index] = context.getString(span.getLabelRes(), span.minutes);
      index++;
    }
    return labels;
  }

  private int getLabelRes() {
    return R.string.moveband_sound_time;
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
