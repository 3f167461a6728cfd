/*
 * Mutable holder of per-model settings with no behaviour of its own: int fields start at 0 and
 * array fields start null until some caller fills them. Because 0 is both the default and a legal
 * value, a reader cannot tell an unset scalar from one set to 0, whereas a null array does mark
 * absence. Fields are package-private and unvalidated, so any consistency between related fields
 * is up to the code that fills them.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

//===============================================================================
// JAVA Class declaration
//===============================================================================
class WLConfigSegmentSetting
{
    int  each_clear_data             = 0;           // 機種特性_読み込み後初期化
    // 機種特性_機種共通
    int  topReadAddress              = 0   ;       // 機種特性_データ読み出し読み出し先頭アドレス
    int  topWriteAddress             = 0   ;       // 機種特性_データ読み出し書き込み先頭アドレス
    int  readSize                    = 0   ;       // 機種特性_データ読み出しサイズ
    int  writeSize                   = 0   ;       // 機種特性_ポインタ書き込みサイズ
    int  unsendSize                  = 0   ;       // 機種特性_未転送データ書き込みサイズ
    // 機種特性_ポインタ
    int[]   pointerByteOffsetRead    = null;       // 機種特性_ポインタ読み出しBYTEオフセット
    int[]   pointerByteOffsetWrite   = null;       // 機種特性_ポインタ書き込みBYTEオフセット
    /**
     * Bit layouts are kept as unparsed strings, unlike the int offsets around them.
     */
    String[]   pointerBitLayout      = null;       // 機種特性_ポインタbitレイアウト
    int[]   pointerPosCorrection     = null;       // 機種特性_ポインタ位置補正
    int[]   pointerMin               = null;       // 機種特性_ポインタ最小
    int[]   pointerMax               = null;       // 機種特性_ポインタ最大
    // 機種特性_未転送データ
    int[]   unsendByteOffsetRead     = null;       // 機種特性_未転送データ読み出しBYTEオフセット
    int[]   unsendByteOffsetWrite    = null;       // 機種特性_未転送データ書き込みBYTEオフセット
    String[]   unsendBitLayout       = null;       // 機種特性_未転送データbitレイアウト
    int[]   unsendMin                = null;       // 機種特性_未転送データ最小
    // 機種特性_機種管理データ
    int  infoTopReadAddress          = 0   ;       // 機種特性_機種管理データ読込先頭アドレス
    int  infoTopWriteAddress         = 0   ;       // 機種特性_機種管理データ書込先頭アドレス
    int  infoNumOfBlocks             = 0   ;       // 機種特性_機種管理データブロック数
    /**
     * Nothing links infoNumOfBlocks to the lengths of these two arrays; each is set on its own.
     */
    int[]   infoBlockAddressOffset   = null;       // 機種特性_機種管理データ個別ブロックアドレス
    int[]   infoBlockSize            = null;       // 機種特性_機種管理データ個別ブロックサイズ
    // 機種特性_ポインタ・未転送データ初期化
    int[] pointerClearValue          = null;       // ポインタ初期化値_機種管理データブロック数
    int[] unsendClearValue           = null;       // 未転送データ初期化値_機種管理データブロック数
    // 機種特性_コマンドバイト
    int  funcGetproductindexCommand      = 0 ;      // 機種特性_コマンドバイト(工場出荷時セットアップ)
    int  funcReadmemoryareaCommand       = 0 ;      // 機種特性_コマンドバイト(データ読み出し)
    int  funcWritememoryareaCommand      = 0 ;      // 機種特性_コマンドバイト(データ書き込み)
    int  funcEndokCommand                = 0 ;      // 機種特性_コマンドバイト(通信正常終了)
    int  funcEnderrCommand               = 0 ;      // 機種特性_コマンドバイト(通信異常終了)
    int  funcGetdata1Command             = 0 ;      // 機種特性_カスタムコマンドバイト(拡張データ読込１
    int  funcGetdata2Command             = 0 ;      // 機種特性_カスタムコマンドバイト(拡張データ読込２
    int  funcGetdata3Command             = 0 ;      // 機種特性_カスタムコマンドバイト(拡張データ読込３
    int  funcGetdata4Command             = 0 ;      // 機種特性_カスタムコマンドバイト(拡張データ読込４
    // 機種特性_その他サイズ情報
    int  dataResponseMaxFrameSizeFelica   = 0 ;     // 機種特性_FeliCaデータレスポンスコマンドサイズ(バイト単位)
    int  dataResponseMaxFrameSizeWlb10    = 0 ;     // 機種特性_非FeliCaデータレスポンスコマンドサイズ(バイト単位)
    int  dataResponseBccByteOffset        = 0 ;     // 機種特性_非FeliCaデータレスポンスBCCの位置
    int  dataRresponseFrameLengthByteOffset = 0 ;   // 機種特性_非FeliCaデータレスポンスフレーム長の位置

    // 機種特性_未転送データ
    int[]   unsendAddressWrite     = null;          // 機種特性_未転送データ管理エリア書き込みアドレス
    /**
     * Extended command data is kept as strings, in a one-dimensional attribute list and two
     * two-dimensional tables whose dimensions are not fixed here.
     */
    String[]   funcGetdataCommandAttr = null;          // 機種特性_拡張コマンド属性
    String[][]   funcGetdataCommand   = null;          // 機種特性_拡張データコマンド
    String[][]   funcGetdataResponse  = null;          // 機種特性_拡張データコマンドレスポンス
}
