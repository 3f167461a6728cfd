/*
 * Runs FelicaDataDownloader against the chip service in the two cases where reading fails: no card
 * is held to the phone, and a card whose answers fail the check byte. Before each test the service
 * is bound and connected and the looper is idled. The downloader is then set to FeliCa kind and
 * given the TEST-01 settings and the shared command definitions. After each test the downloader
 * and the service are disconnected and the card is removed.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.felicanetworks.mfc.Felica;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.belnovan.android.watashimove2.StartDriver;

/**
 * The FeliCa module's reader (FelicaDataDownloader) over the chip service (stand-in) when the
 * device cannot be read: no device is held to the phone, or its answers are corrupt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FelicaReadTest {

    private static final byte[] IDM = {0x01, 0x2e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private static final byte[] PRODUCT_INDEX = {
            0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f};

    /**
     * Only the frame sizes are given, which is all the reads in these tests need; the model id is
     * the key used in setParameters.
     */
    private static final String SETTINGS = "model_id=TEST-01\n"
            + "index_num_of_datatypes=1\n"
            + "word_size_in_bytes=1\n"
            + "data_response_header_size=6\n"
            + "data_response_check_size=2\n";

    private FelicaDataDownloader downloader;

    @Before
    public void bindChipService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartDriver.bindFelicaChip();
        WLFelicaServiceConnection connection = WLFelicaServiceConnection.getInstance();
        // The connection needs the context set before connect, and the looper must idle before
        // isConnected turns true.
        connection.setContext(app);
        connection.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connection.isConnected());

        downloader = FelicaDataDownloader.getInstance(app, new Intent());
        // Sets the downloader to the FeliCa kind before its parameters are set.
        downloader.onEvent(WLEquipment.DEVICE_KIND_FELICA);
        Hashtable<String, DeviceSettings2> confs = new Hashtable<String, DeviceSettings2>();
        // The key must equal model_id in SETTINGS, "TEST-01".
        confs.put("TEST-01", DeviceSettings2.parse(SETTINGS.getBytes("UTF-8")));
        downloader.setParameters(confs, CommandConfig.parse(HeldDevice.COMMANDS.getBytes("UTF-8")));
    }

    @After
    public void release() throws Exception {
        // The downloader is closed before the service it uses, and the card is removed last so the
        // next test starts with none.
        downloader.disconnect();
        WLFelicaServiceConnection.getInstance().disconnect();
        Felica.setCard(null);
    }

    @Test
    public void pollTimesOutWithoutACard() {
        try {
            downloader.connect();
            fail("connected without a card");
        } catch (EquipmentException e) {
            // The cast to DeviceException makes the test fail with ClassCastException if connect
            // throws another EquipmentException.
            assertEquals(7, ((DeviceException) e).getErrorCode());
        }
    }

    @Test
    public void rejectsAnswersWithABadChecksum() throws Exception {
        HeldDevice card = new HeldDevice(IDM, PRODUCT_INDEX);
        // Every answer gets its last byte XORed with 0x55, so the BCC never matches.
        card.corruptAnswers = true;
        Felica.setCard(card);
        downloader.connect();
        try {
            downloader.readBlock(16);
            fail("accepted a corrupt answer");
        } catch (DeviceException e) {
            assertEquals(8, e.getErrorCode());
            // More than one request frame reached the card before the error was reported.
            assertTrue(card.requests.size() > 1);
        }
    }
}
