/*
 * Stores fixed-size byte records in app-private files named wlblesp plus a file number, in the
 * directory from getFilesDir. A memory map of {offset, size} rows turns a record code and index
 * into a byte position, and getData and setData do that arithmetic. read and write reopen the file
 * on each call, creating it zero-filled on first use. The Context constructor selects file 0 with
 * its single row, and each file access is tried up to three times before WLErrSPException is
 * thrown.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

@SuppressLint("SdCardPath")
class WLDataFileAccess
{
    static final  int ID_AUTH_KEY = 0;

    /**
     * Sizes given to newly created files: file 0 gets 512 bytes and any other number the larger
     * size. They cap nothing, since writes past the end extend the file.
     */
    private static final int SP_COMMON_FILE_SIZE     = 512;
    private static final int SP_NSTRUMENT_FILE_SIZE  = 102944;

    private static final int SP_POS_COMMON      = 0;

    private static final String SPFILENAME = "wlblesp";

    private static final int MAX_RETRY_COUNT = 3;

    /**
     * One {offset, size} row per record code: code 0 starts at byte 0 and is 37 bytes long, so
     * indexes 0 to 12 fit within a 512-byte file (index 12 ends at byte 481).
     */
    private static int[][] map =
        {
            {SP_POS_COMMON,     37},       // 共通設定
        };

    protected int[][] memmap;   // 取得対象メモリーマップ
    protected int spno;
    
    protected static final int IDX_OFFSET = 0;
    protected static final int IDX_SIZE   = 1;

    /**
     * Leaves memmap null and spno -1, so both must be assigned before getData or setData, which
     * dereference memmap.
     */
    protected WLDataFileAccess()
    {
        memmap = null;
        spno = -1;
    }

    protected Context context;
    /************************************************************************/
    /* WLDataFileAccessのコンストラクタ(共通設定用)                                            */
    /************************************************************************/
    WLDataFileAccess(Context cx)
    {
        context = cx;
        memmap = map;
        spno = 0;
    }
    
    /************************************************************************/
    /* SPファイルの作成                                       */
    /************************************************************************/
    private void makeSPFile(int n) throws WLErrSPException
    {
        // Does nothing when the file exists; otherwise it writes a zero-filled block through
        // openFileOutput in private mode, which lands at the same path that read and write check.
        String path = context.getFilesDir().getAbsolutePath() + "/"  + SPFILENAME + n;

        File f = new File(path);
        if (!f.exists())
        {
            int ars = n == 0 ? SP_COMMON_FILE_SIZE : SP_NSTRUMENT_FILE_SIZE;
            byte[] a = new byte[ars];
            BufferedOutputStream bos = null;

            try
            {
                bos = new BufferedOutputStream(
                          context.openFileOutput(SPFILENAME + n ,
                                                 Context.MODE_PRIVATE));
                /* 領域を確保する */
                bos.write(a, 0, a.length);
                bos.flush();
            }
            catch (Throwable tx)
            {
                throw new WLErrSPException(
                          WLEnumErrorType.WLAPIErrorConfFileWriteErrorType,
                          "creating file failed:"+ tx.getMessage());
            }
            finally
            {
                try
                {
                    if (bos != null)
                    {
                        bos.close();
                    }
                }
                catch (Exception e)
                {
                    WLUtilLogUtils.outputLog(e.getMessage());
                    throw new WLErrSPException(
                              WLEnumErrorType.WLAPIErrorConfFileWriteErrorType,
                              "file close failed");
                }
            }
        }
    }

    
    /************************************************************************/
    /* SP_FILEからの複数値読み込み                                          */
    /************************************************************************/
    byte[] getData(int code, int index) throws WLErrSPException
    {
        /* SPファイルより複数レコードからデータを読み込み、結果を返す */
        int    pos   = index * memmap[code][IDX_SIZE];
        // Record index times record size, plus the code's offset, gives the byte position; code 0,
        // index 2 reads 37 bytes from byte 74. Neither code nor index is range-checked.
        return read(spno, pos + memmap[code][IDX_OFFSET], memmap[code][IDX_SIZE]);
    }
    
    
    /************************************************************************/
    /* SP_FILEからの値読み込み                                              */
    /************************************************************************/
    byte[] read(int spno, int pos, int len) throws WLErrSPException
    {
        // Creates the file when missing, then makes a single read call of len bytes from pos. If
        // fewer bytes are available, the tail of the returned array stays zero; only a read
        // starting at or beyond end of file returns null.
        String path = context.getFilesDir().getAbsolutePath()
                   + "/"  + SPFILENAME + spno;
        RandomAccessFile raf = null;
        File f = new File(path);

        if (!f.exists())
        {
            /* ファイルが存在しないので作成する */
            makeSPFile(spno);
        }

        // Each failed attempt retries with a fresh open, and the exception is thrown only on the
        // third failure. The finally block closes the file after every attempt, and a close
        // failure throws even after a successful read, replacing its result.
        for (int loopcount = 0; loopcount < MAX_RETRY_COUNT; loopcount++)
        {
            try
            {
                raf = new RandomAccessFile(f, "rw");
                raf.seek(pos);
                byte[] b = new byte[len];
                if (raf.read(b, 0, len) >= 0)
                {
                    return b;
                }
                else
                {
                    return null;
                }
            }
            catch (Throwable tx)
            {
                /* リトライ回数を超えたら読み込み失敗とする */
                if ((loopcount + 1) == MAX_RETRY_COUNT)
                {
                    throw new WLErrSPException(
                              WLEnumErrorType.WLAPIErrorConfFileErrorType,
                              "read file failed");
                }
            }
            finally
            {
                try
                {
                    if (raf != null)
                    {
                        raf.close();
                    }
                }
                catch (Exception e)
                {
                    WLUtilLogUtils.outputLog(e.getMessage());
                    throw new WLErrSPException(
                              WLEnumErrorType.WLAPIErrorConfFileErrorType,
                              "file close failed");
                }
            }
        }
        return null;
    }

    /************************************************************************/
    /* SP_FILEへの複数値書き込み                                            */
    /************************************************************************/
    void setData(int code, int index, byte[] value) throws WLErrSPException
    {
        /* SPファイルの複数レコードへデータを書き込む(レコード長に合わせて切り詰め/0埋め) */
        int    pos   = index * memmap[code][IDX_SIZE];
        // The record buffer starts zero-filled, so a shorter value is padded and a longer one is
        // cut to the record size: a 10-byte value in a 37-byte record is followed by 27 zero
        // bytes.
        byte[] temp  = new byte[memmap[code][IDX_SIZE]];
        if (value.length < memmap[code][IDX_SIZE] )
        {
            System.arraycopy(value, 0, temp, 0, value.length);
        }
        else
        {
            System.arraycopy(value, 0, temp, 0, memmap[code][IDX_SIZE]);
        }
        // Uses the same index times size plus offset as getData, so both address the same bytes
        // for a given code and index.
        write(spno, pos + memmap[code][IDX_OFFSET], temp);
    }

    /************************************************************************/
    /* SP_FILEへの値書き込み                                                */
    /************************************************************************/
    boolean write(int spno, int pos, byte[] value) throws WLErrSPException
    {
        // Returns true once a write completes without exception, and writing past the current end
        // lengthens the file. Retries and close handling match read.
        String  path = context.getFilesDir().getAbsolutePath()
                    + "/"  + SPFILENAME + spno;
        RandomAccessFile raf = null;
        File f = new File(path);

        if (!f.exists())
        {
            /* ファイルが存在しないので作成する */
            makeSPFile(spno);
        }

        for (int loopcount = 0; loopcount < MAX_RETRY_COUNT; loopcount++)
        {
            try
            {
                raf = new RandomAccessFile(f, "rw");
                raf.seek((long)pos);
                raf.write(value, 0, value.length);
                return true;
            }
            catch (Throwable tx)
            {
                if ((loopcount + 1) == MAX_RETRY_COUNT)
                {
                    throw new WLErrSPException(
                        WLEnumErrorType.WLAPIErrorConfFileWriteErrorType,
                        "write to file failed:" + tx.getMessage());
                }
            }
            finally
            {
                try
                {
                    if (raf != null)
                    {
                        raf.close();
                    }
                }
                catch (Exception e)
                {
                    WLUtilLogUtils.outputLog(e.getMessage());
                    throw new WLErrSPException(
                              WLEnumErrorType.WLAPIErrorConfFileWriteErrorType,
                              "file close failed");
                }
            }
        }
        return false;
    }
}
