/*
 * Checks that the band's transfer screen, opened the way the NFC read opens it while the server is
 * in maintenance, explains why its settings fetch failed and that the error's OK button leads back
 * to the main screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.open;

import android.content.Intent;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import standin.StandIns;

/** The WMB-02C band's transfer screen, which the NFC read opens once the band's data is sent. */
@RunWith(RobolectricTestRunner.class)
public class MoveBandDataTransportActivityTest {

    @Test
    public void saysWhyTheSettingsFetchFailedAndOkReturnsToTheMainScreen() throws Exception {
        SignedInApp.start();
        // Maintenance is switched on before the screen opens, so the settings fetch the screen
        // starts fails with the error this test expects.
        StandIns.store().setMaintenance(true);
        MoveBandDataTransportActivity activity = open(MoveBandDataTransportActivity.class, new Intent()
                .putExtra("param_local_name", DeviceId.MoveBand.toString())
                .putExtra("param_mode", MoveBandDataTransportActivity.ConnectionType.NFC)
                .putExtra("param_last_sync_date", new Date()));
        Screens.assertMaintenanceErrorOkOpensMainScreen(activity);
    }
}
