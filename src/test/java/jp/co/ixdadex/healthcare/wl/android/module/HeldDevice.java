package jp.co.ixdadex.healthcare.wl.android.module;

import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: a health device held to the phone, in Caomei mode, as the FeliCa chip service
 * (stand-in) sees it. Its firmware answers each request frame written into blocks 176.. of
 * service 9 (product index, memory read or write, end of access) in the same blocks, and keeps
 * the requests.
 */
class HeldDevice extends Felica.Card {

    /** The command definitions that the module reads for such a device. */
    static final String COMMANDS = "[func_GETPRODUCTINDEX_command]\nattr=a:1\n[func_GETPRODUCTINDEX_response]\nattr=a:1\n"
            + "[func_READMEMORYAREA_command]\nattr=a:1\n[func_READMEMORYAREA_response]\nattr=a:1\n"
            + "[func_WRITEMEMORYAREA_command]\nattr=a:1\n[func_WRITEMEMORYAREA_response]\nattr=a:1\n"
            + "[func_ENDOK_command]\nattr=a:1\n[func_ENDOK_response]\nattr=a:1\n"
            + "[func_ENDERR_command]\nattr=a:1\n[func_ENDERR_response]\nattr=a:1\n";

    final byte[] memory = new byte[0x100];
    final List<byte[]> requests = new ArrayList<byte[]>();
    /** Whether the device spoils the check byte of its answers. */
    boolean corruptAnswers;
    private final byte[] productIndex;

    HeldDevice(byte[] idm, byte[] productIndex) {
        super(idm, DeviceLink.SYSTEM_CODE_CAOMEI);
        this.productIndex = productIndex;
        byte[] recognition = new byte[16];
        recognition[9] = 0x53;
        putBlock(11, 0x82, recognition);
        for (int block = 176; block < 188; block++) {
            putBlock(9, block, new byte[16]);
        }
    }

    /** An answer frame: length, code, four header bytes, data, status, BCC. */
    static byte[] frame(int code, byte[] header, byte[] data, int status) {
        byte[] frame = new byte[6 + data.length + 2];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) code;
        System.arraycopy(header, 0, frame, 2, 4);
        System.arraycopy(data, 0, frame, 6, data.length);
        frame[frame.length - 2] = (byte) status;
        byte bcc = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            bcc ^= frame[i];
        }
        frame[frame.length - 1] = bcc;
        return frame;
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
            answer = frame(0x80, new byte[] {0, 0, 0, 16}, productIndex, 0);
        } else if (request[1] == 0x0f) {
            answer = frame(0x8f, new byte[4], new byte[0], 0);
        } else {
            int address = ((request[2] & 0x3f) << 16) | ((request[3] & 0xff) << 8) | (request[4] & 0xff);
            int size = request[5] & 0xff;
            byte[] data = new byte[size];
            if ((request[2] & 0xc0) == 0xc0) {
                System.arraycopy(request, 6, memory, address, size);
                data = new byte[0];
            } else {
                System.arraycopy(memory, address, data, 0, size);
            }
            answer = frame(request[1] | 0x80, new byte[] {request[2], request[3], request[4], request[5]}, data, 0);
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
}
