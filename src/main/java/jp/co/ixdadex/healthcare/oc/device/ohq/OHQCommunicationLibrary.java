package jp.co.ixdadex.healthcare.oc.device.ohq;

/**
 * <div lang="ja">
 * 無線通信ライブラリバージョングローバルクラス
 * </div>
 * <div lang="en">
 * Wireless communication library version <br>
 * </div>
 */
public class OHQCommunicationLibrary {
	
    /**
     * <div lang="ja">
     * 無線通信ライブラリバージョン<br>
     * </div>
     * <div lang="en">
     * Wireless communication library version <br>
     * </div>
     */
    public final static String version = "003_000_00015";
}
