/*
 * Reports Bluetooth LE support: false below Jelly Bean MR2, otherwise whether the package manager
 * declares the Bluetooth LE feature.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BluetoothSupport {

	public static boolean isBluetoothLeSupported(Context context) {
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        return false;
	    }
	    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
}
