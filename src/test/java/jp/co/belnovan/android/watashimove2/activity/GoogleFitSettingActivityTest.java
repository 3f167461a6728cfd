package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Switch;

import com.google.android.gms.standin.PlayServicesHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;

/** C7 Link Google Fit: the setting switch signs in with the device's Google account (Play services stand-in). */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitSettingActivityTest {

	@After
	public void tearDown() {
		PlayServicesHost.reset();
	}

	@Test
	public void switchingOnSignsInAndMakesGoogleFitTheStepSource() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayServicesHost.setAccount("user@example.com");
		// The Google Fit app is installed, and step counting is allowed.
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		// The Fit activity is registered with a MAIN/LAUNCHER filter so a lookup for the package's
		// launch activity resolves.
		ComponentName fit = new ComponentName("com.google.android.apps.fitness", "com.google.android.apps.fitness.Main");
		packages.addActivityIfNotPresent(fit);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(fit, launcher);
		shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);

		GoogleFitSettingActivity activity = Robolectric.buildActivity(GoogleFitSettingActivity.class).setup().get();
		Switch googleFitSwitch = activity.findViewById(R.id.setting_google_fit_switch);
		googleFitSwitch.setChecked(true);

		// Sign-in ends asynchronously, so the stored setting is polled first. Only then are the
		// account, the ACTIVITY device type and the re-enabled switch checked.
		assertTrue(Screens.await(() -> SharedPreferencesUtil.readGoogleFitSettingState(app)));
		assertEquals("user@example.com", PlayServicesHost.getSignedInAccount());
		assertEquals(DeviceType.GOOGLEFIT, SharedPreferencesUtil.readDeviceType(app, RecordCategory.ACTIVITY));
		assertTrue(googleFitSwitch.isEnabled());
	}
}
