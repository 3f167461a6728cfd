/*
 * Two-level table in which each name maps to a Hashtable of subKey to value strings; mode is only
 * stored, and defaults to 0.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.Hashtable;

class ParamTable {
    private Hashtable entries;
    private int mode;

    ParamTable() {
        this(0);
    }

    ParamTable(int mode) {
        this.mode = mode;
        this.entries = new Hashtable();
    }

    /**
     * An existing subKey gets its value replaced; a new name gets its inner table on first use.
     */
    void addEntry(String name, String subKey, String value) {
        Hashtable values = (Hashtable) this.entries.get(name);
        if (values == null) {
            values = new Hashtable();
        }
        values.put(subKey, value);
        this.entries.put(name, values);
    }
}
