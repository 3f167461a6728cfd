/*
 * Holds four int arrays, each null until assigned.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class ValueBuffers {
    int[] address = null;
    int[] dataSize = null;
    int[] numOfData = null;
    int[] addressStep = null;
}
