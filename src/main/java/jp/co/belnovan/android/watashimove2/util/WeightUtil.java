package jp.co.belnovan.android.watashimove2.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 *This class is helper
 */
public class WeightUtil {
	
	/**
	 * TAG of this class.
	 */
	private static final String logTag = "r";

	/**
	 * Format the display date
	 * @param yyyy YYYY
	 * @param MM MM
	 * @param dd DD
	 * @return Returns display date
	 */
	public static String formatDate(int yyyy, int MM, int dd) {
		// Calendar months are 0-based. Only the weekday is read from cal. The year is padded to
		// four digits; month and day are not padded.
		Calendar cal = Calendar.getInstance();
		cal.set(yyyy, MM - 1, dd);
		int dayOfWeekInt = cal.get(Calendar.DAY_OF_WEEK);
		String dayOfWeek = DateTimeUtil.getJapaneseWeekdayLabel(dayOfWeekInt);
		return String.format(
				Locale.US, "%04d/%d/%d%s", yyyy, MM, dd, dayOfWeek);
	}

	/**
	 * Format the display hour minute
	 * @param time Time
	 * @return Display hour minute
	 */
	public static String formatDisplayTime(String time) {
		// The input must carry an RFC 822 offset such as +0900. Returns null when parsing fails.
		// Hour and minute are given in the device's default time zone, not the input's offset.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		Date formattedDate = null;
		try {
			formattedDate = new Date(format.parse(time).getTime());
		} catch (ParseException e) {
			Logger.logFatalDetail("WeightUtil", "getDisplayTime", e);
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(formattedDate);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String resultDate = String.format(Locale.US, "%02d:%02d", hour, minute);
		return resultDate;
	}

	/**
	 * Display format of the fraction
	 * @param mesure mesure
	 * @param targetWeight TargetWeight
	 * @return Fraction of display format
	 */
	public static String formatFraction(int mesure, int targetWeight) {
		return String.format(Locale.US, "%d/%d", mesure, targetWeight);
	}

	// -----------------------------------------------
	// Parse vital device input values
	// -----------------------------------------------
	/**
	 * Parses the value
	 * @param value The value
	 * @return The range is 40 ≦ x ≦ 255, If it is a value other than in the range -1 is returned
	 */
	public static int parseBodyValue(String value) {
		// Both a non-number and a value out of range give -1, so callers cannot tell them apart.
		try {
			int iVal = Integer.parseInt(value);
			if (40 <= iVal && iVal <= 255) {
				return iVal;
			}
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * Check the value of fat and skeletal
	 * @param value The value of fat and skeletal
	 * @return Returns the value, if the value exceeds the range returns -1
	 */
	public static float checkFatSkeletalTotal(float value) {
		// Only the upper limit of 80.0 is checked; there is no lower limit.
		Logger.logDetail(logTag, "getEnableFatSkeletalTotalValue", "START");

		if (value <= 80.0) {
			Logger.logDetail(logTag, "getEnableFatSkeletalTotalValue", "check_OK");
			Logger.logDetail(logTag, "getEnableFatSkeletalTotalValue", "END");
			return value;
		}

		Logger.logDetail(logTag, "getEnableFatSkeletalTotalValue", "range_NG");
		Logger.logDetail(logTag, "getEnableFatSkeletalTotalValue", "END");
		return -1.0f;
	}

	/**
	 * Parse fat, skeletal
	 * @param value The value
	 * @return The value if 5.0 ≦ x ≦ 60.0, -1.0 if it is not a number, -2.0 if it is out of range
	 */
	public static float parseFatSkeletal(String value) {
		// Callers rely on the two codes: -1 for not a number and -2 for out of range. value must
		// not be null, because Float.parseFloat(null) throws NullPointerException, which is not
		// caught here.
		Logger.logDetail(logTag, "getEnableFatSkeletalValue", "START");

		try {
			Logger.logDetail(logTag, "getEnableFatSkeletalValue", "changeFloat_OK");
			float fVal = Float.parseFloat(value);
			if ( (5.0 <= fVal) && (fVal <= 60.0 ) ) {
				Logger.logDetail(logTag, "getEnableFatSkeletalValue", "check_OK");
				Logger.logDetail(logTag, "getEnableFatSkeletalValue", "END");
				return fVal;
			} else {
				Logger.logDetail(logTag, "getEnableFatSkeletalValue", "range_NG");
				Logger.logDetail(logTag, "getEnableFatSkeletalValue", "END");
				return -2.0f;
			}
		} catch (NumberFormatException e) {
			Logger.logDetail(logTag, "getEnableFatSkeletalValue", "changeFloat_NG");
		}

		Logger.logDetail(logTag, "getEnableFatSkeletalValue", "END");
		return -1.0f;
	}

	/**
	 * Parsing of height
	 * @param value The value
	 * @return The value
	 */
	public static int parseStature(String value) {
		// Returns -2 for out of range (30 to 180) and -1 for not a number.
		try {
			int val = Integer.parseInt(value);
			if (30 <= val && val <= 180) {
				return val;
			} else {
				return -2;
			}
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * Parse a measured integer value
	 * @param value The value
	 * @return The range is 40 ≦ x ≦ 280, If it is a value other than in the range -1 is returned
	 */
	public static int parseMeasureInt(String value) {
		try {
			int iVal = Integer.parseInt(value);
			if (40 <= iVal && iVal <= 280) {
				return iVal;
			}
		} catch (NumberFormatException e) {
		}
		return -1;
	}


	/**
	 * Parse body temperature
	 * @param value The value
	 * @return The range is 32.0 ≦ x ≦ 42.0 , If it is a value other than in the range -1.0 is returned
	 */
	public static float parseTemperature(String value) {
		try {
			float fVal = Float.parseFloat(value);
			if (32.0f <= fVal && fVal <= 42.0f) {
				return fVal;
			}
		} catch (NumberFormatException e) {
		}
		return -1.0f;
	}
	
	/**
	 * Parse weight
	 * @param value The value
	 * @return The range is 2.0 ≦ x ≦ 135.0 , If it is a value other than in the range -1.0 is returned
	 */
	public static float parseWeight(String value) {
		// The bounds are compared as doubles; 2.0 and 135.0 themselves are accepted.
		try {
			float val = Float.parseFloat(value);
			if (2.0 <= val && val <= 135.0) {
				return val;
			}
		} catch (NumberFormatException e) {
		}
		return -1.0f;
	}

	/**
	 * Display format of hour and minute
	 * @param hour Hour
	 * @param minute Minute
	 * @return Returns display format of hour and minute
	 */
	public static String formatHourMinute(int hour, int minute) {

		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

    /**
     * Weight Value Checker
     * @param weight Weight
     * @param fat Fat
     * @param skeletal Skeletal
     * @param data HashMap
     * @return An integer value
     */
    public static int checkWeightValues(String weight, String fat,
                                        String skeletal, HashMap<String, Float> data) {
        // Returns 0 on success, -1 for bad weight, -2 for fat out of range, -3 for skeletal out of
        // range, and -4 for a total over 80. Fat or skeletal that cannot be parsed is accepted and
        // stored as -1.0. data is filled only on success.
        float fVal = 0;
        float weightVal = 0;

        Logger.logDetail(logTag, "weightValueCheck", "START");
        weightVal = parseWeight(weight);

        if (weightVal == -1.0f) {
            Logger.logDetail(logTag, "weightValueCheck_weightRange", "NG");
            Logger.logDetail(logTag, "weightValueCheck", "END");
            return -1;
        }

        fVal = parseFatSkeletal(fat);

        if (fVal == -2.0f) {
            Logger.logDetail(logTag, "weightValueCheck_fatRange", "NG");
            Logger.logDetail(logTag, "weightValueCheck", "END");
            return -2;
        }

        float fVal2 = parseFatSkeletal(skeletal);

        if (fVal2 == -2.0f) {
            Logger.logDetail(logTag, "weightValueCheck_skeletalRange", "NG");
            Logger.logDetail(logTag, "weightValueCheck", "END");
            return -3;
        }

        // The total is checked only when both fat and skeletal parsed.
        if ( (fVal > -1) && (fVal2 > -1) ) {
            Logger.logDetail(logTag, "weightValueCheck", "fatSkeletalTotalCheck");

            // Building from String.valueOf adds the printed decimal digits, not the binary floats,
            // so 40.1 + 39.9 is exactly 80.0 and passes.
            BigDecimal bd1 = new BigDecimal(String.valueOf( fVal));
            BigDecimal bd2 = new BigDecimal(String.valueOf( fVal2));

            float fTotal = bd1.add(bd2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            if (checkFatSkeletalTotal(fTotal) == -1.0f) {
                Logger.logDetail(logTag, "weightValueCheck_fatSkeletalTotalRange", "NG");
                Logger.logDetail(logTag, "weightValueCheck", "END");
                return -4;
            }

        }

        data.put("weight", weightVal);
        data.put("fat", fVal);
        data.put("skeletal", fVal2);

        Logger.logDetail(logTag, "weightValueCheck", "END");

        return 0;

    }
}
