/*
 * Maps six fixed {offset, size} rows onto file sp0 through the inherited SpFileStorage record
 * methods.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

final class BasicSpStorage extends SpFileStorage {
    /**
     * Row 2 holds 37-byte records from offset 32, and rows 0 and 3 to 5 are single bytes.
     */
    private int[][] basicLayout = {new int[]{0, 1}, new int[]{16, 15}, new int[]{32, 37}, new int[]{160, 1}, new int[]{176, 1}, new int[]{192, 1}};

    public BasicSpStorage(Context context) {
        this.context = context;
        this.layout = this.basicLayout;
        this.primaryFile = 0;
    }
}
