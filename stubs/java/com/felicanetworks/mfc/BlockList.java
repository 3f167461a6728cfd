/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

import java.util.ArrayList;

/**
 * The blocks one read asks for, in order.
 */
public class BlockList extends ArrayList<Block> {
}
