/*
 * Defines option tables and formatters for a settings form, turning form choices into stored codes
 * and back. Each option enum pairs a string-resource label with an integer code. labels lists the
 * labels in declaration order, so a chosen list index is an ordinal; fromOrdinal turns that
 * ordinal into a constant, and its value is the code to store. fromValue turns a stored code back
 * into a constant and gives null for any code it does not know. formatTime builds zero-padded
 * hour:minute text, and isValidRange checks typed text against an inclusive 2 to 135 number range.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;

/**
 * Extends ToolbarActivity directly, not BaseActivity, so neither ApiTask nor the progress dialog
 * helpers are available here.
 */
public class SettingFormActivity extends ToolbarActivity {
    /**
     * Codes are not contiguous: SEC_60 stores 6, so fromValue(4) and fromValue(5) return null,
     * while fromOrdinal(3) returns SEC_60, whose value is 6.
     */
    protected enum SoundTimeOption {
        SEC_10 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sound_time_10sec);
            }

            @Override
            protected int value() {
                return 1;
            }
        },
        SEC_20 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sound_time_20sec);
            }

            @Override
            protected int value() {
                return 2;
            }
        },
        SEC_30 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sound_time_30sec);
            }

            @Override
            protected int value() {
                return 3;
            }
        },
        SEC_60 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sound_time_60sec);
            }

            @Override
            protected int value() {
                return 6;
            }
        };

        /**
         * Linear search over the constants; a code with no match, such as 0, returns null, and the
         * same null-on-miss rule holds for every fromValue and fromOrdinal in this class, so
         * callers check for null before calling value() or label().
         */
        protected static SoundTimeOption fromValue(int value) {
            for (SoundTimeOption e : values()) {
                if (e.value() == value) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Returns null for an ordinal outside the range, such as -1 or 4, where values()[ordinal]
         * would throw ArrayIndexOutOfBoundsException.
         */
        protected static SoundTimeOption fromOrdinal(int ordinal) {
            for (SoundTimeOption e : values()) {
                if (e.ordinal() == ordinal) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Builds a new array on each call, in declaration order, so index i of the result is the
         * label of the constant with ordinal i.
         */
        protected static String[] labels(Context context) {
            List<String> labels = new ArrayList<>();
            for (SoundTimeOption e : SoundTimeOption.values()) {
                labels.add(e.label(context));
            }
            return labels.toArray(new String[0]);
        }

        protected abstract String label(Context context);

        protected abstract int value();
    }

    /**
     * Declaration order differs from code order: NORMAL is first with code 2 and SUKKIRI second
     * with code 1, so list index 0 maps to NORMAL and stores 2; an ordinal must never be stored as
     * a code.
     */
    protected enum AlarmType {
        NORMAL {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_kind_normal);
            }

            @Override
            protected int value() {
                return 2;
            }
        },
        SUKKIRI {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_kind_sukkiri);
            }

            @Override
            protected int value() {
                return 1;
            }
        };

        protected static AlarmType fromValue(int value) {
            for (AlarmType e : values()) {
                if (e.value() == value) {
                    return e;
                }
            }
            return null;
        }

        protected static AlarmType fromOrdinal(int ordinal) {
            for (AlarmType e : values()) {
                if (e.ordinal() == ordinal) {
                    return e;
                }
            }
            return null;
        }

        protected static String[] labels(Context context) {
            List<String> labels = new ArrayList<>();
            for (AlarmType e : AlarmType.values()) {
                labels.add(e.label(context));
            }
            return labels.toArray(new String[0]);
        }

        protected abstract String label(Context context);

        protected abstract int value();
    }

    /**
     * Each code is one above the ordinal: index 0 is INTERVAL_2 with code 1, and index 2 is
     * INTERVAL_10 with code 3.
     */
    protected enum SnoozeOption {
        INTERVAL_2 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.snooze_interval_2min);
            }

            @Override
            protected int value() {
                return 1;
            }
        },
        INTERVAL_5 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.snooze_interval_5min);
            }

            @Override
            protected int value() {
                return 2;
            }
        },
        INTERVAL_10 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.snooze_interval_10min);
            }

            @Override
            protected int value() {
                return 3;
            }
        };

        protected static SnoozeOption fromValue(int value) {
            for (SnoozeOption e : values()) {
                if (e.value() == value) {
                    return e;
                }
            }
            return null;
        }

        protected static SnoozeOption fromOrdinal(int ordinal) {
            for (SnoozeOption e : values()) {
                if (e.ordinal() == ordinal) {
                    return e;
                }
            }
            return null;
        }

        protected static String[] labels(Context context) {
            List<String> labels = new ArrayList<>();
            for (SnoozeOption e : values()) {
                labels.add(e.label(context));
            }
            return labels.toArray(new String[0]);
        }

        protected abstract String label(Context context);

        protected abstract int value();
    }

    /**
     * Shares label resources and codes 1 to 3 with VolumeLevel, but not ordinals: SMALL is ordinal
     * 0 here and ordinal 1 in VolumeLevel, so an index from one list cannot go to the other enum's
     * fromOrdinal. CRESC adds code 4, which VolumeLevel.fromValue maps to null.
     */
    protected enum VolumeLevelWithCresc {
        SMALL {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_small);
            }

            @Override
            protected int value() {
                return 1;
            }
        },
        MEDIUM {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_medium);
            }

            @Override
            protected int value() {
                return 2;
            }
        },
        LARGE {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_large);
            }

            @Override
            protected int value() {
                return 3;
            }
        },
        CRESC {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_cresc);
            }

            @Override
            protected int value() {
                return 4;
            }
        };

        protected static VolumeLevelWithCresc fromValue(int v) {
            for (VolumeLevelWithCresc level : values()) {
                if (level.value() == v) {
                    return level;
                }
            }

            return null;
        }

        protected static VolumeLevelWithCresc fromOrdinal(int ordinal) {
            for (VolumeLevelWithCresc level : values()) {
                if (level.ordinal() == ordinal) {
                    return level;
                }
            }

            return null;
        }

        protected static String[] labels(Context context) {
            List<String> labels = new ArrayList<>();
            for (VolumeLevelWithCresc level : VolumeLevelWithCresc.values()) {
                labels.add(level.label(context));
            }
            return labels.toArray(new String[0]);
        }

        protected abstract String label(Context context);

        protected abstract int value();
    }

    /**
     * Has no labels and no fromValue or fromOrdinal; ON stores 1 and OFF stores 2, so a stored 0
     * matches neither constant.
     */
    protected enum OnOffState {
        ON {
            @Override
            protected int value() {
                return 1;
            }
        },
        OFF {
            @Override
            protected int value() {
                return 2;
            }
        };

        /**
         * true gives ON and false gives OFF; value() on the result yields 1 or 2.
         */
        protected static OnOffState fromBoolean(boolean value) {
            return value ? ON : OFF;
        }

        /**
         * True only for ON's code 1; OFF's 2, 0 and any other number all give false.
         */
        protected static boolean matchesValue(int value) {
            return ON.value() == value;
        }

        protected abstract int value();
    }

    /**
     * Six steps with codes 1 to 6, each one above its ordinal: index 0 is BEFORE_10 with code 1,
     * and index 5 is BEFORE_60 with code 6.
     */
    protected enum SukkiriStartTime {
        BEFORE_10 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sukkiri_alarm_start_before_10min);
            }

            @Override
            protected int value() {
                return 1;
            }
        },
        BEFORE_20 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sukkiri_alarm_start_before_20min);
            }

            @Override
            protected int value() {
                return 2;
            }
        },
        BEFORE_30 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sukkiri_alarm_start_before_30min);
            }

            @Override
            protected int value() {
                return 3;
            }
        },
        BEFORE_40 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sukkiri_alarm_start_before_40min);
            }

            @Override
            protected int value() {
                return 4;
            }
        },
        BEFORE_50 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sukkiri_alarm_start_before_50min);
            }

            @Override
            protected int value() {
                return 5;
            }
        },
        BEFORE_60 {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.sukkiri_alarm_start_before_60min);
            }

            @Override
            protected int value() {
                return 6;
            }
        };

        protected static SukkiriStartTime fromValue(int v) {
            for (SukkiriStartTime s : values()) {
                if (s.value() == v) {
                    return s;
                }
            }
            return null;
        }

        protected static SukkiriStartTime fromOrdinal(int ordinal) {
            for (SukkiriStartTime s : values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }

            return null;
        }

        protected static String[] labels(Context context) {
            List<String> labels = new ArrayList<>();
            for (SukkiriStartTime sukkiri : values()) {
                labels.add(sukkiri.label(context));
            }
            return labels.toArray(new String[0]);
        }

        protected abstract String label(Context context);

        protected abstract int value();
    }

    /**
     * The only enum here whose codes equal the ordinals, starting with OFF at 0 and ending with
     * LARGE at 3.
     */
    protected enum VolumeLevel {
        OFF {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_off);
            }

            @Override
            protected int value() {
                return 0;
            }
        },
        SMALL {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_small);
            }

            @Override
            protected int value() {
                return 1;
            }
        },
        MEDIUM {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_medium);
            }

            @Override
            protected int value() {
                return 2;
            }
        },
        LARGE {
            @Override
            protected String label(Context context) {
                return context.getString(R.string.alarm_volume_large);
            }

            @Override
            protected int value() {
                return 3;
            }
        };

        protected static VolumeLevel fromValue(int v) {
            for (VolumeLevel level : values()) {
                if (level.value() == v) {
                    return level;
                }
            }

            return null;
        }

        protected static VolumeLevel fromOrdinal(int ordinal) {
            for (VolumeLevel level : values()) {
                if (level.ordinal() == ordinal) {
                    return level;
                }
            }

            return null;
        }

        protected static String[] labels(Context context) {
            List<String> labels = new ArrayList<>();
            for (VolumeLevel level : values()) {
                labels.add(level.label(context));
            }
            return labels.toArray(new String[0]);
        }

        protected abstract String label(Context context);

        protected abstract int value();
    }

    /**
     * Pads each part only when it is below 10 and checks no range: (7, 5) gives "07:05", (12, 30)
     * gives "12:30", and (125, 0) gives "125:00".
     */
    protected String formatTime(final int hour, final int minutes) {
        final StringBuilder sb = new StringBuilder();

        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);

        return sb.toString();
    }

    protected boolean isValidRange(String value) {
        // Null and the empty string both fail here, since TextUtils.isEmpty returns true for
        // either.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // A non-numeric string such as "abc" throws NumberFormatException, which this method
        // reports as false.
        Float floatValue;
        try {
            // Float.valueOf trims surrounding whitespace and accepts decimals, so " 50 " and "2.5"
            // both parse.
            floatValue = Float.valueOf(value);
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bounds are inclusive: "2" and "135" pass, while "1.9" and "135.5" fail. The upper
        // check parses value again, which gives the same number as floatValue.
        if (floatValue < 2 || 135 < Float.valueOf(value)) {
            return false;
        } else {
            return true;
        }
    }
}
