/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

import java.util.ArrayList;

/**
 * The blocks one write fills, in order.
 */
public class BlockDataList extends ArrayList<BlockData> {
}
