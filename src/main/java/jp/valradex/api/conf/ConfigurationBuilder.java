/*
 * Reads a settings XML through XMLReader, finds the component entry whose name equals the target,
 * and uses reflection to create the Configuration class that this component names. The target
 * comes from setTarget, or from the XML's target element when setTarget left it empty. Values from
 * the setters are passed unchanged to that Configuration's build, which decides how to combine
 * them with its own file. The last successful result is kept in a static field shared by all
 * builders and returned by getInstance.
 */
package jp.valradex.api.conf;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.internal.util.WMUtility;
import jp.valradex.api.internal.xml.XMLObject;
import jp.valradex.api.internal.xml.XMLReader;

/**
 * SDKの動作設定を取り扱う。
 */
public class ConfigurationBuilder {

	private String targetName;
	/**
	 * Each field below stays null until its setter is called and is forwarded as is; the
	 * Configuration implementation decides what null or empty means.
	 */
	private String baseUrl;
	private Boolean accessTokenUpdate;
	private String oAuthConsumerKey;
	private String oAuthConsumerSecret;
	private Integer httpConnectionTimeout;
	private Integer httpReadTimeout;
	private String encryptKey;
	private String opalBaseUrl;
	private String opalSiteId;
	private String opalSiteEncryptKey;
	private String accessTokenComponent;
	private String accessKeyComponent;

	/**
	 * Shared by all builder instances and written only after build finishes without an exception,
	 * so a failed build keeps the previous result.
	 */
	private static Configuration config;


