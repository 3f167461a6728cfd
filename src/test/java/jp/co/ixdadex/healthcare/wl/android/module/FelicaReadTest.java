package jp.co.ixdadex.healthcare.wl.android.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The FeliCa module reads a device held to the phone through the chip service (stand-in): it binds
 * the service, polls the card, writes request frames into blocks 176.. of service 9 and reads the
 * answer back from the same blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FelicaReadTest {

    private static final byte[] IDM = {0x01, 0x2e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private static final byte[] PRODUCT_INDEX = {
            0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f};

    private static final String SETTINGS = "model_id=TEST-01\n"
            + "index_num_of_datatypes=1\n"
            + "word_size_in_bytes=1\n"
            + "data_response_header_size=6\n"
            + "data_response_check_size=2\n";

    private static final String COMMANDS = "[func_GETPRODUCTINDEX_command]\nattr=a:1\n[func_GETPRODUCTINDEX_response]\nattr=a:1\n"
            + "[func_READMEMORYAREA_command]\nattr=a:1\n[func_READMEMORYAREA_response]\nattr=a:1\n"
            + "[func_WRITEMEMORYAREA_command]\nattr=a:1\n[func_WRITEMEMORYAREA_response]\nattr=a:1\n"
            + "[func_ENDOK_command]\nattr=a:1\n[func_ENDOK_response]\nattr=a:1\n"
            + "[func_ENDERR_command]\nattr=a:1\n[func_ENDERR_response]\nattr=a:1\n";

    /** A device in Caomei mode: it answers each request frame written to it, as its firmware would. */
    private static class DeviceCard extends Felica.Card {
        final byte[] memory = new byte[0x400];
        final List<byte[]> requests = new ArrayList<byte[]>();
        boolean corruptAnswers;

        DeviceCard() {
            super(IDM, DeviceLink.SYSTEM_CODE_CAOMEI);
            byte[] recognition = new byte[16];
            recognition[8] = 0x00;
            recognition[9] = 0x53;
            putBlock(11, 0x82, recognition);
            for (int block = 176; block < 188; block++) {
                putBlock(9, block, new byte[16]);
            }
            for (int i = 0; i < memory.length; i++) {
                memory[i] = (byte) (i * 7);
            }
        }

        @Override
        public synchronized void writeBlocks(List<BlockData> list) throws FelicaException {
            super.writeBlocks(list);
            byte[] first = getBlock(9, 176);
            byte[] request = new byte[first[0] & 0xff];
            for (int i = 0; i < request.length; i++) {
                request[i] = getBlock(9, 176 + i / 16)[i % 16];
            }
            requests.add(request);
            byte[] answer;
            if (request[1] == 0x00) {
                answer = frame((byte) 0x80, new byte[] {0, 0, 0, 16}, PRODUCT_INDEX);
            } else {
                int address = ((request[2] & 0x3f) << 16) | ((request[3] & 0xff) << 8) | (request[4] & 0xff);
                int size = request[5] & 0xff;
                byte[] data = new byte[size];
                System.arraycopy(memory, address, data, 0, size);
                answer = frame((byte) (request[1] | 0x80), new byte[] {request[2], request[3], request[4], request[5]}, data);
            }
            if (corruptAnswers) {
                answer[answer.length - 1] ^= 0x55;
            }
            for (int i = 0; i < answer.length; i += 16) {
                byte[] block = new byte[16];
                System.arraycopy(answer, i, block, 0, Math.min(16, answer.length - i));
                putBlock(9, 176 + i / 16, block);
            }
        }

        private static byte[] frame(byte code, byte[] header, byte[] data) {
            byte[] frame = new byte[6 + data.length + 2];
            frame[0] = (byte) frame.length;
            frame[1] = code;
            System.arraycopy(header, 0, frame, 2, 4);
            System.arraycopy(data, 0, frame, 6, data.length);
            byte bcc = 0;
            for (int i = 0; i < frame.length - 1; i++) {
                bcc ^= frame[i];
            }
            frame[frame.length - 1] = bcc;
            return frame;
        }
    }

    private Application app;
    private FelicaDataDownloader downloader;

    @Before
    public void bindChipService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Felica service = Robolectric.setupService(Felica.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Felica.class), service.onBind(new Intent()));
        WLFelicaServiceConnection connection = WLFelicaServiceConnection.getInstance();
        connection.setContext(app);
        connection.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connection.isConnected());

        downloader = FelicaDataDownloader.getInstance(app, new Intent());
        downloader.onEvent(WLEquipment.DEVICE_KIND_FELICA);
        Hashtable<String, DeviceSettings2> confs = new Hashtable<String, DeviceSettings2>();
        confs.put("TEST-01", DeviceSettings2.parse(SETTINGS.getBytes("UTF-8")));
        downloader.setParameters(confs, CommandConfig.parse(COMMANDS.getBytes("UTF-8")));
    }

    @After
    public void release() throws Exception {
        downloader.disconnect();
        WLFelicaServiceConnection.getInstance().disconnect();
        Felica.setCard(null);
    }

    @Test
    public void readsProductIndexAndMemoryOfTheCard() throws Exception {
        DeviceCard card = new DeviceCard();
        Felica.setCard(card);

        downloader.connect();
        assertArrayEquals(PRODUCT_INDEX, downloader.readBlock(16));
        assertArrayEquals(new byte[] {0x08, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x18}, card.requests.get(0));

        downloader.setName("TEST-01");
        byte[] expected = new byte[20];
        System.arraycopy(card.memory, 0x140, expected, 0, 20);
        assertArrayEquals(expected, downloader.readRange(0x140, 20));
        // read request: length 8, code 1, address 0x000140, size 20, 0x00, BCC
        assertArrayEquals(new byte[] {0x08, 0x01, 0x00, 0x01, 0x40, 0x14, 0x00, 0x5c}, card.requests.get(1));
    }

    @Test
    public void pollTimesOutWithoutACard() {
        try {
            downloader.connect();
            fail("connected without a card");
        } catch (EquipmentException e) {
            assertEquals(7, ((DeviceException) e).getErrorCode());
        }
    }

    @Test
    public void rejectsAnswersWithABadChecksum() throws Exception {
        DeviceCard card = new DeviceCard();
        card.corruptAnswers = true;
        Felica.setCard(card);
        downloader.connect();
        try {
            downloader.readBlock(16);
            fail("accepted a corrupt answer");
        } catch (DeviceException e) {
            assertEquals(8, e.getErrorCode());
            assertTrue(card.requests.size() > 1);
        }
    }
}
