/*
 * Plain holder of read and write addresses, sizes and per-item arrays for the pointer, unsend and
 * info areas. Every field is package-private and starts at zero or null, and no checks are made on
 * the values assigned.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

class DeviceSettings {
    int clearEachData = 0;
    int topReadAddress = 0;
    int topWriteAddress = 0;
    int readSize = 0;
    int writeSize = 0;
    int unsendSize = 0;
    int[] pointerByteOffsetRead = null;
    int[] pointerByteOffsetWrite = null;
    String[] pointerBitLayout = null;
    int[] pointerPosCorrection = null;
    int[] pointerMin = null;
    int[] pointerMax = null;
    int[] unsendByteOffsetRead = null;
    int[] unsendByteOffsetWrite = null;
    String[] unsendBitLayout = null;
    int[] unsendMin = null;
    int infoTopReadAddress = 0;
    int infoTopWriteAddress = 0;
    int infoNumOfBlocks = 0;
    int[] infoBlockAddressOffset = null;
    int[] infoBlockSize = null;
    int[] pointerClearValue = null;
    int[] unsendClearValue = null;
}
