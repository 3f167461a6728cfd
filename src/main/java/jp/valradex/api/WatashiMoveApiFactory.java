/*
 * Creates WatashiMoveApi objects by loading the implementation class named in a Configuration
 * through reflection, then giving the new object that configuration and, depending on the
 * overload, an access token, an access key, or access info stored on the device. The constructors
 * decide which Configuration is held: the shared one from ConfigurationBuilder.getInstance(), one
 * built from an Android Context when none is shared, or one passed in directly. Every getInstance
 * variant calls getApiInstance first and then setConfig before any credential setter or
 * loadAccessInfo, so the object has its settings before credentials are applied.
 */
package jp.valradex.api;

import android.content.Context;

import jp.valradex.api.conf.Configuration;
import jp.valradex.api.conf.ConfigurationBuilder;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.opal.AccessKey;

/**
 * わたしムーブアクセス用オブジェクトを生成するためのインスタンスです。
 * 
 */
public class WatashiMoveApiFactory {

    /**
     * Set once by whichever constructor ran and read by getApiInstance and every getInstance
     * variant.
     */
    private Configuration config = null;

    /**
     * 設定情報がロード済みの場合のみ利用可。
     * 
     * @throws WatashiMoveException 設定情報が未ロードの場合
     */
    public WatashiMoveApiFactory() throws WatashiMoveException {
        Configuration conf = ConfigurationBuilder.getInstance();

        // This constructor has no Context to build a configuration from, so it refuses to create
        // the factory when no shared configuration has been loaded.
        if (conf == null) {
            throw new WatashiMoveException("");
        }

        this.config = conf;
    }

    /**
     * 設定情報が未ロードの場合、コンテキストをもとに生成します。
     * 
     * @param context コンテキスト
     * @throws WatashiMoveException 初期化に失敗した場合
     */
    public WatashiMoveApiFactory(final Context context)
            throws WatashiMoveException {
        Configuration conf = ConfigurationBuilder.getInstance();

        // A configuration is built from the context only when none is shared; otherwise the shared
        // one is reused and the context is not used.
        if (conf == null) {
            ConfigurationBuilder configBuilder = new ConfigurationBuilder();
            conf = configBuilder.build(context);
        }

        this.config = conf;
    }

    /**
     * WatashiMoveApi の設定情報を指定するコンストラクタです。
     * 
     * @param config WatashiMoveApi の設定情報
     */
    public WatashiMoveApiFactory(final Configuration config) {
        this.config = config;
    }

    /**
     * 設定情報にあるクラスをもとにWatashiMoveApi のインスタンスを生成します。<br />
     * 
     * @return WatashiMoveApi
     * @throws WatashiMoveException
     */
    protected WatashiMoveApi getApiInstance() throws WatashiMoveException {

        String implClassName = config.getComponentClass();
        WatashiMoveApi retApi = null;

        try {
            // Class.forName loads the class named by getComponentClass, and newInstance calls its
            // no-argument constructor; the cast throws ClassCastException, which is not caught
            // here, if that class does not implement WatashiMoveApi.
            retApi = (WatashiMoveApi) Class.forName(implClassName)
                    .newInstance();
        } catch (InstantiationException e) {
            throw new WatashiMoveException(e);
        } catch (IllegalAccessException e) {
            throw new WatashiMoveException(e);
        } catch (ClassNotFoundException e) {
            // A class name that cannot be found points at the configuration, so it is reported as
            // ConfigurationException rather than wrapped in WatashiMoveException like the two
            // instantiation failures.
            throw new ConfigurationException(e);
        }

        return retApi;
    }

    /**
     * わたしムーブアクセス用オブジェクトのインスタンスを生成します。<br />
     * 
     * @return わたしムーブアクセス用オブジェクト
     * @throws WatashiMoveException
     */
    public WatashiMoveApi getInstance() throws WatashiMoveException {
        WatashiMoveApi retApi = getApiInstance();
        retApi.setConfig(this.config);
        return retApi;
    }

    /**
     * わたしムーブアクセス用オブジェクトのインスタンスを生成します。<br />
     * 指定したアクセストークンをセットします。
     * 
     * @param token
     *            アクセストークン
     * @return わたしムーブアクセス用オブジェクト
     * @throws WatashiMoveException
     * @see WatashiMoveApi#setAccessKey(AccessKey)
     * @see WatashiMoveApi#setAccessToken(AccessToken)
     */
    public WatashiMoveApi getInstance(final AccessToken token)
            throws WatashiMoveException {

        WatashiMoveApi retApi = getApiInstance();
        retApi.setConfig(this.config);
        // Runs after setConfig so the token is applied to an object that already holds its
        // settings.
        retApi.setAccessToken(token);

        return retApi;
    }

    /**
     * わたしムーブアクセス用オブジェクトのインスタンスを生成します。<br />
     * AccessTokenとAccessKeyは null でない場合のみセットします。
     * 
     * @param token
     *            アクセストークン
     * @param key
     *            アクセスキー
     * @return わたしムーブアクセス用オブジェクト
     * @throws WatashiMoveException
     * @see WatashiMoveApi#setAccessKey(AccessKey)
     * @see WatashiMoveApi#setAccessToken(AccessToken)
     */
    public WatashiMoveApi getInstance(final AccessToken token,
            final AccessKey key)
            throws WatashiMoveException {

        WatashiMoveApi retApi = getApiInstance();
        retApi.setConfig(this.config);
        // Each credential is set only when non-null, so either may be omitted; for example
        // getInstance(null, key) ends up doing the same as getInstance(key).
        if (token != null) {
            retApi.setAccessToken(token);
        }
        if (key != null) {
            retApi.setAccessKey(key);
        }

        return retApi;
    }
    
    /**
     * わたしムーブアクセス用オブジェクトのインスタンスを生成します。<br />
     * 指定したアクセスキーをセットします。
     * 
     * @param key
     *            アクセスキー
     * @return わたしムーブアクセス用オブジェクト
     * @throws WatashiMoveException
     * @see WatashiMoveApi#setAccessKey(AccessKey)
     */
    public WatashiMoveApi getInstance(final AccessKey key)
            throws WatashiMoveException {

        WatashiMoveApi retApi = getApiInstance();
        retApi.setConfig(this.config);
        retApi.setAccessKey(key);

        return retApi;
    }
    
    /**
     * わたしムーブアクセス用オブジェクトのインスタンスを生成します。<br />
     * 端末に保存されているアクセス情報を読み込んで生成します
     * 
     * @return わたしムーブアクセス用オブジェクト
     * @throws WatashiMoveException
     * @see WatashiMoveApi#loadAccessInfo()
     */
    public WatashiMoveApi getInstanceByStoredWmid() throws WatashiMoveException {

        WatashiMoveApi retApi = getApiInstance();
        
        retApi.setConfig(this.config);
        // Per its contract, loadAccessInfo reads the information saved on the device and sets the
        // access token from it, so it must follow setConfig.
        retApi.loadAccessInfo();

        return retApi;
    }
}
