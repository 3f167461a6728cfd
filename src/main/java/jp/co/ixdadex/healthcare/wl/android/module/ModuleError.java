package jp.co.ixdadex.healthcare.wl.android.module;

/**
 * Error carrying one of the int codes below. getCode reports the code given at construction, with
 * no range check.
 */
class ModuleError extends CodedException {
    public static int errorNone = 0;                    // 原因不明／Unknown error
    public static int errorTimeout = 1;                 // タイムアウト／Timeout
    public static int errorOutOfMemory = 2;             // メモリ不足／Out of memory
    public static int errorForbidden = 3;               // 権限なし／Permission denied
    public static int errorServiceUnavailable = 4;      // サーバメンテナンス／Server maintenance
    public static int errorIo = 5;                      // サーバとの通信エラー／I/O error
    public static int errorOffline = 6;                 // ネットワークオフライン／Offline
    public static int errorSocketTimeout = 7;           // ソケットタイムアウト／Socket time-out expired
    public static int errorConflict = 8;                // 対象サービス競合／Conflict target service
    public static int errorNotFound = 9;                // 対象サービスがない／Not found target service
    public static int errorBadGateway = 10;             // サーバエラー／Bad Gateway
    public static int errorGone = 11;                   // サービス終了／Gone
    public static int errorPayloadTooLarge = 12;        // リクエスト        データ
    public static int errorNetworkIo = 13;              // ネットワークの接続エラー／I/O network error
    public static int errorSsl = 14;                    // SSLセッション／SSL session
    public static int errorProtocol = 15;               // プロトコル不正／Protocol error
    public static int errorRetryLater = 16;             // リトライエラー／Retry later
    public static int errorSecurity = 17;               // セキュリティエラー／Security error
    public static int errorParse = 18;                  // Json生成失敗／Parse error
    public static int errorLimit = 19;                  // リミット超過／Buffer exceeded
    
    private int errorCode;
    private String detail;


    /**
     * Code errorNone with null message and null detail.
     */
    public ModuleError() {
        errorCode = errorNone;
    }

    /**
     * Leaves getDetail null. The detail argument becomes the exception message.
     */
    public ModuleError(int code, String detail) {
        this(code, null, detail);
    }

    /**
     * The third argument becomes getMessage(). The second is what getDetail returns.
     */
    public ModuleError(int code, String message, String detail) {
        super(detail);

        errorCode = code;
        this.detail = message;
    }

    @Override
    public int getCode() {
        return errorCode;
    }

    public String getDetail() {
        return this.detail;
    }
}
