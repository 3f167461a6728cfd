/*
 * Drives an NfcF tag as a DeviceLink: open polls the tag, checks the reply and keeps its 8-byte
 * IDm, then receive and send build read and write frames that embed that IDm and validate each
 * reply. Frames share one layout: byte 0 holds the frame length, byte 1 a command or response code
 * and bytes 2 to 9 the IDm, while replies carry status bytes at 10 and 11. open must succeed
 * before receive or send, since both copy the stored idm. The active flag, re-armed by setNfcTag
 * and cleared by setActive, lets the retry loops in receive and send stop with code 14. Checked
 * exceptions leave the overridden methods through sneakyThrow.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.nfc.TagLostException;
import android.nfc.tech.NfcF;

import java.util.Vector;

final class WLNfcFDevImpl extends DeviceLink {
    /**
     * Single shared instance built when the class loads and handed out by getInstance; the
     * constructor is package-private, so code in this package can still create others.
     */
    private static final WLNfcFDevImpl INSTANCE;
    /**
     * Set from bytes 2 to 9 of the polling reply in open and null until then; authenticate,
     * receive and send copy it into every frame, and receive and send also compare the echoed copy
     * against it.
     */
    private byte[] idm;
    /**
     * open compares only the first four IDm bytes against this, and only for pids other than
     * 34996.
     */
    private final byte[] pollingIdmPrefix;
    /**
     * open compares only entries 2 to 7 of this with the PMm taken from the polling reply.
     */
    private final byte[] expectedPmm;
    /**
     * authenticate expects these two bytes at offsets 8 and 9 of the block data it reads.
     */
    private final byte[] expectedStatus;
    private final int blockListFlag;
    private final int maxRetries;
    private final int blockSize;
    private final int blockCount;
    /**
     * Number of failed transfers send tolerates; the fifth failure ends it with code 12.
     */
    private final int sendRetryLimit;
    private final byte codeZero;
    private final byte codeOne;
    private final byte codeSix;
    private final byte codeSeven;
    private final byte codeEight;
    private final byte codeNine;
    /**
     * Polling frame open sends for any pid except 34996, which gets pollingCommandAlt instead.
     */
    private final byte[] pollingCommand;
    private final byte[] pollingCommandAlt;
    /**
     * Template for send: byte 0 is replaced by the frame length, bytes 2 to 9 by the IDm and byte
     * 13 by the block count.
     */
    private final byte[] writeCommandHeader;
    /**
     * Template for receive, patched the same way, with byte 13 set to 12 blocks.
     */
    private final byte[] readCommandHeader;
    /**
     * Template for authenticate, which sets byte 13 to a single block.
     */
    private final byte[] authCommandHeader;
    /**
     * Assigned only through setNfcTag; open, send, receive and close use it without a null check,
     * so it must be set first.
     */
    private NfcF nfcTag;
    /**
     * Checked before each transfer attempt in receive and send; false makes them throw code 14
     * instead of trying again.
     */
    private boolean active;

    static {
        INSTANCE = new WLNfcFDevImpl();
    }

    WLNfcFDevImpl() {
        this.pollingIdmPrefix = new byte[]{(byte) 3, (byte) -2, (byte) 0, (byte) 26};
        this.expectedPmm = new byte[]{(byte) 0, (byte) -32, (byte) 0, (byte) 0, (byte) 0, (byte) -1, (byte) -1, (byte) 0};
        this.expectedStatus = new byte[]{(byte) 0, (byte) 83};
        this.blockListFlag = 176;
        this.maxRetries = 3;
        this.blockSize = 16;
        this.blockCount = 12;
        this.sendRetryLimit = 5;
        this.codeZero = (byte) 0;
        this.codeOne = (byte) 1;
        this.codeSix = (byte) 6;
        this.codeSeven = (byte) 7;
        this.codeEight = (byte) 8;
        this.codeNine = (byte) 9;
        this.pollingCommand = new byte[]{(byte) 6, (byte) 0, (byte) -2, (byte) -31, (byte) 0, (byte) 0};
        this.pollingCommandAlt = new byte[]{(byte) 6, (byte) 0, (byte) -120, (byte) -76, (byte) 0, (byte) 0};
        this.writeCommandHeader = new byte[]{(byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 9, (byte) 0, (byte) 0};
        this.readCommandHeader = new byte[]{(byte) 0, (byte) 6, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 9, (byte) 0, (byte) 0};
        this.authCommandHeader = new byte[]{(byte) 0, (byte) 6, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 11, (byte) 0, (byte) 0};
        this.nfcTag = null;
        this.active = true;
    }

    public static synchronized WLNfcFDevImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Reads one block using the IDm stored by open and checks that bytes 8 and 9 of the returned
     * block data equal expectedStatus; open calls it only for pid 34996, after idm has been set.
     */
    private void authenticate() throws DeviceException {
        int retry;
        byte[] buf;
        byte[] response;
        int length;
        byte[] idmBytes;
        retry = 0;
        byte[] buf2 = this.authCommandHeader;
        // A 16-byte frame: the 14-byte header plus one two-byte block list element, so byte 0
        // becomes 16.
        buf = new byte[(buf2.length + 2)];
        System.arraycopy(buf2, 0, buf, 0, buf2.length);
        buf[0] = (byte) (buf.length & 255);
        idmBytes = this.idm;
        System.arraycopy(idmBytes, 0, buf, 2, idmBytes.length);
        // Byte 13 is the block count, matching the single element written at offsets 14 and 15.
        buf[13] = (byte) 1;
        byte[] blockListElement = new byte[]{(byte) -128, (byte) -126};
        blockListElement[1] = (byte) (blockListElement[1] & 255);
        System.arraycopy(blockListElement, 0, buf, 14, 2);
        while (true) {
            // only the transfer itself is retried; invalid responses fail at once
            try {
                if (!this.nfcTag.isConnected()) {
                    this.nfcTag.connect();
                }
                Thread.sleep(50);
                response = this.nfcTag.transceive(buf);
            } catch (Throwable e) {
                retry++;
                // The third failed transfer ends with code 13; unlike receive, this limit is fixed
                // rather than passed in.
                if (retry >= 3) {
                    throw new DeviceException(13, "receive retry over");
                }
                continue;
            }
            if (response == null || response.length == 0) {
                length = 0;
                if (response != null) {
                    length = response.length;
                }
                throw new DeviceException(15, new StringBuilder().append("invalid response size : ").append(length).toString());
            }
            // Byte 0 must equal the whole reply length, and 13 bytes is the least that reaches the
            // block count byte at offset 12.
            if ((response[0] & 255) != response.length || response.length < 13) {
                throw new DeviceException(15, "invalid response len : " + response.length);
            }
            if ((response[1] & 255) != 7) {
                throw new DeviceException(15, "invalid response code : " + Integer.toHexString(response[1] & 255));
            }
            // A status byte 10 of 255 marks an error; byte 11 then names it, with 161 and 162
            // getting their own messages.
            if ((response[10] & 255) == 255) {
                if ((response[11] & 255) == 161) {
                    throw new DeviceException(15, "invalid service num");
                }
                if ((response[11] & 255) == 162) {
                    throw new DeviceException(15, "invalid block num");
                }
                throw new DeviceException(15, "unexpected status flag " + Integer.toHexString(response[10] & 255) + "," + Integer.toHexString(response[11] & 255));
            }
            // Byte 12 is the returned block count, accepted from 1 to 12.
            if (((response[12] & 255) < 1) || (12 < (response[12] & 255))) {
                throw new DeviceException(15, "invalid block num");
            }
            // block data starts at index 13
            length = (response[0] & 255) - 13;
            // At least ten data bytes are needed because data[8] and data[9] are read below; a
            // 29-byte reply, for example, gives 29 - 13 = 16 data bytes.
            if (length < 10) {
                throw new DeviceException(15, "invalid response len : " + response.length);
            }
            byte[] data = new byte[length];
            System.arraycopy(response, 13, data, 0, data.length);
            if ((data[8] != this.expectedStatus[0]) || (data[9] != this.expectedStatus[1])) {
                throw new DeviceException(10, "Caomei failed to match (polling)");
            }
            return;
        }
    }

    /**
     * Also sets active back to true, so an abort on an earlier tag does not stop commands on this
     * one.
     */
    public void setNfcTag(NfcF tag) {
        this.nfcTag = tag;
        this.active = true;
        LogHelper.log("SET NFCF");
    }

    @Override
    void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void close() throws DeviceException {
        try {
            this.nfcTag.close();
        } catch (Throwable e) {
            throw new DeviceException(15, "failed close");
        }
    }

    /**
     * Polls the tag and validates the 18-byte reply; pid 34996 selects the alternate polling frame
     * and replaces the PMm and IDm prefix checks with authenticate.
     */
    @Override
    public void open(int pid) {
        try {
            byte[] idmBytes = new byte[8];
            byte[] pmm = new byte[8];
            byte[] command = pid != 34996 ? this.pollingCommand : this.pollingCommandAlt;
            byte[] response;
            try {
                this.nfcTag.connect();
                if (!this.nfcTag.isConnected()) {
                    throw new Exception();
                }
                response = this.nfcTag.transceive(command);
            } catch (Throwable e) {
                // After an IllegalStateException or TagLostException the tag is closed, ignoring
                // any error from close, and the original message is still reported as code 15.
                if (e instanceof IllegalStateException || e instanceof TagLostException) {
                    try {
                        this.nfcTag.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw new DeviceException(15, e.getMessage());
            }
            // The reply must be exactly 18 bytes with byte 0 equal to 18, holding the code at 1,
            // the IDm at 2 to 9 and the PMm at 10 to 17.
            if (response == null || response.length <= 0 || (response[0] & 255) != response.length || response.length != 18) {
                throw new DeviceException(15, new StringBuilder().append("invalid response len : ").append(response != null ? response.length : 0).toString());
            }
            if ((response[1] & 255) != 1) {
                throw new DeviceException(15, "invalid response code : " + Integer.toHexString(response[1] & 255));
            }
            System.arraycopy(response, 2, idmBytes, 0, 8);
            // idm is stored before the remaining checks, so a reply rejected below still replaces
            // the previous IDm.
            this.idm = idmBytes;

            if (pid != 34996) {
                System.arraycopy(response, 10, pmm, 0, 8);
                // the first two PMm bytes are not compared
                for (int i = 2; i < this.expectedPmm.length; ++i) {
                    if ((pmm[i] & 255) != (this.expectedPmm[i] & 255)) {
                        throw new DeviceException(15, "invalid response pmm ");
                    }
                }

                boolean matched = true;
                for (int i = 0; i < this.pollingIdmPrefix.length; ++i) {
                    if ((idm[i] & 255) != (this.pollingIdmPrefix[i] & 255)) {
                        matched = false;
                        break;
                    }
                }

                // A prefix mismatch is reported with code 10, while the framing errors above use
                // 15.
                if (!matched) {
                    throw new DeviceException(10, "IDm failed to match (polling)");
                }
            } else {
                authenticate();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads 12 blocks in one frame and returns a slice of the reply whose length comes from the
     * reply's first data byte.
     */
    @Override
    public byte[] receive(int size, int retryLimit) {
        try {
            // A 38-byte frame: 14 header bytes plus 12 two-byte block list elements.
            byte[] command = new byte[this.readCommandHeader.length + 24];
            System.arraycopy(this.readCommandHeader, 0, command, 0, this.readCommandHeader.length);
            command[0] = (byte) (command.length & 255);
            System.arraycopy(this.idm, 0, command, 2, this.idm.length);
            command[13] = (byte) 12;
            for (int block = 0; block < this.blockCount; ++block) {
                byte[] element = new byte[]{-128, (byte) 0};
                // Each element is 128 followed by 176 OR block, giving 176 to 187 for blocks 0 to
                // 11, written at offsets 14, 16 and so on up to 36.
                element[1] = (byte) ((176 | block) & 255);
                System.arraycopy(element, 0, command, 14 + block * 2, 2);
            }

            int retry = 0;

            // Because the flag is read before each attempt, a false value on entry throws code 14
            // at once without any transfer.
            while (this.active) {
                byte[] response;
                try {
                    if (!this.nfcTag.isConnected()) {
                        this.nfcTag.connect();
                    }

                    Thread.sleep(50L);
                    response = this.nfcTag.transceive(command);
                } catch (Throwable e) {
                    // retryLimit counts all failed transfers: with 3, the third failure throws
                    // code 13, and any value of 1 or less allows a single attempt.
                    if (++retry >= retryLimit) {
                        throw new DeviceException(13, "receive retry over");
                    }
                    continue;
                }

                if (response == null || response.length == 0) {
                    throw new DeviceException(15, new StringBuilder().append("invalid response size : ").append(response != null ? response.length : 0).toString());
                }

                if ((response[0] & 255) != response.length || response.length < 14) {
                    throw new DeviceException(15, "invalid response len : " + response.length);
                }

                if ((response[1] & 255) != 7) {
                    throw new DeviceException(15, "invalid response code : " + Integer.toHexString(response[1] & 255));
                }

                int responseIndex = 2;
                // The reply must echo the stored IDm at bytes 2 to 9.
                for (int idmIndex = 0; idmIndex < this.idm.length; ++idmIndex) {
                    if ((response[responseIndex] & 255) != (this.idm[idmIndex] & 255)) {
                        throw new DeviceException(15, "invalid response idm");
                    }

                    ++responseIndex;
                }

                if ((response[10] & 255) == 255) {
                    if ((response[11] & 255) == 161) {
                        throw new DeviceException(15, "invalid service num");
                    }

                    if ((response[11] & 255) == 162) {
                        throw new DeviceException(15, "invalid block num");
                    }

                    throw new DeviceException(15, "unexpected status flag " + Integer.toHexString(response[10] & 255) + "," + Integer.toHexString(response[11] & 255));
                }

                if (((response[12] & 255) < 1) || (12 < (response[12] & 255))) {
                    throw new DeviceException(15, "invalid block num");
                }

                // Byte 13 is read as a length, and the slice also starts at 13, so the length byte
                // itself comes back as the first byte; for a 30-byte reply whose byte 13 is 17,
                // bytes 13 to 29 are returned.
                int length = response[13] & 255;
                if (length > response.length - 13) {
                    throw new DeviceException(15, "invalid response len : " + response.length);
                }
                byte[] data = new byte[length];
                System.arraycopy(response, 13, data, 0, length);
                return data;
            }

            throw new DeviceException(14, "process aborted");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Splits data into 16-byte blocks, writes them in one frame and accepts only a 12-byte reply
     * with code 9 that echoes the IDm and carries no error status.
     */
    @Override
    public void send(byte[] data) {
        try {
            // Null or empty input is rejected first, and the NullPointerException leaves through
            // sneakyThrow like every other failure.
            if (data == null || data.length == 0) {
                throw new NullPointerException("invalid data");
            }

            // The block count is rounded up: 40 bytes give 2 full blocks plus 1, so 3.
            int blockNum = data.length / 16;
            if (data.length % 16 > 0) {
                ++blockNum;
            }

            Vector blockNumList = new Vector();
            int serviceNum = 0;
            int serviceCount = 0;
            byte[] code;
            // block list elements: two bytes up to block 255, three bytes beyond
            for (code = null; serviceCount < blockNum; ++serviceCount) {
                // Indices 0 to 79 fit in one byte, so the three-byte form appears only from index
                // 80 on, that is, for inputs of 1281 bytes or more.
                if (176 + serviceCount <= 255) {
                    code = new byte[]{(byte) 128, (byte) 0};
                    // The block number 176 + index fits in one byte here.
                    code[1] = (byte) (176 + serviceCount);
                    ++serviceNum;
                } else {
                    // code[0] stays 0, and bytes 1 and 2 hold 176 + index, low byte first.
                    code = new byte[3];
                    int serviceCode = 176 + serviceCount;
                    code[1] = (byte) (serviceCode & 255);
                    code[2] = (byte) (serviceCode >> 8 & 255);
                }

                blockNumList.addElement(code);
            }

            int byteIndex = 0;

            Vector val = new Vector();
            for (; byteIndex < blockNum; ++byteIndex) {
                byte[] dataBlock = new byte[16];
                // Only a trailing partial block takes this branch: length % 16 bytes are copied
                // and the rest stays zero, for example 8 data bytes and 8 zeros in the last block
                // of a 40-byte input.
                if (data.length < (byteIndex + 1) * 16) {
                    System.arraycopy(data, byteIndex * 16, dataBlock, 0, data.length % 16);
                } else {
                    System.arraycopy(data, byteIndex * 16, dataBlock, 0, 16);
                }

                val.addElement(dataBlock);
            }

            // serviceNum counts the two-byte elements, so 3 blocks give 14 + 3 * 2 + 3 * 16 = 68
            // bytes.
            int totalLength = this.writeCommandHeader.length + (blockNum - serviceNum) * 3 + serviceNum * 2 + val.size() * 16;

            byte[] commandBytes = new byte[totalLength];
            System.arraycopy(this.writeCommandHeader, 0, commandBytes, 0, this.writeCommandHeader.length);
            // Only the low 8 bits of the length are stored, so a frame longer than 255 bytes
            // records its length modulo 256.
            commandBytes[0] = (byte) (commandBytes.length & 255);
            System.arraycopy(idm, 0, commandBytes, 2, idm.length);
            int offset = writeCommandHeader.length;

            // The block count goes into the last header byte, offset 13, and is likewise cut to 8
            // bits.
            commandBytes[offset - 1] = (byte) (blockNum & 255);
            int numberOfBlocks = blockNumList.size();

            // The block list elements follow the header directly, and the data blocks follow them
            // in the same order.
            for (int blockIndex = 0; blockIndex < numberOfBlocks; ++blockIndex) {
                code = (byte[]) blockNumList.elementAt(blockIndex);
                System.arraycopy(code, 0, commandBytes, offset, code.length);
                offset += code.length;
            }

            numberOfBlocks = val.size();

            for (int blockIndex = 0; blockIndex < numberOfBlocks; ++blockIndex) {
                code = (byte[]) val.elementAt(blockIndex);
                System.arraycopy(code, 0, commandBytes, offset, code.length);
                offset += code.length;
            }

            int retryCount = 0;
            while (active) {
                byte[] responseBytes;

                try {
                    if (!nfcTag.isConnected()) {
                        nfcTag.connect();
                    }

                    Thread.sleep(50);
                    responseBytes = nfcTag.transceive(commandBytes);
                } catch (Throwable e) {
                    // Only failed transfers are retried, up to sendRetryLimit; a malformed reply
                    // fails at once.
                    if (++retryCount >= sendRetryLimit) {
                        throw new DeviceException(12, "send retry over");
                    }
                    continue;
                }

                if (responseBytes == null || responseBytes.length == 0) {
                    throw new DeviceException(15, new StringBuilder().append("invalid response size : ").append(responseBytes != null ? responseBytes.length : 0).toString());
                }

                // A write reply is exactly 12 bytes: length, code, IDm and the two status bytes.
                if (responseBytes.length != 12 || (responseBytes[0] & 255) != responseBytes.length) {
                    throw new DeviceException(15, "invalid response len : " + responseBytes.length);
                }

                if ((responseBytes[1] & 255) != 9) {
                    throw new DeviceException(15, "invalid response code : " + Integer.toHexString(responseBytes[1] & 255));
                }

                byteIndex = 0;

                for (int responseIndex = 2; byteIndex < idm.length; ++byteIndex) {
                    if ((responseBytes[responseIndex] & 255) != (idm[byteIndex] & 255)) {
                        throw new DeviceException(15, "invalid response idm");
                    }

                    ++responseIndex;
                }

                if ((responseBytes[10] & 255) == 255) {
                    if ((responseBytes[11] & 255) == 161) {
                        throw new DeviceException(15, "invalid service num");
                    }
                    if ((responseBytes[11] & 255) == 162) {
                        throw new DeviceException(15, "invalid block num");
                    }
                    throw new DeviceException(15, "unexpected status flag " + Integer.toHexString(responseBytes[10] & 255) + "," + Integer.toHexString(responseBytes[11] & 255));
                }
                return;
            }

            throw new DeviceException(14, "process aborted");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // lets DeviceException pass through methods whose overridden signatures declare no exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is rethrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
