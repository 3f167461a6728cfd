/*
 * Pins the byte layout of request frames built by FrameBuilder and the error code ResponseParser
 * reports for each kind of bad answer. Answers come from HeldDevice.frame with a zero header, so a
 * single field can be changed per case. codeOf returns the parser's code, or fails the test when
 * an answer is accepted.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Request frames the FeliCa module builds and the rules it checks on the device's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameRulesTest {

    /**
     * The header size of 6 and check size of 2 match the frames that HeldDevice.frame builds.
     */
    private final ResponseParser parser = new ResponseParser(DeviceSettings2.parse(
            "model_id=TEST-01\nindex_num_of_datatypes=1\ndata_response_header_size=6\ndata_response_check_size=2\n".getBytes()));

    private static byte[] answer(int code, byte[] data, int status) {
        return HeldDevice.frame(code, new byte[4], data, status);
    }

    private int codeOf(byte mode, byte[] response) {
        try {
            parser.extractData(mode, response);
        } catch (ResponseException e) {
            return e.getErrorCode();
        }
        fail("answer accepted");
        // fail throws, so this return only satisfies Java's rule that the method return an int.
        return -1;
    }

    @Test
    public void buildsWriteFrames() {
        MemoryRequest write = new MemoryRequest();
        write.setWriteRequest(0x0123, new byte[] {0x0A, 0x0B});
        FrameBuilder builder = new FrameBuilder((byte) 1);
        builder.addFrame(write);
        // length, mode, address with the write bits, size, data, 0x00, BCC
        assertArrayEquals(new byte[] {0x0A, 0x01, (byte) 0xC0, 0x01, 0x23, 0x02, 0x0A, 0x0B, 0x00, (byte) 0xEA},
                builder.getPreset(0));
        // For mode 15, preset 1 is an 8-byte frame whose BCC is 08^0f^ff^ff^ff^00^00 = 0xf8.
        assertArrayEquals(new byte[] {0x08, 0x0f, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x00, 0x00, (byte) 0xf8},
                new FrameBuilder((byte) 15).getPreset(1));
    }

    @Test
    public void classifiesBadAnswers() {
        byte[] badBcc = answer(0x81, new byte[2], 0);
        badBcc[badBcc.length - 1] ^= 1;
        assertEquals(1, codeOf((byte) 1, badBcc));
        byte[] badLength = answer(0x81, new byte[2], 0);
        // The frame is 10 bytes, so 9 is wrong; it also spoils the BCC, and getting code 2 rather
        // than 1 shows length is checked first.
        badLength[0] = 9;
        assertEquals(2, codeOf((byte) 1, badLength));
        // Five bytes are fewer than header plus check (8), and this check wins over length and
        // BCC.
        assertEquals(8, codeOf((byte) 1, new byte[5]));
        // A mode-1 request expects code 0x81, so a 0x80 answer is reported as 3.
        assertEquals(3, codeOf((byte) 1, answer(0x80, new byte[2], 0)));
        assertEquals(7, codeOf((byte) 1, answer(0xFF, new byte[2], 0)));
        // error statuses of the device
        assertEquals(10, codeOf((byte) 1, answer(0x81, new byte[2], 0x79)));
        assertEquals(10, codeOf((byte) 1, answer(0x81, new byte[2], 0x50)));
        assertEquals(11, codeOf((byte) 1, answer(0x81, new byte[2], 0xE3)));
        assertEquals(5, codeOf((byte) 1, answer(0x81, new byte[2], 0x33)));
    }
}
