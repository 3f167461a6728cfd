/*
 * Runs WLAPISequence's register and cancel sequences against WlTestDevice, which records every
 * frame written to it in requests and answers with a settable result code. One test instead uses a
 * Bluetooth driver for an address that is not connected. Outcome releases its latch on the first
 * of onSuccess, onFailure or onCancel, so each test can wait and then read failure or succeeded.
 * Registration tests first store an auth key with activateLocally, and the first test shows that
 * registration fails without it.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.ixdadex.healthcare.oc.device.ohq.OHQBleManager;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQDriverCommonApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Registration and cancellation sequences of the BLE library, through its own sequence classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLAPISequenceTest {

    private Application app;
    private WLAPISequence sequence;

    /** Records the one closing callback of a sequence. */
    private static class Outcome extends WLAPISequenceCallbackAdapter {
        /**
         * A latch of one, so the first closing callback releases await, whichever callback that
         * is.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written by the callback and read by the test once await has returned.
         */
        volatile WLAPIException failure;
        volatile boolean succeeded;

        @Override
        public void onFailure(WLEnumProgressStateType progressStateType, WLAPIException wlapiException) {
            failure = wlapiException;
            done.countDown();
        }

        @Override
        public void onSuccess(String result) {
            succeeded = true;
            done.countDown();
        }

        @Override
        public void onCancel(WLEnumProgressStateType progressStateType, WLEnumCancelReasonType cancelReasonType, String message) {
            done.countDown();
        }

        /**
         * Waits up to 20 seconds and fails the test if no closing callback has come by then.
         */
        void await() throws InterruptedException {
            assertTrue("no closing callback", done.await(20, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        WlTestDevice.resetLibrary();
        app = RuntimeEnvironment.getApplication();
        sequence = WLAPISequence.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        WlTestDevice.resetLibrary();
    }

    /**
     * Writes an auth key under ID_AUTH_KEY at index 0. Registration treats this as activation
     * having been done; without it the sequence fails before sending any frame.
     */
    private void activateLocally() throws Exception {
        new WLDataFileAccess(app).setData(WLDataFileAccess.ID_AUTH_KEY, 0, "stored-auth-key".getBytes());
    }

    @Test
    public void registrationNeedsActivationFirst() throws Exception {
        WlTestDevice device = new WlTestDevice();
        Outcome outcome = new Outcome();
        sequence.registerEquipment(WLEnumRegisterModeType.WLAPIRegisterModeNormalType,
                new WLAPIPeripheralCommunicator(device), outcome);
        outcome.await();

        // The activation check comes before any exchange, so the failure is the activation error
        // and the device has received no frame.
        assertEquals(WLEnumErrorType.WLAPIErrorActivateNotExecutedType, outcome.failure.getType());
        assertTrue(device.requests.isEmpty());
    }

    @Test
    public void registrationStopsWhereTheBandMustAnswer() throws Exception {
        activateLocally();
        // A driver of the Bluetooth stack for a band that is not connected: the product-index
        // frame has no characteristic to go to.
        OHQDriverCommonApi driver = OHQBleManager.getInstance(app).getBleDriver("00:11:22:33:44:55");
        Outcome outcome = new Outcome();
        sequence.registerEquipment(WLEnumRegisterModeType.WLAPIRegisterModeNormalType,
                new WLAPIPeripheralCommunicator(driver), outcome);
        outcome.await();

        assertEquals(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType, outcome.failure.getType());
        // The message shows that the sequence failed at the step of sending the command to the
        // driver.
        assertEquals("sendWlCommand failed", outcome.failure.getMessage());
    }

    @Test
    public void registrationEndsNoAccessWhenTheProductIndexFails() throws Exception {
        activateLocally();
        WlTestDevice device = new WlTestDevice();
        // The device now answers the first frame with result code 0xB0, and the sequence turns
        // that into a device error.
        device.resultCode = (byte) 0xB0;
        Outcome outcome = new Outcome();
        sequence.registerEquipment(WLEnumRegisterModeType.WLAPIRegisterModeNormalType,
                new WLAPIPeripheralCommunicator(device), outcome);
        outcome.await();

        assertEquals(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType, outcome.failure.getType());
        // Only one frame was sent, so no access-end frame follows the failed product-index read.
        assertEquals(1, device.requests.size());
    }

    @Test
    public void cancellingARegistrationEndsAccessAsAFailure() throws Exception {
        WlTestDevice device = new WlTestDevice();
        Outcome outcome = new Outcome();
        // No auth key is stored in this test, yet cancelling succeeds, so cancellation does not
        // depend on activation.
        sequence.cancelRegisterEquipment(new WLAPIPeripheralCommunicator(device), outcome);
        outcome.await();

        assertTrue(outcome.succeeded);
        assertNull(outcome.failure);
        assertEquals(1, device.requests.size());
        // The single frame matches the one WLDeviceBLERequestTest expects from accessEnd with
        // WLAPIAccessEndFailure. So cancelling ends access with the failure type while still
        // reporting onSuccess.
        assertArrayEquals(new byte[] {0x08, 0x0F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, (byte) 0xF8},
                device.requests.get(0));
    }
}
