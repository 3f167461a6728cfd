/*
 * Static date and time helpers that convert between Date, Calendar fields, epoch values and
 * formatted strings. Most of them load a Calendar in the default time zone, set, clear or add
 * fields, and return the resulting Date. Parsers cut fixed-position substrings, split on a
 * separator or use SimpleDateFormat, and the ISO-style formatters append the fixed text "+09:00".
 * getEpochInJst, used by daysFromToday and getStartOfJstDay, switches the JVM default time zone to
 * Asia/Tokyo. That switch changes every default-zone Calendar and SimpleDateFormat created
 * afterwards, including those in the other methods here.
 */
package jp.co.belnovan.android.watashimove2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日時関連のユーティリティ
 */
public class DateTimeUtil {

	/**
	 * 現在の日付・時刻をyyyy/MM/dd HH:mm:ss形式にして返す。
	 * @return yyyy/MM/dd HH:mm:ss形式の現在時刻文字列
	 */
	public static String getCurrentDateTimeString() {
		Date date = new Date();
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
				.format(date);
	}

	/**
	 * The instant 1970-01-01T00:00:00Z; getEpochInJst hands out this same instance rather than a
	 * new Date.
	 */
	public final static Date EPOCH = new Date(0);

    /**
     * 日付文字列をDate型に変換する。
     * @param yyyyMMddHHmm yyyyMMddHHmmss形式の日時文字列
     * @return
     */
    public static Date parseCompactDateTime(String yyyyMMddHHmm) {
        // Needs at least 14 digits as yyyyMMddHHmmss, or substring throws. The Calendar starts at
        // the current time, and this six-field set leaves MILLISECOND untouched, so the result
        // carries the current millisecond. Out-of-range fields roll over leniently:
        // "20150231000000" gives March 3, 2015.
        Calendar c = Calendar.getInstance();
        c.set(
            Integer.parseInt(yyyyMMddHHmm.substring(0,4)),
            Integer.parseInt(yyyyMMddHHmm.substring(4,6))-1,
            Integer.parseInt(yyyyMMddHHmm.substring(6,8)),
            Integer.parseInt(yyyyMMddHHmm.substring(8,10)),
            Integer.parseInt(yyyyMMddHHmm.substring(10,12)),
            Integer.parseInt(yyyyMMddHHmm.substring(12,14))
        );
        return c.getTime();
    }

    public static Date addDays(Date baseDate, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(baseDate);
        // Adding calendar days keeps the wall-clock time; negative days go back.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static String formatDate(Date date) {
        // Locale.US keeps the digits ASCII whatever the default locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String _date = sdf.format(date);
        return _date;
    }

    /**
     * Expects "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd ...", with the character at index 10 dropped.
     * For example, "2015/01/30 17:23:23" becomes "2015-01-30T17:23:23+09:00". Input shorter than
     * 11 characters throws.
     */
    public static String toIsoDateTimeString(String date ){
        // 1) '/' が含まれていれば，'-' に置換
        String ret = date.substring(0, 10).replace("/", "-");
        // 2) Tの追加
        ret += "T";
        // 3) 時刻を追加
        ret += date.substring(11);
        // 4) +09:00
        ret += "+09:00";
        return ret;
    }

    public static String formatIsoDateTime(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Formats the wall-clock time in the default zone and appends the fixed text "+09:00". For
        // example, 17:23:23 on 2015-01-30 gives "2015-01-30T17:23:23+09:00".
        String _date = sdf.format(date).replace(" ","T") + "+09:00";
        return _date;
    }

    public static int minutesBetween(Date d1, Date d2) {
        // Signed and truncated toward zero: 90 seconds gives 1, and d2 earlier than d1 gives a
        // negative count.
        int diff = (int)((d2.getTime() - d1.getTime()) / (1000*60));
        return diff;
    }


    /**
     * 現在時刻をフォーマットされた日付型の文字列を返す
     * @param format SimpleDateFormatの書式
     * @return
     */
    public static String formatNow(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * 現在時刻の"yyyy/MM/dd"形式の日付文字列を返す
     * @return 現在時刻の年月日をフォーマットした文字列
     */
    public static String getTodayString() {
        // 0日前を指定する
        return DateTimeUtil.getDateStringOffsetDays(0);
    }

    /**
     * 指定日数前の"yyyy/MM/dd"形式の日付文字列を返す
     * @param days 日数
     * @return 指定した日数前の年月日文字列
     */
    private static String getDateStringOffsetDays(int days) {
        Date date = new Date();
        // Subtracts whole 24-hour periods of milliseconds (the 1000L makes the product long), not
        // calendar days; days 0 leaves the current time.
        date.setTime(date.getTime() - (days * 24 * 60 * 60 * 1000L));
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return DATE_FORMAT.format(date);
    }


    /**
     * 現在時刻を返す
     * @return 現在時刻
     */
    public static Date now() {
		return Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).getTime();
	}

