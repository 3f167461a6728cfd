package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;

public class DeviceUtil {
	
	/** LOG_TAG */
	private static final String TAG = "b";
	
	/**
	 * プッシュ機能が使用できない機種のリスト
	 */
	private final static String[] PUSH_DISENABLED_MODELS = {"F-06F", "F-08E", "F-09E", "F-12D"};
	
	/**
	 * タブレットか調べる
	 */
	public static boolean isTablet(Context context) {
		Logger.logDetail(TAG, "isTablet", "START");

		boolean result = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;

		Logger.logDetail(TAG, "isTablet", "result: "+ result);
		Logger.logDetail(TAG, "isTablet", "END");
		return result;
	}
	/**
	 * 現在の端末でプッシュ機能を無効にするかどうかを判定する。
	 * 判定結果がtrueの場合は、アプリのプッシュ設定のON-OFF状態をOFFに保存する。
	 * また、MB3トランスファー設定のON-OFF状態もあわせてOFFに保存する。
	 * @param context {@link Context}
	 * @return true:無効に設定 false:デフォルトの設定に従う
	 */
	public static boolean disablePushForModel(Context context) {
		boolean ret = false;
		// 無効とする端末である場合、アプリのプッシュ設定のON-OFF状態をOFFに設定
		if (Arrays.asList(PUSH_DISENABLED_MODELS).contains(android.os.Build.MODEL)) {
			// プッシュ機能を無効にする端末
			// アプリ設定をデバイストークン登録OFFで保存
			SharedPreferencesUtil.writePushAppSetting(context, false);
			// MB3トランスファーをオフで保存
			SharedPreferencesUtil.writePushMB3TransSetting(context, false);
			ret = true;
		}
		// プッシュ機能を無効にする端末以外は何もしない
		return ret;
	}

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
