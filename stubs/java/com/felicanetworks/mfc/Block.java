/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

/**
 * One 16-byte block of a card: a service code and a block number within that service.
 */
public class Block {
    private final int serviceCode;
    private final int blockNumber;

    public Block(int serviceCode, int blockNumber) {
        this.serviceCode = serviceCode;
        this.blockNumber = blockNumber;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public int getBlockNumber() {
        return blockNumber;
    }
}
