/*
 * Answers WL command frames for tests the way a connected device would, without any radio.
 * sendWlCommand stores each request frame, builds the answer with frame() and hands a clone of the
 * command carrying that answer to the listener on a new thread. A request with code 0x00 gets
 * PRODUCT_INDEX as data, and any other request gets an empty answer with its code ORed with 0x80.
 * resultCode goes into every answer. setOnReceiveWlCommandListener must come before the first
 * send, because the answer thread calls whatever listener was stored at send time. The remaining
 * interface methods do nothing or return fixed values.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnovan.android.watashimove2.FreshProcess;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQErrorCode;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnDeviceStateChangeListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnGetDeviceDetailsListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQOnReceiveWlCommandListener;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQStpApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQWlCommand;
import jp.co.ixdadex.healthcare.oc.device.ohq.OHQWlpApi;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEManager;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * Test double of a connected band at the WL command level: it answers product-index and access-end
 * frames the way the library expects, on another thread, and keeps every request frame.
 */
class WlTestDevice implements OHQWlpApi {

    /**
     * Sixteen bytes sent as the data of the product-index answer, which is why that answer's
     * header ends in 16.
     */
    static final byte[] PRODUCT_INDEX = {
            0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x2b, 0x2c, 0x2d, 0x2e, 0x2f, 0x30};

    /**
     * Holds request frames in arrival order; adds happen inside the synchronized sendWlCommand.
     */
    final List<byte[]> requests = new ArrayList<byte[]>();
    /** Result code the device puts in its answers. */
    byte resultCode = 0;
    private OHQOnReceiveWlCommandListener listener;

    /** An answer frame: length, code, four header bytes, data, result code, BCC. */
    static byte[] frame(int code, byte[] header, byte[] data, byte result) {
        // Six leading bytes, the data, the result byte and the BCC, so an empty answer is 8 bytes
        // and the product-index answer is 6 + 16 + 2 = 24.
        byte[] frame = new byte[6 + data.length + 2];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) code;
        // Exactly four header bytes are copied, so a shorter header array throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(header, 0, frame, 2, 4);
        System.arraycopy(data, 0, frame, 6, data.length);
        frame[frame.length - 2] = result;
        byte bcc = 0;
        // The BCC is the XOR of every byte before it, including the length and the result; for
        // code 0x81, header {1,2,3,0} and no data the bytes are 08 81 01 02 03 00 00, giving 0x89.
        for (int i = 0; i < frame.length - 1; i++) {
            bcc ^= frame[i];
        }
        frame[frame.length - 1] = bcc;
        return frame;
    }

    /** Drops the library's singletons, which keep the context of the test that made them. */
    static void resetLibrary() {
        // Field names are passed as strings, so nothing checks at compile time that they still
        // match the library's fields.
        FreshProcess.clear(WLAPISequence.class, "instance", "sequenceOperation");
        FreshProcess.clear(WLAPIEquipment.class, "instance");
        FreshProcess.clear(BLEManager.class, "sInstance");
        // each sequence is a singleton that keeps its running flag, e.g. from a retrieve an app test left waiting
        for (Class<?> sequence : new Class<?>[] {WLEquipmentConnectPeripheral.class, WLEquipmentDidDisconnectPeripheral.class,
                WLEquipmentDisconnectPeripheral.class, WLEquipmentRetrievePeripherals.class, WLEquipmentSingleTask.class,
                WLEquipmentStartScan.class, WLEquipmentStopRetrieve.class, WLEquipmentStopScan.class}) {
            FreshProcess.clear(sequence, "instance");
        }
    }

    @Override
    public synchronized OCLErrorInfo sendWlCommand(final OHQWlCommand command) {
        byte[] request = command.getReqCommandPacketData();
        requests.add(request);
        // Example: a request with code 0x0f and bytes 2..4 of 01 02 03 gets code 0x8f and header
        // {01,02,03,00}.
        final byte[] answer = request[1] == 0x00
                ? frame(0x80, new byte[] {0, 0, 0, 16}, PRODUCT_INDEX, resultCode)
                : frame(request[1] | 0x80, new byte[] {request[2], request[3], request[4], 0}, new byte[0], resultCode);
        // Captured under the lock, so the answer goes to the listener set at send time even if
        // another is set later; a null listener throws on the answer thread.
        final OHQOnReceiveWlCommandListener target = listener;
        new Thread(new Runnable() {
            public void run() {
                // The answer is set on a copy, which leaves the caller's command holding only its
                // request.
                OHQWlCommand response = command.clone();
                response.setResCommandPacketData(answer);
                target.onReceiveResponseCommandListener(response, OHQErrorCode.makeError(0));
            }
        }).start();
        // The caller gets this return independently of the answer thread, so the listener may run
        // before or after it.
        return OHQErrorCode.makeError(0);
    }

    @Override
    public synchronized void setOnReceiveWlCommandListener(OHQOnReceiveWlCommandListener listener) {
        this.listener = listener;
    }

    @Override
    public int getWlCommandState() {
        return 0;
    }

    @Override
    public int getDeviceState() {
        return 3;
    }

    @Override
    public void setOnDeviceStateChangeListener(OHQOnDeviceStateChangeListener listener) {
    }

    /**
     * Both connect overloads and connectCancel change no state, so tests may call them in any
     * order and any number of times.
     */
    @Override
    public OCLErrorInfo connect(int protocol, byte[] systemId, int connectMode, int connectWaitPeriodMSec) {
        return OHQErrorCode.makeError(0);
    }

    @Override
    public OCLErrorInfo connect(int protocol, int connectMode, int connectWaitPeriodMSec) {
        return OHQErrorCode.makeError(0);
    }

    @Override
    public OCLErrorInfo connectCancel(OCLErrorInfo errorReason) {
        return OHQErrorCode.makeError(0);
    }

    @Override
    public void getDeviceDetails(OHQOnGetDeviceDetailsListener listener) {
    }

    @Override
    public OHQStpApi getStpApi() {
        return null;
    }

    /**
     * Returns this object, so code that reaches the WL API through getWlpApi shares the same
     * request list and listener.
     */
    @Override
    public OHQWlpApi getWlpApi() {
        return this;
    }

    @Override
    public OCLErrorInfo setDeviceParameter(Bundle param) {
        return OHQErrorCode.makeError(0);
    }
}
