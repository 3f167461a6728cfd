/*
 * Defines the library's integer error codes, numbered from 0 for success through 19 for a missing
 * product data definition file, plus a factory that wraps any such code in an OCLErrorInfo for the
 * protocol layer. The constants are plain compile-time values with no enum or lookup behind them,
 * so callers compare and pass raw ints. makeError is the only bridge from these codes to the
 * error-info type.
 */
package jp.co.ixdadex.healthcare.oc.device;

import jp.co.ixdadex.healthcare.oc.device.ohq.ble.OCLErrorInfo;

/**
 * OGSC用エラーコード
 */
public class OGSCErrorCode {

    /**
     * エラー：成功
     */
    public static final int OGSCLIB_ERROR_SUCCESS = 0;

    /**
     * エラー：内部エラー
     */
    public static final int OGSCLIB_ERROR_INTERNAL = 1;

    /**
     * エラー：引数が不正
     */
    public static final int OGSCLIB_ERROR_ILLEGAL_ARGUMENT = 2;

    /**
     * エラー：完了指示待ち
     */
    public static final int OGSCLIB_ERROR_COMPLETION_INSTRUCTION_WAITING = 3;

    /**
     * エラー：ユーザによるキャンセル操作
     */
    public static final int OGSCLIB_ERROR_USER_CANCEL = 4;

    /**
     * エラー：読み込みインデックス未設定
     */
    public static final int OGSCLIB_ERROR_UNCOMPLETED_SETTING_READ_INDEX = 5;

    /**
     * エラー：未送信のデータなし
     */
    public static final int OGSCLIB_ERROR_NO_UNSEND_VITAL_DATA = 6;

    /**
     * エラー：データ取得中
     */
    public static final int OGSCLIB_ERROR_UNCOMPLETED_GET_VITAL_DATA = 7;

    /**
     * エラー：データ送信中
     */
    public static final int OGSCLIB_ERROR_UNCOMPLETED_SET_VITAL_DATA = 8;

    /**
     * エラー：メモリマップ定義異常
     */
    public static final int OGSCLIB_ERROR_MEMORY_MAP_DEFINITION_ABNORMAL = 9;

    /**
     * エラー：Checksumエラー
     */
    public static final int OGSCLIB_ERROR_CHECK_SUM = 10;

    /**
     * エラー：ライトモード設定エラー
     */
    public static final int OGSCLIB_ERROR_WRITE_SETTING_WRITE_INDEX = 11;

    /**
     * エラー：データ読み込み異常
     */
    public static final int OGSCLIB_ERROR_DATA_READING_FAIL = 12;

    /**
     * エラー：送信データ異常
     */
    public static final int OGSCLIB_ERROR_ILLEGAL_DATA = 13;

    /**
     * エラー：ブロックサイズオーバー
     */
    public static final int OGSCLIB_ERROR_BLOCK_SIZE_OVER = 14;

    /**
     * エラー：メモリマップ未取得
     */
    public static final int OGSCLIB_ERROR_MEMORY_MAP_NOT_OBTAIN = 15;

    /**
     * エラー：発行不正
     */
    public static final int OGSCLIB_ERROR_ILLEGAL_CALL = 16;

    /**
     * エラー：事前条件不成立エラー
     */
    public static final int OGSCLIB_ERROR_SBCC = 17;    

    /**
     * エラー：シーケンスエラー
     */
    public static final int OGSCLIB_ERROR_SEQUENCE = 18;

    /**
     * エラー： 対象の製品データ定義ファイルがない
     */
    public static final int OGSCLIB_ERROR_NO_PRODUCT_INDEX = 19;
    
    /**
     * コマンド実行異常時エラーコードに応じたエラー情報を生成する
     * @param errCode 実行異常発生時のエラーコード
     * @return プロトコルライブラリのエラーコードに変換したエラー情報を返却する
     */
    public static OCLErrorInfo makeError(int errCode) {
        // Passes a fixed 0L as the first constructor argument and the given code unchanged as the
        // second, creating a new object on every call. There is no range check, so values outside
        // 0–19 are wrapped as they are. For example, makeError(OGSCLIB_ERROR_CHECK_SUM) yields new
        // OCLErrorInfo(0L, 10).
        return new OCLErrorInfo(0L, errCode);
    }
    
}
