/*
 * Resolves every connection setting for one component. A value passed in from the builder is used
 * when present; otherwise the matching element of the component's XML file is read. When decrypt
 * is true, the XML values for the URLs, OAuth keys, encrypt keys and opal site id go through
 * CryptUtility.decrypt; passed-in values and the two component names are never decrypted. Only the
 * base URL and the two timeouts are required. All fields are assigned together at the end of
 * build, so a failed build changes nothing.
 */
package jp.valradex.api.conf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import jp.valradex.api.internal.util.CryptUtility;
import jp.valradex.api.internal.util.WMUtility;
import jp.valradex.api.internal.xml.XMLObject;
import jp.valradex.api.internal.xml.XMLReader;

/**
 * Wi-Lifeサイトに対するSDKの動作設定を取り扱う。
 */
public class WLApiConfigurationImpl implements Configuration {

	private String componentClass;
	private String componentConfigPath;
	private String componentName;
	private String baseUrl;
	/**
	 * Primitive, because build always assigns a non-null Boolean here, so the unboxing cannot meet
	 * null.
	 */
	private boolean accessTokenUpdate;
	private String oAuthConsumerKey;
	private String oAuthConsumerSecret;
	private Context context;
	private Integer httpConnectionTimeout;
	private Integer httpReadTimeout;
	private String encryptKey;
	private String uuid;
	private String opalBaseUrl;
	private String opalSiteId;
	private String opalSiteEncryptKey;

	private String accessTokenComponent;
	private String accessKeyComponent;

