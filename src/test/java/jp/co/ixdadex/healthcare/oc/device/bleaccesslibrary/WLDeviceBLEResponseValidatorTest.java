/*
 * Feeds WLDeviceBLEResponseValidator answer frames built with WlTestDevice.frame and checks which
 * WLEnumErrorType each rejection carries. errorOf turns a thrown WLErrDeviceException into its
 * type. The validator is configured with one data type, a 6-byte response header and a 2-byte
 * check part. getData must accept a well-formed answer to command 0x01 and return its data. The
 * static checkProductIndexResponse is tested on its own with a correct answer, a wrong declared
 * size and a failed result.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the library checks on the band's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLDeviceBLEResponseValidatorTest {

    private static final byte[] DATA = {1, 2, 3, 4};

    /**
     * WLConfigInstrument.getWLInstrument reads the settings from key=value text, one setting per
     * line.
     */
    private final WLDeviceBLEResponseValidator validator = new WLDeviceBLEResponseValidator(
            WLConfigInstrument.getWLInstrument(("index_num_of_datatypes=1\n"
                    + "data_response_header_size=6\ndata_response_check_size=2\n").getBytes()));

    /**
     * Returns the type of the exception that getData throws. If getData returns normally, fail
     * throws, so the final null is never returned.
     */
    private static WLEnumErrorType errorOf(WLDeviceBLEResponseValidator validator, byte command, byte[] response) {
        try {
            validator.getData(command, response);
        } catch (WLErrDeviceException e) {
            return e.getType();
        }
        fail("answer accepted");
        return null;
    }

    @Test
    public void returnsTheDataOfAMatchingAnswer() throws Exception {
        // An answer marked 0x81 is the one accepted for command 0x01, and getData hands back
        // exactly the four data bytes.
        byte[] answer = WlTestDevice.frame(0x81, new byte[] {0, 1, 0, 4}, DATA, (byte) 0);
        assertArrayEquals(DATA, validator.getData((byte) 0x01, answer));
    }

    @Test
    public void rejectsBrokenAnswers() {
        byte[] badBcc = WlTestDevice.frame(0x81, new byte[4], DATA, (byte) 0);
        // Flipping the lowest bit of the last byte breaks the frame's check byte.
        badBcc[badBcc.length - 1] ^= 1;
        assertEquals(WLEnumErrorType.WLAPIErrorDeviceIllegalBccErrorType, errorOf(validator, (byte) 1, badBcc));

        byte[] badLength = WlTestDevice.frame(0x81, new byte[4], DATA, (byte) 0);
        // Raising the first byte makes the frame's declared byte count disagree with its real
        // length.
        badLength[0]++;
        assertEquals(WLEnumErrorType.WLAPIErrorDeviceIllegalFrameByteNumErrorType, errorOf(validator, (byte) 1, badLength));

        // Four zero bytes are fewer than the configured header and check sizes, and the validator
        // rejects them as a data length error.
        assertEquals(WLEnumErrorType.WLAPIErrorDeviceIllegalDataLengthErrorType, errorOf(validator, (byte) 1, new byte[4]));
    }

    @Test
    public void rejectsErrorAndUnexpectedAnswers() {
        // The data stays the same and only the answer marker or result byte changes: 0xFF is an
        // error answer and 0x82 is not the answer to command 1. A last argument of 0xE4 is
        // reported as a device error code.
        assertEquals(WLEnumErrorType.WLAPIErrorDeviceResponseErrorType,
                errorOf(validator, (byte) 1, WlTestDevice.frame(0xFF, new byte[4], DATA, (byte) 0)));
        assertEquals(WLEnumErrorType.WLAPIErrorDeviceResponseUnexpectedErrorType,
                errorOf(validator, (byte) 1, WlTestDevice.frame(0x82, new byte[4], DATA, (byte) 0)));
        assertEquals(WLEnumErrorType.WLAPIErrorDeviceErrorCodeType,
                errorOf(validator, (byte) 1, WlTestDevice.frame(0x81, new byte[4], DATA, (byte) 0xE4)));
    }

    @Test
    public void checksTheProductIndexAnswer() throws Exception {
        byte[] answer = WlTestDevice.frame(0x80, new byte[] {0, 0, 0, 16}, WlTestDevice.PRODUCT_INDEX, (byte) 0);
        // No exception means the answer is accepted.
        WLDeviceBLEResponseValidator.checkProductIndexResponse(answer);

        // Only the last header byte changes, from 16 to 15, and that alone makes a data length
        // error.
        byte[] wrongSize = WlTestDevice.frame(0x80, new byte[] {0, 0, 0, 15}, WlTestDevice.PRODUCT_INDEX, (byte) 0);
        try {
            WLDeviceBLEResponseValidator.checkProductIndexResponse(wrongSize);
            fail("accepted a wrong data size");
        } catch (WLErrDeviceException e) {
            assertEquals(WLEnumErrorType.WLAPIErrorDeviceIllegalDataLengthErrorType, e.getType());
        }
        // Only the last argument changes, to 1, and that alone is a result error.
        byte[] failed = WlTestDevice.frame(0x80, new byte[] {0, 0, 0, 16}, WlTestDevice.PRODUCT_INDEX, (byte) 1);
        try {
            WLDeviceBLEResponseValidator.checkProductIndexResponse(failed);
            fail("accepted a failed result");
        } catch (WLErrDeviceException e) {
            assertEquals(WLEnumErrorType.WLAPIErrorDeviceIllegalResponseResultErrorType, e.getType());
        }
    }
}
