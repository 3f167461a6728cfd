/*
 * Checks the frames that WLDeviceBLERequest and WLDeviceCommand build. Starting access sends a
 * request frame and exposes the product index that WlTestDevice answers with; accessEnd then sends
 * a second frame, and device.requests keeps both in send order. The second test builds
 * single-access read and write commands and compares every byte.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Frames the library sends to the band and how it reads the answers (WL command exchange through
 * OHQWlpApi / OHQWlCommand).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLDeviceBLERequestTest {

    @Test
    public void readsProductIndexAndEndsAccess() throws Exception {
        WlTestDevice device = new WlTestDevice();
        WLDeviceBLERequest request = new WLDeviceBLERequest();
        // Starting access sends the product-index request, and getProductIndex then returns the
        // data read from its answer.
        request.accessStartBLEPeripheral(device);

        assertArrayEquals(WlTestDevice.PRODUCT_INDEX, request.getProductIndex());
        request.accessEnd(WLEnumAccessEndType.WLAPIAccessEndFailure);

        // Index 0 is the frame sent by accessStartBLEPeripheral, and index 1 the one sent by
        // accessEnd.
        assertArrayEquals(new byte[] {0x08, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x18}, device.requests.get(0));
        assertArrayEquals(new byte[] {0x08, 0x0F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00, 0x00, (byte) 0xF8},
                device.requests.get(1));
    }

    @Test
    public void buildsReadAndWriteFrames() {
        WLDeviceCommandElement read = new WLDeviceCommandElement();
        // A 16-byte read from 0x012345 gives an 8-byte frame that starts with 0x08 and carries the
        // address as 0x01 0x23 0x45 and the size as 0x10.
        read.setReadElement(0x012345, 16);
        WLDeviceCommand readCommand = new WLDeviceCommand(WLDeviceCommand.CMD_SINGLE_ACCESS);
        readCommand.putElement(read);
        assertArrayEquals(new byte[] {0x08, 0x01, 0x01, 0x23, 0x45, 0x10, 0x00, 0x7e}, readCommand.getCommand());

        WLDeviceCommandElement write = new WLDeviceCommandElement();
        // Writing two bytes to 0x10 gives a 10-byte frame that starts with 0x0A and holds the
        // address, the count 2 and then the data 0x05 0x06 in order.
        write.setWriteElement(0x10, new byte[] {0x05, 0x06});
        WLDeviceCommand writeCommand = new WLDeviceCommand(WLDeviceCommand.CMD_SINGLE_ACCESS);
        writeCommand.putElement(write);
        assertArrayEquals(new byte[] {0x0A, 0x01, (byte) 0xC0, 0x00, 0x10, 0x02, 0x05, 0x06, 0x00, (byte) 0xDA},
                writeCommand.getCommand());
    }
}
