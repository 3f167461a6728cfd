/*
 * Callback contract through which the module reports its sequence: sequenceAction receives a TYPE_
 * value, a progress value and a message. The constants fall into three sets: CAUSE_ codes 0 to 34,
 * TYPE_ codes -1 to 3, and PROGRESS_ codes 1 to 20. Their numbers overlap, so a value only has
 * meaning within its own set. For example, 1 is CAUSE_MAINTENANCE, TYPE_PROGRESS and PROGRESS_AUTH
 * at once.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * Interface fields are implicitly public static final, so callers read them as
 * WLSequenceListener.CAUSE_ and so on, without an instance.
 */
public interface WLSequenceListener {
    /* ========================
     * 定数
     * ======================== */
    // 何もなし
    int CAUSE_UNDEFINED = 0;

    /* --- 中断系 --------------------------------------------------- */
    // メンテナンス部分
    int CAUSE_MAINTENANCE = 1;

    // 通信様エラー
    int CAUSE_INACTIVATE_NETWORK = 2;
    /**
     * Belongs to the network group together with CAUSE_INACTIVATE_NETWORK.
     */
    int CAUSE_PLANE_MODE = 3;

    // ユーザ操作
    int CAUSE_TIME_OUT =4;
    /**
     * Sits in the user-operation group next to CAUSE_TIME_OUT (4).
     */
    int CAUSE_USER_ABORT =5;

    // WEB登録関連
    int CAUSE_UNREGIST_EQUIPMENT = 6;
    int CAUSE_CORRUPTED_DATA = 7;
    int CAUSE_NG_LOGIN = 8;
    int CAUSE_NETWRK_SETTING_ERROR = 9;

    // 機器設定
    /**
     * 暗号照合等で異常検出した場合
     */
    int CAUSE_SECURITY_VIOLATION = 10;

    // 部品関連
    /**
     * FeliCa未サポート
     */
    int CAUSE_FELICA_UNSUPPORTED = 11;
    /**
     * FeliCa読み取りタイムアウト
     */
    int CAUSE_FELICA_TIMEOUT = 12;
    /**
     * 対象機器外
     */
    int CAUSE_NONTARGET_MODEL = 13;
    /**
     * FeliCa読み取り失敗
     */
    int CAUSE_FELICA_RW_FAILED = 14;
    /**
     * 対象機器種、状態でないのにポインタを参照/指定した
     * 例：4回目以降の計測データポインタを要求
     */
    int CAUSE_POINTER_ERROR = 15;

    // Trance Busy
    /**
     * Rx状態で処理中、又はTx状態時にコマンドを受け波した等
     */
    int CAUSE_ERROR_RESPONSE = 16;
    /**
     * A separate code from CAUSE_FELICA_TIMEOUT (12), so the two timeouts can be told apart.
     */
    int CAUSE_POLLING_TIMEOUT = 17;

    // アクセスキー関連
    /**
     * アクセスキーの有効性確認で異常が検出した場合
     */
    int CAUSE_INVALID_AUTH_KEY = 18;

    // 同時にライブラリを呼び出そうとして呼び出せなかった
    int CAUSE_ANOTHER_THREAD_RUNNING = 19;

    // IO関連
    int CAUSE_WRITE_TO_FILE_FAILED = 20;
    int CAUSE_READ_FILE_FAILED = 21;
    int CAUSE_CACHE_LIMIT = 22;
    // 初期化関係
    int CAUSE_ACTIVATE_NOT_EXECUTED = 23;
    // その他
    int CAUSE_USED_BY_OTHER = 24;

    // /* --- 正常系処理終了系 ------------------------------------------ */

    // 照合完了
    int CAUSE_VALID_PERMITS = 25;
    /**
     * The counterpart to CAUSE_VALID_PERMITS (25) in the verification group.
     */
    int CAUSE_FAILED_VERIFIED_PERMITS = 26;
    int CAUSE_MFC_VER_ERROR = 27;

    // 転送系
    int CAUSE_UTILITY_VER_ERROR = 28;
    int CAUSE_INIT_FAILED = 29;
    // 不正なICの場合
    int CAUSE_NOT_IC_CHIP_FORMATTING = 30;    // 未フォーマットのICチップの場合
    int CAUSE_IC_CHIP_ABNORMAL = 31;          // ICチップの状態が異常

    // キャッシュ関連
    int CAUSE_WRITE_TO_CACHE_FAILED    = 32;
    int CAUSE_READ_CACHE_FAILED        = 33;

    // SSLエラー
    int CAUSE_SSL_ERROR = 34;

    // /* --- 処理進捗用vitalとWL系で、コールバック呼びだし用型定義 --------------- */
    // タイプ
    int    TYPE_ERROR = (-1);
    /**
     * TYPE_ERROR is the only negative type. The others run upward from this start value.
     */
    int    TYPE_START = 0;
    int    TYPE_PROGRESS = 1;
    int    TYPE_CANCEL = 2;
    int    TYPE_COMPLETE = 3;

    // 処理進捗状況
    int    PROGRESS_AUTH = 1;
    int    PROGRESS_RECV_AUTH_KEY = 2;
    int    PROGRESS_RECV_EQDATA = 3;
    int    PROGRESS_INIT_DEVICE = 4;
    int    PROGRESS_OPEN_DEVICE = 5;
    int    PROGRESS_READ_EQDATA = 6;
    int    PROGRESS_SEND_EQDATA = 7;
    int    PROGRESS_PREPROCESS = 8;

    /**
     * The PROGRESS_ numbering continues without gaps from 8, so every step from 1 to 20 has a
     * distinct code.
     */
    int    PROGRESS_READ_SETTING = 9;
    int    PROGRESS_SEND_SETTING = 10;
    int    PROGRESS_NOTIFY_END = 11;
    int    PROGRESS_READ_VITAL = 12;
    int    PROGRESS_SEND_VITAL = 13;
    int    PROGRESS_SUCCESS_VITAL = 14;
    int    PROGRESS_RECV_SETTING = 15;
    int    PROGRESS_WRITE_SETTING = 16;

    /**
     * The cache steps run 18 to 20 and follow on from the access-end code.
     */
    int    PROGRESS_ACCESS_END = 17;
    int    PROGRESS_CACHE_WRITE = 18;
    int    PROGRESS_CACHE_SEARCH = 19;
    int    PROGRESS_CACHE_READ = 20;

    /**
     * モジュールから進捗状況を受け取ります．
     *
     * @param type     進捗状況のタイプ
     * @param progress 進捗状況
     * @param message  メッセージ
     */
    void sequenceAction(int type, int progress, String message);
}
