package jp.valradex.api.conf;

import android.content.Context;

/**
 * SDKの動作設定を取り扱う。Wi-Lifeサイトに接続するか開発用としての接続かで内容が異なる。
 */
public interface Configuration {

	/**
	 * 動作設定をする。
	 * 
	 * @param componentName WatashiMoveクラスで指定した接続先の名前
	 * @param componentConfigPath WatashiMoveクラスで指定した設定XMLファイルのファイルパス
	 * @param componentClass 接続先の接続クラス
	 * @param context コンテキスト
	 * @param baseUrl 接続するベースURL
	 * @param accessTokenUpdate アクセストークンがなくなった時に自動で取得しなおすか。
	 * @param httpConnectionTimeout 接続のタイムアウト
	 * @param httpReadTimeout 応答のタイムアウト
	 * @param oAuthConsumerKey OAuthのコンシューマキー
	 * @param oAuthConsumerSecret OAuthシークレットキー
	 * @param encryptKey 暗号化キー
	 * @param opalBaseUrl opalのベースURL
	 * @param opalSiteId opalのサイト識別ID
	 * @param opalSiteEncryptKey opalの暗号化キー
	 * @param accessTokenComponent アクセストークンの保存先設定の名前
	 * @param accessKeyComponent アクセスキーの保存先設定の名前
	 * @param decrypt 設定を復号化するかどうか
	 * @throws ConfigurationException
	 */
	public void build(String componentName, String componentConfigPath, String componentClass, Context context,
			String baseUrl, Boolean accessTokenUpdate,
			Integer httpConnectionTimeout, Integer httpReadTimeout,
			String oAuthConsumerKey, String oAuthConsumerSecret, String encryptKey,
			String opalBaseUrl, String opalSiteId, String opalSiteEncryptKey,
			String accessTokenComponent, String accessKeyComponent,
			boolean decrypt)
			throws ConfigurationException;

	/**
	 * 接続に使用するクラスを返す。
	 * @return 接続に使用するクラス
	 */
	public String getComponentClass();

	/**
	 * 設定ファイルのパスを返す。
	 * @return 設定ファイルのパス
	 */
	public String getComponentConfigPath();

	/**
	 * WatashiMoveの接続先の名前を返す。
	 * @return WatashiMoveの接続先の名前
	 */
	public String getComponentName();

	/**
	 * opalの暗号化キーを返す。
	 * @return opalの暗号化キー
	 */
	public String getOpalSiteEncryptKey();

	/**
	 * 端末のユニークキーを返す。
	 * @return 端末のユニークキー
	 */
	public String getUuid();
}
