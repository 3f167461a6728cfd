/*
 * Reads and writes byte ranges of numbered app-private files through RandomAccessFile, at offsets
 * taken from a subclass's layout table. A subclass sets context, layout and the file numbers
 * before any call. Record methods use primaryFile and integer-field methods use secondaryFile.
 * Each call rebuilds the path from getFilesDir and closes its file before returning, so no handle
 * is kept open between calls. Reading a missing sp0 or sp2 first creates it zero-filled; writing
 * creates any missing file empty.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

// Stores fixed-layout records in private "sp<n>" files; layout rows are {offset, size}.
class SpFileStorage {
    protected Context context;
    /**
     * These are column indexes into each layout row: column 0 holds the byte offset and column 1
     * the byte size.
     */
    protected final int offsetColumn = 0;
    protected final int sizeColumn = 1;
    protected int[][] layout = null;
    /**
     * Both file numbers stay -1 unless a subclass assigns them.
     */
    protected int primaryFile = -1;
    protected int secondaryFile = -1;

    protected SpFileStorage() {
    }

    /**
     * Creates a zero-filled sp0 of 512 bytes or sp2 of 102944 bytes; any other number, or a file
     * that already exists, is left alone. A failed write closes the stream and throws WRITE_ERROR.
     */
    private void createFileIfMissing(int fileNumber) throws StorageException {
        String path = this.context.getFilesDir().getAbsolutePath() + "/sp" + fileNumber;
        if (new File(path).exists()) {
            return;
        }
        int size;
        if (fileNumber == 0) {
            size = 512;
        } else if (fileNumber == 2) {
            size = 102944;
        } else {
            return;
        }
        byte[] zeros = new byte[size];
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(this.context.openFileOutput("sp" + fileNumber, Context.MODE_PRIVATE));
            bufferedOutputStream.write(zeros, 0, zeros.length);
            bufferedOutputStream.flush();
        } catch (Throwable th) {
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
     * Reads the row's size in bytes at the row's offset in secondaryFile and converts them with
     * ByteUtils.bytesToInt.
     */
    public int readInt(int row) throws StorageException {
        byte[] bytes = readFileBytes(this.secondaryFile, this.layout[row][offsetColumn], this.layout[row][sizeColumn]);
        return ByteUtils.bytesToInt(bytes, 0, this.layout[row][sizeColumn]);
    }

    /**
     * Inverse of readInt: the value is encoded to the row's size and written at the row's offset
     * in secondaryFile.
     */
    public void writeInt(int row, int value) throws StorageException {
        writeFile(this.secondaryFile, this.layout[row][offsetColumn], ByteUtils.intToBytes(value, this.layout[row][sizeColumn]));
    }

    /**
     * Pads with zeros or truncates to the row size; a record starts at offset + size * record, so row
     * {32, 37} puts record 3 at 143.
     */
    public void writeBlock(int row, int record, byte[] data) throws StorageException {
        int size = this.layout[row][sizeColumn];
        byte[] block = new byte[size];
        if (data.length < size) {
            System.arraycopy(data, 0, block, 0, data.length);
        } else {
            System.arraycopy(data, 0, block, 0, size);
        }
        writeFile(this.primaryFile, this.layout[row][offsetColumn] + (size * record), block);
    }

    /**
     * Reads length bytes at an absolute offset of primaryFile, without using the layout.
     */
    public byte[] readRawBytes(int offset, int entry, int length) throws StorageException {
        return readFileBytes(this.primaryFile, offset, length);
    }

    /**
     * A missing file counts as cleared and only a failed delete throws; a later readFileBytes
     * recreates sp0 or sp2 zero-filled.
     */
    public void clearFile(int fileNumber) throws StorageException {
        String path = this.context.getFilesDir().getAbsolutePath() + "/sp" + fileNumber;
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            throw new StorageException(StorageException.WRITE_ERROR, "file clear failed");
        }
    }

    // Creates the file if needed, then writes at the given offset; both steps share up to three attempts.
    public boolean writeFile(int fileNumber, int offset, byte[] data) throws StorageException {
        String path = this.context.getFilesDir().getAbsolutePath() + "/sp" + fileNumber;
        File file = new File(path);
        boolean exists;
        // attempts is shared between the create loop and the write loop, so two failed creates
        // leave only one write attempt.
        int attempts = 0;
        while (true) {
            try {
                // createNewFile returning false counts as a failed attempt; if another caller made
                // the file meanwhile, the next pass finds it and stops.
                if (file.exists()) {
                    exists = true;
                    break;
                }
                exists = file.createNewFile();
            } catch (Throwable th) {
                attempts++;
                if (attempts == 3) {
                    exists = false;
                    break;
                }
                continue;
            }
            if (exists) {
                break;
            }
            attempts++;
            if (attempts == 3) {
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
                // Seeking past the end and writing extends the file, and because the file is never
                // truncated, bytes beyond the written range are kept.
                randomAccessFile.seek(offset);
                randomAccessFile.write(data, 0, data.length);
            } catch (Throwable th) {
                attempts++;
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new StorageException(StorageException.WRITE_ERROR, "file close failed");
                    }
                }
                if (attempts == 3) {
                    throw new StorageException(StorageException.WRITE_ERROR, "write to file failed");
                }
                continue;
            }
            try {
                randomAccessFile.close();
                // Success always returns true; every failure throws instead.
                return true;
            } catch (Exception e2) {
                e2.printStackTrace();
                throw new StorageException(StorageException.WRITE_ERROR, "file close failed");
            }
        }
    }

    /**
     * A record of a row starts at offset + size * record in the primary file.
     */
    public byte[] readItem(int row, int record) throws StorageException {
        return readFileBytes(this.primaryFile, this.layout[row][offsetColumn] + (this.layout[row][sizeColumn] * record), this.layout[row][sizeColumn]);
    }

    // Reads up to three times; returns null when the offset lies beyond the end of the file.
    public byte[] readFileBytes(int fileNumber, int offset, int length) throws StorageException {
        String path = this.context.getFilesDir().getAbsolutePath() + "/sp" + fileNumber;
        File file = new File(path);
        int attempts = 0;
        // Only sp0 and sp2 get pre-created contents; for other numbers, "rw" mode below creates an
        // empty file, so the read returns null.
        if (!file.exists()) {
            createFileIfMissing(fileNumber);
        }
        while (true) {
            byte[] data;
            int read;
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "rw");
                randomAccessFile.seek(offset);
                // A short read near the end leaves the rest of data zero, and a length of 0
                // returns an empty array.
                data = new byte[length];
                read = randomAccessFile.read(data, 0, length);
            } catch (Throwable th) {
                attempts++;
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new StorageException(StorageException.READ_ERROR, "file close failed");
                    }
                }
                // There are up to three read attempts; a failed close throws at once without
                // retrying.
                if (attempts == 3) {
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
            // read returns -1 only when the offset is at or past the end, so a partial record is
            // still returned.
            if (read < 0) {
                return null;
            }
            return data;
        }
    }

    public boolean fileExists(int fileNumber) {
        String path = this.context.getFilesDir().getAbsolutePath() + "/sp" + fileNumber;
        return new File(path).exists();
    }
}
