package jp.co.belnovan.android.watashimove2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.activity.PrivacyPolicySimpleActivity;
import jp.co.belnovan.android.watashimove2.activity.WmLoginActivity;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * The app started as the start command starts it (A1, A3): the service-end date is fetched,
 * consent comes first, then login.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void aNewInstallAsksForConsentThenReachesTheLoginScreen() {
        SignedInApp.servers().setServiceEndDate("2099/03/31");
        StartDriver app = new StartDriver();

        assertEquals(PrivacyPolicySimpleActivity.class, app.launch().getClass());
        assertEquals(WmLoginActivity.class, app.tap("button_app_agree").getClass());
        assertEquals("2099/03/31", SharedPreferencesUtil.readServiceEndDate(RuntimeEnvironment.getApplication()));
    }
}
