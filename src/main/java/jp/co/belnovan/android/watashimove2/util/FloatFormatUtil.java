package jp.co.belnovan.android.watashimove2.util;

import java.math.BigDecimal;

public class FloatFormatUtil {

	private static float roundFloat(float val, int presirion) {
		// The BigDecimal is built from the float's decimal string, so a value printed ending in 5
		// rounds half up.
		BigDecimal bcVal = new BigDecimal(Float.toString(val));
		return bcVal.setScale(presirion, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public static String formatFloat(float val, int presision) {
		
		String formatedString = "";
		
		val = FloatFormatUtil.roundFloat(val, presision);
		
		if (presision == 0) {
			formatedString = String.valueOf((int) val);
		} else {
			// Uses the default locale, so the decimal separator may be a comma.
			formatedString =  String.format("%." + String.valueOf(presision) + "f", val);
		}
		
		return formatedString;
	}
		
}
