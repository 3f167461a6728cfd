package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * Four parallel int arrays, left null until a caller assigns them.
 */
class ValueBuffers {
    int[] firstValues = null;
    int[] secondValues = null;
    int[] thirdValues = null;
    int[] fourthValues = null;
}
