/*
 * Sends diagnostic lines to DebugUtils.notifyDebugLog and to a pair of small rotating files in
 * app-internal storage. Each public entry point first checks a constant flag or sLogLevel;
 * outputLog then records the caller's stack position, time and thread on the calling thread and
 * hands the finished line to a single background thread. That thread opens, rotates and appends to
 * the current file. setContext must be called first, because without a context no file can be
 * resolved and lines meant for the file are dropped. The current file index is kept in
 * SharedPreferences, so it survives restarts.
 */
package jp.co.ixdadex.healthcare.oc.device.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * デバッグ用ログ出力機能
 */

@SuppressLint("SimpleDateFormat")
public class DebugLog {
    public static final String LOG_TAG = "OgscApp";
    /**
     * These switches are false constants, so the bodies of v, i and d never run.
     */
    public static final boolean IS_LOGGABLE_VERBOSE = false;
    public static final boolean IS_LOGGABLE_INFO = false;
    public static final boolean IS_LOGGABLE_DEBUG = false;
    public static final boolean IS_LOGGABLE_TEST = false;
    /**
     * Read once, when the class loads, from the log property for LOG_TAG; later changes to the
     * property are not seen.
     */
    public static final boolean IS_LOGGABLE_WARN = Log.isLoggable(LOG_TAG, Log.WARN);
    public static final boolean IS_LOGGABLE_ERROR = Log.isLoggable(LOG_TAG, Log.ERROR);

    /**
     * Values for logInternalInterface's inout argument; the LOG_SEND and LOG_RECIEVE numbers
     * overlap these and are told apart only by which method receives them.
     */
    public static final int LOG_START = 1;
    public static final int LOG_END = 2;
    public static final int LOG_CALLBACK = 3;
    public static final int LOG_BLE_API = 4;

    public static final int LOG_SEND = 1;
    public static final int LOG_RECIEVE = 2;

    private static final String LOG_HEADER_IN_START = "[IN][START]";
    private static final String LOG_HEADER_IN_END = "[IN][END]";
    private static final String LOG_HEADER_IN_CB = "[IN][CB]";
    private static final String LOG_HEADER_IN_BLE = "[IN][BLE_API]";

    private static final String LOG_HEADER_OUT_SND = "[OUT][SND]";
    private static final String LOG_HEADER_OUT_RCV = "[OUT][RCV]";
    private static final String LOG_HEADER_USER = "[USR]";
    private static final String LOG_HEADER_USER_ID = "[USRID]";
    private static final String LOG_HEADER_WARN = "[WARN]";
    private static final String LOG_HEADER_ERROR = "[ERR]";

    /**
     * Two files are kept, with index 0 or 1 in the name pattern, and a file is rotated once the
     * next line would bring it to 2048 bytes.
     */
    private static final int DEBUG_LOG_FILE_NUM = 2;
    private static final long LOG_FILE_SIZE_MAX_BYTES = 2 * 1024;
    private static final String LOG_FILE_DEBUG = "ogsc_ble_debug_%d.log";
    public static final String LOG_FILE_ZIP = "ogsc.zip";
    private static final String OCLDIR = "ocl";

    /**
     * One worker thread runs all file writes in submission order, and sTargetFile, sFileNo and
     * sPrefer are changed only inside those tasks.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private static final String TAG = "[OGSC]";
    /**
     * Nothing in this class sets isDebuggable to true, so each check that ORs it in depends only
     * on the other operand.
     */
    private static boolean isDebuggable = false;
    private static File sTargetFile = null;
    private static int sFileNo = 1;
    private static SharedPreferences sPrefer = null;
    private static Context sContext = null;
    private static final String FILE_NUMBER = "FileNumber";
    /**
     * File-output threshold compared with android.util.Log priorities (VERBOSE 2 up to ERROR 6); a
     * call writes when sLogLevel is at or below its level.
     */
    private static int sLogLevel = Log.WARN;

