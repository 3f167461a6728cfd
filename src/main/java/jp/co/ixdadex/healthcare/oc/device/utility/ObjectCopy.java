/*
 * Deep-copies Bundles and ArrayLists by mutual recursion. Each method starts from a shallow copy,
 * then replaces every nested Bundle or ArrayList with its own recursive copy. All other values
 * stay shared with the source.
 */
package jp.co.ixdadex.healthcare.oc.device.utility;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * オブジェクトコピーユーティリティークラス.
 */
public class ObjectCopy {

    private static final String TAG = ObjectCopy.class.getSimpleName();

    /**
     * Bundle型オブジェクトのディープコピーを行う.
     *
     * @param bundle コピー対象Bundle
     * @return コピー結果
     */
    public static Bundle deepCopy(Bundle bundle) {
        Bundle copyBundle = new Bundle(bundle);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                copyBundle.putBundle(key, deepCopy((Bundle) value));
            } else if (value instanceof ArrayList<?>) {
                // Every nested list is stored with putParcelableArrayList, whatever its elements
                // are.
                copyBundle.putParcelableArrayList(key, deepCopy((ArrayList) value));
            }
        }
        return copyBundle;
    }

    /**
     * ArrayList<?>型オブジェクトのディープコピーを行う.
     *
     * @param list コピー対象リスト
     * @return コピー結果
     */
    public static ArrayList deepCopy(ArrayList list) {
        // The copy constructor gives the same size and order, so set(i) replaces exactly the
        // element read at index i.
        ArrayList<Object> deepCopy = new ArrayList<Object>(list);
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof Bundle) {
                deepCopy.set(i, deepCopy((Bundle) o));
            } else if (o instanceof ArrayList<?>) {
                deepCopy.set(i, deepCopy((ArrayList<?>) o));
            }
        }
        return deepCopy;
    }
}