	/**
	 * 動作設定をする。
	 */
	@Override
	public void build(
			String componentName,
			String componentConfigPath,
			String componentClass,
			Context context,
			String baseUrl,
			Boolean accessTokenUpdate,
			Integer httpConnectionTimeout,
			Integer httpReadTimeout,
			String oAuthConsumerKey,
			String oAuthConsumerSecret,
			String encryptKey,
			String opalBaseUrl,
			String opalSiteId,
			String opalSiteEncryptKey,
			String accessTokenComponent,
			String accessKeyComponent,
			boolean decrypt)
			throws ConfigurationException {

		XMLReader xmlReader = new XMLReader();
		XMLObject xmlObject = xmlReader.read(componentConfigPath, context);

		// Read unconditionally, though it is used only when no accessTokenUpdate argument is
		// given.
		String accessTokenUpdateContent = xmlObject.getContent("access_token_update");
		Boolean accessTokenUpdateValue;
		Integer httpConnectionTimeoutValue;
		Integer httpReadTimeoutValue;
		String baseUrlValue;
		String oAuthConsumerKeyValue;
		String oAuthConsumerSecretValue;
		String encryptKeyValue;
		String opalBaseUrlValue;
		String opalSiteIdValue;
		String opalSiteEncryptKeyValue;
		String accessTokenComponentValue;
		String accessKeyComponentValue;

		// A null or empty argument means the value comes from the XML. The emptiness check runs
		// after decryption, so a value that decrypts to empty still throws.
		if (WMUtility.isEmpty(baseUrl)) {
			baseUrlValue = xmlObject.getContent("baseurl");
			if (decrypt) {
				baseUrlValue = CryptUtility.decrypt(baseUrlValue);
			}
			if (WMUtility.isEmpty(baseUrlValue)) {
				throw new ConfigurationException(WMUtility.makeMessage("%sが指定されていません。", "接続先URL"));
			}
		}
		else {
			baseUrlValue = baseUrl;
		}

		// A null argument falls back to the XML. Boolean.valueOf gives true only for "true" in any
		// letter case, so "TRUE" becomes true while "yes" or "1" become false; with no element the
		// value is false.
		if (accessTokenUpdate == null) {
			if (accessTokenUpdateContent != null) {
				accessTokenUpdateValue = Boolean.valueOf(accessTokenUpdateContent);
			}
			else {
				accessTokenUpdateValue = Boolean.FALSE;
			}
		}
		else {
			accessTokenUpdateValue = accessTokenUpdate;
		}

		// Required when no argument is given, so a missing or empty element throws.
		// Integer.valueOf turns "30000" into 30000, but "30s" or " 30" fail, and the message then
		// includes the raw text.
		if (httpConnectionTimeout == null) {
			String tmp = xmlObject.getContent("http_connect_timeout");

			if (WMUtility.isEmpty(tmp)) {

				throw new ConfigurationException(WMUtility.makeMessage("%sが指定されていません。", "接続タイムアウト"));
			}

			try {
				httpConnectionTimeoutValue = Integer.valueOf(tmp);
			}
			catch (NumberFormatException nfe) {

				throw new ConfigurationException(WMUtility.makeMessage("%sに数値以外が設定されています。値=%s", new String[]{"接続タイムアウト", tmp}));
			}
		}
		else {
			httpConnectionTimeoutValue = httpConnectionTimeout;
		}


		// Follows the same rule as the connection timeout, using the http_response_timeout
		// element.
		if (httpReadTimeout == null) {

			String tmp = xmlObject.getContent("http_response_timeout");
			if (WMUtility.isEmpty(tmp)) {

				throw new ConfigurationException(WMUtility.makeMessage("%sが指定されていません。", "応答タイムアウト"));
			}

			try {
				httpReadTimeoutValue = Integer.valueOf(tmp);
			}
			catch (NumberFormatException nfe) {

				throw new ConfigurationException(WMUtility.makeMessage("%sに数値以外が設定されています。値=%s", new String[]{"応答タイムアウト", tmp}));
			}
		}
		else {
			httpReadTimeoutValue = httpReadTimeout;
		}


		// From here on a missing element is not an error: with decrypt false the value can stay
		// null and is stored as is.
		if (WMUtility.isEmpty(oAuthConsumerKey)) {
			oAuthConsumerKeyValue = xmlObject.getContent("consumer_key");
			if (decrypt) {
				oAuthConsumerKeyValue = CryptUtility.decrypt(oAuthConsumerKeyValue);
			}
		}
		else {
			oAuthConsumerKeyValue = oAuthConsumerKey;
		}

		if (WMUtility.isEmpty(oAuthConsumerSecret)) {
			oAuthConsumerSecretValue = xmlObject.getContent("consumer_secret");
			if (decrypt) {
				oAuthConsumerSecretValue = CryptUtility.decrypt(oAuthConsumerSecretValue);
			}
		}
		else {
			oAuthConsumerSecretValue = oAuthConsumerSecret;
		}

		if (WMUtility.isEmpty(encryptKey)) {
			encryptKeyValue = xmlObject.getContent("encrypt_key");
			if (decrypt) {
				encryptKeyValue = CryptUtility.decrypt(encryptKeyValue);
			}
		}
		else {
			encryptKeyValue = encryptKey;
		}

		if (WMUtility.isEmpty(opalBaseUrl)) {
			opalBaseUrlValue = xmlObject.getContent("opal_baseurl");
			if (decrypt) {
				opalBaseUrlValue = CryptUtility.decrypt(opalBaseUrlValue);
			}
		}
		else {
			opalBaseUrlValue = opalBaseUrl;
		}

		if (WMUtility.isEmpty(opalSiteId)) {
			opalSiteIdValue = xmlObject.getContent("opal_site_id");
			if (decrypt) {
				opalSiteIdValue = CryptUtility.decrypt(opalSiteIdValue);
			}
		}
		else {
			opalSiteIdValue = opalSiteId;
		}

		if (WMUtility.isEmpty(opalSiteEncryptKey)) {
			opalSiteEncryptKeyValue = xmlObject.getContent("opal_site_encrypt_key");
			if (decrypt) {
				opalSiteEncryptKeyValue = CryptUtility.decrypt(opalSiteEncryptKeyValue);
			}
		}
		else {
			opalSiteEncryptKeyValue = opalSiteEncryptKey;
		}

		// The two component names are read as plain text even when decrypt is true.
		if (WMUtility.isEmpty(accessTokenComponent)) {
			accessTokenComponentValue = xmlObject.getContent("access_token_component");
		}
		else {
			accessTokenComponentValue = accessTokenComponent;
		}

		if (WMUtility.isEmpty(accessKeyComponent)) {
			accessKeyComponentValue = xmlObject.getContent("access_key_component");
		}
		else {
			accessKeyComponentValue = accessKeyComponent;
		}

		// 端末のユニークキーを取得する。
		SharedPreferences pref = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		// Uses the same wmopaldata file and wmuniquekey entry as DevelopmentApiConfigurationImpl,
		// so both see the same device key. A random UUID is saved with commit only when none
		// exists yet.
		String uuid = pref.getString("wmuniquekey", "");
		if (WMUtility.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("wmuniquekey", uuid);
			ed.commit();
		}

		// Assigned only after every required value has resolved without an exception.
		this.componentName = componentName;
		this.componentConfigPath = componentConfigPath;
		this.componentClass = componentClass;
		this.baseUrl = baseUrlValue;
		this.httpConnectionTimeout = httpConnectionTimeoutValue;
		this.httpReadTimeout = httpReadTimeoutValue;
		this.accessTokenUpdate = accessTokenUpdateValue;
		this.oAuthConsumerKey = oAuthConsumerKeyValue;
		this.oAuthConsumerSecret = oAuthConsumerSecretValue;
		this.context = context;
		this.encryptKey = encryptKeyValue;
		this.opalBaseUrl = opalBaseUrlValue;
		this.opalSiteId = opalSiteIdValue;
		this.opalSiteEncryptKey = opalSiteEncryptKeyValue;
		this.uuid = uuid;
		this.accessTokenComponent = accessTokenComponentValue;
		this.accessKeyComponent = accessKeyComponentValue;
	}