    /**
     * While isDebuggable is false, the requested level is overwritten and the threshold stays
     * Log.WARN: warnings and errors reach the file, but INFO user logs and DEBUG internal logs do
     * not.
     */
    public static void setLoggable(int level) {
        sLogLevel = level;

        if (!isDebuggable) {
            sLogLevel = Log.WARN;
        }
    }

    /**
     * Returns true for an existing writable regular file, or when a missing file is created now.
     * It returns false for a directory or a read-only file, and creating the file can throw
     * IOException.
     */
    private static boolean checkBeforeWriteFile(File file) throws IOException {
        if (file.exists()) {

            if (file.isFile() &&
                    file.canWrite()) {
                return true;
            }
        }
        else {
            return file.createNewFile();
        }
        return false;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    private static Context getContext() {
        return sContext;
    }

    /**
     * Resolves ogsc_ble_debug_<sFileNo>.log in the internal ocl folder; before setContext it
     * yields null.
     */
    private static File getFile() {
        File rtnFile = null;
        rtnFile = getInternalFile(String.format(Locale.US, LOG_FILE_DEBUG, sFileNo));

        return rtnFile;
    }

    private static File getInternalFile(String fileName ) {
        File rtnFile = null;
        Context context = getContext();

        if (context != null) {
            rtnFile = makeOclPath(context.getFilesDir());

            return new File(rtnFile, fileName);
        }

        return null;
    }

    /**
     * Gives a file only when a context is set, storage is mounted and the package's
     * requested-permission list contains WRITE_EXTERNAL_STORAGE; otherwise it gives null.
     */
    private static File getExternalFile(String fileName) {
        File rtnFile = null;
        Context context = getContext();

        if (context == null) {
            return null;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (hasPermission(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, context)) {

                rtnFile = makeOclPath(context.getExternalFilesDir(null));

                return new File(rtnFile, fileName);
            }
        }

        return null;
    }

    /**
     * Creates the ocl subfolder when it is missing; if mkdir fails, files go directly into
     * filesDir.
     */
    private static File makeOclPath(File filesDir) {
        String path = filesDir.getPath()
                + File.separator
                + OCLDIR;
        File file = new File(path);

        if (!file.exists()) {
            if (!file.mkdir()) {
                String logStr = "create dir error: " + path;

                return filesDir;
            }
        }

        return file;
    }

    /**
     * Lists the internal ocl folder without creating it. It needs setContext first, and listFiles
     * gives null when the folder does not exist.
     */
    public static File[] getLogFiles() {
        Context context = getContext();
        String path = context.getFilesDir().getPath()
                + File.separator
                + OCLDIR;
        File f = new File(path);

        return f.listFiles();
    }

    /**
     * A null file or a failed pre-write check yields a null stream, which outputLog treats as
     * nothing to write.
     */
    private static FileOutputStream getOutputStream(
            File file, boolean append ) throws IOException {
        FileOutputStream rtnStream = null;

        if (file == null) {
            return rtnStream;
        }

        if (checkBeforeWriteFile(file)) {
            rtnStream = new FileOutputStream(file, append);
        }

        return rtnStream;
    }

    /**
     * Looks for an exact name match in the permissions the package requests; a missing package or
     * a null list gives false.
     */
    private static boolean hasPermission(String permission, Context context) {
        if (permission == null || context == null) {
            return false;
        }

        String[] permissions =
                getPermissionList(context);

        if (permissions == null) {
            return false;
        }

        for (String perm : permissions) {
            if (perm.equals(permission)) {
                return true;
            }
        }

        return false;
    }

    private static String[] getPermissionList(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            return packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds "<rest> SimpleName ", where rest is the package name from index 33 onward, or empty
     * when the name is shorter than 33 characters.
     */
    public static String getLogTag(Class<?> clazz)
    {
        StringBuffer strTagBuf = new StringBuffer();
        strTagBuf.append("<");
        if( 33 <= clazz.getPackage().getName().length() )
        {
            strTagBuf.append(clazz.getPackage().getName().substring(33));
        }
        strTagBuf.append("> ").append(clazz.getSimpleName()).append(" ");
        return strTagBuf.toString();
    }
    /**
     * Skipped entirely while IS_LOGGABLE_VERBOSE is false; otherwise it forwards non-empty joined
     * text. i and d follow the same pattern with their own flags.
     */
    public static void v(String tag, String... messages) {
        if (IS_LOGGABLE_VERBOSE) {
            if (!TextUtils.isEmpty(concatenate(messages))) {
                if (IS_LOGGABLE_VERBOSE || isDebuggable) {
                    DebugUtils.notifyDebugLog(
                            getTag(tag), concatenate(messages));
                }
            }
        }
    }

    public static void i(String tag, String... messages) {
        if (IS_LOGGABLE_INFO) {
            if (!TextUtils.isEmpty(concatenate(messages))) {
                if (IS_LOGGABLE_INFO || isDebuggable) {
                    DebugUtils.notifyDebugLog(
                            getTag(tag), concatenate(messages));
                }
            }
        }
    }

    public static void d(String tag, String... messages) {
        if (IS_LOGGABLE_DEBUG) {
            if (!TextUtils.isEmpty(concatenate(messages))) {
                if (IS_LOGGABLE_DEBUG || isDebuggable) {
                    DebugUtils.notifyDebugLog(
                            getTag(tag), concatenate(messages));
                }
            }
        }
    }

    /**
     * Warnings go two ways independently: to notifyDebugLog when the WARN property was set at load
     * time, and to the file when sLogLevel is WARN or lower, which is the default.
     */
    public static void w(String tag, String... messages) {
        String message = concatenate(messages);

        if (IS_LOGGABLE_WARN || isDebuggable) {
            DebugUtils.notifyDebugLog(
                    getTag(tag), message);
        }

        if (sLogLevel <= Log.WARN) {
            logWarning(message);
        }
    }

    /**
     * Joins the pieces without separators; a null array gives an empty string, and a null piece is
     * appended as the text "null".
     */
    private static String concatenate(String[] strings) {
        StringBuffer strBuf = new StringBuffer();

        if (strings == null) {
            return strBuf.toString();
        }

        for (String str : strings) {
            strBuf.append(str);
        }
        return strBuf.toString();
    }

    public static void e(String tag, String... messages) {
        e(tag, null, messages);
    }

    /**
     * The throwable adds only its message to the file line and is not passed to notifyDebugLog;
     * the shorter overload passes null for it.
     */
    public static void e(String tag, Throwable e, String... messages) {
        if (IS_LOGGABLE_ERROR || isDebuggable) {
            DebugUtils.notifyDebugLog(getTag(tag), concatenate(messages));
        }

        if (sLogLevel <= Log.ERROR) {
            logError(e, messages);
        }
    }

    private static void logWarning(String... message) {
        outputLog(LOG_HEADER_WARN, concatenate(message), null);
    }

    private static void logError(Throwable e, String... message) {
        outputLog(LOG_HEADER_ERROR, concatenate(message), e);
    }

    /**
     * User actions and user IDs are written only when the threshold is INFO or lower, which
     * setLoggable does not allow while isDebuggable is false.
     */
    public static void logUserManipulation(String... message) {
        if (sLogLevel <= Log.INFO) {
            outputLog(LOG_HEADER_USER, concatenate(message), null);
        }
    }

    public static void logUserId(String... message) {
        if (sLogLevel <= Log.INFO) {
            outputLog(LOG_HEADER_USER_ID, concatenate(message), null);
        }
    }

    /**
     * Any way other than LOG_SEND is written with the receive header.
     */
    public static void logExternalInterface(int way, String... message) {
        if (sLogLevel <= Log.INFO) {
            String header = LOG_HEADER_OUT_RCV;

            if (way == LOG_SEND) {
                header = LOG_HEADER_OUT_SND;
            }

            outputLog(header, concatenate(message), null);
        }
    }

    /**
     * Values other than LOG_START, LOG_END and LOG_CALLBACK get the BLE header and are also passed
     * to d.
     */
    public static void logInternalInterface(int inout, String... message) {
        if (sLogLevel <= Log.DEBUG) {
            String head = concatenate(message);
            String header;

            if (inout == LOG_START) {
                header = LOG_HEADER_IN_START;
            }
            else if (inout == LOG_END) {
                header = LOG_HEADER_IN_END;
            }
            else if (inout == LOG_CALLBACK) {
                header = LOG_HEADER_IN_CB;
            }
            else {
                header = LOG_HEADER_IN_BLE;
                d(LOG_HEADER_IN_BLE, message);
            }

            outputLog(header, head, null);
        }
    }

    /**
     * Returns "MM-dd HH:mm:ss.mmm: Caller#method[line] => Class#method()[line] " using simple
     * class names, for the first stack frame outside this class and for the frame that called it.
     * If no such frame is found, it returns an empty string.
     */
    private static String getStackTraceInfo() {
        String strStackInfo = "";

        StringBuffer strStackBuf = new StringBuffer();

        String strFullClassName = "";
        String strMethodName = "";

        int intLineNumber = 0;

        // スタックトレース取得
        final StackTraceElement stStackTraceEls[] = (new Throwable()).getStackTrace();
        final int intMaxStack = stStackTraceEls.length;

        // スタックトレース情報の取得
        StackTraceElement currentStackTraceEl = null;

        int i;

        for (i = 0; i < intMaxStack; i++) {
            // indexOf is positive for any fully qualified name containing DebugLog, including its
            // anonymous Runnable, so those frames are skipped; a name without it gives -1 and ends
            // the search.
            if (0 >= stStackTraceEls[i].getClassName().indexOf("DebugLog")) {
                currentStackTraceEl = stStackTraceEls[i];
                break;
            }
        }

        if (currentStackTraceEl != null) {
            final String[] strSplitClassName = currentStackTraceEl.getClassName().split("\\\u002E");

            strFullClassName = strSplitClassName[strSplitClassName.length - 1];
            strMethodName = currentStackTraceEl.getMethodName();
            intLineNumber = currentStackTraceEl.getLineNumber();
        }

        if (!TextUtils.isEmpty(strFullClassName)) {
            Calendar calendar = Calendar.getInstance();

            // Calendar.MONTH counts from 0, hence the +1.
            strStackBuf.append(String.format(Locale.US, "%1$02d", calendar.get(Calendar.MONTH)+1));
            strStackBuf.append("-").append(String.format(Locale.US, "%1$02d", calendar.get(Calendar.DATE)));
            strStackBuf.append(" ").append(String.format(Locale.US, "%1$02d", calendar.get(Calendar.HOUR_OF_DAY)));
            strStackBuf.append(":").append(String.format(Locale.US, "%1$02d", calendar.get(Calendar.MINUTE)));
            strStackBuf.append(":").append(String.format(Locale.US, "%1$02d", calendar.get(Calendar.SECOND)));
            strStackBuf.append(".").append(String.format(Locale.US, "%1$03d", calendar.get(Calendar.MILLISECOND)));
            strStackBuf.append(": ");

            // The next frame is the caller of the frame found; if the stack ends there, only the
            // frame found is printed.
            final int intCallerIndex = i + 1;

            if (intCallerIndex < intMaxStack) {
                final String[] strSplitClassName =
                        stStackTraceEls[intCallerIndex].getClassName().split("\\\u002E");
                final String strCallerClassName = strSplitClassName[strSplitClassName.length - 1];

                strStackBuf.append(strCallerClassName);
                strStackBuf.append("#");
                strStackBuf.append(stStackTraceEls[intCallerIndex].getMethodName());
                strStackBuf.append("[");
                strStackBuf.append(stStackTraceEls[intCallerIndex].getLineNumber());
                strStackBuf.append("] => ");

            }

            strStackBuf.append(strFullClassName);
            strStackBuf.append("#");
            strStackBuf.append(strMethodName);
            strStackBuf.append("()");
            strStackBuf.append("[");
            strStackBuf.append(intLineNumber);
            strStackBuf.append("] ");
        }

        strStackInfo = strStackBuf.toString();

        return strStackInfo;
    }

    /**
     * Appends the thread name, or the thread id when the name is empty; outputLog's empty tag on
     * the main thread gives " [main] ".
     */
    private static String getTag( String tag ) {
        final String strThreadName = Thread.currentThread().getName();

        StringBuffer tagSb = new StringBuffer();

        tagSb.append(tag);
        tagSb.append(" ");

        tagSb.append("[");

        if (TextUtils.isEmpty(strThreadName)) {
            tagSb.append(Long.toString(Thread.currentThread().getId()));
        }
        else {
            tagSb.append(strThreadName);
        }

        tagSb.append("] ");

        return tagSb.toString();
    }

    /**
     * Adds the UTF-8 size of the new line to the file's current length, with a null or missing
     * file counting as 0. A 2000-byte file plus a 48-byte line reaches 2048 and triggers rotation.
     * UTF-8 is always supported, so the catch is never reached.
     */
    private static boolean isFileMaxSize( File file, String message ) {
        long size;

        if (file != null) {
            size = file.length();
        }
        else {
            size = 0;
        }

        try {
            size += message.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {

        }

        return (LOG_FILE_SIZE_MAX_BYTES <= size);

    }

    /**
     * Trace and thread tag are taken here, before submission, because inside the worker the stack
     * and thread name would belong to the executor.
     */
    private static void outputLog( String logType, String message, Throwable e ) {
        String head = logType + getTag("");
        final String traceInfo = getStackTraceInfo();

        sExecutor.submit( new Runnable() {
            public void run() {
                // Line layout: [OGSC], then the trace, the type header, the thread tag, the
                // message and the throwable's message, ending with a newline.
                StringBuffer buf = new StringBuffer();

                buf.append(TAG);
                buf.append(traceInfo);
                buf.append(head);

                if (message != null) {
                    buf.append(message);
                }

                if (e != null) {
                    buf.append(e.getMessage());
                }

                buf.append("\n");

                String logStr = buf.toString();
                PrintWriter writer = null;

                try {

                    // On the first write, the saved index is read (0 if it was never saved, which
                    // replaces the initial 1) and the file is resolved. With no context the line
                    // is dropped, and setup is tried again on the next write.
                    if (sTargetFile == null) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }

                        sPrefer = context.getSharedPreferences("prefer", Context.MODE_PRIVATE);
                        sFileNo = sPrefer.getInt(FILE_NUMBER, 0);
                        sTargetFile = getFile();
                    }

                    if (sTargetFile != null) {
                        // When the limit would be reached, the index flips between 0 and 1 and is
                        // saved synchronously, so a restart continues with the same file. The
                        // other file is deleted so it starts empty: if index 1 is full, (1+1)%2 =
                        // 0 and ogsc_ble_debug_0.log is cleared. A line of 2048 bytes or more
                        // rotates on every write and is still written whole.
                        if (isFileMaxSize(sTargetFile, logStr) ) {
                            sFileNo = (sFileNo + 1) % DEBUG_LOG_FILE_NUM;
                            SharedPreferences.Editor editor = sPrefer.edit();

                            editor.putInt(FILE_NUMBER, sFileNo);
                            editor.commit();

                            sTargetFile = getFile();

                            if (sTargetFile != null) {
                                sTargetFile.delete();
                            }

                            sTargetFile = getFile();
                        }
                    }

                    // A directory or read-only target yields a null stream and the line is lost;
                    // any exception is printed, and the worker goes on with the next task.
                    FileOutputStream stream =
                            getOutputStream(sTargetFile, true);

                    if (stream != null) {
                        writer = new PrintWriter(
                                new OutputStreamWriter(stream, "UTF-8"));

                        writer.append(logStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the writer flushes the buffered text and closes the underlying
                    // stream.
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        });
    }
}
