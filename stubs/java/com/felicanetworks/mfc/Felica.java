/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc). On a phone this is a system
 * application in front of the FeliCa chip; this machine has neither, so this is a plain replacement,
 * written from its callers in jp.co.ixdadex.healthcare.wl.android.module (WLFelicaServiceConnection binds
 * it, WLFelicaDevImpl drives it). It is a bound service whose chip reads and writes the blocks of a card
 * held in memory: no card is near the phone until a test or a run puts one there with setCard(Card). A
 * device stand-in can subclass Card to answer the frames written into it.
 */
package com.felicanetworks.mfc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Felica extends Service {

    /** Version this chip service reports. */
    private static final String MFC_VERSION = "4.0.0";

    /** Bytes in one block. */
    private static final int BLOCK_SIZE = 16;

    /** The card held to the phone, or null. */
    private static Card card;

    private final IBinder binder = new LocalBinder();
    private boolean activated;
    private boolean opened;
    private Card selected;
    private int timeout = 1000;

    /** Binder handed to the binding client; it gives the service itself. */
    public class LocalBinder extends Binder {
        public Felica getInstance() {
            return Felica.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Holds a card to the phone (null takes it away). */
    public static synchronized void setCard(Card newCard) {
        card = newCard;
    }

    private static synchronized Card getCard() {
        return card;
    }

    public static String getMFCVersion(Context context) throws FelicaException {
        return MFC_VERSION;
    }

    public static boolean isReaderWriterSupported(Context context) {
        return true;
    }

    /**
     * Starts using the chip. The outcome reaches the listener on another thread, as the chip service
     * answers asynchronously.
     */
    public synchronized void activateFelica(String[] permits, final FelicaEventListener listener)
            throws FelicaException {
        activated = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.finished();
            }
        }).start();
    }

    public synchronized void inactivateFelica() throws FelicaException {
        opened = false;
        selected = null;
        activated = false;
    }

    public synchronized void open() throws FelicaException {
        if (!activated) {
            throw new FelicaException(FelicaException.ID_ILLEGAL_STATE_ERROR,
                    FelicaException.TYPE_NOT_ACTIVATED, "not activated");
        }
        opened = true;
    }

    public synchronized void close() throws FelicaException {
        opened = false;
        selected = null;
    }

    /**
     * Polls for a card with the given system code; without one in the field the poll times out.
     */
    public synchronized void select(int pollingCode, int systemCode) throws FelicaException {
        checkOpened();
        Card current = getCard();
        if (current == null || current.getSystemCode() != systemCode) {
            selected = null;
            throw new FelicaException(FelicaException.ID_IO_ERROR,
                    FelicaException.TYPE_TIMEOUT_OCCURRED, "no card answered");
        }
        selected = current;
    }

    public synchronized byte[] getIDm() throws FelicaException {
        return checkSelected().getIDm();
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public synchronized Data[] read(BlockList blockList) throws FelicaException {
        byte[][] contents = checkSelected().readBlocks(blockList);
        Data[] result = new Data[contents.length];
        for (int i = 0; i < contents.length; i++) {
            result[i] = new RandomData(contents[i]);
        }
        return result;
    }

    public synchronized void write(BlockDataList blockDataList) throws FelicaException {
        checkSelected().writeBlocks(blockDataList);
    }

    private void checkOpened() throws FelicaException {
        if (!opened) {
            throw new FelicaException(FelicaException.ID_ILLEGAL_STATE_ERROR,
                    FelicaException.TYPE_NOT_OPENED, "not opened");
        }
    }

    /** The selected card, which must still be in the field. */
    private Card checkSelected() throws FelicaException {
        checkOpened();
        if (selected == null) {
            throw new FelicaException(FelicaException.ID_ILLEGAL_STATE_ERROR,
                    FelicaException.TYPE_NOT_SELECTED, "not selected");
        }
        if (selected != getCard()) {
            throw new FelicaException(FelicaException.ID_IO_ERROR,
                    FelicaException.TYPE_TIMEOUT_OCCURRED, "card left the field");
        }
        return selected;
    }

    /**
     * A card in memory: its IDm, its system code, and 16-byte blocks under service codes. A device
     * stand-in overrides readBlocks/writeBlocks to act on what is written.
     */
    public static class Card {
        private final byte[] idm;
        private final int systemCode;
        private final Set<Integer> services = new HashSet<Integer>();
        private final Map<Long, byte[]> blocks = new HashMap<Long, byte[]>();

        public Card(byte[] idm, int systemCode) {
            this.idm = idm.clone();
            this.systemCode = systemCode;
        }

        public byte[] getIDm() {
            return idm.clone();
        }

        public int getSystemCode() {
            return systemCode;
        }

        /** Puts a block on the card (shorter data is padded with zeros). */
        public synchronized void putBlock(int serviceCode, int blockNumber, byte[] data) {
            services.add(serviceCode);
            blocks.put(key(serviceCode, blockNumber), toBlock(data));
        }

        /** The block's current contents, or null if the card has no such block. */
        public synchronized byte[] getBlock(int serviceCode, int blockNumber) {
            byte[] data = blocks.get(key(serviceCode, blockNumber));
            return data == null ? null : data.clone();
        }

        /** One read of several blocks, answered in the order asked. */
        public synchronized byte[][] readBlocks(List<Block> list) throws FelicaException {
            List<byte[]> result = new ArrayList<byte[]>();
            for (Block block : list) {
                result.add(find(FelicaException.ID_READ_ERROR, block).clone());
            }
            return result.toArray(new byte[0][]);
        }

        /** One write of several blocks; nothing is written unless every block exists. */
        public synchronized void writeBlocks(List<BlockData> list) throws FelicaException {
            for (BlockData blockData : list) {
                find(FelicaException.ID_WRITE_ERROR, blockData.getBlock());
            }
            for (BlockData blockData : list) {
                Block block = blockData.getBlock();
                blocks.put(key(block.getServiceCode(), block.getBlockNumber()),
                        toBlock(blockData.getData().getBytes()));
            }
        }

        private byte[] find(int id, Block block) throws FelicaException {
            if (!services.contains(block.getServiceCode())) {
                throw new FelicaException(id, FelicaException.TYPE_SERVICE_NOT_FOUND, "service not found");
            }
            byte[] data = blocks.get(key(block.getServiceCode(), block.getBlockNumber()));
            if (data == null) {
                throw new FelicaException(id, FelicaException.TYPE_BLOCK_NOT_FOUND, "block not found");
            }
            return data;
        }

        private static long key(int serviceCode, int blockNumber) {
            return ((long) serviceCode << 32) | (blockNumber & 0xFFFFFFFFL);
        }

        private static byte[] toBlock(byte[] data) {
            byte[] block = new byte[BLOCK_SIZE];
            System.arraycopy(data, 0, block, 0, Math.min(data.length, BLOCK_SIZE));
            return block;
        }
    }
}
