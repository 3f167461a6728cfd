/*
 * Compile-time logging switches and limits; LOGFILESIZE evaluates to 2048, and with DEBUG false
 * any code guarded by it is compiled out.
 */
package jp.co.ixdadex.healthcare.oc.device.utility;

/**
 * ログ関連の設定.
 */
public class OCLConfig {

    /**
     * Debug設定.
     */
    public static final boolean DEBUG = false;

    public static final boolean POWERLOG = false;

    /**
     * ログのレベル.
     */
    public static final int LOGLEVEL = 5;

    /**
     * ログのローテートファイル数.
     */
    public static final int LOGROTATE = 2;

    /**
     * ログファイルサイズ指定.
     */
    public static final long LOGFILESIZE = 2 * 1024;

    /**
     * ログの保存先.
     */
    public static final boolean USEEXTERNALSTORAGE = false;
}
