package jp.co.belnovan.android.watashimove2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnovan.android.watashimove2.activity.PrivacyPolicySimpleActivity;
import jp.co.belnovan.android.watashimove2.activity.WmLoginActivity;
import standin.StandIns;

/** The app started as the start command starts it (A1, A3): consent first, then login. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    @Test
    public void aNewInstallAsksForConsentThenReachesTheLoginScreen() {
        StandIns.start();
        StartDriver app = new StartDriver();

        assertEquals(PrivacyPolicySimpleActivity.class, app.launch().getClass());
        assertEquals(WmLoginActivity.class, app.tap("button_app_agree").getClass());
    }
}
