/*
 * Supplies fixed settings for API access through static getters that hold no state. The schema
 * version, protocol version and host are literal constants. The client ID and secret, API token,
 * appKey, salt, private key, IV, password and device secret are each produced by
 * CryptoUtil.decryptWithDefaultKey on every call, so nothing is cached and each call repeats the
 * decryption.
 */
package jp.co.belnovan.android.watashimove2.util;

public class ApiConfig extends BaseConfig {

    /**
     * スキーマバージョンを取得します
     * @return スキーマバージョン
     */
    public static int getSchemaVersion() {
        return 38;
    }

    /**
     * クライアントIDを取得します
     * @return クライアントID
     */
    public static String getClientId() {
        // Whatever decryptWithDefaultKey returns is passed straight through, with no null or empty
        // check here; the other secret getters below follow the same pattern.
        return CryptoUtil.decryptWithDefaultKey("");
    }

    /**
     * クライアントシークレットを取得します
     * @return クライアントシークレット
     */
    public static String getClientSecret() {
        return CryptoUtil.decryptWithDefaultKey("");
    }

    /**
     * APIトークンを取得します
     * @return APIトークン
     */
    public static String getApiToken() {
        return CryptoUtil.decryptWithDefaultKey("");
    }

    /**
     * ホストを取得します
     * @return ホスト
     */
    public static String getHost() {
        return "www.service.example";
    }

    /**
     * appKeyを取得します
     * @return appKey
     */
    public static String getAppKey() {
        return CryptoUtil.decryptWithDefaultKey("");
    }

    /**
     * プロトコルバージョンを取得します
     * @return プロトコルバージョン
     */
    public static int getProtocolVersion() {
        return 1;
    }

    /**
     * ソルトを取得します
     * @return 暗号化するソルト
     */
    public static String getSalt() {
        return CryptoUtil.decryptWithDefaultKey("");

    }

    public static String getPrivateKey() {
        return CryptoUtil.decryptWithDefaultKey("");
    }

    public static String getIv() {
        return CryptoUtil.decryptWithDefaultKey("");
    }

    public static String getPassword() {
        return CryptoUtil.decryptWithDefaultKey("");
    }

    public static String getDeviceSecret() {
        return CryptoUtil.decryptWithDefaultKey("");
    }
}
