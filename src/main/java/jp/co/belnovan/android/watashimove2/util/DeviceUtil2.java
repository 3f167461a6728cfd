package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.text.TextUtils;

import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;

public class DeviceUtil2 {
	/**
	 * This function determines whether a device is registered.
	 * Both the stored device UUID and the stored local name must be present.
	 *	@param context Specify Context of resource
	 *	@return Return "TRUE" only when has registered
	 */
	public static boolean isDeviceRegistered(Context context) {
		return !TextUtils.isEmpty(SharedPreferencesUtil.readDeviceUuid(context))
				&& !TextUtils.isEmpty(SharedPreferencesUtil.readLocalName(context));
	}

	/**
	 * Returns false when the label is null or differs from modelName, including when modelName is
	 * null.
	 */
	public static boolean isMoveband(Context context, String modelName) {
		try {
			return DeviceType.MOVEBAND.getSettingLabel(context).equals(modelName);
		} catch (NullPointerException e) {
			return false;
		}
	}

	public static boolean isMoveband3(Context context, String modelName) {
		try {
			return DeviceType.MOVEBAND3.getSettingLabel(context).equals(modelName);
		} catch (NullPointerException e) {
			return false;
		}
	}

}