	/**
	 * Stops at the first entry that lacks name, config or class, and names every key missing from
	 * that entry. The index is zero-based: if the first entry has neither name nor class, the
	 * message lists モジュール名,クラス名 and ends with （0行目）.
	 */
	private void checkAttributes(List<Map<String, String>> attributesList) throws ConfigurationException {
		for (int i = 0; i < attributesList.size(); i++) {
			StringBuffer sb = new StringBuffer();
			Map<String, String> attributes = attributesList.get(i);

			if (WMUtility.isEmpty(attributes.get("name"))) {
				sb.append("モジュール名");
			}

			if (WMUtility.isEmpty(attributes.get("config"))) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append("設定ファイル名");
			}

			if (WMUtility.isEmpty(attributes.get("class"))) {
				if (sb.length() != 0) {
					sb.append(",");
				}
				sb.append("クラス名");
			}

			if (sb.length() != 0) {
				sb.append("が設定されていません。（" + i + "行目）");
				throw new ConfigurationException(sb.toString());
			}
		}
	}

	/**
	 * Returns null until a build call on any builder has completed.
	 */
	public static Configuration getInstance () {
		return config;
	}

	/**
	 * 指定されたContextから動作設定オブジェクトを生成する。
	 * @param context コンテキスト
	 * @return 設定オブジェクト
	 * @throws WatashiMoveException
	 */
	public Configuration build(Context context) throws WatashiMoveException {
		return build("sdk.xml", context);
	}

	/**
	 * 指定されたContextから指定したファイルパスの動作設定オブジェクトを生成する。
	 * @param configPath 設定ファイルパス
	 * @param context コンテキスト
	 * @return 設定オブジェクト
	 * @throws WatashiMoveException
	 */
	public Configuration build(String configPath, Context context) throws WatashiMoveException {

		return build(configPath, context, true);
	}

	/**
	 * 指定されたContextから指定したファイルパスの動作設定オブジェクトを生成する。
	 * @param configPath 設定ファイルパス
	 * @param context コンテキスト
	 * @param decrypt 設定を復号化するかどうか
	 * @return 設定オブジェクト
	 * @throws WatashiMoveException
	 */
	public Configuration build(String configPath, Context context, boolean decrypt) throws WatashiMoveException {

		Configuration conf = null;

		XMLReader reader = new XMLReader();
		// Kept in a local copy, so a target read from the XML does not change targetName, and a
		// later build reads the XML again.
		String target = targetName;

		try {
			// 設定XMLを読み込み
			XMLObject xml = reader.read(configPath, context);

			// ターゲット設定がない場合にはxmlの内容から取得する。
			if (WMUtility.isEmpty(target)) {
				target = xml.getContent("target");
				if (WMUtility.isEmpty(target)) {
					throw new ConfigurationException("targetで値が指定されていません。");
				}
			}

			// コンポーネントの設定をチェックする。
			List<Map<String, String>> targetList = xml.getAttributesList("component");
			checkAttributes(targetList);

			String componentClass = "";
			String componentConfigPath = "";

			// The first entry whose name equals the target is used. With entries a and b and
			// target b, i=0 does not match and continues, then i=1 matches and breaks. With target
			// c, i=1 is the last index, so it throws.
			for (int i = 0; i < targetList.size(); i++) {

				Map<String, String> t = targetList.get(i);
				if (!target.equals(t.get("name"))) {

					if (i == targetList.size() - 1) {
						throw new ConfigurationException(WMUtility.makeMessage("targetで指定した名称が不正です。target：%s", target));
					}
					continue;
				}

				componentClass = t.get("class");
				componentConfigPath = t.get("config");
				break;
			}

			// invoke(null) works only if getConfigClassName is static. It must return a class
			// name, and that class needs a no-argument constructor and must implement
			// Configuration, or the cast throws a ClassCastException that is not caught here.
			Class<?> clas = Class.forName(componentClass);
			String className = (String) clas.getMethod("getConfigClassName").invoke(null);

			Class<?> configClass = Class.forName(className);
			conf = (Configuration) configClass.newInstance();


			// 設定値をもとに初期化処理を行う。
			conf.build(
					target,
					componentConfigPath,
					componentClass,
					context,
					baseUrl,
					accessTokenUpdate,
					httpConnectionTimeout,
					httpReadTimeout,
					oAuthConsumerKey,
					oAuthConsumerSecret,
					encryptKey,
					opalBaseUrl,
					opalSiteId,
					opalSiteEncryptKey,
					accessTokenComponent,
					accessKeyComponent,
					decrypt);
		}
		// 入れ子にして返す。
		catch (ClassNotFoundException e) {
			// A class that cannot be found becomes a ConfigurationException. Other reflection
			// failures, including exceptions thrown by getConfigClassName or the constructor, are
			// wrapped in WatashiMoveException. A ConfigurationException thrown inside the try
			// passes out unchanged.
			throw new ConfigurationException(e);
		} catch (NoSuchMethodException e) {
			throw new WatashiMoveException(e);
		} catch (SecurityException e) {
			throw new WatashiMoveException(e);
		} catch (IllegalAccessException e) {
			throw new WatashiMoveException(e);
		} catch (IllegalArgumentException e) {
			throw new WatashiMoveException(e);
		} catch (InvocationTargetException e) {
			throw new WatashiMoveException(e);
		} catch (InstantiationException e) {
			throw new WatashiMoveException(e);
		}

		config = conf;

		return config;
	}

	public void setAccessKeyComponent(String accessKeyComponent) {
		this.accessKeyComponent = accessKeyComponent;
	}

	public void setAccessTokenComponent(String accessTokenComponent) {
		this.accessTokenComponent = accessTokenComponent;
	}

	public void setAccessTokenUpdate(Boolean accessTokenUpdate) {
		this.accessTokenUpdate = accessTokenUpdate;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public void setHttpConnectionTimeout(Integer httpConnectionTimeout) {
		this.httpConnectionTimeout = httpConnectionTimeout;
	}

	public void setHttpReadTimeout(Integer httpReadTimeout) {
		this.httpReadTimeout = httpReadTimeout;
	}

	public void setOAuthConsumerKey(String oAuthConsumerKey) {
		this.oAuthConsumerKey = oAuthConsumerKey;
	}

	public void setOAuthConsumerSecret(String oAuthConsumerSecret) {
		this.oAuthConsumerSecret = oAuthConsumerSecret;
	}

	public void setOpalBaseUrl(String opalBaseUrl) {
		this.opalBaseUrl = opalBaseUrl;
	}

	public void setOpalSiteEncryptKey(String opalSiteEncryptKey) {
		this.opalSiteEncryptKey = opalSiteEncryptKey;
	}

	public void setOpalSiteId(String opalSiteId) {
		this.opalSiteId = opalSiteId;
	}

	/**
	 * 接続先の名前を登録する。
	 * @param target 接続先の名前
	 */
	public void setTarget(String target) {
		this.targetName = target;
	}

	public void setWMBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
