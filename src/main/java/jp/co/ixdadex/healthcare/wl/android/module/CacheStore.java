/*
 * Keeps byte records as app-private files named VITAL_CACHE_<timestamp>.DAT behind one shared
 * instance. save writes a record after checking the file count on disk. scanCacheFiles rebuilds a
 * sorted in-memory list of cache names, which firstFileName, isEmpty and remove work on. load
 * returns a file's first 16 bytes and loadBody returns the rest. The list changes only through
 * scanCacheFiles and remove, so files saved after the last scan are not in it until the next scan.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.content.Context;
import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

class CacheStore {
	/**
	 * This is the single shared instance. The Context and Intent from the first getInstance call
	 * are kept, and arguments passed to later calls are ignored.
	 */
	private static CacheStore This = null;
    private ArrayList cacheFiles = new ArrayList();
    private Context context = null;
    private Intent intent = null;
    
    private CacheStore(Context ctx, Intent intt) {
    	context = ctx;
    	intent = intt;
    }

    /**
     * シングルトンインスタンス取得
     * @param ctx
     * @param intt
     * @return
     */
    public static synchronized CacheStore getInstance(Context ctx, Intent intt) {
    	// The method is synchronized, so concurrent first calls cannot create two instances.
    	if (This == null) {
    		This = new CacheStore(ctx, intt);
    	}
    	return This;
    }

	/**
     * 保存ファイル名作成
     * @return
     */
    public String createFileName() {
    	// The name carries a millisecond timestamp, so two saves in the same millisecond produce
    	// the same file name.
    	Calendar cal = Calendar.getInstance();
    	return new StringBuilder("VITAL_CACHE_")
    	        .append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(cal.getTime()))
    	        .append(".DAT").toString();
    }

    /** 
     * キャッシュ保存
     * @param dt
     * @param attachment
     * @throws DeviceException
     */
    public void save(byte[] dt, byte[] attachment) throws DeviceException {
    	// The count comes from the files on disk, not from the scanned list. A save is allowed
    	// while 13 or fewer cache files exist, so at most 14 can exist; the 15th save fails with
    	// code 19.
    	int before = count();
    	if (before > 13) {
    		// 保存件数を超えた場合はエラーを返す
    		throw new DeviceException(19, "over the limit of cache");
    	}
        
    	FileOutputStream os = null;
        try {
            // request バイト配列を結合する
            byte[] f = new byte[dt.length + attachment.length];
            System.arraycopy(dt, 0, f, 0, dt.length);
            System.arraycopy(attachment, 0, f, dt.length, attachment.length);

            // キャッシュファイルにバイト配列を書き込む
            String fileName = createFileName();
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            os.write(f);

        } catch (FileNotFoundException e) {
        	throw new DeviceException(29, "file not found");
        } catch (IOException e) {
        	throw new DeviceException(29, "cache io exception");
        } catch (Throwable e) {
        	throw new DeviceException(29, e.getMessage());
        } finally {
            // Errors from close are swallowed so they do not replace the real outcome.
            if (os != null) {
                try {
                	os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * キャッシュファイル読み出し
     * @param fileName
     * @return
     */
    public byte[] load(String fileName) throws DeviceException {
        byte data[] = null;
        FileInputStream stream = null;
    	try {
        	stream = context.openFileInput(fileName);
    		
    		// available() on a local file input stream reports the remaining bytes, so a file
    		// shorter than 16 bytes is reported as code 20.
    		if (stream.available() < 16) {
                throw new DeviceException(20, "cache corrupted");
    		}

        	data = new byte[16];
    		stream.read(data, 0, data.length);
        } catch (DeviceException e) {
        	throw e;
        } catch (FileNotFoundException e) {
        	// Read-side failures use code 30, while save uses 29.
        	throw new DeviceException(30, "file not found");
        } catch (IOException e) {
        	throw new DeviceException(30, "cache io exception");
        } catch (Throwable e) {
        	throw new DeviceException(30, e.getMessage());
        } finally {
            if (stream != null) {
                try {
                	stream.close();
                } catch (Exception e) {
                }
            }
        }
    	return data;
    }
    
    /**
     * キャッシュファイル名前取得
     * @return キャッシュあり：true
     */
    public Boolean scanCacheFiles() {
    	Boolean ret = Boolean.FALSE;
    	// The list is cleared first, so names of files deleted on disk drop out on each scan.
    	cacheFiles.clear();
    	
    	String[] files = context.fileList();
    	for (int i=0; i<files.length; i++) {
    		if (files[i].startsWith("VITAL_CACHE_")) {
    			cacheFiles.add(files[i]);
    		}
		}

    	if (cacheFiles.isEmpty() == false) {
        	ret = Boolean.TRUE;
        	// After sorting, the oldest cache file comes first, and firstFileName returns it.
        	Collections.sort(cacheFiles, new CacheNameComparator(this));
        }
    	return ret;
    }
    
    /**
     * キャッシュデータ読み込み
     * @param fileName 対象ファイル
     * @return
     */
    public byte[] loadBody(String fileName) throws DeviceException {
        byte data[] = null;
        FileInputStream stream = null;
        
        try {
    		stream = context.openFileInput(fileName);
    		// ヘッダ部分を差し引いて本体データ部分のサイズを取得する
    		int contentSize = stream.available()-16;
        
    		data = new byte[contentSize];
    		stream.skip(16);
            int size = stream.read(data, 0, data.length);
    		// A file of exactly 16 bytes has an empty body, and the read then returns 0, which is
    		// reported as code 20. A file under 16 bytes makes a negative array size, whose
    		// exception falls into the Throwable clause as code 30.
    		if(size <= 0) {
                throw new DeviceException(20, "cache corrupted");
    		}
        } catch (DeviceException e) {
        	throw e;
        } catch (FileNotFoundException e) {
        	throw new DeviceException(30, "file not found");
        } catch (IOException e) {
        	throw new DeviceException(30, "cache io exception");
        } catch (Throwable e) {
        	throw new DeviceException(30, e.getMessage());
        } finally {
            if (stream != null) {
                try {
                	stream.close();
                } catch (Exception e) {
                }
            }
        }
    	return data;
    }

    /**
     * キャッシュ件数取得
     * @return
     */
    public int count() {
        // Counts files on disk and does not depend on scanCacheFiles having run.
        String[] files = context.fileList();
        int cnt = 0;
        for (String s : files) {
            if (s.startsWith("VITAL_CACHE_")) {
                cnt += 1;
            }
        }
        return cnt;
    }

    /**
     * 指定キャッシュ削除
     * @param fileName
     */
    public void remove(String fileName) {
    	// The file is deleted only if it exists, and only the first matching name is removed from
    	// the list.
    	if (context.getFileStreamPath(fileName).exists()) context.deleteFile(fileName);

    	for (int i=0; i<cacheFiles.size(); i++) {
    		String s = (String)cacheFiles.get(i);
    		if (fileName != null && fileName.equals(s)) {
    			cacheFiles.remove(i);
    			break;
    		}
    	}
    }
    
    public String firstFileName() {
    	// Returns the oldest name from the last scan, or "" when the list is empty.
    	return !(cacheFiles.isEmpty()) ? (String) cacheFiles.get(0) : "";
    }

    public boolean isEmpty() {
    	return cacheFiles.isEmpty();
    }
}
