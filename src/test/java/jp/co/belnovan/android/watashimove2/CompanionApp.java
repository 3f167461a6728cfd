package jp.co.belnovan.android.watashimove2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.ixdadex.healthcare.ixdadex_connect.VitalDataContentProvider;

/**
 * Test support: puts the companion app's stand-in on the phone as another app is installed: its
 * package with a launcher activity, and its vital-data provider under its authority, with this app
 * registered under the id that it activates with (VitalDataFetcher's).
 */
public final class CompanionApp {

    private static final String PACKAGE = "jp.co.ixdadex.healthcare.ixdadex_connect";

    private CompanionApp() {
    }

    /**
     * Installs the companion app holding the readings given, separated by semicolons, each
     * "DEVICE DAYS_AGO HH:mm INDEX=VALUE ..." (e.g. "HEM-7600T 1 07:30 1=128 2=84 3=71"): a row for
     * each index id, measured by the device that many days ago at that time in the phone's zone.
     * The app reads no user, serial number or unit from them: one user, no serial, unit 0.
     */
    public static void install(String readings) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        ProviderInfo provider = new ProviderInfo();
        provider.authority = VitalDataContentProvider.AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = VitalDataContentProvider.class.getName();
        VitalDataContentProvider companion =
                Robolectric.buildContentProvider(VitalDataContentProvider.class).create(provider).get();
        companion.register(app.getPackageName(), "YOUR_APP_KEY");

        for (String reading : readings.trim().isEmpty() ? new String[0] : readings.split(";")) {
            String[] parts = reading.trim().split("\\s+");
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DATE, -Integer.parseInt(parts[1]));
            String[] hourAndMinute = parts[2].split(":");
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourAndMinute[0]));
            at.set(Calendar.MINUTE, Integer.parseInt(hourAndMinute[1]));
            at.set(Calendar.SECOND, 0);
            String local = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(at.getTime());
            for (int i = 3; i < parts.length; i++) {
                String[] indexAndValue = parts[i].split("=");
                BigDecimal value = new BigDecimal(indexAndValue[1]);
                ContentValues row = new ContentValues();
                row.put("IndexId", indexAndValue[0]);
                row.put("DeviceType", parts[0]);
                row.put("SerialId", "");
                row.put("UserId", 1);
                row.put("StartDate", at.getTimeInMillis());
                row.put("EndDate", at.getTimeInMillis());
                row.put("StartDateLocal", local);
                row.put("EndDateLocal", local);
                row.put("Measurement", value.unscaledValue().intValue());
                row.put("Exponent", -value.scale());
                row.put("Unit", 0);
                row.put("TimeZone", TimeZone.getDefault().getID());
                companion.add(row);
            }
        }
    }
}
