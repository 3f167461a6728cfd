package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.Hashtable;

/**
 * Maps a name to a table of sub-keys and values; a repeated sub-key overwrites the earlier value.
 */
class ParamTable {
    private Hashtable entries;
    private int mode;

    ParamTable() {
        this(0);
    }

    ParamTable(int i) {
        this.mode = i;
        this.entries = new Hashtable();
    }

    void addEntry(String str, String str2, String str3) {
        Hashtable hashtable = (Hashtable) this.entries.get(str);
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        hashtable.put(str2, str3);
        this.entries.put(str, hashtable);
    }
}