    /**
     * 指定日付が今日か
     * @param target 今日か判定したい日付
     * @return 今日の場合はtrue
     */
    public static boolean isToday(Date target) {
        Date now = Calendar.getInstance(Locale.getDefault()).getTime();
        return DateTimeUtil.isSameDay(now, target);
    }

    /**
     * 同日チェック.
     * @param compareDate
     * @param target
     * @return True if same day
     */
    public static boolean isSameDay(Date compareDate, Date target) {
        // Returns false when either date is null; otherwise it compares year, month and day of
        // month as seen in the default zone.
        boolean isSame = false;
        if (compareDate != null && target != null) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(compareDate);
            final int yearSrc = calendar.get(Calendar.YEAR);
            final int monthSrc = calendar.get(Calendar.MONTH);
            final int dateSrc = calendar.get(Calendar.DATE);

            calendar.setTime(target);
            final int yearTarget = calendar.get(Calendar.YEAR);
            final int monthTarget = calendar.get(Calendar.MONTH);
            final int dateTarget = calendar.get(Calendar.DATE);
            isSame = (yearSrc == yearTarget && monthSrc == monthTarget && dateSrc == dateTarget);
        }
        return isSame;
    }

    /**
     * 同月チェック.
     * @param compareDate
     * @param target
     * @return 同じ年月、または同じ日時の場合はtrue
     */
    public static boolean isSameMonth(Date compareDate, Date target) {
        boolean isSame = false;
        // Returns false when either date is null; otherwise it compares year and month in the
        // default zone.
        if (compareDate != null && target != null) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(compareDate);
            final int yearSrc = calendar.get(Calendar.YEAR);
            final int monthSrc = calendar.get(Calendar.MONTH);

            calendar.setTime(target);
            final int yearTarget = calendar.get(Calendar.YEAR);
            final int monthTarget = calendar.get(Calendar.MONTH);
            if (yearSrc == yearTarget && monthSrc == monthTarget) {
                return true;
            }
            if (compareDate.compareTo(target) == 0) {
                isSame = true;
            }
        }
        return isSame;
    }

    public static Date parseIsoDateTime(String isoDateTime) {
        // A date without "T" (the loaders' per-day "yyyy-MM-dd") reads as its midnight. A "+hh:mm"
        // offset is dropped and the time is parsed in the default zone. "2015-01-30T17:23+09:00"
        // parses as "2015-01-30 17:23:00". Returns null on a parse failure.
        String[] t = (isoDateTime.contains("T") ? isoDateTime : isoDateTime + "T00:00").split("T");
        StringBuilder sb = new StringBuilder();
        sb.append(t[0]).append(" ");
        String time = "";
        if (t[1].contains("+")) {
            time = t[1].split("\\+")[0];
        } else {
            time = t[1];
        }
        // A bare "HH:mm" of 5 characters gets ":00" appended so that it fits the HH:mm:ss pattern;
        // longer times are left as they are.
        if (time.length() == "00:00".length()) {
            time += ":00";
        }
        sb.append(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date ret = null;
        try {
            ret = dateFormat.parse(sb.toString());
        } catch (ParseException e) {
            Logger.logErrorDetail("DateTimeUtil", "Parse error", e);
        }
        return ret;
    }

    /**
     * 12時より前の場合は前日の12:00:00.000、それ以外は当日の12:00:00.000を返す。
     */
    public static Date getNoonOfBusinessDay(Date date) {
    	// At 09:00 on 2015-01-30 the result is 2015-01-29 12:00:00.000; at exactly 12:00 it stays
    	// on the same day.
    	Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	/**
	 * 指定日付を0:00:00000に変換する。<br>
	 * e.g. "2015/01/30 17:23:23.234"を"2015/01/30 00:00:00.000"に変換
	 * @param base
	 * @return 0:00:000に変換された日付
	 */
	public static Date truncateToDay(final Date base)  {
    	Calendar c = Calendar.getInstance();
    	c.setTime(base);
    	c.set(Calendar.HOUR_OF_DAY, 0);
    	c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 基準日から引数のdays後の日付を0:00:000の状態で返す。<br>
	 * @param base
	 * @param days
	 * @return base + days後の日付を0:00:000に変換
	 */
	public static Date addDaysFromMidnight(Date base, int days)  {
		// Truncates before adding, so the result is always a midnight. For example, 2015-01-30
		// 17:23 with days 2 gives 2015-02-01 00:00.
		Calendar c = Calendar.getInstance();
    	c.setTime(base);
    	// 0:00:000に変換
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
    	// 引数days日分追加
    	c.add(Calendar.DATE, days);

		return c.getTime();
	}

	/**
	 * 基準日から引数のhours後の日付を時間当たりの0:00:000の状態で返す。<br>
	 * @param base
	 * @param hours
	 * @return base + hours後の日付を時間当たりの0:00:000に変換
	 */
	public static Date addHours(Date base, int hours)  {
		// Adds first and then clears the minutes and below: 17:45 plus 2 hours gives 19:00, and
		// negative hours go back.
		Calendar c = Calendar.getInstance();
    	c.setTime(base);
    	c.add(Calendar.HOUR_OF_DAY, hours);
    	// 分以下を切り捨てる
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}

	/**
	 * 指定された分を基準日に加算する。
	 * @param date
	 * @param minutes
	 * @return base + minutes後の時刻
	 */
	public static Date addMinutes(Date date, int minutes)  {
		// Returns the same Date object when minutes is 0; any other value returns a new Date.
		if(minutes == 0) {
			return date;
		}
    	// 指定日のカレンダーを取得
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(date);
		// 分を加算する
    	calendar.add(Calendar.MINUTE, minutes);

    	// 指定時刻を返却する
    	return calendar.getTime();
	}

	/**
	 * 基準月から引数のmonths後の同日の日付を0:00:000の状態で返す。<br>
	 * 0:00:000からの加算のため、当日の時刻は含まない
	 * <p>
	 * ※29日〜31日の多いい日付で、実現したい結果と違う結果となることに注意
	 * @param date
	 * @param months
	 * @return date + months後の同日を0:00:000に変換
	 */
	public static Date addMonths(final Date date, final int months)  {
    	// Calendar.add clamps the day to the target month's length, so 2015-01-31 plus 1 month
    	// gives 2015-02-28 00:00.
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	// 0:00:000に変換
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
    	c.add(Calendar.MONTH, months);

		return c.getTime();
	}

	/**
	 * 指定された日付を引数の時分秒を設定する。<br>
	 * @param baseDate
	 * @return 指定時刻の日付
	 */
	public static Date setTimeOfDay(final Date baseDate, final int hour, final int minute, final int second, final int miliSecond)  {
		// The lenient Calendar rolls out-of-range values over, so hour 24 gives 00:00 of the next
		// day.
		Calendar c = Calendar.getInstance();
		c.setTime(baseDate);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, miliSecond);
		return c.getTime();
	}

	/**
	 * 正しい日付か判定する。
	 * @param baseDate yyyy/MM/dd形式の年月日
	 * @return 正しい日付の場合はtrue
	 */
	public static boolean isValidDate(String baseDate) {
		if(baseDate == null) {
			return false;
		}
		Calendar c = Calendar.getInstance(Locale.getDefault());
		String parts[] = baseDate.split("/");
		// Non-numeric parts make Integer.parseInt throw NumberFormatException instead of returning
		// false.
		if(parts.length != 3) {
			return false;
		}
		//年
		int year = Integer.parseInt(parts[0]);
		if(year < 1000) {
			return false;
		}
		//月
		int month = Integer.parseInt(parts[1]);
		if((month < 1) || (month > 12)) {
			return false;
		}
		//日
		int day = Integer.parseInt(parts[2]);
		if((day < 1) || (day > 31)) {
			return false;
		}
		// Setting 2015/02/30 leniently yields March 2, so the month no longer matches and the
		// check below returns false.
		c.set(year, month - 1, day);

		// 無効な日付の場合は、存在しない日付の翌日になる。
		if((c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != month - 1 || c.get(Calendar.DAY_OF_MONTH) != day)) {

			return false;
		}
		return true;
	}

	/**
	 * 文字列を日付型に変換する。<br>
	 * @param baseDate yyyy/MM/dd形式または、yyyyMMdd形式の年月日
	 * @return
	 */
	public static Date parseDate(String baseDate) {
		// Accepts "yyyy/MM/dd" or any 8-character string read as yyyyMMdd; other shapes return
		// null. The time of day stays at the current time. For example, "20150130" gives
		// 2015-01-30 at the current clock time.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		String parts[] = baseDate.split("/");
		if (parts.length != 3) {
			// "/"区切りではなく、8桁の年月日の場合は8桁を"/"区切りに変換
			if (baseDate.length() == 8) {
				String year = baseDate.substring(0, 4);
				String month = baseDate.substring(4, 6);
				String day = baseDate.substring(6);
				parts = new String[]{year, month, day};
			} else {
				return null;
			}
		}
		//年
		c.set(Calendar.YEAR, Integer.parseInt(parts[0]));
		//月
		c.set(Calendar.MONTH, Integer.parseInt(parts[1]) -1);
		//日
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));

		return c.getTime();
	}

	/**
	 * 文字列を日付型に変換する。<br>
	 * @param baseDate 指定区切り文字の年月日、または、yyyyMMdd形式の年月日
	 * @param separator 区切り文字の正規表現
	 * @return
	 */
	public static Date parseDateWithSeparator(String baseDate, String separator) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		// The separator is a regular expression, so a literal dot must be passed as "\\." to split
		// as intended.
		String parts[] = baseDate.split(separator);
		if (parts.length != 3) {
			// 区切りではなく、8桁の年月日の場合は8桁を分割する
			if (baseDate.length() == 8) {
				String year = baseDate.substring(0, 4);
				String month = baseDate.substring(4, 6);
				String day = baseDate.substring(6);
				parts = new String[]{year, month, day};
			} else {
				return null;
			}
		}
		//年
		c.set(Calendar.YEAR, Integer.parseInt(parts[0]));
		//月
		c.set(Calendar.MONTH, Integer.parseInt(parts[1]) -1);
		//日
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));

		return c.getTime();
	}

	/**
	 * 引数で指定されたフォーマットを使用して、日付文字列を返す。
	 */
	public static String formatWithPattern(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}

    /**
     * yyyy-MM-dd のように区切られた年月日の文字列をDate型に変換する。
     * 時刻は現在時刻のまま。
     */
    public static Date parseSeparatedDate(String date) {
        // Reads fixed positions, so any single separator character works. The time of day stays at
        // the current time.
        Calendar c = Calendar.getInstance();
        c.set(
            Integer.parseInt(date.substring(0,4)),
            Integer.parseInt(date.substring(5,7))-1,
            Integer.parseInt(date.substring(8,10))
        );
        return c.getTime();
    }

	/**
	 * 引数の日付文字列と引数のフォーマットでDate型に変換する。
	 */
	public static Date parseDateWithPattern(String date, String format) {
		if (date == null || date.length() == 0) {
			return null;
		}
		if (format == null || format.length() == 0) {
			return null;
		}
		// Parses with Locale.JAPAN. A null or empty date or format returns null, and a parse
		// failure returns null after logging a warning.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPAN);
		Date result = null;
		try {
			long time = sdf.parse(date).getTime();
			result = new Date(time);
		} catch (ParseException e) {
			Logger.logWarningDetail("DateTimeUtil", "getDateFromString", e);
		}
		return result;
	}

	/**
	 * Epoch秒をローカルタイムの{@link Date}に変換します。
	 *
	 * @param epochSeconds Epoch秒
	 * @return {@link Date}
	 */
	public static Date fromEpochSeconds(long epochSeconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getDefault());
		// Converts seconds to milliseconds as a long. The zone set above does not change the
		// instant, only how its fields would be read.
		c.setTimeInMillis(epochSeconds * 1000);
		return c.getTime();
	}

    /**
     * ISO8601形式の文字列をDate型に変換する。
     * <br>
     * <strong>NOTE:</strong> 本関数は、yyyy-MM-ddTHH:mmまでの精度の処理に対応しています。
     */
    public static Date parseDateTimeMinutes(String isoDateTime) {
        Calendar c = Calendar.getInstance();
        // Needs at least "yyyy-MM-ddTHH:mm" at fixed positions. Seconds are set to 0 but
        // milliseconds keep the current value, so "2015-01-30T17:23" gives 17:23:00 plus the
        // current millisecond.
        c.set(
            Integer.parseInt(isoDateTime.substring(0,4)),
            Integer.parseInt(isoDateTime.substring(5,7))-1,
            Integer.parseInt(isoDateTime.substring(8,10)),
            Integer.parseInt(isoDateTime.substring(11,13)),
            Integer.parseInt(isoDateTime.substring(14,16)),
            0
        );
        return c.getTime();
    }

    /**
     * Dateをローカルタイムで一日の最後の時刻のEpoch秒に変換します。
     *
     * @param date 日付
     * @return 指定された日付に該当する日の終わりを示すEpochSeconds
     */
	public static long endOfDayEpochSeconds(final Date date) {
    	final Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
    	calendar.setTime(date);

    	final int year = calendar.get(Calendar.YEAR);
    	final int month = calendar.get(Calendar.MONTH);
    	final int day = calendar.get(Calendar.DAY_OF_MONTH);

    	// The six-field set keeps the millisecond of date, and dividing by 1000 drops it, so the
    	// result is the epoch second of 23:59:59 local.
    	calendar.set(year, month, day, 23, 59, 59);

		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * 引数の日付の23:59:59 999に変換する。
	 *
	 * @param date
	 * @return 23:59:59 999に変換された日付
	 */
	public static Date endOfDay(Date date) {
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);

		return cal.getTime();
	}

	/**
	 * 引数の日付の曜日を取得して返す。
	 *
	 * @param dateTime
	 * @return 曜日
	 */
	public static int getDayOfWeek(Date dateTime) {
		Calendar cal = Calendar.getInstance();

		cal.setTime(dateTime);

		// Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7), the range
		// getJapaneseWeekdayLabel accepts.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 曜日の値を曜日を表す日本語に変換して返す。
	 * Calendar.DAY_OF_WEEKの値に応じて返す。
	 *
	 * @param dayOfWeek Calendar.DAY_OF_WEEKの値
	 * @return 日本語の曜日
	 */
	public static String getJapaneseWeekdayLabel(int dayOfWeek) {
		// A value outside 1 to 7 falls to default and returns null.
		String dayJapanese = null;
		switch (dayOfWeek) {
			case Calendar.SUNDAY:
				dayJapanese = "(日)";
				break;
			case Calendar.MONDAY:
				dayJapanese = "(月)";
				break;
			case Calendar.TUESDAY:
				dayJapanese = "(火)";
				break;
			case Calendar.WEDNESDAY:
				dayJapanese = "(水)";
				break;
			case Calendar.THURSDAY:
				dayJapanese = "(木)";
				break;
			case Calendar.FRIDAY:
				dayJapanese = "(金)";
				break;
			case Calendar.SATURDAY:
				dayJapanese = "(土)";
				break;
			default:
				break;
		}

		return dayJapanese;
	}

	/**
	 * 引数の日付の0:00:00 000に変換する。
	 *
	 * @param date
	 * @return 0:00:00 000に変換された日付
	 */
	public static Date startOfDay(Date date) {
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	/**
	 * JST の1970/01/01 と指定日の日の始まりとの差（日）を返す。
	 *
	 * @param date
	 * @return
	 */
	public static int daysFromToday(Date date) {
		// Counts whole days between EPOCH and local midnight of date after the zone switch. For
		// example, 1970-01-03 starts at 1970-01-02T15:00Z in Asia/Tokyo, which is 39 hours after
		// EPOCH and gives 1.
		Date epoch = getEpochInJst();

		date = startOfDay(date);

		return daysBetween(epoch, date);
	}

	/**
	 * 2つの日付の差（日）を返す。
	 *
	 * @param epoch
	 * @param date
	 * @return
	 */
	public static int daysBetween(Date epoch, Date date) {
		// Argument order does not matter because of Math.abs. The long difference is divided
		// before the int cast, so partial days are dropped.
		long diff = epoch.getTime() - date.getTime();

		return Math.abs((int) (diff / (24 * 60 * 60 * 1000)));
	}

	/**
	 * デフォルトのタイムゾーンを JST に設定し、{@link #EPOCH} を返す。
	 *
	 * @return 1970/01/01 00:00:00.000 (UTC)
	 */
	private static Date getEpochInJst() {
		// EPOCH is the same instant in every zone; only later reads of its fields change with the
		// new default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));

		return EPOCH;
	}

	/**
	 * JST 1970/01/01から指定日数＋1日後の日の0:00:00.000を返す。
	 *
	 * @param days
	 * @return
	 */
	public static Date getStartOfJstDay(int days) {
		// After the zone switch, EPOCH truncates to 1970-01-01 00:00 in Asia/Tokyo, and days + 1
		// is added. For example, days 1 gives 1970-01-03 00:00, the day that daysFromToday maps
		// back to 1.
		return startOfDay(DateTimeUtil.addDaysFromMidnight(getEpochInJst(), days + 1));
	}

	/**
	 * 引数の日付の月初の0:00:00 000に変換する。
	 *
	 * @param date
	 * @return 0:00:00 000に変換された日付
	 */
	public static Date startOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();

		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

}
