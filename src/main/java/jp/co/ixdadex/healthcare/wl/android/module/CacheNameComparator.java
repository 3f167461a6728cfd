/*
 * Orders cache file names by plain String.compareTo. Names share a fixed prefix followed by a
 * yyyyMMddHHmmssSSS timestamp, so this ordering puts the oldest first.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.util.Comparator;

class CacheNameComparator implements Comparator {
	final CacheStore owner;
	
	CacheNameComparator(CacheStore store) {
		super();
        owner = store;
	}

    public int compareNames(String s, String s1) {
        return s.compareTo(s1);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Casts both arguments to String, so sorting a list with other element types throws
        // ClassCastException.
        return compareNames((String)lhs, (String)rhs);
    }
}
