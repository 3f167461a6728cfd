/*
 * Keeps a bulk byte area in sp1 and, in sp2, count, entry and per-entry header fields laid out by
 * a five-row table. writePrimary and readPrimary move raw bytes at absolute offsets in sp1.
 * writeEntryHeader stores two integers per entry, which readEntryStart and readEntryLimit read
 * back. clearAll and hasAllFiles act on both files together.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

final class UserSpStorage extends SpFileStorage {
    /**
     * Rows 0 and 1 are 4-byte fields at 0 and 4, row 2 is 19 bytes from 32, and rows 3 and 4 are
     * 4-byte header fields from 64 and 68.
     */
    private int[][] userLayout = {new int[]{0, 4}, new int[]{4, 4}, new int[]{32, 19}, new int[]{64, 4}, new int[]{68, 4}};

    public UserSpStorage(Context context) {
        this.context = context;
        this.layout = this.userLayout;
        this.primaryFile = 1;
        this.secondaryFile = 2;
    }

    public int readCount() throws StorageException {
        // Reads back the 4-byte value that writeCount stored at offset 4 of sp2.
        byte[] bytes = readFileBytes(this.secondaryFile, this.layout[1][offsetColumn], this.layout[1][sizeColumn]);
        return ByteUtils.bytesToInt(bytes, 0, this.layout[1][sizeColumn]);
    }

    public void writeCount(byte[] data) throws StorageException {
        // Only data.length is stored, not the bytes themselves, so a 300-byte array writes 300.
        writeFile(this.secondaryFile, this.layout[1][offsetColumn], ByteUtils.intToBytes(data.length, this.layout[1][sizeColumn]));
    }

    public void clearAll() throws StorageException {
        clearFile(this.primaryFile);
        clearFile(this.secondaryFile);
    }

    /**
     * Writes from offset 0 without truncating, so bytes past data.length left by an earlier,
     * longer write remain.
     */
    public void writePrimary(byte[] data) throws StorageException {
        writeFile(this.primaryFile, 0, data);
    }

    public boolean hasAllFiles() {
        return fileExists(this.primaryFile) && fileExists(this.secondaryFile);
    }

    // Entries in the secondary file are 48 bytes apart.
    public byte[] readEntry(int row, int entry) throws StorageException {
        // Entry 2 of row 2 is read from offset 32 + 96 = 128.
        return readFileBytes(this.secondaryFile, this.layout[row][offsetColumn] + (entry * 48), this.layout[row][sizeColumn]);
    }

    public void writeEntry(int row, int entry, byte[] data) throws StorageException {
        int size = this.layout[row][sizeColumn];
        byte[] block = new byte[size];
        // Shorter data is zero-padded and longer data is cut to the row size.
        System.arraycopy(data, 0, block, 0, data.length < size ? data.length : size);
        writeFile(this.secondaryFile, this.layout[row][offsetColumn] + (entry * 48), block);
    }

    // Entry headers are 8 bytes apart: two 4-byte values per entry.
    public void writeEntryHeader(int entry, int start, int length) throws StorageException {
        // writeEntryHeader(2, 1000, 50) stores 1000 at offset 80 and 50 at offset 84.
        writeFile(this.secondaryFile, this.layout[3][offsetColumn] + (entry * 8), ByteUtils.intToBytes(start, this.layout[3][sizeColumn]));
        writeFile(this.secondaryFile, this.layout[4][offsetColumn] + (entry * 8), ByteUtils.intToBytes(length, this.layout[4][sizeColumn]));
    }

    public int readEntryStart(int entry) throws StorageException {
        byte[] bytes = readFileBytes(this.secondaryFile, this.layout[3][offsetColumn] + (entry * 8), this.layout[3][sizeColumn]);
        return ByteUtils.bytesToInt(bytes, 0, this.layout[3][sizeColumn]);
    }

    public byte[] readPrimary(int offset, int length) throws StorageException {
        return readFileBytes(this.primaryFile, offset, length);
    }

    /**
     * Returns the second header value, the one passed as length to writeEntryHeader.
     */
    public int readEntryLimit(int entry) throws StorageException {
        byte[] bytes = readFileBytes(this.secondaryFile, this.layout[4][offsetColumn] + (entry * 8), this.layout[4][sizeColumn]);
        return ByteUtils.bytesToInt(bytes, 0, this.layout[4][sizeColumn]);
    }
}
