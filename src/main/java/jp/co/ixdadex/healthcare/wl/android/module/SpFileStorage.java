package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

// Stores fixed-layout records in private "sp<n>" files; layout rows are {offset, size}.
class SpFileStorage {
    /**
     * Files live in the app's private files directory as "sp<n>".
     */
    protected Context context;
    protected final int offsetColumn = 0;
    protected final int sizeColumn = 1;
    protected int[][] layout = null;
    protected int primaryFile = -1;
    protected int secondaryFile = -1;

    protected SpFileStorage() {
    }

    /**
     * Only sp0 (512 bytes) and sp2 (102944 bytes) are pre-filled with zeros; other numbers are
     * left absent.
     */
    private void createFileIfMissing(int i) throws StorageException {
        String str = this.context.getFilesDir().getAbsolutePath() + "/sp" + i;
        if (new File(str).exists()) {
            return;
        }
        int i2;
        if (i == 0) {
            i2 = 512;
        } else if (i == 2) {
            i2 = 102944;
        } else {
            return;
        }
        byte[] bArr = new byte[i2];
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(this.context.openFileOutput("sp" + i, 0));
            bufferedOutputStream.write(bArr, 0, bArr.length);
            bufferedOutputStream.flush();
        } catch (Throwable th) {
            // A close failure here replaces the creation error.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new StorageException(StorageException.WRITE_ERROR, "file close failed");
                }
            }
            throw new StorageException(StorageException.WRITE_ERROR, "creating file failed");
        }
        try {
            bufferedOutputStream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new StorageException(StorageException.WRITE_ERROR, "file close failed");
        }
    }

    /**
     * Reads from the secondary file; the row's size sets how many bytes form the integer.
     */
    public int readInt(int i) throws StorageException {
        byte[] readFileBytes = readFileBytes(this.secondaryFile, this.layout[i][0], this.layout[i][1]);
        return ByteUtils.bytesToInt(readFileBytes, 0, this.layout[i][1]);
    }

    public void writeInt(int i, int i2) throws StorageException {
        writeFile(this.secondaryFile, this.layout[i][0], ByteUtils.intToBytes(i2, this.layout[i][1]));
    }

    /**
     * Pads with zeros or truncates to the row size; record i2 starts at offset + size * i2, so row
     * {32, 37} puts record 3 at 143.
     */
    public void writeBlock(int i, int i2, byte[] bArr) throws StorageException {
        int i3 = this.layout[i][1];
        byte[] bArr2 = new byte[i3];
        if (bArr.length < i3) {
            System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
        } else {
            System.arraycopy(bArr, 0, bArr2, 0, i3);
        }
        writeFile(this.primaryFile, this.layout[i][0] + (i3 * i2), bArr2);
    }

    public byte[] readRawBytes(int i, int i2, int i3) throws StorageException {
        return readFileBytes(this.primaryFile, i, i3);
    }

    /**
     * An absent file is not an error; only a failed delete throws.
     */
    public void clearFile(int i) throws StorageException {
        String str = this.context.getFilesDir().getAbsolutePath() + "/sp" + i;
        File file = new File(str);
        if (file.exists() && !file.delete()) {
            throw new StorageException(StorageException.WRITE_ERROR, "file clear failed");
        }
    }

    // Creates the file if needed, then writes at the given offset; both steps share up to three attempts.
    public boolean writeFile(int i, int i2, byte[] bArr) throws StorageException {
        String str = this.context.getFilesDir().getAbsolutePath() + "/sp" + i;
        File file = new File(str);
        boolean exists;
        int i3 = 0;
        while (true) {
            try {
                if (file.exists()) {
                    exists = true;
                    break;
                }
                exists = file.createNewFile();
            } catch (Throwable th) {
                i3++;
                if (i3 == 3) {
                    exists = false;
                    break;
                }
                continue;
            }
            if (exists) {
                break;
            }
            i3++;
            if (i3 == 3) {
                break;
            }
        }
        if (!exists) {
            throw new StorageException(StorageException.WRITE_ERROR, "create file failed");
        }
        while (true) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                // Writing past the current end extends the file.
                randomAccessFile.seek(i2);
                randomAccessFile.write(bArr, 0, bArr.length);
            } catch (Throwable th) {
                i3++;
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new StorageException(StorageException.WRITE_ERROR, "file close failed");
                    }
                }
                if (i3 == 3) {
                    throw new StorageException(StorageException.WRITE_ERROR, "write to file failed");
                }
                continue;
            }
            try {
                randomAccessFile.close();
                // Returns only true; every failure throws.
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                throw new StorageException(StorageException.WRITE_ERROR, "file close failed");
            }
        }
    }

    /**
     * Record i2 of row i starts at offset + size * i2 in the primary file.
     */
    public byte[] readItem(int i, int i2) throws StorageException {
        return readFileBytes(this.primaryFile, this.layout[i][0] + (this.layout[i][1] * i2), this.layout[i][1]);
    }

    // Reads up to three times; returns null when the offset lies beyond the end of the file.
    public byte[] readFileBytes(int i, int i2, int i3) throws StorageException {
        String str = this.context.getFilesDir().getAbsolutePath() + "/sp" + i;
        File file = new File(str);
        int i4 = 0;
        // Only sp0 and sp2 are pre-filled; opening in "rw" mode below creates any other file
        // empty.
        if (!file.exists()) {
            createFileIfMissing(i);
        }
        while (true) {
            byte[] bArr;
            int read;
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                randomAccessFile.seek(i2);
                bArr = new byte[i3];
                // A short read leaves the remaining bytes zero.
                read = randomAccessFile.read(bArr, 0, i3);
            } catch (Throwable th) {
                i4++;
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new StorageException(StorageException.READ_ERROR, "file close failed");
                    }
                }
                if (i4 == 3) {
                    throw new StorageException(StorageException.READ_ERROR, "read file failed");
                }
                continue;
            }
            try {
                randomAccessFile.close();
            } catch (Exception e2) {
                e2.printStackTrace();
                throw new StorageException(StorageException.READ_ERROR, "file close failed");
            }
            // Read returns -1 when the offset is at or past the end, including on a newly created
            // empty file.
            if (read < 0) {
                return null;
            }
            return bArr;
        }
    }

    public boolean fileExists(int i) {
        String str = this.context.getFilesDir().getAbsolutePath() + "/sp" + i;
        return new File(str).exists();
    }
}