	/**
	 * Returns the name resolved in build, or a value set later through setAccessKeyComponent.
	 */
	public String getAccessKeyComponent() {
		return accessKeyComponent;
	}

	public String getAccessTokenComponent() {
		return accessTokenComponent;
	}

	/**
	 * 設定したベースURLを返す。
	 * @return ベースURL
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * 接続に使用するクラスを返す。
	 * @return 接続に使用するクラス
	 */
	@Override
	public String getComponentClass() {
		return componentClass;
	}

	/**
	 * 設定ファイルのパスを返す。
	 * @return 設定ファイルのパス
	 */
	@Override
	public String getComponentConfigPath() {
		return componentConfigPath;
	}

	/**
	 * WatashiMoveの接続先の名前を返す。
	 * @return WatashiMoveの接続先の名前
	 */
	@Override
	public String getComponentName() {
		return componentName;
	}

	/**
	 * コンテキストを返す。
	 * @return コンテキスト
	 */
	public Context getContext() {
		return context;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	/**
	 * 設定した接続タイムアウトを返す。
	 * @return 接続タイムアウト
	 */
	public Integer getHttpConnectionTimeout() {
		return httpConnectionTimeout;
	}

	/**
	 * 設定した応答タイムアウトを返す。
	 * @return 応答タイムアウト
	 */
	public Integer getHttpReadTimeout() {
		return httpReadTimeout;
	}

	public String getOpalBaseUrl() {
		return opalBaseUrl;
	}

	@Override
	public String getOpalSiteEncryptKey() {
		return opalSiteEncryptKey;
	}

	public String getOpalSiteId() {
		return opalSiteId;
	}

	/**
	 * 端末のユニークキーを返す。
	 * @return 端末のユニークキー
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * 設定したコンシューマキーを返す。
	 * @return コンシューマキー
	 */
	public String getoAuthConsumerKey() {
		return oAuthConsumerKey;
	}

	/**
	 * 設定したコンシューマシークレットを返す。
	 * @return コンシューマシークレット
	 */
	public String getoAuthConsumerSecret() {
		return oAuthConsumerSecret;
	}

	/**
	 * アクセストークンが無くなった際に自動取得を使用するかどうかを表す。
	 * @return true：自動取得を使用する false：自動取得を使用しない
	 */
	public boolean isAccessTokenUpdate() {
		return accessTokenUpdate;
	}

	/**
	 * These two setters can overwrite what build resolved; the other settings have no setter and
	 * change only through another build.
	 */
	public void setAccessKeyComponent(String accessKeyComponent) {
		this.accessKeyComponent = accessKeyComponent;
	}

	public void setAccessTokenComponent(String accessTokenComponent) {
		this.accessTokenComponent = accessTokenComponent;
	}
}
