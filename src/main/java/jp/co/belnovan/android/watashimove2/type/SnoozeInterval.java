/*
 * Maps three snooze intervals to a stored code (1 to 3) and a label made by formatting the
 * minutes, 2, 5 or 10, into one shared string resource. fromValue and fromLabel scan values() and
 * return null when nothing matches. getLabels lists labels in declaration order, so a picked index
 * i is the constant values()[i], whose code is i + 1.
 */
package jp.co.belnovan.android.watashimove2.type;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.R;

public enum SnoozeInterval {
  MIN_2(1, 2),

  MIN_5(2, 5),

  MIN_10(3, 10);

  /**
   * Minutes only feed the label; the stored code is value, e.g. MIN_5 has value 2 and shows 5.
   */
  private int minutes;

  private int value;

  private SnoozeInterval(int value, final int minutes) {
    this.value = value;
    this.minutes = minutes;
  }

  /**
   * ラベルからSnoozeIntervalを取得する。
   *
   * @param label ラベル
   * @return SnoozeInterval
   */
  public static SnoozeInterval fromLabel(final Context context, final String label) {

    for (final SnoozeInterval snoozeInterval : SnoozeInterval.values()) {
      if (context.getString(snoozeInterval.getLabelRes(), snoozeInterval.minutes).equals(label)) {
        return snoozeInterval;
      }
    }

    return null;
  }

  /**
   * 値からSnoozeIntervalを取得する。
   *
   * @param value 値
   * @return SnoozeInterval
   */
  public static SnoozeInterval fromValue(final int value) {

    for (final SnoozeInterval snoozeInterval : SnoozeInterval.values()) {
      if (snoozeInterval.getValue() == value) {
        return snoozeInterval;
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
    for (final SnoozeInterval snoozeInterval : SnoozeInterval.values()) {
      labels[index] = context.getString(snoozeInterval.getLabelRes(), snoozeInterval.minutes);
      index++;
    }
    return labels;
  }

  private int getLabelRes() {
    return R.string.moveband_snooze_interval;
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
