/*
 * Builds a development configuration by reading the component's own XML and letting
 * DevelopmentApiConfigurationFactory parse it into a temporary instance, whose scenario map is the
 * only part kept. Of the values passed in by the builder, it stores only the names, class, path,
 * context and opalSiteEncryptKey. It also loads, or creates, a per-device key kept in
 * SharedPreferences.
 */
package jp.valradex.api.conf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

import jp.valradex.api.internal.dev.DevelopmentApiConfigurationFactory;
import jp.valradex.api.internal.dev.Scinario;
import jp.valradex.api.internal.util.WMUtility;
import jp.valradex.api.internal.xml.XMLObject;
import jp.valradex.api.internal.xml.XMLReader;

/**
 * 開発用としてのSDKの動作設定を取り扱う。
 */
public class DevelopmentApiConfigurationImpl implements Configuration {

	private String componentClass;
	private String componentConfigPath;
	private String componentName;
	/**
	 * Taken from the factory's parsed instance during build, or replaced later through
	 * setScinario.
	 */
	private Map<String, Scinario> scinario;
	private Context context;
	private String uuid;

	private String opalSiteEncryptKey;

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

		XMLReader reader = new XMLReader();
		XMLObject xml = reader.read(componentConfigPath, context);

		// 設定ファイルをパースする。
		DevelopmentApiConfigurationFactory factory = new DevelopmentApiConfigurationFactory();
		// The parsed object is a separate instance; only its scenario map is copied into this one
		// below.
		DevelopmentApiConfigurationImpl conf = factory.parseDevelopmentApiConfiguration(xml);

		// 端末のユニークキーを取得する。
		SharedPreferences pref = context.getSharedPreferences("wmopaldata", Context.MODE_PRIVATE);
		// WLApiConfigurationImpl uses the same preference file and key, so both implementations
		// return the same key on a device. A new random UUID is saved only when none exists, and
		// commit writes it before build goes on.
		String uuid = pref.getString("wmuniquekey", "");
		if (WMUtility.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("wmuniquekey", uuid);
			ed.commit();
		}

		// Fields change only after parsing and key loading have succeeded, so an exception leaves
		// the earlier state.
		this.componentName = componentName;
		this.componentConfigPath = componentConfigPath;
		this.componentClass = componentClass;
		this.scinario = conf.getScinario();
		this.context = context;
		this.uuid = uuid;
		this.opalSiteEncryptKey = opalSiteEncryptKey;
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

	@Override
	public String getOpalSiteEncryptKey() {
		return opalSiteEncryptKey;
	}

	/**
	 * 設定値のシナリオ一覧を返す。
	 * @return シナリオ一覧
	 */
	public Map<String, Scinario> getScinario() {
		return scinario;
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
	 * 設定値のシナリオ一覧をセットする。
	 * @param scinario シナリオ一覧
	 */
	public void setScinario(Map<String, Scinario> scinario) {
		this.scinario = scinario;
	}
}
