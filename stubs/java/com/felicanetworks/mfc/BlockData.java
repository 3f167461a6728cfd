/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

/**
 * A block and the data to write into it.
 */
public class BlockData {
    private final Block block;
    private final Data data;

    public BlockData(Block block, Data data) {
        this.block = block;
        this.data = data;
    }

    public Block getBlock() {
        return block;
    }

    public Data getData() {
        return data;
    }
}
