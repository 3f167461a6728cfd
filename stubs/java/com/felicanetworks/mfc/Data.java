/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

/**
 * Contents of one block.
 */
public abstract class Data {

    /** The block's bytes. */
    public abstract byte[] getBytes();
}
