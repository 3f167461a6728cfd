package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

/**
 * Primary is sp1, created empty on first access; secondary is sp2, pre-filled with 102944 zero
 * bytes.
 */
final class UserSpStorage extends SpFileStorage {
    private int[][] layout3 = {new int[]{0, 4}, new int[]{4, 4}, new int[]{32, 19}, new int[]{64, 4}, new int[]{68, 4}};

    public UserSpStorage(Context context) {
        this.context = context;
        this.layout = this.layout3;
        this.primaryFile = 1;
        this.secondaryFile = 2;
    }

    public int readCount() throws StorageException {
        byte[] readFileBytes = readFileBytes(this.secondaryFile, this.layout[1][0], this.layout[1][1]);
        return ByteUtils.bytesToInt(readFileBytes, 0, this.layout[1][1]);
    }

    /**
     * Stores the array's length, not its contents.
     */
    public void writeCount(byte[] bArr) throws StorageException {
        writeFile(this.secondaryFile, this.layout[1][0], ByteUtils.intToBytes(bArr.length, this.layout[1][1]));
    }

    /**
     * Reads afterwards recreate sp2 zero-filled and sp1 empty.
     */
    public void clearAll() throws StorageException {
        clearFile(this.primaryFile);
        clearFile(this.secondaryFile);
    }

    public void writePrimary(byte[] bArr) throws StorageException {
        // Overwrites from offset 0 without shortening a longer existing file.
        writeFile(this.primaryFile, 0, bArr);
    }

    public boolean hasAllFiles() {
        return fileExists(this.primaryFile) && fileExists(this.secondaryFile);
    }

    // Entries in the secondary file are 48 bytes apart.
    public byte[] readEntry(int i, int i2) throws StorageException {
        // Row 2 entry 3 starts at 32 + 3 * 48 = 176.
        return readFileBytes(this.secondaryFile, this.layout[i][0] + (i2 * 48), this.layout[i][1]);
    }

    public void writeEntry(int i, int i2, byte[] bArr) throws StorageException {
        int i3 = this.layout[i][1];
        byte[] bArr2 = new byte[i3];
        // Pads with zeros or truncates to the row size.
        System.arraycopy(bArr, 0, bArr2, 0, bArr.length < i3 ? bArr.length : i3);
        writeFile(this.secondaryFile, this.layout[i][0] + (i2 * 48), bArr2);
    }

    // Entry headers are 8 bytes apart: two 4-byte values per entry.
    public void writeEntryHeader(int i, int i2, int i3) throws StorageException {
        // Entry 2 writes its values at 64 + 16 = 80 and 68 + 16 = 84.
        writeFile(this.secondaryFile, this.layout[3][0] + (i * 8), ByteUtils.intToBytes(i2, this.layout[3][1]));
        writeFile(this.secondaryFile, this.layout[4][0] + (i * 8), ByteUtils.intToBytes(i3, this.layout[4][1]));
    }

    public int readEntryStart(int i) throws StorageException {
        byte[] readFileBytes = readFileBytes(this.secondaryFile, this.layout[3][0] + (i * 8), this.layout[3][1]);
        return ByteUtils.bytesToInt(readFileBytes, 0, this.layout[3][1]);
    }

    public byte[] readPrimary(int i, int i2) throws StorageException {
        return readFileBytes(this.primaryFile, i, i2);
    }

    public int readEntryLimit(int i) throws StorageException {
        byte[] readFileBytes = readFileBytes(this.secondaryFile, this.layout[4][0] + (i * 8), this.layout[4][1]);
        return ByteUtils.bytesToInt(readFileBytes, 0, this.layout[4][1]);
    }
}
