/*
 * Runs the FeliCa equipment sequences end to end against a device cloud and a server store. setUp
 * seeds the cloud with an account, the command definitions, the scale model's settings and a
 * product index to access-key mapping, and maps user number 1 of that device to a member. It then
 * binds the chip service, gets a fresh WLEquipment and registers a listener that queues only final
 * sequence events. Each test starts a sequence, waits for its end with next() and then checks what
 * the cloud, the member's records or the scale's memory hold. Sequences must run one after
 * another, because next() waits until the equipment stops running.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.felicanetworks.mfc.Felica;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.belnovan.android.watashimove2.FreshProcess;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.StartDriver;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.code.DataType;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.Vital;
import standin.Store;
import standin.cloud.DeviceCloud;

/**
 * The FeliCa library against the device cloud of the server stand-in, as the app drives it to
 * register a health device and send its measurements (C4, D3): activation with the cloud account,
 * registration of a device held to the phone, then the upload, whose records the cloud files as
 * measurements of the member holding the device's user number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCloudSyncTest {

    /**
     * The card's IDm, given to the scale; its last byte differs from the one used in
     * FelicaReadTest.
     */
    private static final byte[] IDM = {0x01, 0x2e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02};
    /**
     * The scale answers the product-index request with these bytes, and setUp maps them to
     * ACCESS_KEY in the cloud.
     */
    private static final byte[] PRODUCT_INDEX = {
            0x48, 0x42, 0x46, 0x01, 0x00, 0x07, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19};
    private static final String ACCESS_KEY = "ak-scale-0007";

    /** A one-user scale: pointer and unsent count at 0x00, ten 8-byte records from 0x10, settings at 0x80. */
    private static final String SETTINGS = "model_id=HBF-TEST\n"
            + "index_num_of_datatypes=1\n"
            + "word_size_in_bytes=1\n"
            + "data_response_header_size=6\n"
            + "data_response_check_size=2\n"
            + "index_clear_each_data=false\n"
            + "index_setting_read_address=0\n"
            + "index_setting_write_address=0\n"
            + "index_setting_pointer_unsend_size=2\n"
            + "index_1_data_pointer_byte_offset_in_read=0\n"
            + "index_1_data_pointer_byte_offset_in_write=0\n"
            + "index_1_data_pointer_bit_layout=11111111\n"
            + "index_1_data_pointer_min=0\n"
            + "index_1_data_pointer_max=9\n"
            + "index_1_num_of_unsend_byte_offset_in_read=1\n"
            + "index_1_num_of_unsend_byte_offset_in_write=1\n"
            + "index_1_num_of_unsend_bit_layout=11111111\n"
            + "index_1_num_of_unsend_min=0\n"
            + "index_1_num_of_unsend_clear_value=0\n"
            + "index_setting_info_read_address=80\n"
            + "index_setting_info_write_address=80\n"
            + "index_setting_info_num_of_blocks=1\n"
            + "index_setting_info_block_1_address_offset=0\n"
            + "index_setting_info_block_1_size=4\n"
            + "data_1_address=10\n"
            + "data_1_num_of_data=10\n"
            + "data_1_size=8\n"
            + "data_1_address_step=8\n";

    /** The scale held to the phone: it answers each frame written into it, as its firmware would. */
    private static class Scale extends HeldDevice {
        /**
         * Counts weigh calls, so weighed % 10 walks the ten record slots in turn.
         */
        int weighed;

        Scale() {
            super(IDM, PRODUCT_INDEX);
            // Seeds the four-byte settings block at 0x80 with {1,2,3,4};
            // settingsTheDeviceLostAreWrittenBackOnUpload expects these values restored.
            memory[0x80] = 0x01;
            memory[0x81] = 0x02;
            memory[0x82] = 0x03;
            memory[0x83] = 0x04;
        }

        /** Weighs: the record goes into the slot after the newest one. */
        void weigh(int month, int day, int hour, int minute, int weightTimesTen) {
            // The first call uses slot 0 and the second slot 1; the eleventh wraps to slot 0 and
            // overwrites the oldest record.
            int slot = weighed++ % 10;
            // Weight goes big-endian into bytes 5 and 6: 612 becomes 0x02, 0x64, and the model's
            // "weight/10" turns it back into 61.2.
            byte[] record = {26, (byte) month, (byte) day, (byte) hour, (byte) minute,
                    (byte) (weightTimesTen >> 8), (byte) weightTimesTen, 0};
            // Slots start at 0x10 and step 8 bytes, so slot 1 lands at 0x18, as data_1_address and
            // data_1_address_step in SETTINGS say.
            System.arraycopy(record, 0, memory, 0x10 + slot * 8, 8);
            // Byte 0 names the newest slot and byte 1 counts unsent records, the two values that
            // index_setting_pointer_unsend_size=2 covers.
            memory[0] = (byte) slot;
            memory[1]++;
        }
    }

    /** The last event of a sequence: state, detail and message. */
    private static class Result {
        final int state;
        final int param;
        final String message;

        Result(int state, int param, String message) {
            this.state = state;
            this.param = param;
            this.message = message;
        }
    }

    /**
     * Events may arrive on a sequence thread, and the blocking queue lets next() wait for them on
     * the test thread.
     */
    private final BlockingQueue<Result> results = new LinkedBlockingQueue<Result>();
    private Application app;
    private Store store;
    private DeviceCloud cloud;
    private Store.User member;
    private Scale scale;
    private WLEquipment equipment;

    @Before
    public void setUp() throws Exception {
        store = SignedInApp.servers();
        cloud = DeviceCloud.of(store);
        cloud.putAccount("wm-app-cloud", "cloudpass1");
        cloud.putProtocol(HeldDevice.COMMANDS);
        // The second argument converts the stored weight field, which the upload test checks as
        // raw value / 10.
        cloud.putModel(SETTINGS, "weight/10");
        cloud.putDevice(PRODUCT_INDEX, ACCESS_KEY);
        // The 2 here is the same number the refusal test passes to member.measurements to read
        // back records.
        Store.Device device = store.putDevice(ACCESS_KEY, 2, "HBF-TEST", "HBF-TEST", 1);
        member = store.addUser("scale-user", "pass1234");
        synchronized (store) {
            // User number 1 on this device now names the member, so uploaded records are filed
            // under that member.
            device.numbers.put(1, member);
        }

        app = RuntimeEnvironment.getApplication();
        // The chip must be bound before WLEquipment is created, because getInstance binds the
        // service.
        StartDriver.bindFelicaChip();
        // a new process: no equipment kept from a screen or test before, which would not bind again
        FreshProcess.clear(WLEquipment.class, "instance");
        equipment = WLEquipment.getInstance(app, new Intent());
        // Runs the main looper so the service-connection callback is delivered before the
        // connection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WLFelicaServiceConnection.getInstance().isConnected());
        equipment.setEventListener(new WLSequenceListener() {
            @Override
            public void sequenceAction(int state, int param, String message) {
                // States 0 and 1 are not queued; any other state counts as the end of a sequence.
                if (state != 0 && state != 1) {
                    results.add(new Result(state, param, message));
                }
            }
        });
        scale = new Scale();
        // The scale is held to the phone only after the listener is in place, so no event is
        // missed.
        Felica.setCard(scale);
    }

    @After
    public void tearDown() throws Exception {
        Felica.setCard(null);
        // Disconnecting may throw when a sequence has already closed the reader; tearDown ignores
        // that so the service still gets unbound.
        try {
            FelicaDataDownloader.getInstance(app, new Intent()).disconnect();
        } catch (Throwable ignored) {
            // the sequence left it closed
        }
        WLFelicaServiceConnection.getInstance().disconnect();
    }

    private Result next() throws InterruptedException {
        // Waits at most 60 seconds; null means no final event came, and the assertion reports that
        // instead of hanging.
        Result result = results.poll(60, TimeUnit.SECONDS);
        assertTrue("the sequence did not end", result != null);
        // The event can be queued before the running flag drops, and starting the next sequence
        // too early would collide with it.
        while (equipment.isRunning()) {
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void registersTheDeviceAndFilesItsRecordsForTheMember() throws Exception {
        equipment.activate("wm-app-cloud", "cloudpass1");
        assertEquals(3, next().state);

        equipment.registEquipment(WLEquipment.REGIST_TYPE_CONTINUE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        // A successful registration carries the access key of the held device in its message.
        Result registered = next();
        assertEquals(3, registered.state);
        assertEquals(ACCESS_KEY, registered.message);
        assertTrue(cloud.isRegistered(ACCESS_KEY));

        // Two records leave the unsent count at 2, so the upload has two records to send.
        scale.weigh(12, 13, 7, 30, 612);
        scale.weigh(12, 14, 7, 45, 608);
        equipment.uploadVitalData(WLEquipment.CACHE_MODE_NONE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        assertEquals(3, next().state);

        // the app's server API answers with what the device sent
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(app);
        api.getAccessToken("scale-user", "pass1234");
        GetMeasureDataRequest december = new GetMeasureDataRequest();
        // The range covers both weigh days, so both records come back.
        december.setStartDate("20261201");
        december.setEndDate("20261215");
        december.setDataType(DataType.ALL);
        Vital<MeasureDataBodyComposition>[] weights =
                api.getBodyCompositionMeasureData(december).getDatas()[0].getVitals();
        // Records come back in weighing order: 612 and 608 become 61.2 and 60.8.
        assertEquals(2, weights.length);
        assertEquals("2026-12-13T07:30:00+09:00", weights[0].getMeasuredate());
        assertEquals(61.2f, weights[0].getMeasuredatas().getWeight(), 0.001f);
        assertEquals(60.8f, weights[1].getMeasuredatas().getWeight(), 0.001f);
        // the device was told its records went out
        assertEquals(0, scale.memory[1]);
    }

    @Test
    public void protocolSettingsWithATrailingCommaStillServeTheDevice() throws Exception {
        // String.replace changes every "attr=a:1\n", so all ten command and response sections get
        // a trailing comma.
        cloud.putProtocol(HeldDevice.COMMANDS.replace("attr=a:1\n", "attr=a:1,\n"));
        equipment.activate("wm-app-cloud", "cloudpass1");
        assertEquals(3, next().state);

        equipment.registEquipment(WLEquipment.REGIST_TYPE_CONTINUE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        assertEquals(3, next().state);
        assertTrue(cloud.isRegistered(ACCESS_KEY));
    }

    @Test
    public void activationNeedsTheCloudAccount() throws Exception {
        equipment.activate("wm-app-cloud", "wrongpass1");
        Result result = next();
        assertEquals(-1, result.state);
        // login refused (111): retry later
        assertEquals(8, result.param);

        // The failed activation above leaves the equipment unactivated for this upload.
        equipment.uploadVitalData(WLEquipment.CACHE_MODE_NONE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        // not activated
        assertEquals(23, next().param);
    }

    @Test
    public void uploadFromADeviceNeverRegisteredIsRefusedAndStoresNothing() throws Exception {
        equipment.activate("wm-app-cloud", "cloudpass1");
        assertEquals(3, next().state);
        scale.weigh(12, 13, 7, 30, 612);

        equipment.uploadVitalData(WLEquipment.CACHE_MODE_NONE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        Result result = next();
        assertEquals(-1, result.state);
        // Nothing is filed for the member, and the unsent count stays at 1, so the record remains
        // for a later upload.
        assertTrue(member.measurements(2, "vitals").isEmpty());
        assertEquals(1, scale.memory[1]);
        assertFalse(cloud.isRegistered(ACCESS_KEY));
    }

    @Test
    public void settingsTheDeviceLostAreWrittenBackOnUpload() throws Exception {
        equipment.activate("wm-app-cloud", "cloudpass1");
        assertEquals(3, next().state);
        equipment.registEquipment(WLEquipment.REGIST_TYPE_CONTINUE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        assertEquals(3, next().state);

        // Spoils one byte of the settings block; the upload must restore all four bytes to what
        // the scale held when it was registered.
        scale.memory[0x82] = 0x00;
        equipment.uploadVitalData(WLEquipment.CACHE_MODE_NONE, WLEquipment.PLAY_SOUND_ATTR_OFF);
        assertEquals(3, next().state);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Arrays.copyOfRange(scale.memory, 0x80, 0x84));
    }
}
