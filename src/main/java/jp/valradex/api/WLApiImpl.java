/*
 * Implements the WatashiMoveApi client over two authenticated HTTP channels. wlApiExcute signs
 * calls to config.getBaseUrl() with an OAuth-style access token, and authApiExcute calls
 * config.getOpalBaseUrl() with an access key bound to a WMID. Public methods validate input, build
 * a Hashtable of form parameters (usually a JSON-encoded "data" or "datasets" field), choose a
 * channel and parse the JSON reply into a response type. Credentials are kept in the accessToken
 * and accessKey fields in the form encrypted with config.getUuid(), and are persisted through
 * accessors keyed by an encrypted consumer key or site id plus an encrypted WMID. setConfig must
 * run before any other call.
 */
package jp.valradex.api;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.code.Category;
import jp.valradex.api.code.DeviceId;
import jp.valradex.api.code.Item;
import jp.valradex.api.code.opal.DataUnit;
import jp.valradex.api.conf.Configuration;
import jp.valradex.api.conf.WLApiConfigurationImpl;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.AddCrashReportRequest;
import jp.valradex.api.entity.AddCrashReportResponse;
import jp.valradex.api.entity.DeleteHealthCheckDataRequest;
import jp.valradex.api.entity.DeleteHealthCheckDataResponse;
import jp.valradex.api.entity.DeleteMeasureDataRequest;
import jp.valradex.api.entity.DeleteMeasureDataResponse;
import jp.valradex.api.entity.DeleteServiceInfoRequest;
import jp.valradex.api.entity.DeleteServiceInfoResponse;
import jp.valradex.api.entity.Errinfo;
import jp.valradex.api.entity.GetCancelListRequest;
import jp.valradex.api.entity.GetCancelListResponse;
import jp.valradex.api.entity.GetFunctionEnableRequest;
import jp.valradex.api.entity.GetFunctionEnableResponse;
import jp.valradex.api.entity.GetHealthCheckDataRequest;
import jp.valradex.api.entity.GetHealthCheckDataResponse;
import jp.valradex.api.entity.GetMeasureCountRequest;
import jp.valradex.api.entity.GetMeasureCountResponse;
import jp.valradex.api.entity.GetMeasureDataRequest;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.GetMeasureNewDataRequest;
import jp.valradex.api.entity.GetMeasureNewDataResponse;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetServiceInfoResponse;
import jp.valradex.api.entity.GetSessionInfoResponse;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.GetVersionCheckResponse;
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.entity.MeasureDataActivity;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.MeasureDataBodyComposition;
import jp.valradex.api.entity.UpdateHealthCheckDataRequest;
import jp.valradex.api.entity.UpdateHealthCheckDataResponse;
import jp.valradex.api.entity.UpdateMeasureDataRequest;
import jp.valradex.api.entity.UpdateMeasureDataResponse;
import jp.valradex.api.entity.UpdateServiceInfoRequest;
import jp.valradex.api.entity.UpdateServiceInfoResponse;
import jp.valradex.api.entity.UserAddRequest;
import jp.valradex.api.entity.UserAddResponse;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.entity.opal.DeleteActivityDataDayRequest;
import jp.valradex.api.entity.opal.DeleteActivityDataHourRequest;
import jp.valradex.api.entity.opal.DeleteActivityDataMinutesRequest;
import jp.valradex.api.entity.opal.DeleteDatasetResponse;
import jp.valradex.api.entity.opal.DeleteDeviceDataRequest;
import jp.valradex.api.entity.opal.DeleteSleepDataDayRequest;
import jp.valradex.api.entity.opal.DeleteSleepDataHourRequest;
import jp.valradex.api.entity.opal.DeleteSleepDataMinutesRequest;
import jp.valradex.api.entity.opal.DeviceDataDataset;
import jp.valradex.api.entity.opal.GetActivityDataDayRequest;
import jp.valradex.api.entity.opal.GetActivityDataHourRequest;
import jp.valradex.api.entity.opal.GetActivityDataMinutesRequest;
import jp.valradex.api.entity.opal.GetDatasetResponse;
import jp.valradex.api.entity.opal.GetDeviceDataRequest;
import jp.valradex.api.entity.opal.GetDeviceDataResponse;
import jp.valradex.api.entity.opal.GetMeasureDataActivityDayResponse;
import jp.valradex.api.entity.opal.GetMeasureDataActivityHourResponse;
import jp.valradex.api.entity.opal.GetMeasureDataActivityMinutesResponse;
import jp.valradex.api.entity.opal.GetMeasureDataSleepDayResponse;
import jp.valradex.api.entity.opal.GetMeasureDataSleepHourResponse;
import jp.valradex.api.entity.opal.GetMeasureDataSleepMinutesResponse;
import jp.valradex.api.entity.opal.GetSleepDataDayRequest;
import jp.valradex.api.entity.opal.GetSleepDataHourRequest;
import jp.valradex.api.entity.opal.GetSleepDataMinutesRequest;
import jp.valradex.api.entity.opal.MeasureDataActivityDay;
import jp.valradex.api.entity.opal.MeasureDataActivityHour;
import jp.valradex.api.entity.opal.MeasureDataActivityMinutes;
import jp.valradex.api.entity.opal.MeasureDataSleepDay;
import jp.valradex.api.entity.opal.MeasureDataSleepHour;
import jp.valradex.api.entity.opal.MeasureDataSleepMinutes;
import jp.valradex.api.entity.opal.OpalBaseRequest;
import jp.valradex.api.entity.opal.UpdateDatasetResponse;
import jp.valradex.api.entity.opal.UpdateDeviceDataRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataActivityMinutesRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepDayRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepHourRequest;
import jp.valradex.api.entity.opal.UpdateMeasureDataSleepMinutesRequest;
import jp.valradex.api.internal.entity.TempDeleteResponseDatasets;
import jp.valradex.api.internal.entity.TempGetHealthCheckDataResponse;
import jp.valradex.api.internal.entity.TempGetMeasureDataResponse;
import jp.valradex.api.internal.entity.TempGetResponseDatasets;
import jp.valradex.api.internal.entity.TempRequestDatasets;
import jp.valradex.api.internal.entity.TempRequestDatasets.Datasets;
import jp.valradex.api.internal.entity.TempUpdateHealthCheckDataRequest;
import jp.valradex.api.internal.entity.TempUpdateMeasureDataRequest;
import jp.valradex.api.internal.entity.TempUpdateResponseDatasets;
import jp.valradex.api.internal.http.WLApiHttpClient;
import jp.valradex.api.internal.http.WLApiUtil;
import jp.valradex.api.internal.http.opal.AuthApiHttpClient;
import jp.valradex.api.internal.http.opal.AuthApiUtil;
import jp.valradex.api.internal.json.JSONParser;
import jp.valradex.api.internal.util.CryptUtility;
import jp.valradex.api.internal.util.ErrorInfoData;
import jp.valradex.api.internal.util.ErrorResponseData;
import jp.valradex.api.internal.util.WLApiConstants;
import jp.valradex.api.internal.util.WMUtility;
import lombok.SneakyThrows;

/**
 * わたしムーブネットワークAPIクライアントインターフェイス実装クラス
 *
 */
public class WLApiImpl implements WatashiMoveApi {
	/**
	 * Fully qualified name of the configuration implementation, returned by getConfigClassName().
	 * setConfig casts whatever it receives to this same type.
	 */
	private static final String CONFIG_CLASS_NAME = "jp.valradex.api.conf.WLApiConfigurationImpl";
	/**
	 * A static map from WMID to a monitor object, shared by every instance, so that token and key
	 * refreshes for one WMID run one at a time even across clients. Entries are never removed.
	 * HashMap accepts a null key, so all calls made while wmId is null share one lock object.
	 */
	private static final HashMap<String, Object> LOCK = new HashMap<String, Object>();
	/**
	 * Assigned only by setConfig. Nearly every method dereferences it, so it must be set before
	 * any API call.
	 */
	private WLApiConfigurationImpl config = null;
	/**
	 * Describes the most recent HTTP exchange on either channel. It is replaced in each finally
	 * block, so it reflects the last attempt even when that attempt threw.
	 */
	private HttpInfo httpInfo = new HttpInfo();
	/**
	 * Created lazily by getAccessTokenAccessor from its factory and then reused. Callers treat a
	 * null accessor as no storage and skip loading and saving.
	 */
	private AccessTokenAccessor accessTokenAccessor = null;
	/**
	 * Created lazily by getAccessKeyAccessor and reused. A null accessor makes load calls return
	 * null and store and delete calls do nothing.
	 */
	private AccessKeyAccessor accessKeyAccessor = null;
	/**
	 * Fixed WMID under which the username/password flows (addCrashReport and userAdd) store their
	 * temporary token. Their finally blocks clear it again.
	 */
	private String WM_ID = "1";

	/**
	 * Access key for the auth channel, held in the form produced by CryptUtility.encryptAccessKey
	 * or loaded from storage in that form. getAccessKey returns a decrypted copy.
	 */
	private AccessKey accessKey;
	/**
	 * Token for the main channel, held encrypted like accessKey. isLoggedIn only checks whether
	 * this field is non-null.
	 */
	private AccessToken accessToken;
	/**
	 * WMID of the current user. It selects the storage slot for the token and the key, and it
	 * selects the lock object. While it is empty, store calls are skipped.
	 */
	private String wmId;

	/**
	 * Default constructor
	 */
	protected WLApiImpl()
	{
	}

	/**
	 * AuthApiController用暗号化処理
	 */
	private String authApiEncryption( String plane )
		throws WatashiMoveException
	{
		// Encrypts text with AES/ECB/PKCS5Padding using the bytes of
		// config.getOpalSiteEncryptKey(), then Base64-encodes the result. registWmIdUser uses this
		// for the userid parameter. A null input or a null key is rejected before any cryptography
		// runs.
		if (plane == null) {
			throw new WatashiMoveException( "暗号対象のデータがnullのため暗号化失敗" );
		}
		if (config.getOpalSiteEncryptKey() == null) {
			throw new WatashiMoveException( "暗号鍵が未設定のため暗号化失敗" );
		}
		// getBytes() uses the platform default charset, both here and for the key below.
		byte[] planeBytes = plane.getBytes();
		// AES accepts keys of 16, 24 or 32 bytes. A key string of any other byte length makes
		// cipher.init throw, and that exception is wrapped in WatashiMoveException below.
		SecretKeySpec keySpec = new SecretKeySpec(config.getOpalSiteEncryptKey().getBytes(), "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			planeBytes = cipher.doFinal(planeBytes);
		} catch (Exception e) {
			throw new WatashiMoveException(e);
		}
		// PKCS5 padding always adds between 1 and 16 bytes. For example, a 5-byte input becomes
		// one 16-byte block, while a 16-byte input becomes 32 bytes before encoding.
		planeBytes = AppUtils.base64Encode(planeBytes);
		return new String(planeBytes);
	}

	/**
	 * Auth API を起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @return API から取得したレスポンス(文字列)
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	private String authApiExcute(String url, String apiPath,
		Hashtable<String, String> parameters, String method)
	{
		// Delegates with config.isAccessTokenUpdate() as refreshAccess, so the configuration
		// decides whether an expired key is refreshed before the call and after an expiry reply.
		return authApiExcute(url, apiPath, parameters, method, config.isAccessTokenUpdate());
	}

	/**
	 * Auth API を起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters パラメータ
	 * @param method GET,POSTメソッド種別
	 * @param refreshAccess アクセスキーの更新を行う
	 * @return API から取得したレスポンス(文字列)
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@SneakyThrows
	private String authApiExcute(String url, String apiPath,
		Hashtable<String, String> parameters, String method, boolean refreshAccess)
	{
		// Steps in order: reload the stored key for wmId, validate it, refresh it if expired, send
		// GET or POST through a new AuthApiHttpClient, re-encrypt and persist the key the client
		// ends with, then turn a JSON body whose result is "1" into a WatashiMoveApiException. The
		// stored copy takes precedence over the field, so a key refreshed by another instance for
		// the same WMID is used.
		if (!WMUtility.isEmpty(wmId)) {
			AccessKey accesskey = loadAccessKey();
			if (accesskey != null) {
				accessKey = accesskey;
			}
		}
		// The key, its key value and its secret must all be present before a request is built.
		// Otherwise an exception names the missing part.
		if (accessKey == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessKey") );
		}
		if (accessKey.getAccessKey() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessKey.accessKey") );
		}
		if (accessKey.getAccessKeySecret() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessKey.accessKeySecret") );
		}
		// Refreshes ahead of the call when the key reports it is no longer valid. The set_id path
		// is excluded, and updateWmIdUser passes refreshAccess=false, so a refresh never starts
		// another refresh.
		if (!accessKey.isKeyExpiresIn() && !"api/user/wm/set_id".equals(apiPath) && refreshAccess) {
			updateWmIdUser();
		}

		String fullUrl = WMUtility.concatPath(url, apiPath);

		AuthApiHttpClient client = getAuthApiHttpClient();
		// The client needs the plain key. Only the encrypted form lives in the field and in
		// storage.
		AccessKey accesskey = CryptUtility.decryptAccessKey(accessKey, config.getUuid());
		client.setAccessKey(accesskey);
		// Gives the client the same set_id endpoint that updateWmIdUser and registWmIdUser call.
		client.setUpdateAccessKeyUrl(WMUtility.concatPath(url, "api/user/wm/set_id"));
		String responseJson = null;
		try {
			// Only GET and POST are accepted on this channel. GET passes refreshAccess to the
			// client, and POST passes the application context instead.
			if ("GET".equals(method)) {
				responseJson = client.getAccess(fullUrl, parameters, refreshAccess);
			} else if ("POST".equals(method)) {
				responseJson = client.postAccess(fullUrl, parameters, config.getContext());
			} else {
				// Any other method string is rejected before a request is sent.
				throw new WatashiMoveException(WMUtility.makeMessage("GET,POST,PUT,DELETE以外のメソッド種別が指定されています。method：%s", method));
			}
			// 成功時は暗号化・保存
			AccessKey accesskeyNew = client.getAccessKey();
			// Whatever key the client holds after the call is encrypted, stored under wmId and
			// made current. A key the client replaced during the request therefore survives to the
			// next call.
			AccessKey encAccesskeyNew = CryptUtility.encryptAccessKey(accesskeyNew, getConfig().getUuid());
			storeAccessKey(encAccesskeyNew);
			accessKey = encAccesskeyNew;

		} catch (WatashiMoveHttpException e) {
			// 特定の場合のみ自動リカバリ
			if (e.getResponseMessage() == null) {
				// With no response message there is nothing to classify, so the HTTP error goes to
				// the caller unchanged.
				throw e;
			} else if (e.getResponseMessage().indexOf("AccessKey Expired") != -1 && refreshAccess) {
				// The server reported the key as expired. The key is refreshed once and the call
				// is repeated with refreshAccess=false, so a second expiry is thrown instead of
				// looping.
				updateWmIdUser();
				return authApiExcute(url, apiPath, parameters, method, false);
			} else if (e.getResponseMessage().indexOf("Invalid user status") != -1) {
				// Another instance may have stored a newer key for this WMID. If the stored key
				// differs from the one just used, the call is repeated once; the repeat reloads
				// that key at the top and has refreshing disabled.
				AccessKey lastStored = loadAccessKey(wmId);
				if (lastStored != null && !lastStored.equals(accessKey)) {
					return authApiExcute(url, apiPath, parameters, method, false);
				}
			}
			// Any other HTTP failure, or an unchanged stored key, propagates to the caller.
			throw e;
		} catch (WatashiMoveException e) {
			// Other library exceptions pass through untouched; only WatashiMoveHttpException gets
			// recovery.
			throw e;
		} finally {
			// Recorded on success and failure alike, including the paths that return from a
			// repeated call.
			httpInfo = client.getHttpInfo();
		}
		// 以下エラー処理
		JSONParser jsonParser = new JSONParser();
		// The body is first parsed as a plain map only to read "result". The string "1" marks an
		// application error even though the HTTP exchange succeeded.
		Map<String, Object> responseMap = jsonParser.parse(responseJson, new TypeReference<Map<String, Object>>() {});
		boolean isError = "1".equals(responseMap.get("result"));
		if (isError) {
			WatashiMoveApiException e = new WatashiMoveApiException();
			// The same body is parsed again into ErrorResponseData to fill a single Errinfo with
			// the error code, the message and the response message.
			ErrorResponseData responseData = jsonParser.parse(responseJson, new TypeReference<ErrorResponseData>() {}, true);
			Errinfo errinfo = new Errinfo();
			errinfo.setCode(responseData.getErrcode());
			errinfo.setMessage(responseData.getMsg());
			errinfo.setResMsg(responseData.getResMsg());
			e.setErrinfo( new Errinfo[] {errinfo} );
			throw e;
		}
		// Returns raw JSON; each caller parses it into its own type.
		return responseJson;
	}

	/**
	 * AccessKey削除
	 */
	private void deleteAccessKey()
		throws WatashiMoveException
	{
		// Removes the stored key for the current WMID under the encrypted site id. It does nothing
		// when no accessor exists or wmId is empty, and it leaves the accessKey field to the
		// caller (cancelWmIdUser clears it afterwards).
		AccessKeyAccessor accesskeyAccessor = getAccessKeyAccessor();
		if (accesskeyAccessor != null && !WMUtility.isEmpty(wmId)) {
			accesskeyAccessor.deleteAccessKey(
				CryptUtility.encryptByUuid(config.getOpalSiteId(), config.getUuid()),
				CryptUtility.encryptByUuid(wmId, config.getUuid()));
		}
	}

	/**
	 * 暗号化処理
	 */
	private String encryption( String plane )
		throws WatashiMoveException
	{
		// Same AES/ECB/PKCS5 and Base64 scheme as authApiEncryption, but keyed by
		// config.getEncryptKey(). getAccessToken(String) uses it to encrypt the WMID it sends as
		// x_auth_requestor_id.
		if (plane == null) {
			throw new WatashiMoveException( "暗号対象のデータがnullのため暗号化失敗" );
		}
		if (config.getEncryptKey() == null) {
			throw new WatashiMoveException( "暗号鍵が未設定のため暗号化失敗" );
		}
		byte[] planeBytes = plane.getBytes();
		SecretKeySpec keySpec = new SecretKeySpec(config.getEncryptKey().getBytes(), "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			planeBytes = cipher.doFinal(planeBytes);
		} catch (Exception e) {
			throw new WatashiMoveException( e );
		}
		planeBytes = AppUtils.base64Encode(planeBytes);
		return new String(planeBytes);
	}

	/**
	 * AccessKeyAccessorの取得
	 */
	private AccessKeyAccessor getAccessKeyAccessor()
		throws WatashiMoveException
	{
		// Builds the accessor once per instance. Both the factory and getContext read config, so
		// setConfig must have run.
		if (accessKeyAccessor == null) {
			AccessKeyAccessorFactory factory = new AccessKeyAccessorFactory(getConfig());
			accessKeyAccessor = factory.getInstance(config.getContext());
		}
		return accessKeyAccessor;
	}

	/**
	 * アクセストークンを取得します。 ユーザー名・パスワードは必須。
	 * 
	 * @param userName ユーザー名
	 * @param password パスワード
	 * @return アクセストークン
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@SneakyThrows
	private AccessToken getAccessTokenAPI( String userName, String password )
	{
		// Logs in with username and password against oauth/get_access_token.php in client_auth
		// mode. Nothing is stored here; the callers encrypt and persist the result themselves.
		if (userName == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "userName") );
		}
		if (password == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "password") );
		}

		String url = WMUtility.concatPath(config.getBaseUrl(), "oauth/get_access_token.php");
		// A new client per call, built from the consumer key, consumer secret and timeouts in
		// config.
		WLApiHttpClient client = getWLApiHttpClient();

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("x_auth_username", userName);
		parameters.put("x_auth_password", password);
		parameters.put("x_auth_mode", "client_auth");

		String responseJson = null;
		try {
			// authAccess is used because no token exists yet to sign the request with.
			responseJson = client.authAccess(url, parameters);
		} catch (WatashiMoveHttpException e) {
			// Both catch blocks rethrow unchanged. httpInfo is recorded by the finally block on
			// every path.
			throw e;
		} catch (WatashiMoveException e) {
			throw e;
		} finally {
			httpInfo = client.getHttpInfo();
		}
		// This overload of makeAccessToken takes no uuid. Every caller treats the result as plain
		// and encrypts it before storing it or putting it in the field.
		return WLApiUtil.makeAccessToken(responseJson);
	}

	/**
	 * AccessTokenAccessor の取得
	 * 
	 * @return AccessTokenAccessor
	 */
	private AccessTokenAccessor getAccessTokenAccessor()
		throws WatashiMoveException
	{
		// Built once per instance from the factory and reused afterwards. config must already be
		// set.
		if (accessTokenAccessor == null) {
			AccessTokenAccessorFactory factory = new AccessTokenAccessorFactory(getConfig());
			accessTokenAccessor = factory.getInstance(config.getContext());
		}
		return accessTokenAccessor;
	}

	/**
	 * 設定クラス名の返却。
	 * 
	 * @return 設定クラス名
	 */
	public static String getConfigClassName() {
		return CONFIG_CLASS_NAME;
	}

	/**
	 * WMID単位の排他ロックオブジェクト取得
	 */
	private Object getLockObject(String wmid)
	{
		// Holding LOCK while checking and inserting makes get-or-create atomic. For example, two
		// instances whose wmId is "123" both receive the same monitor object and so serialize
		// their refreshes.
		synchronized (LOCK) {
			Object object = LOCK.get(wmid);
			if (object == null) {
				object = new Object();
				LOCK.put(wmid, object);
			}
			return object;
		}
	}

	/**
	 * AccessKeyの読み出し
	 */
	private AccessKey loadAccessKey()
		throws WatashiMoveException
	{
		// Reads the stored encrypted key for the current wmId. Unlike loadAccessKey(String), this
		// method does not test for an empty wmId; its callers check wmId before calling it.
		AccessKeyAccessor accesskeyAccessor = getAccessKeyAccessor();
		if (accesskeyAccessor != null) {
			return accesskeyAccessor.loadAccessKey(
				CryptUtility.encryptByUuid(config.getOpalSiteId(), config.getUuid()),
				CryptUtility.encryptByUuid(wmId, config.getUuid()));
		} else {
			return null;
		}
	}

	/**
	 * AccessTokenの読み出し
	 */
	private AccessToken loadAccessToken()
		throws WatashiMoveException
	{
		// Delegates with the current wmId, which yields null when wmId is empty.
		return loadAccessToken(wmId);
	}

	/**
	 * アクセストークンをセット
	 * 
	 * @param accessToken アクセストークン
	 * @param wmid WMID
	 */
	private void setAccessToken( AccessToken accessToken, String wmid )
		throws WatashiMoveException
	{
		// A null token is ignored. Otherwise wmId is switched first, because storeAccessToken keys
		// the slot by it. The token passed in is expected to be in encrypted form already.
		if (accessToken != null) {
			wmId = wmid;
			storeAccessToken(accessToken);
			this.accessToken = accessToken; // 暗号化済みを保持
		}
	}

	/**
	 * AccessKeyの保存
	 */
	private void storeAccessKey(AccessKey accesskey)
		throws WatashiMoveException
	{
		// Persists an already encrypted key under the encrypted site id and WMID. With an empty
		// wmId the store is skipped, so the key then exists only in the field.
		AccessKeyAccessor accesskeyAccessor = getAccessKeyAccessor();
		if (accesskeyAccessor != null && !WMUtility.isEmpty(wmId)) {
			accesskeyAccessor.storeAccessKey(accesskey,
				CryptUtility.encryptByUuid(config.getOpalSiteId(), config.getUuid()),
				CryptUtility.encryptByUuid(wmId, config.getUuid()));
		}
	}

	/**
	 * AccessTokenの保存
	 */
	private void storeAccessToken(AccessToken accessToken)
		throws WatashiMoveException
	{
		// Persists an already encrypted token under the encrypted consumer key and WMID. With an
		// empty wmId the store is skipped, so the token then exists only in the field.
		AccessTokenAccessor accessTokenAccessor = getAccessTokenAccessor();
		if (accessTokenAccessor != null && !WMUtility.isEmpty(wmId)) {
			accessTokenAccessor.storeAccessToken(accessToken,
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()),
				CryptUtility.encryptByUuid(wmId, config.getUuid()));
		}
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	private <T> T wlApiExcute(
		String url, String apiPath, Hashtable<String, String> parameters,
		String method, TypeReference<T> typeReference )
		throws WatashiMoveException
	{
		// Typed variant with recovery enabled (noRecovery=false); whether to refresh is left to
		// config.
		return wlApiExcute(url, apiPath, parameters, method, typeReference, false);
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @param typeReference TypeReference
	 * @param noRecovery TokenRejected等のリカバリ処理を行わない
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	private <T> T wlApiExcute(
		String url, String apiPath, Hashtable<String, String> parameters,
		String method, TypeReference<T> typeReference, boolean noRecovery )
		throws WatashiMoveException
	{
		// Gets raw JSON from the string overload, which has already raised any errinfo error, and
		// maps it onto T.
		String responseJson = wlApiExcute(url, apiPath, parameters, method, noRecovery);

		JSONParser jsonParser = new JSONParser();
		T response = jsonParser.parse(responseJson, typeReference);
		return response;
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @param noRecovery TokenRejected等のリカバリ処理を行わない
	 * @param typeReference TypeReference
	 * @param refreshToken アクセストークンの更新を行う
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	private <T> T wlApiExcute(
		String url, String apiPath, Hashtable<String, String> parameters,
		String method, TypeReference<T> typeReference, boolean noRecovery, boolean refreshToken )
		throws WatashiMoveException
	{
		// The string overload takes refreshToken before noRecovery, the reverse of this method's
		// parameter order.
		String responseJson = wlApiExcute(url, apiPath, parameters, method, refreshToken, noRecovery);

		JSONParser jsonParser = new JSONParser();
		T response = jsonParser.parse(responseJson, typeReference);
		return response;
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	private String wlApiExcute(String url, String apiPath, Hashtable<String, String> parameters, String method)
	{
		// Entry point for the free-format requests: refresh follows config and recovery is
		// enabled.
		return wlApiExcute(url, apiPath, parameters, method, config.isAccessTokenUpdate(), false);
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @param noRecovery TokenRejected等のリカバリ処理を行わない
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	private String wlApiExcute(
		String url, String apiPath, Hashtable<String, String> parameters,
		String method, boolean noRecovery )
	{
		// Refresh follows config; the caller decides whether recovery is allowed.
		return wlApiExcute(url, apiPath, parameters, method, config.isAccessTokenUpdate(), noRecovery);
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param apiPath APIパス
	 * @param parameters 引数(Key-Value 形式)
	 * @param method GET,POSTメソッド種別
	 * @param refreshToken アクセストークンの更新を行う
	 * @param noRecovery TokenRejected等のリカバリ処理を行わない
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@SneakyThrows
	private String wlApiExcute(
		String url, String apiPath, Hashtable<String, String> parameters,
		String method, boolean refreshToken, boolean noRecovery )
	{
		// Under the per-WMID lock, this method adopts the stored token, validates its three parts,
		// refreshes it if expired, signs the call with the decrypted token, and then encrypts and
		// stores the token the client ends with. After the lock is released, a body containing
		// "errinfo" becomes a WatashiMoveApiException.
		String responseJson = null;
		// 同じWMIDで同時にトークンリフレッシュが行われないように同期化
		synchronized ( getLockObject(wmId) ) {
			// The stored token takes precedence over the field, so a refresh made by another
			// instance for the same WMID is picked up. With no stored token, the field is used as
			// set by the caller, for example addCrashReport.
			AccessToken accesstk = loadAccessToken();
			if (accesstk != null) {
				accessToken = accesstk;
			}
			if (accessToken == null) {
				// The token, its secret and its session handle must all be present before any
				// request is sent.
				throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken") );
			}
			if (accessToken.getOauthToken() == null) {
				throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthToken") );
			}
			if (accessToken.getOauthTokenSecret() == null) {
				throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthTokenSecret") );
			}
			if (accessToken.getOauthSessionHandle() == null) {
				throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthSessionHandle") );
			}

			// Refreshes before sending when the token reports it is no longer valid. This is
			// skipped for the token endpoint and whenever refreshToken is false, which the
			// repeated calls below pass. updateAccessToken synchronizes on the same lock object,
			// and Java monitors are reentrant, so this thread does not block itself.
			if (!accessToken.isTokenExpiresIn() && !"oauth/get_access_token.php".equals(apiPath) && refreshToken) {
				updateAccessToken();
			}

			// Only the decrypted copy goes to the client; the field keeps the encrypted form.
			AccessToken accessTokenDecripted = CryptUtility.decryptAccessToken(accessToken, config.getUuid());

			WLApiHttpClient client = getWLApiHttpClient();
			client.setAccessToken(accessTokenDecripted);
			client.setTokenSecret(accessTokenDecripted.getOauthTokenSecret());
			// The token endpoint is built from the same base url as the call itself.
			client.setUpdateAccessTokenUrl(WMUtility.concatPath(url, "oauth/get_access_token.php"));
			client.setAccessToken(accessTokenDecripted);

			String fullUrl = WMUtility.concatPath(url, apiPath);

			try {
				// All four verbs are accepted on this channel. GET, PUT and DELETE pass
				// refreshToken to the client, and POST passes the application context instead.
				if ("GET".equals(method)) {
					responseJson = client.getAccess(fullUrl, parameters, refreshToken);
				} else if ("PUT".equals(method)) {
					responseJson = client.putAccess(fullUrl, parameters, refreshToken);
				} else if ("DELETE".equals(method)) {
					responseJson = client.deleteAccess(fullUrl, parameters, refreshToken);
				} else if ("POST".equals(method)) {
					responseJson = client.postAccess(fullUrl, parameters, config.getContext());
				} else {
					throw new WatashiMoveException(WMUtility.makeMessage("GET,POST,PUT,DELETE以外のメソッド種別が指定されています。method：%s", method));
				}
				// The token held by the client after the call is encrypted, stored and made
				// current on every success, so a token the client renewed during the request is
				// kept.
				AccessToken accessToknEnc = CryptUtility.encryptAccessToken(client.getAccessToken(), getConfig().getUuid());
				storeAccessToken(accessToknEnc);
				accessToken = accessToknEnc;
			} catch (WatashiMoveHttpException e) {
				// 特定の場合のみ自動リカバリ
				if (e.getResponseMessage() == null) {
					throw e;
				} else if (e.getResponseMessage().indexOf("Token Expired") != -1 && refreshToken) {
					updateAccessToken();
					return wlApiExcute(url, apiPath, parameters, method, false, noRecovery);
				} else if (!noRecovery && (e.getResponseMessage().indexOf("Token Rejected") != -1 || e.getResponseMessage().indexOf("Permission Denied") != -1)) {
					AccessToken lastStoredToken = loadAccessToken(wmId);
					if (lastStoredToken != null && !lastStoredToken.equals(accessToken)) {
						accessToken = lastStoredToken;
						return wlApiExcute(url, apiPath, parameters, method, false, noRecovery);
					}
				}
				// Anything not recovered above, including an unchanged stored token, reaches the
				// caller.
				throw e;
			} catch (WatashiMoveException e) {
				throw e;
			} finally {
				httpInfo = client.getHttpInfo();
			}
		} // end synchronized

		JSONParser jsonParser = new JSONParser();
		// The check is a substring search on the raw body rather than a parsed field. On a match,
		// the errinfo array is copied into the exception.
		if (responseJson.indexOf("errinfo") != -1) {
			WatashiMoveApiException e = new WatashiMoveApiException();
			ErrorInfoData responseData = jsonParser.parse(responseJson, new TypeReference<ErrorInfoData>() {});
			e.setErrinfo(responseData.getErrinfo());
			throw e;
		}

		return responseJson;
	}

	/**
	 * クラッシュレポートを送信します。
	 * 
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public AddCrashReportResponse addCrashReport(AddCrashReportRequest request)
		throws WatashiMoveException
	{
		// Posts the request, JSON-encoded as the "data" field, to api/crash_report.php using the
		// token already loaded, with normal refresh and recovery.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();
		String data = jsonParser.encode(request);
		parameters.put("data", data);

		return wlApiExcute(config.getBaseUrl(),
			"api/crash_report.php", parameters, "POST",
			new TypeReference<AddCrashReportResponse>() {});
	}

	/**
	 * ユーザー名・パスワードで取得したアクセストークンを使ってクラッシュレポートを送信します。 送信後、保持しているアクセス情報は破棄します。
	 * 
	 * @param request リクエストパラメータ
	 * @param userName ユーザー名
	 * @param password パスワード
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	@SneakyThrows
	public AddCrashReportResponse addCrashReport(
		AddCrashReportRequest request, String userName, String password )
	{
		// Runs a temporary session under the fixed WM_ID. It reuses the token stored for that
		// WMID, or else logs in with userName and password, stores the token and sends. A Token
		// Rejected or Permission Denied reply triggers one new login and resend. The finally block
		// clears the last-WMID marker and all three credential fields, so the instance ends logged
		// out.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}
		if (userName == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "userName"));
		}
		if (password == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "password"));
		}

		AddCrashReportResponse response = null;
		try {
			// wmId must be set before storeAccessToken, which skips an empty WMID, and before
			// loadAccessToken is used by the inner call.
			wmId = WM_ID;
			AccessToken accessTokenExist = loadAccessToken(WM_ID);
			if (accessTokenExist == null) {
				AccessToken accessToken = getAccessTokenAPI(userName, password);
				// アクセストークンを保存する
				storeAccessToken(CryptUtility.encryptAccessToken(accessToken, config.getUuid()));
				// The plain token is passed in; the inner overload encrypts it again for the
				// field.
				response = addCrashReport(request, accessToken);

			} else {
				// The stored token is encrypted, so it is decrypted here and re-encrypted by the
				// inner overload.
				response = addCrashReport(request, CryptUtility.decryptAccessToken(accessTokenExist, config.getUuid()));
			}

		} catch (WatashiMoveHttpException e) {
			// Only a token rejection or a permission denial leads to a new login. Errors without a
			// message, and any other message, propagate.
			if (e.getResponseMessage() == null) {
				throw e;
			} else if (e.getResponseMessage().indexOf("Token Rejected") == -1 &&
				e.getResponseMessage().indexOf("Permission Denied") == -1)
			{
				throw e;
			}
			// トークンが拒否された場合再発行
			AccessToken accessToken = getAccessTokenAPI(userName, password);
			// Reassigned because the inner overload's finally block has already set wmId to null,
			// and storeAccessToken needs a non-empty WMID.
			wmId = WM_ID;
			storeAccessToken(CryptUtility.encryptAccessToken(accessToken, config.getUuid()));
			response = addCrashReport(request, accessToken);
		} finally {
			// Clearing the last-WMID marker keeps loadAccessInfo from resuming this temporary
			// session. It runs whether or not sending succeeded.
			getAccessTokenAccessor().clearLastWmid(
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()));
			accessToken = null;
			accessKey = null;
			wmId = null;
		}

		return response;
	}

	/**
	 * 指定のアクセストークンを使ってクラッシュレポートを送信します。 送信後、保持しているアクセス情報は破棄します。
	 * 
	 * @param request リクエストパラメータ
	 * @param accessToken アクセストークン
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public AddCrashReportResponse addCrashReport(AddCrashReportRequest request, AccessToken accessToken)
		throws WatashiMoveException
	{
		// Validates all three token parts, then sends with noRecovery=true, so a rejected token is
		// thrown to the caller instead of a stored one being swapped in. The username overload
		// relies on that exception to log in again.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}
		if (accessToken == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken") );
		}
		if (accessToken.getOauthToken() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthToken") );
		}
		if (accessToken.getOauthTokenSecret() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthTokenSecret") );
		}
		if (accessToken.getOauthSessionHandle() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthSessionHandle") );
		}

		AddCrashReportResponse response = null;
		try {
			wmId = WM_ID;
			// The field must hold the encrypted form because wlApiExcute decrypts it. wlApiExcute
			// still replaces it with the token stored for WM_ID when one exists.
			this.accessToken = CryptUtility.encryptAccessToken(accessToken, config.getUuid());
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			JSONParser jsonParser = new JSONParser();
			String data = jsonParser.encode(request);
			parameters.put("data", data);

			response = wlApiExcute(config.getBaseUrl(),
				"api/crash_report.php", parameters, "POST",
				new TypeReference<AddCrashReportResponse>() {}, true);
			// Returns, in plain form, the token actually in effect after the call, which may have
			// been refreshed or reloaded on the way.
			response.setAccessToken(CryptUtility.decryptAccessToken(this.accessToken, config.getUuid()));
		} finally {
			// Runs even on failure, so this instance is left without a token, key or WMID.
			getAccessTokenAccessor().clearLastWmid(
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()));
			this.accessToken = null;
			this.accessKey = null;
			this.wmId = null;
		}
		return response;
	}

	/**
	 * WMIDに紐付くユーザの登録を解除します。
	 * 
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public void cancelWmIdUser()
		throws WatashiMoveException
	{
		// Requires a site id. The method unsets the WMID link on the auth server, then deletes the
		// stored key and clears the field. If the server call throws, the stored key and the field
		// are left as they were.
		if (config.getOpalSiteId() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "siteId") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());

		// Goes through authApiExcute, so a valid key for the current WMID must be available.
		authApiExcute(config.getOpalBaseUrl(),
			"api/user/wm/unset_id", parameters, "GET");
		// アクセスキーを削除する
		deleteAccessKey();
		accessKey = null;
	}

	/**
	 * 保持しているアクセストークン・アクセスキーをクリアします。
	 * 
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public void clearAccessInfo()
		throws WatashiMoveException
	{
		// Stored credentials are deleted only when a WMID is known, because both are keyed by it;
		// the fields are reset in every case. For example, with wmId null only the three fields
		// change, and storage, including the last-WMID marker, is untouched.
		if (!WMUtility.isEmpty(wmId)) {
			AccessTokenAccessor accessTokenAccessor = getAccessTokenAccessor();
			if (accessTokenAccessor != null) {
				accessTokenAccessor.deleteAccessToken(
					CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()),
					CryptUtility.encryptByUuid(wmId, config.getUuid()));
				accessTokenAccessor.clearLastWmid(
					CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()));
			}
			AccessKeyAccessor accesskeyAccessor = getAccessKeyAccessor();
			if (accesskeyAccessor != null) {
				accesskeyAccessor.deleteAccessKey(
					CryptUtility.encryptByUuid(config.getOpalSiteId(), config.getUuid()),
					CryptUtility.encryptByUuid(wmId, config.getUuid()));
			}
		}
		accessKey = null;
		accessToken = null;
		wmId = null;
	}

	/**
	 * アクティビティの測定データを削除します。
	 * 
	 * @param request 測定データの削除リクエスト
	 * @return 測定データの削除応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteMeasureDataResponse deleteActivityMeasureData(DeleteMeasureDataRequest request)
		throws WatashiMoveException
	{
		// A null request, or a request whose datas is null, is rejected before anything is sent.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}
		if (request.getDatas() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request.datas"));
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();

		// Sets the Activity device id on each entry in place, so the caller's objects are changed.
		// A null element would throw NullPointerException at setDevice.
		DeleteMeasureDataRequest.Data[] datas = request.getDatas();
		for (int i = 0; i < datas.length; i++) {
			DeleteMeasureDataRequest.Data data = datas[i];
			data.setDevice(DeviceId.Activity); // アクティビティの測定データのみが削除指定されることを担保
			datas[i] = data;
		}
		// Only datas is carried into the new request, so any other field of the original request
		// is not sent.
		DeleteMeasureDataRequest newRequest = new DeleteMeasureDataRequest();
		newRequest.setDatas(datas);

		String data = jsonParser.encode(newRequest);
		parameters.put("data", data);
		// Same endpoint as the other measurement deletes; the forced device id is what limits the
		// scope to activity data.
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "DELETE",
			new TypeReference<DeleteMeasureDataResponse>() {});
	}

	/**
	 * 測定データを削除します。
	 * 
	 * @param request 測定データの削除リクエスト
	 * @return 測定データの削除応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteMeasureDataResponse deleteAllMeasureData(DeleteMeasureDataRequest request)
		throws WatashiMoveException
	{
		// Sends the request exactly as given, with no device forced, so entries for any device can
		// be deleted in one call.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		JSONParser jsonParser = new JSONParser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		String data = jsonParser.encode(request);
		parameters.put("data", data);
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "DELETE",
			new TypeReference<DeleteMeasureDataResponse>() {});
	}

	/**
	 * 測定データを削除します。
	 * 
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteDatasetResponse deleteAllMeasureData(OpalBaseRequest request)
		throws WatashiMoveException
	{
		// Maps the concrete request type to a dataset id. Day and hour requests of one kind share
		// an id and are told apart by the data unit set on the request, while minute requests have
		// their own id and get no unit. One dataset is posted to delete_data, and only the first
		// returned dataset is reported.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		Datasets[] datasets = null;

		// For example, a DeleteActivityDataHourRequest is sent as dataset DATA_SET_ID_A008 with
		// DataUnit.PER_HOUR, and a DeleteSleepDataMinutesRequest as DATA_SET_ID_A011 with no unit.
		if (request instanceof DeleteActivityDataDayRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A008);
			((DeleteActivityDataDayRequest) request).setDataUnit(DataUnit.PER_DAY);
			datasets[0].setDataset(request);

		} else if (request instanceof DeleteActivityDataHourRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A008);
			((DeleteActivityDataHourRequest) request).setDataUnit(DataUnit.PER_HOUR);
			datasets[0].setDataset(request);

		} else if (request instanceof DeleteActivityDataMinutesRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A010);
			datasets[0].setDataset(request);

		} else if (request instanceof DeleteSleepDataDayRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A009);
			((DeleteSleepDataDayRequest) request).setDataUnit(DataUnit.PER_DAY);
			datasets[0].setDataset(request);

		} else if (request instanceof DeleteSleepDataHourRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A009);
			((DeleteSleepDataHourRequest) request).setDataUnit(DataUnit.PER_HOUR);
			datasets[0].setDataset(request);

		} else if (request instanceof DeleteSleepDataMinutesRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A011);
			datasets[0].setDataset(request);

		} else {
			// Any other OpalBaseRequest subtype is rejected before a network call is made.
			throw new WatashiMoveException("引数の型が不正です");
		}

		TempRequestDatasets requestDatasets = new TempRequestDatasets();
		requestDatasets.setDatasets(datasets);

		JSONParser jsonParser = new JSONParser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// The site id goes out as sid; this method does not check it for null.
		parameters.put("sid", config.getOpalSiteId());
		parameters.put("datasets", jsonParser.encode(requestDatasets));

		String responseJson = authApiExcute(config.getOpalBaseUrl(), "api/user/alliance/delete_data",
			parameters, "POST");

		TempDeleteResponseDatasets responseDatasets = jsonParser.parse(responseJson,
			new TypeReference<TempDeleteResponseDatasets>() {}, true);

		DeleteDatasetResponse deleteDatasetResponse = new DeleteDatasetResponse();
		// With a null datasets array in the reply, the returned response keeps its fields unset.
		if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets()[0] != null) {
			deleteDatasetResponse.setDatasetId(responseDatasets.getDatasets()[0].getDatasetId());
			deleteDatasetResponse.setDelCount(responseDatasets.getDatasets()[0].getDelCount());
		}

		return deleteDatasetResponse;
	}

	/**
	 * 体組成計の測定データを削除します。
	 * 
	 * @param request 測定データの削除リクエスト
	 * @return 測定データの削除応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteMeasureDataResponse deleteBodyCompositionMeasureData(DeleteMeasureDataRequest request)
		throws WatashiMoveException
	{
		// A null request, or a request whose datas is null, is rejected before anything is sent.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}
		if (request.getDatas() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request.datas") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();

		// Sets the BodyComposition device id on each entry in place, so the caller's objects are
		// changed and only body-composition rows are targeted.
		DeleteMeasureDataRequest.Data[] datas = request.getDatas();
		for (int i = 0; i < datas.length; i++) {
			DeleteMeasureDataRequest.Data data = datas[i];
			data.setDevice(DeviceId.BodyComposition); // 体組成計の測定データのみが削除指定されることを担保
			datas[i] = data;
		}
		// Only datas is copied into the new request that gets encoded.
		DeleteMeasureDataRequest newRequest = new DeleteMeasureDataRequest();
		newRequest.setDatas(datas);

		String data = jsonParser.encode(newRequest);
		parameters.put("data", data);
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "DELETE",
			new TypeReference<DeleteMeasureDataResponse>() {});
	}

	/**
	 * デバイスデータを削除します。
	 * 
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteDatasetResponse deleteDeviceData(DeleteDeviceDataRequest request)
		throws WatashiMoveException
	{
		// Wraps the request as one dataset with id DATA_SET_ID_A012 and posts it to delete_data.
		// Reply handling matches deleteAllMeasureData(OpalBaseRequest).
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		Datasets datasets = new Datasets();
		datasets.setDatasetId(WLApiConstants.DATA_SET_ID_A012);
		datasets.setDataset(request);
		Datasets[] arrDatasets = {datasets};

		TempRequestDatasets requestDatasets = new TempRequestDatasets();
		requestDatasets.setDatasets(arrDatasets);

		JSONParser jsonParser = new JSONParser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());
		parameters.put("datasets", jsonParser.encode(requestDatasets));

		String responseJson = authApiExcute(config.getOpalBaseUrl(), "api/user/alliance/delete_data", parameters, "POST");
		TempDeleteResponseDatasets responseDatasets = jsonParser.parse(responseJson, new TypeReference<TempDeleteResponseDatasets>() {}, true);

		DeleteDatasetResponse deleteDatasetResponse = new DeleteDatasetResponse();
		// Only the first dataset of the reply is read; a null array leaves the response unset.
		if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets()[0] != null) {
			deleteDatasetResponse.setDatasetId(responseDatasets.getDatasets()[0].getDatasetId());
			deleteDatasetResponse.setDelCount(responseDatasets.getDatasets()[0].getDelCount());
		}

		return deleteDatasetResponse;
	}

	/**
	 * 健康管理データの削除を行います。
	 * 
	 * @param request 健康管理データ削除リクエスト
	 * @return 健康管理データ削除応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteHealthCheckDataResponse deleteHealthCheckData(DeleteHealthCheckDataRequest request)
		throws WatashiMoveException
	{
		// Encodes the whole request as "data" and sends a DELETE to healthcheckdata.php on the
		// main channel.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		JSONParser jsonParser = new JSONParser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		String data = jsonParser.encode(request);
		parameters.put("data", data);
		return wlApiExcute(config.getBaseUrl(),
			"api/healthcheckdata.php", parameters, "DELETE",
			new TypeReference<DeleteHealthCheckDataResponse>() {});
	}

	/**
	 * ユーザに設定されたサービス情報の削除を行います。
	 * 
	 * @param request サービス情報削除リクエスト
	 * @return 成否
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public DeleteServiceInfoResponse deleteServiceInfo(DeleteServiceInfoRequest request)
		throws WatashiMoveException
	{
		// Encodes the whole request as "data" and sends a DELETE to service_info.php.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();
		String data = jsonParser.encode(request);
		parameters.put("data", data);

		return wlApiExcute(config.getBaseUrl(),
			"api/service_info.php", parameters, "DELETE",
			new TypeReference<DeleteServiceInfoResponse>() {});
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param jsonString 引数(json html encode){"data":"XXXXXXX"}
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public String freeFormatDeleteRequest(String url, String jsonString)
		throws WatashiMoveException
	{
		// url is a path relative to config.getBaseUrl(). jsonString becomes the "data" parameter
		// exactly as given, and the raw JSON reply is returned after the errinfo check.
		if (url == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "url") );
		}
		if (jsonString == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "jsonString") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("data", jsonString);
		return wlApiExcute(config.getBaseUrl(), url, parameters, "DELETE");
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param parameters 引数(Key-Value 形式)
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public String freeFormatGetRequest(String url, Hashtable<String, String> parameters)
		throws WatashiMoveException
	{
		// A null parameters map becomes an empty one. A given map is used directly, not copied.
		if (url == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "url") );
		}
		Hashtable<String, String> requestParameter = new Hashtable<String, String>();

		if (parameters != null) {
			requestParameter = parameters;
		}
		return wlApiExcute(config.getBaseUrl(), url, requestParameter, "GET");
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param jsonString 引数(json html encode){"data":"XXXXXXX"}
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public String freeFormatPostRequest(String url, String jsonString)
		throws WatashiMoveException
	{
		// Same as the DELETE variant but with POST, so the client receives the application
		// context.
		if (url == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "url") );
		}
		if (jsonString == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "jsonString") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("data", jsonString);
		return wlApiExcute(config.getBaseUrl(), url, parameters, "POST");
	}

	/**
	 * WatashiMoveAPIを起動します。
	 * 
	 * @param url URL
	 * @param jsonString 引数(json html encode){"data":"XXXXXXX"}
	 * @return API から取得した応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public String freeFormatPutRequest(String url, String jsonString)
		throws WatashiMoveException
	{
		// Same as the DELETE variant but sent with PUT.
		if (url == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "url") );
		}
		if (jsonString == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "jsonString") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("data", jsonString);
		return wlApiExcute(config.getBaseUrl(), url, parameters, "PUT");
	}

	/**
	 * アクセスキーの復号
	 */
	@Override
	public AccessKey getAccessKey()
	{
		// Returns a decrypted copy; the field stays encrypted.
		return CryptUtility.decryptAccessKey( accessKey, config.getUuid() );
	}

	@Override
	public AccessKey getAccessKeyAPI()
		throws WatashiMoveException
	{
		// Requires wmId. The method returns the stored key decrypted, refreshes it first through
		// updateWmIdUser when it is no longer valid, or registers a new key with registWmIdUser
		// when none is stored.
		if (WMUtility.isEmpty(wmId)) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "wmId") );
		}
		AccessKey accesskey = loadAccessKey( wmId );
		if (accesskey != null) {
			// Adopted before the validity check so that updateWmIdUser and the later calls work
			// from the stored key.
			accessKey = accesskey; // 暗号化済みを保持
			if (!accesskey.isKeyExpiresIn()) {
				return updateWmIdUser();
			}
			return CryptUtility.decryptAccessKey(accesskey, config.getUuid());
		} else {
			return registWmIdUser();
		}
	}

	@Override
	public AccessToken getAccessToken()
	{
		// Returns a decrypted copy of the held token; the field stays encrypted.
		return CryptUtility.decryptAccessToken(accessToken, config.getUuid());
	}

	/**
	 * 保存されている認証情報からアクセストークンを取得します。
	 * 
	 * @param wmid wmid
	 * @return アクセストークン
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	@SneakyThrows
	public AccessToken getAccessToken( String wmid )
	{
		// Logs in server-side by WMID. A stored token is reused, and refreshed if it is past its
		// validity. Otherwise the WMID is AES-encrypted with config.getEncryptKey(),
		// percent-encoded and sent as x_auth_requestor_id in server_auth mode. Either way, wmId
		// and the field switch to this WMID and the plain token is returned.
		if ( wmid == null ) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "wmid"));
		}
		
		AccessToken accesstk = loadAccessToken( wmid );
		if (accesstk != null) {
			accessToken = accesstk; // 暗号化済みを保持
			// Set before updateAccessToken, which loads the stored token and picks its lock by
			// wmId.
			wmId = wmid;
			
			if (!accesstk.isTokenExpiresIn()) { // リフレッシュの必要があるか
				return updateAccessToken();
			}
			
		} else {
			String url = WMUtility.concatPath(config.getBaseUrl(), "oauth/get_access_token.php");
			WLApiHttpClient client = getWLApiHttpClient();
			
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			// percentEncode is applied because the Base64 text may contain characters that need
			// escaping in a form parameter.
			parameters.put("x_auth_requestor_id", WLApiUtil.percentEncode(encryption(wmid)));
			parameters.put("x_auth_mode", "server_auth");
			
			String responseJson = null;
			
			try {
				responseJson = client.authAccess(url, parameters);
			} catch (WatashiMoveHttpException e) {
				throw e;
			} catch (WatashiMoveException e) {
				throw e;
			} finally {
				httpInfo = client.getHttpInfo();
			}
			
			// This overload of makeAccessToken receives the uuid, and its result is handled as the
			// encrypted form: it is stored as is and decrypted for the return value.
			AccessToken accesstk2 = WLApiUtil.makeAccessToken( responseJson, config.getUuid() );
			// Must precede storeAccessToken, which skips the store while wmId is empty.
			wmId = wmid;
			accessToken = accesstk2; // 暗号化済みを保持
			storeAccessToken( accesstk2 );
			
			accesstk = accesstk2;
		} // end if
		return CryptUtility.decryptAccessToken( accesstk, config.getUuid() );
	}

	/**
	 * ユーザー名・パスワードでアクセストークンを取得し、セットします。
	 */
	@Override
	public AccessToken getAccessToken( String userName, String password )
		throws WatashiMoveException
	{
		// Logs in by password. setAccessToken then encrypts the token, asks the server for the
		// WMID and stores the token under it. The plain token is returned.
		AccessToken accessToken = getAccessTokenAPI(userName, password);
		setAccessToken(accessToken);
		return accessToken;
	}

	/**
	 * アクティビティの測定日時取得リクエストを出します。
	 * 
	 * @param request アクティビティの測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getActivityMeasureCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// makeParameter builds the query from the request, and the device id is put afterwards,
		// replacing any "device" entry makeParameter produced.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.Activity));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * アクティビティの測定データを取得します。
	 * 
	 * @param request 測定データ取得リクエスト
	 * @return 測定データ取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureDataResponse<MeasureDataActivity> getActivityMeasureData(GetMeasureDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// The device is forced to Activity on top of the request's own parameters.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.Activity));
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "GET",
			new TypeReference<GetMeasureDataResponse<MeasureDataActivity>>() {});
	}

	/**
	 * アクティビティの新規測定データを取得します。
	 * 
	 * @param request 新規測定データ取得リクエスト
	 * @return 新規測定データ取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureNewDataResponse<MeasureDataActivity> getActivityMeasureNewData(GetMeasureNewDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same parameters as the data call, sent to measurenewdata.php and parsed with the
		// activity element type.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.Activity));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurenewdata.php", parameters, "GET",
			new TypeReference<GetMeasureNewDataResponse<MeasureDataActivity>>() {});
	}

	/**
	 * 全デバイスの測定データを取得します。
	 * 
	 * @param request 測定データ取得リクエスト
	 * @return 測定データ取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureDataResponse<MeasureDataAllDevice> getAllMeasureData(GetMeasureDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// No device parameter is added, so the server returns data for all devices. The reply is
		// parsed into a wrapper type, and the all-device response is taken from it, replacing the
		// instance created just before.
		Hashtable<String, String> parameters = request.makeParameter();
		TempGetMeasureDataResponse temp = wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "GET",
			new TypeReference<TempGetMeasureDataResponse>() {});

		GetMeasureDataResponse<MeasureDataAllDevice> response
			= new GetMeasureDataResponse<MeasureDataAllDevice>();

		response = temp.getMeasureDataResponse();

		return response;
	}

	/**
	 * 測定データを取得します。
	 * 
	 * @param request 測定データ取得リクエスト
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetDatasetResponse getAllMeasureData(OpalBaseRequest request)
		throws WatashiMoveException
	{
		// Works like the delete dispatcher but posts to get_data and parses the reply with a type
		// reference matching the request. For example, a GetActivityDataHourRequest yields
		// MeasureDataActivityHour[] in the activity-hour slot. Exactly one slot of the returned
		// GetDatasetResponse is filled, and the others stay unset.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		GetDatasetResponse gdResponse = new GetDatasetResponse();

		Datasets[] datasets = null;
		TempRequestDatasets requestDatasets = null;
		String responseJson = null;
		JSONParser jsonParser = new JSONParser();

		if (request instanceof GetActivityDataDayRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A008);
			((GetActivityDataDayRequest) request).setDataUnit(DataUnit.PER_DAY);
			datasets[0].setDataset(request);

			requestDatasets = new TempRequestDatasets();
			requestDatasets.setDatasets(datasets);
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("sid", config.getOpalSiteId());
			parameters.put("datasets", jsonParser.encode(requestDatasets));
			responseJson = authApiExcute(config.getOpalBaseUrl(),
				"api/user/alliance/get_data", parameters, "POST");
			TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
				new TypeReference<TempGetResponseDatasets<MeasureDataActivityDay>>() {}, true);
			GetMeasureDataActivityDayResponse getActicityDayResponse
				= new GetMeasureDataActivityDayResponse();
			// Only the first dataset entry is read. A null or empty array leaves the slot's
			// dataset unset, but the slot itself is still filled.
			if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets().length != 0) {
				// The cast depends on the type reference above having produced
				// MeasureDataActivityDay elements.
				getActicityDayResponse.setDataset((MeasureDataActivityDay[]) responseDatasets.getDatasets()[0].getDataset());
			}
			gdResponse.setActivityDayDataset(getActicityDayResponse);

		} else if (request instanceof GetActivityDataHourRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A008);
			((GetActivityDataHourRequest) request).setDataUnit(DataUnit.PER_HOUR);
			datasets[0].setDataset(request);

			requestDatasets = new TempRequestDatasets();
			requestDatasets.setDatasets(datasets);
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("sid", config.getOpalSiteId());
			parameters.put("datasets", jsonParser.encode(requestDatasets));
			responseJson = authApiExcute(config.getOpalBaseUrl(),
				"api/user/alliance/get_data", parameters, "POST");
			TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
				new TypeReference<TempGetResponseDatasets<MeasureDataActivityHour>>() {}, true);
			GetMeasureDataActivityHourResponse getActicityHourResponse
				= new GetMeasureDataActivityHourResponse();
			if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets().length != 0) {
				getActicityHourResponse.setDataset((MeasureDataActivityHour[]) responseDatasets.getDatasets()[0].getDataset());
			}
			gdResponse.setActivityHourDataset(getActicityHourResponse);

		} else if (request instanceof GetActivityDataMinutesRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			// Minute requests have their own dataset id and no data unit.
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A010);
			datasets[0].setDataset(request);

			requestDatasets = new TempRequestDatasets();
			requestDatasets.setDatasets(datasets);
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("sid", config.getOpalSiteId());
			parameters.put("datasets", jsonParser.encode(requestDatasets));
			responseJson = authApiExcute(config.getOpalBaseUrl(),
				"api/user/alliance/get_data", parameters, "POST");
			TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
				new TypeReference<TempGetResponseDatasets<MeasureDataActivityMinutes>>() {}, true);
			GetMeasureDataActivityMinutesResponse getActicityMinutesResponse
				= new GetMeasureDataActivityMinutesResponse();
			if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets().length != 0) {
				getActicityMinutesResponse.setDataset((MeasureDataActivityMinutes[]) responseDatasets.getDatasets()[0].getDataset());
			}
			gdResponse.setActivityMinutesDataset(getActicityMinutesResponse);

		} else if (request instanceof GetSleepDataDayRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			// Sleep day and hour queries share DATA_SET_ID_A009 and are separated by the unit set
			// on the request.
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A009);
			((GetSleepDataDayRequest) request).setDataUnit(DataUnit.PER_DAY);
			datasets[0].setDataset(request);

			requestDatasets = new TempRequestDatasets();
			requestDatasets.setDatasets(datasets);
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("sid", config.getOpalSiteId());
			parameters.put("datasets", jsonParser.encode(requestDatasets));
			responseJson = authApiExcute(config.getOpalBaseUrl(),
				"api/user/alliance/get_data", parameters, "POST");
			TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
				new TypeReference<TempGetResponseDatasets<MeasureDataSleepDay>>() {}, true);
			GetMeasureDataSleepDayResponse getSleepDayResponse
				= new GetMeasureDataSleepDayResponse();
			if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets().length != 0) {
				getSleepDayResponse.setDataset((MeasureDataSleepDay[]) responseDatasets.getDatasets()[0].getDataset());
			}
			gdResponse.setSleepDayDataset(getSleepDayResponse);

		} else if (request instanceof GetSleepDataHourRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A009);
			((GetSleepDataHourRequest) request).setDataUnit(DataUnit.PER_HOUR);
			datasets[0].setDataset(request);
			requestDatasets = new TempRequestDatasets();
			requestDatasets.setDatasets(datasets);
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("sid", config.getOpalSiteId());
			parameters.put("datasets", jsonParser.encode(requestDatasets));
			responseJson = authApiExcute(config.getOpalBaseUrl(),
				"api/user/alliance/get_data", parameters, "POST");
			TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
				new TypeReference<TempGetResponseDatasets<MeasureDataSleepHour>>() {}, true);
			GetMeasureDataSleepHourResponse getSleepHourResponse
				= new GetMeasureDataSleepHourResponse();
			if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets().length != 0) {
				getSleepHourResponse.setDataset((MeasureDataSleepHour[]) responseDatasets.getDatasets()[0].getDataset());
			}
			gdResponse.setSleepHourDataset(getSleepHourResponse);

		} else if (request instanceof GetSleepDataMinutesRequest) {
			datasets = new Datasets[1];
			datasets[0] = new Datasets();
			// Sleep minute queries use DATA_SET_ID_A011 without a unit.
			datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A011);
			datasets[0].setDataset(request);

			requestDatasets = new TempRequestDatasets();
			requestDatasets.setDatasets(datasets);
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("sid", config.getOpalSiteId());
			parameters.put("datasets", jsonParser.encode(requestDatasets));
			responseJson = authApiExcute(config.getOpalBaseUrl(),
				"api/user/alliance/get_data", parameters, "POST");
			TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
				new TypeReference<TempGetResponseDatasets<MeasureDataSleepMinutes>>() {}, true);
			GetMeasureDataSleepMinutesResponse getSleepMinutesResponse
				= new GetMeasureDataSleepMinutesResponse();
			if (responseDatasets.getDatasets() != null && responseDatasets.getDatasets().length != 0) {
				getSleepMinutesResponse.setDataset((MeasureDataSleepMinutes[]) responseDatasets.getDatasets()[0].getDataset());
			}
			gdResponse.setSleepMinutesDataset(getSleepMinutesResponse);

		} else {
			// Any other OpalBaseRequest subtype is rejected before a network call is made.
			throw new WatashiMoveException("引数の型が不正です");
		}

		return gdResponse;
	}

	/**
	 * AuthApiController用HttpClient取得
	 */
	protected AuthApiHttpClient getAuthApiHttpClient()
	{
		// Creates a new client on every call, with the configured timeouts. Being protected, it
		// can be replaced by a subclass.
		AuthApiHttpClient client = new AuthApiHttpClient();
		client.setConnectionTimeout(config.getHttpConnectionTimeout());
		client.setReadTimeout(config.getHttpReadTimeout());
		return client;
	}

	/**
	 * 基礎体温計の測定日時取得リクエストを出します。
	 * 
	 * @param request 基礎体温計の測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getBasalThermometerCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern as getActivityMeasureCount, with the device forced to BasalThermometer.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BasalThermometer));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 基礎体温アイコンの測定日時取得リクエストを出します。
	 */
	@Override
	public GetMeasureCountResponse getBasalThermometerIconCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to BasalThermometerIcon.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BasalThermometerIcon));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 血圧計の測定日時取得リクエストを出します。
	 * 
	 * @param request 血圧計の測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getBloodPressureMeasureCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to BloodPressure.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BloodPressure));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 血圧計メモの測定日時取得リクエストを出します。
	 * 
	 * @param request 血圧計メモの測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getBloodPressureMemoCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to BloodPressureMemo.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BloodPressureMemo));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 体組成計の測定日時取得リクエストを出します。
	 * 
	 * @param request 体組成計の測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getBodyCompositionMeasureCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to BodyComposition.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BodyComposition));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 体組成計の測定データを取得します。
	 * 
	 * @param request 測定データ取得リクエスト
	 * @return 測定データ取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureDataResponse<MeasureDataBodyComposition> getBodyCompositionMeasureData(GetMeasureDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// The device is forced to BodyComposition, and the reply is parsed with the
		// body-composition element type.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BodyComposition));
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "GET",
			new TypeReference<GetMeasureDataResponse<MeasureDataBodyComposition>>() {});
	}

	/**
	 * 体組成計の新規測定データを取得します。
	 * 
	 * @param request 測定データの新規測定データ取得リクエスト
	 * @return 新規測定データ取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureNewDataResponse<MeasureDataBodyComposition> getBodyCompositionMeasureNewData(GetMeasureNewDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same parameters as the data call, sent to measurenewdata.php.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.BodyComposition));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurenewdata.php", parameters, "GET",
			new TypeReference<GetMeasureNewDataResponse<MeasureDataBodyComposition>>() {});
	}

	/**
	 * キャンセルリストを取得します。
	 * 
	 * @param request キャンセルリスト取得リクエスト
	 * @return キャンセルリスト取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetCancelListResponse getCancelList(GetCancelListRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		// This endpoint lives under sys_api rather than api, but it is called through the same
		// signed channel.
		Hashtable<String, String> parameters = request.makeParameter();
		return wlApiExcute(config.getBaseUrl(),
			"sys_api/cancel_list.php", parameters, "GET",
			new TypeReference<GetCancelListResponse>() {});

	}

	/**
	 * 設定クラスを取得。
	 * 
	 * @return 設定クラス
	 */
	public WLApiConfigurationImpl getConfig() {
		// Returns the object cast in setConfig, or null before setConfig has run.
		return config;
	}

	@Override
	public GetDeviceDataResponse getDeviceData(GetDeviceDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		GetDeviceDataResponse gdResponse = new GetDeviceDataResponse();

		Datasets[] datasets = null;
		TempRequestDatasets requestDatasets = null;
		String responseJson = null;
		JSONParser jsonParser = new JSONParser();

		// Sends a single dataset with id DATA_SET_ID_A012 to get_data on the auth channel.
		datasets = new Datasets[1];
		datasets[0] = new Datasets();
		datasets[0].setDatasetId(WLApiConstants.DATA_SET_ID_A012);
		datasets[0].setDataset(request);

		requestDatasets = new TempRequestDatasets();
		requestDatasets.setDatasets(datasets);
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());
		parameters.put("datasets", jsonParser.encode(requestDatasets));
		responseJson = authApiExcute(config.getOpalBaseUrl(),
			"api/user/alliance/get_data", parameters, "POST");
		TempGetResponseDatasets responseDatasets = jsonParser.parse(responseJson,
			new TypeReference<TempGetResponseDatasets<DeviceDataDataset>>() {}, true);

		// The dataset array is set only when the reply has a non-empty datasets array whose first
		// entry is non-null. Otherwise the response is returned with no dataset.
		if (responseDatasets != null && responseDatasets.getDatasets() != null
			&& responseDatasets.getDatasets().length != 0 && responseDatasets.getDatasets()[0] != null) {
			gdResponse.setDataset((DeviceDataDataset[]) responseDatasets.getDatasets()[0].getDataset());
		}

		return gdResponse;
	}

	@Override
	public GetFunctionEnableResponse getFunctionEnable(GetFunctionEnableRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		// The request's parameters are sent unchanged as a GET to function_enable.php.
		Hashtable<String, String> parameters = request.makeParameter();
		return wlApiExcute(config.getBaseUrl(),
			"api/function_enable.php", parameters, "GET",
			new TypeReference<GetFunctionEnableResponse>() {});
	}

	/**
	 * 健康管理データの取得を行います。
	 * 
	 * @param request 健康管理データ取得リクエスト
	 * @return 健康管理データ取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetHealthCheckDataResponse getHealthCheckData(GetHealthCheckDataRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		// The reply is parsed into a wrapper type and the health-check response taken from it,
		// replacing the instance created just after.
		Hashtable<String, String> parameters = request.makeParameter();
		TempGetHealthCheckDataResponse temp = wlApiExcute(config.getBaseUrl(),
			"api/healthcheckdata.php", parameters, "GET",
			new TypeReference<TempGetHealthCheckDataResponse>() {});

		GetHealthCheckDataResponse response = new GetHealthCheckDataResponse();
		response = temp.getHealthCheckDataResponse();
		return response;
	}

	/**
	 * HTTPアクセス情報を取得します。
	 * 
	 * @return HTTPアクセス情報
	 */
	@Override
	public HttpInfo getHttpInfo()
	{
		// Information from the latest exchange on either channel, including a failed one.
		return httpInfo;
	}

	/**
	 * メモの測定日時取得リクエストを出します。
	 * 
	 * @param request メモの測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getMemoCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to Memo.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.Memo));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 歩数計の測定日時取得リクエストを出します。
	 * 
	 * @param request 歩数計の測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getPedometerCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		// Same pattern, with the device forced to Pedometer.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.Pedometer));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * サービス情報の取得を行います。
	 * 
	 * @param request サービス情報取得リクエスト
	 * @return サービス情報取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetServiceInfoResponse getServiceInfo(GetServiceInfoRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}

		// The request's parameters are sent as a GET to service_info.php, the path that
		// updateServiceInfo and deleteServiceInfo also use.
		Hashtable<String, String> parameters = request.makeParameter();
		return wlApiExcute(config.getBaseUrl(),
			"api/service_info.php", parameters, "GET",
			new TypeReference<GetServiceInfoResponse>() {});
	}

	@Override
	public GetSessionInfoResponse getSessionInfo()
		throws WatashiMoveException
	{
		// Sends no parameters; the session is identified by the signed token alone.
		Hashtable<String, String> parameters = new Hashtable<String, String>();

		return wlApiExcute(config.getBaseUrl(),
			"api/sessioninfo.php", parameters, "GET",
			new TypeReference<GetSessionInfoResponse>() {});
	}

	/**
	 * SleepDesignLightの測定日時取得リクエストを出します。
	 * 
	 * @param request SleepDesignLightの測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getSleepDesignLightCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to SleepDesignLight.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.SleepDesignLight));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * SleepDesignの測定日時取得リクエストを出します。
	 * 
	 * @param request SleepDesignの測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getSleepDesignMeasureCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to SleepDesign.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.SleepDesign));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * 睡眠メモの測定日時取得リクエストを出します。
	 * 
	 * @param request 睡眠メモの測定日時取得リクエスト
	 * @return 測定日時取得応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetMeasureCountResponse getSleepMemoCount(GetMeasureCountRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// Same pattern, with the device forced to SleepMemo.
		Hashtable<String, String> parameters = request.makeParameter();
		parameters.put("device", String.valueOf(DeviceId.SleepMemo));
		return wlApiExcute(config.getBaseUrl(),
			"api/measurecount.php", parameters, "GET",
			new TypeReference<GetMeasureCountResponse>() {});
	}

	/**
	 * ユーザー情報取得リクエストを出します。
	 * 
	 * @param request ユーザー情報取得リクエスト
	 * @return ユーザー情報取得結果
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetUserInfoResponse getUserInfo(GetUserInfoRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// getWmidAPI uses this same endpoint, with a fixed category and item, to find the WMID.
		Hashtable<String, String> parameters = request.makeParameter();
		return wlApiExcute(config.getBaseUrl(),
			"api/userinfo.php", parameters, "GET",
			new TypeReference<GetUserInfoResponse>() {});
	}

	/**
	 * バージョンチェックリクエストを投げます。
	 * 
	 * @param request バージョンチェックリクエスト
	 * @return バージョンチェック結果
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public GetVersionCheckResponse getVersionCheck(GetVersionCheckRequest request)
		throws WatashiMoveException
	{
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		// The request's parameters are sent unchanged as a GET to version_check.php.
		Hashtable<String, String> parameters = request.makeParameter();
		return wlApiExcute(config.getBaseUrl(),
			"api/version_check.php", parameters, "GET",
			new TypeReference<GetVersionCheckResponse>() {});
	}

	/**
	 * WatashiMoveAPI用HttpClient取得
	 */
	protected WLApiHttpClient getWLApiHttpClient()
	{
		// The consumer key and secret are fixed at construction. wlApiExcute or updateAccessToken
		// sets the token and token secret later.
		WLApiHttpClient client = new WLApiHttpClient( config.getoAuthConsumerKey(), config.getoAuthConsumerSecret() );
		client.setConnectionTimeout(config.getHttpConnectionTimeout());
		client.setReadTimeout(config.getHttpReadTimeout());
		return client;
	}

	/**
	 * WMIDの取得
	 */
	@Override
	public String getWmid()
	{
		return wmId;
	}

	/**
	 * WMIDを取得します。
	 * @return WMID
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	protected String getWmidAPI()
		throws WatashiMoveException
	{
		// Finds the WMID by requesting user info with category USER_INFO and item OTHER_INFO, then
		// reading userinfo.otherinfo.userId; String.valueOf turns it into text. The request goes
		// through wlApiExcute, so the token must already be in the field.
		GetUserInfoRequest request = new GetUserInfoRequest();
		request.setCategory(Category.USER_INFO);
		request.setItem(Item.OTHER_INFO);
		Hashtable<String, String> parameters = request.makeParameter();
		return String.valueOf(wlApiExcute(config.getBaseUrl(),
			"api/userinfo.php", parameters, "GET",
			new TypeReference<GetUserInfoResponse>() {}).getUserinfo().getOtherinfo().getUserId());
	}

	/**
	 * ログイン済みかを返却。
	 */
	@Override
	public boolean isLoggedIn()
	{
		// True as soon as a token is held, whether or not it is still valid on the server.
		return accessToken != null;
	}

	/**
	 * 前回のユーザーのアクセス情報をロードします。アクセス情報はaccessTokenAccessor, accessKeyAccessorより取得します。
	 */
	@Override
	public void loadAccessInfo()
		throws WatashiMoveException
	{
		// Resumes the previous session. The accessor remembers the encrypted last WMID for this
		// consumer key; that value is decrypted, and the token and key stored for it are loaded
		// into the fields. Nothing changes when no last WMID is recorded.
		AccessTokenAccessor accessTokenAccessor = getAccessTokenAccessor();
		if (accessTokenAccessor != null) {
			String lastWmidEnc = accessTokenAccessor.getLastWmid(
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()));
			if (!WMUtility.isEmpty(lastWmidEnc)) {
				String lastWmid = CryptUtility.decryptByUuid(lastWmidEnc, config.getUuid());
				// Assigned even when null, so a remembered WMID without a stored token leaves
				// isLoggedIn false.
				accessToken = accessTokenAccessor.loadAccessToken(
					CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()),
					CryptUtility.encryptByUuid(lastWmid, config.getUuid()));
				wmId = lastWmid;
				accessKey = loadAccessKey();
			}
		}
	}

	/**
	 * 指定WMIDのAccessKeyの読み出し
	 */
	protected AccessKey loadAccessKey( String wmid )
		throws WatashiMoveException
	{
		// An empty WMID has no storage slot, so null is returned without consulting the accessor.
		if (WMUtility.isEmpty(wmid)) {
			return null;
		}
		AccessKeyAccessor accesskeyAccessor = getAccessKeyAccessor();
		if (accesskeyAccessor != null) {
			return accesskeyAccessor.loadAccessKey(
				CryptUtility.encryptByUuid(config.getOpalSiteId(), config.getUuid()),
				CryptUtility.encryptByUuid(wmid, config.getUuid()));
		} else {
			return null;
		}
	}

	/**
	 * 指定WMIDのAccessTokenのロード
	 * 
	 * @param wmid WMID
	 * @return AccessToken
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	protected AccessToken loadAccessToken( String wmid )
		throws WatashiMoveException
	{
		// An empty WMID has no storage slot, so null is returned without consulting the accessor.
		if (WMUtility.isEmpty(wmid)) {
			return null;
		}
		AccessTokenAccessor accessTokenAccessor = getAccessTokenAccessor();
		if (accessTokenAccessor != null) {
			return accessTokenAccessor.loadAccessToken(
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()),
				CryptUtility.encryptByUuid(wmid, config.getUuid()));
		} else {
			return null;
		}
	}

	/**
	 * WMIDに紐付くユーザに、新しいアクセスキーを割り当てします。
	 * 事前に sid(サイトID)が設定されていなければいけません。
	 * 
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	@SneakyThrows
	public AccessKey registWmIdUser()
	{
		// Registers the current WMID with the auth server. It sends sid and the WMID encrypted by
		// authApiEncryption to set_id through authAccess, so no stored key is needed. It checks
		// the result the same way authApiExcute does, then encrypts and stores the new key and
		// returns it in plain form.
		if (config.getOpalSiteId() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "siteId"));
		}
		// This checks for null only, so an empty wmId still gets through to the request.
		if (wmId == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "wmId"));
		}

		String url = WMUtility.concatPath(config.getOpalBaseUrl(), "api/user/wm/set_id");
		AuthApiHttpClient client = getAuthApiHttpClient();

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());
		parameters.put("userid", authApiEncryption(wmId));

		try {
			// This call bypasses authApiExcute, so no expiry or rejection recovery applies here.
			String responseJson = client.authAccess(url, parameters);

			// JSON解析
			JSONParser jsonParser = new JSONParser();
			Map<String, Object> responseMap = jsonParser.parse(responseJson, new TypeReference<Map<String, Object>>() {});
			// Same convention as authApiExcute: "result" equal to "1" marks an application error.
			boolean isError = "1".equals(responseMap.get("result"));
			if (isError) {
				WatashiMoveApiException e = new WatashiMoveApiException();
				ErrorResponseData responseData = jsonParser.parse(responseJson, new TypeReference<ErrorResponseData>() {}, true);
				Errinfo errinfo = new Errinfo();
				errinfo.setCode(responseData.getErrcode());
				errinfo.setMessage(responseData.getMsg());
				errinfo.setResMsg(responseData.getResMsg());
				e.setErrinfo( new Errinfo[] {errinfo} );
				throw e;
			}
			AccessKey accesskeyNew = AuthApiUtil.makeAccessKey(responseJson);
			// Stores the key under wmId and keeps the encrypted form in the field.
			setAccessKey(accesskeyNew); // 保存処理

			return accesskeyNew;

		} finally {
			// Recorded whether registration succeeded or threw.
			httpInfo = client.getHttpInfo();
		}
	}

	@Override
	public void setAccessKey( AccessKey accesskey )
		throws WatashiMoveException
	{
		// A null key is ignored. Otherwise the key is encrypted, persisted under the current wmId
		// (skipped when that is empty) and kept in its encrypted form.
		if (accesskey != null) {
			AccessKey accesskeyEnc = CryptUtility.encryptAccessKey(accesskey, config.getUuid());
			storeAccessKey(accesskeyEnc);
			accessKey = accesskeyEnc; // 暗号化済みを保持
		}
	}

	@Override
	public void setAccessToken( AccessToken accesstoken )
		throws WatashiMoveException
	{
		// Order matters. The encrypted token must be in the field before getWmidAPI runs, because
		// that call signs its request with it; only then is the WMID known for storing. On failure
		// both the token and wmId are cleared, so a token that cannot resolve a WMID is not kept.
		try {
			accessToken = CryptUtility.encryptAccessToken(accesstoken, config.getUuid());
			String wmid = getWmidAPI(); // トークンセット後にwmid取得
			setAccessToken(accessToken, wmid);
		} catch (WatashiMoveException e) {
			accessToken = null;
			wmId = null;
			throw e;
		}
	}

	/**
	 * WatashiMoveAPI共通設定クラスをセット。
	 * 
	 * @param config WatashiMoveAPI共通設定クラス
	 */
	@Override
	public void setConfig( Configuration config )
	{
		// Any Configuration that is not a WLApiConfigurationImpl fails here with
		// ClassCastException.
		this.config = (WLApiConfigurationImpl) config;
	}

	/**
	 * アクセストークンの更新
	 */
	@Override
	@SneakyThrows
	public AccessToken updateAccessToken()
	{
		// Refreshes the token by sending oauth_token and oauth_session_handle, signed with the
		// token secret, to the token endpoint. The token stored for wmId takes precedence over the
		// field. The new token is stored and made current under the per-WMID lock, and the
		// decrypted form is returned.
		if (accessToken == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "accessToken"));
		}
		if (accessToken.getOauthToken() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthToken"));
		}
		if (accessToken.getOauthTokenSecret() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthTokenSecret"));
		}
		if (accessToken.getOauthSessionHandle() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthSessionHandle"));
		}

		// Starts from the field, switches to the stored copy when one exists, then decrypts it for
		// the request.
		AccessToken accesstk1 = accessToken;
		String url = WMUtility.concatPath(config.getBaseUrl(), "oauth/get_access_token.php");

		AccessToken accesstk2 = loadAccessToken( wmId );
		if (accesstk2 != null) {
			accesstk1 = accesstk2; // 保存済みのトークンがあればそちらを使用
		}
		accesstk1 = CryptUtility.decryptAccessToken(accesstk1, config.getUuid());

		WLApiHttpClient client = getWLApiHttpClient();
		client.setTokenSecret(accesstk1.getOauthTokenSecret());

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("oauth_token", accesstk1.getOauthToken());
		parameters.put("oauth_session_handle", accesstk1.getOauthSessionHandle());

		String responseJson = null;

		try {
			AccessToken accesstkNew;
			// 同じWMIDで同時にトークンリフレッシュが行われないように同期化
			synchronized ( getLockObject(wmId) ) {
				// The lock covers the request and the store, so two refreshes for the same WMID
				// run one after the other.
				responseJson = client.authAccess(url, parameters);
				accesstkNew = WLApiUtil.makeAccessToken(responseJson, config.getUuid());
				// Keeps wmId and stores the new token in its encrypted form.
				setAccessToken(accesstkNew, wmId); // 保存処理
			}

			return CryptUtility.decryptAccessToken(accesstkNew, config.getUuid());

		} catch (WatashiMoveHttpException e) {
			// A rejected or denied refresh is recovered when storage now holds a token different
			// from the field, for example one that another instance has just refreshed. That token
			// is adopted and returned without a new request.
			if (e.getResponseMessage() != null && 
				(e.getResponseMessage().indexOf("Token Rejected") != -1 || e.getResponseMessage().indexOf("Permission Denied") != -1)) {
				accesstk2 = loadAccessToken( wmId ); // 保存済みのトークンが変わっていればそれを使用
				if (accesstk2 != null && !accesstk2.equals(accessToken)) {
					accessToken = accesstk2; // 暗号化済みを保持
					return CryptUtility.decryptAccessToken(accesstk2, config.getUuid());
				}
			}
			// Any other failure, or an unchanged stored token, propagates.
			throw e;

		} catch (WatashiMoveException e) {
			throw e;

		} finally {
			// Recorded for the refresh exchange, whether it succeeded or threw.
			httpInfo = client.getHttpInfo();
		}
	}

	/**
	 * アクティビティの測定データを更新します。
	 * 
	 * @param request 測定データ更新リクエスト
	 * @return 測定データ更新応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateMeasureDataResponse updateActivityMeasureData(
		UpdateMeasureDataRequest<MeasureDataActivity> request )
		throws WatashiMoveException
	{
		// A null request, or a request whose datas is null, is rejected before anything is sent.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}
		if (request.getDatas() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request.datas") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();

		// Sets the Activity device id on each entry in place, so only activity rows are updated
		// and the caller's objects are changed.
		UpdateMeasureDataRequest<MeasureDataActivity>.Data[] datas = request.getDatas();
		for (int i = 0; i < datas.length; i++) {
			UpdateMeasureDataRequest<MeasureDataActivity>.Data data = datas[i];
			data.setDevice(DeviceId.Activity); // アクティビティの測定データのみが更新指定されることを担保
			datas[i] = data;
		}

		// Only datas is copied into the request that gets encoded and sent with PUT.
		UpdateMeasureDataRequest<MeasureDataActivity> newRequest
			= new UpdateMeasureDataRequest<MeasureDataActivity>();
		newRequest.setDatas(datas);

		String data = jsonParser.encode(newRequest);
		parameters.put("data", data);
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "PUT",
			new TypeReference<UpdateMeasureDataResponse>() {});
	}

	/**
	 * 測定データを更新します。
	 * 
	 * @param request 測定データ更新リクエスト
	 * @return 測定データ更新応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateMeasureDataResponse updateAllMeasureData(UpdateMeasureDataRequest<MeasureDataAllDevice> request)
		throws WatashiMoveException
	{
		// A null request, or a request whose datas is null, is rejected before anything is sent.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}
		if (request.getDatas() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request.datas"));
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();
		// The request is wrapped in TempUpdateMeasureDataRequest before encoding, so the JSON
		// layout comes from that wrapper, and no device id is forced.
		TempUpdateMeasureDataRequest tempRequest = new TempUpdateMeasureDataRequest();
		tempRequest.setUpdateMeasureDataRequest(request);
		String data = jsonParser.encode(tempRequest);
		parameters.put("data", data);

		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "PUT",
			new TypeReference<UpdateMeasureDataResponse>() {});
	}

	/**
	 * 測定データを更新します。
	 * 
	 * @param request 測定データ更新リクエスト
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateDatasetResponse updateAllMeasureData(OpalBaseRequest request)
		throws WatashiMoveException
	{
		// Unlike get and delete, each element of the request's dataset array becomes its own
		// Datasets entry with the same id. Day and hour elements get their data unit set in place.
		// A null array sends an empty list, and any other request type is rejected.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		Datasets[] datasets = null;

		if (request instanceof UpdateMeasureDataActivityDayRequest) {
			List<Datasets> list = new ArrayList<Datasets>();
			MeasureDataActivityDay[] measureDays = ((UpdateMeasureDataActivityDayRequest) request).getDataset();
			if (measureDays != null) {
				// For example, an UpdateMeasureDataActivityDayRequest with three days becomes
				// three DATA_SET_ID_A008 entries, each set to PER_DAY.
				for (MeasureDataActivityDay measureDay : measureDays) {
					Datasets dataset = new Datasets();
					dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A008);
					measureDay.setDataUnit(DataUnit.PER_DAY);
					dataset.setDataset(measureDay);
					list.add(dataset);
				}
			}
			datasets = list.toArray(new Datasets[0]);

		} else if (request instanceof UpdateMeasureDataActivityHourRequest) {
			List<Datasets> list = new ArrayList<Datasets>();
			MeasureDataActivityHour[] measureHours = ((UpdateMeasureDataActivityHourRequest) request).getDataset();
			if (measureHours != null) {
				for (MeasureDataActivityHour measureHour : measureHours) {
					Datasets dataset = new Datasets();
					dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A008);
					measureHour.setDataUnit(DataUnit.PER_HOUR);
					dataset.setDataset(measureHour);
					list.add(dataset);
				}
			}
			datasets = list.toArray(new Datasets[0]);

		} else if (request instanceof UpdateMeasureDataActivityMinutesRequest) {
			List<Datasets> list = new ArrayList<Datasets>();
			MeasureDataActivityMinutes[] measureMinutes = ((UpdateMeasureDataActivityMinutesRequest) request).getDataset();
			if (measureMinutes != null) {
				// Minute entries get DATA_SET_ID_A010 and no unit.
				for (MeasureDataActivityMinutes measureMinute : measureMinutes) {
					Datasets dataset = new Datasets();
					dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A010);
					dataset.setDataset(measureMinute);
					list.add(dataset);
				}
			}
			datasets = list.toArray(new Datasets[0]);

		} else if (request instanceof UpdateMeasureDataSleepDayRequest) {
			List<Datasets> list = new ArrayList<Datasets>();
			MeasureDataSleepDay[] measureDays = ((UpdateMeasureDataSleepDayRequest) request).getDataset();
			if (measureDays != null) {
				for (MeasureDataSleepDay measureDay : measureDays) {
					Datasets dataset = new Datasets();
					// Sleep day entries share DATA_SET_ID_A009 with sleep hour entries and are
					// separated by PER_DAY.
					dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A009);
					measureDay.setDataUnit(DataUnit.PER_DAY);
					dataset.setDataset(measureDay);
					list.add(dataset);
				}
			}
			datasets = list.toArray(new Datasets[0]);

		} else if (request instanceof UpdateMeasureDataSleepHourRequest) {
			List<Datasets> list = new ArrayList<Datasets>();
			MeasureDataSleepHour[] measureHours = ((UpdateMeasureDataSleepHourRequest) request).getDataset();
			if (measureHours != null) {
				for (MeasureDataSleepHour measureHour : measureHours) {
					Datasets dataset = new Datasets();
					dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A009);
					measureHour.setDataUnit(DataUnit.PER_HOUR);
					dataset.setDataset(measureHour);
					list.add(dataset);
				}
			}
			datasets = list.toArray(new Datasets[0]);

		} else if (request instanceof UpdateMeasureDataSleepMinutesRequest) {
			List<Datasets> list = new ArrayList<Datasets>();
			MeasureDataSleepMinutes[] measureMinutes = ((UpdateMeasureDataSleepMinutesRequest) request).getDataset();
			if (measureMinutes != null) {
				for (MeasureDataSleepMinutes measureMinute : measureMinutes) {
					Datasets dataset = new Datasets();
					// Sleep minute entries get DATA_SET_ID_A011 and no unit.
					dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A011);
					dataset.setDataset(measureMinute);
					list.add(dataset);
				}
			}
			datasets = list.toArray(new Datasets[0]);

		} else {
			throw new WatashiMoveException("引数の型が不正です");
		}

		TempRequestDatasets requestDatasets = new TempRequestDatasets();
		requestDatasets.setDatasets(datasets);

		JSONParser jsonParser = new JSONParser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());
		parameters.put("datasets", jsonParser.encode(requestDatasets));

		// Every entry goes out in one POST to update_data together with the site id.
		String responseJson = authApiExcute(config.getOpalBaseUrl(), "api/user/alliance/update_data",
			parameters, "POST");

		TempUpdateResponseDatasets responseDatasets = jsonParser.parse(responseJson,
			new TypeReference<TempUpdateResponseDatasets>() {}, true);

		// upd_count合計算出
		int intAll = 0;
		// The reply's update counts are summed and the id of the last returned dataset is
		// reported. For example, counts 2, null and 3 give 5. With no datasets the count is 0 and
		// the id keeps its initial value.
		String rtnDatasetId = "";
		TempUpdateResponseDatasets.Datasets[] resDatasets = null;
		if (responseDatasets.getDatasets() != null) {
			resDatasets = responseDatasets.getDatasets();
			for (TempUpdateResponseDatasets.Datasets dataset : resDatasets) {
				rtnDatasetId = dataset.getDatasetId();
				if (dataset.getUpdCount() != null) {
					intAll += dataset.getUpdCount().intValue();
				}
			}
		}

		UpdateDatasetResponse response = new UpdateDatasetResponse();
		response.setDatasetId(rtnDatasetId);
		response.setUpdCount(Integer.valueOf(intAll));

		return response;
	}

	/**
	 * 体組成計の測定データを更新します。
	 * 
	 * @param request 測定データ更新リクエスト
	 * @return 測定データ更新応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateMeasureDataResponse updateBodyCompositionMeasureData(
		UpdateMeasureDataRequest<MeasureDataBodyComposition> request )
		throws WatashiMoveException
	{
		// A null request, or a request whose datas is null, is rejected before anything is sent.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}
		if (request.getDatas() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request.datas") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();

		// Sets the BodyComposition device id on each entry in place, so only body-composition rows
		// are updated.
		UpdateMeasureDataRequest<MeasureDataBodyComposition>.Data[] datas = request.getDatas();
		for (int i = 0; i < datas.length; i++) {
			UpdateMeasureDataRequest<MeasureDataBodyComposition>.Data data = datas[i];
			data.setDevice(DeviceId.BodyComposition); // 体組成計の測定データのみが更新指定されることを担保
			datas[i] = data;
		}

		UpdateMeasureDataRequest<MeasureDataBodyComposition> newRequest
			= new UpdateMeasureDataRequest<MeasureDataBodyComposition>();
		newRequest.setDatas(datas);

		String data = jsonParser.encode(newRequest);
		parameters.put("data", data);
		return wlApiExcute(config.getBaseUrl(),
			"api/measuredata.php", parameters, "PUT",
			new TypeReference<UpdateMeasureDataResponse>() {});
	}

	/**
	 * 本APIではデバイスデータの設定を行います。
	 * 
	 * @param request デバイスデータ設定リクエスト
	 * @return レスポンス
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateDatasetResponse updateDeviceData(UpdateDeviceDataRequest request)
		throws WatashiMoveException
	{
		// Each DeviceDataDataset becomes its own DATA_SET_ID_A012 entry posted to update_data. A
		// null dataset array sends an empty list.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		List<Datasets> list = new ArrayList<Datasets>();
		DeviceDataDataset[] deviceData = request.getDataset();
		if (deviceData != null) {
			for (DeviceDataDataset data : deviceData) {
				Datasets dataset = new Datasets();
				dataset.setDatasetId(WLApiConstants.DATA_SET_ID_A012);
				dataset.setDataset(data);
				list.add(dataset);
			}
		}
		Datasets[] datasets = list.toArray(new Datasets[0]);

		TempRequestDatasets requestDatasets = new TempRequestDatasets();
		requestDatasets.setDatasets(datasets);

		JSONParser jsonParser = new JSONParser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());
		parameters.put("datasets", jsonParser.encode(requestDatasets));

		String responseJson = authApiExcute(config.getOpalBaseUrl(), "api/user/alliance/update_data", parameters, "POST");
		TempUpdateResponseDatasets responseDatasets = jsonParser.parse(responseJson, new TypeReference<TempUpdateResponseDatasets>() {}, true);

		// upd_count合計算出
		int intAll = 0;
		String rtnDatasetId = "";
		TempUpdateResponseDatasets.Datasets[] resDatasets = null;
		// Counts are summed and the last dataset id is kept, as in
		// updateAllMeasureData(OpalBaseRequest).
		if (responseDatasets.getDatasets() != null) {
			resDatasets = responseDatasets.getDatasets();
			for (TempUpdateResponseDatasets.Datasets dataset : resDatasets) {
				rtnDatasetId = dataset.getDatasetId();
				if (dataset.getUpdCount() != null) {
					intAll += dataset.getUpdCount().intValue();
				}
			}
		}

		UpdateDatasetResponse updateDatasetResponse = new UpdateDatasetResponse();
		updateDatasetResponse.setDatasetId(rtnDatasetId);
		updateDatasetResponse.setUpdCount(Integer.valueOf(intAll));

		return updateDatasetResponse;
	}

	/**
	 * 健康管理データの更新を行います。
	 * 
	 * @param request 健康管理データ更新リクエスト
	 * @return 健康管理データ更新応答
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateHealthCheckDataResponse updateHealthCheckData(UpdateHealthCheckDataRequest request)
		throws WatashiMoveException
	{
		// A null request, or a request whose datas is null, is rejected before anything is sent.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}
		if (request.getDatas() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request.datas") );
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();
		// The request is wrapped in TempUpdateHealthCheckDataRequest before encoding, so the JSON
		// layout comes from that wrapper.
		TempUpdateHealthCheckDataRequest tempRequest = new TempUpdateHealthCheckDataRequest();
		tempRequest.setUpdateHealthCheckDataRequest(request);
		String data = jsonParser.encode(tempRequest);
		parameters.put("data", data);
		return wlApiExcute(config.getBaseUrl(),
			"api/healthcheckdata.php", parameters, "PUT",
			new TypeReference<UpdateHealthCheckDataResponse>() {});
	}

	/**
	 * ユーザに設定されたサービス情報の更新を行います。
	 * 
	 * @param request サービス情報更新リクエスト
	 * @return 成否
	 * @exception WatashiMoveException アクセスに失敗した場合
	 */
	@Override
	public UpdateServiceInfoResponse updateServiceInfo(UpdateServiceInfoRequest request)
		throws WatashiMoveException
	{
		// Sends a POST to service_info.php, the same path getServiceInfo reads with GET and
		// deleteServiceInfo calls with DELETE.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		JSONParser jsonParser = new JSONParser();
		String data = jsonParser.encode(request);
		parameters.put("data", data);

		return wlApiExcute(config.getBaseUrl(),
			"api/service_info.php", parameters, "POST",
			new TypeReference<UpdateServiceInfoResponse>() {});
	}

	/**
	 * WMIDに紐付くユーザのアクセスキーを更新します。 事前に siteId(サイトID)が設定されていなければいけません。
	 */
	@Override
	@SneakyThrows
	public AccessKey updateWmIdUser()
	{
		// Refreshes the auth key. It adopts the stored key for wmId, then, under the per-WMID
		// lock, calls set_id through authApiExcute, which signs the request with the current key.
		// The key parsed from the reply is stored through setAccessKey and returned in plain form.
		if (config.getOpalSiteId() == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "siteId"));
		}
		AccessKey accesskey1 = loadAccessKey(wmId);
		if (accesskey1 != null) {
			accessKey = accesskey1;
		}
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("sid", config.getOpalSiteId());
		try {
			synchronized ( getLockObject(wmId) ) {
				// refreshAccess=false keeps authApiExcute from calling back into this method.
				// authApiExcute stores the client's key on success, and setAccessKey then
				// overwrites it with the key parsed from the reply.
				String responseJson = authApiExcute(config.getOpalBaseUrl(), "api/user/wm/set_id", parameters, "POST", false);
				// JSON解析
				AccessKey accesskeyNew = AuthApiUtil.makeAccessKey(responseJson);
				// setAccessKeyによる保存処理
				setAccessKey(accesskeyNew);
	
				return accesskeyNew;
			}
		} catch (WatashiMoveHttpException e) {
			// An "Invalid user status" reply is recovered when storage holds a key different from
			// the field. That key is adopted and returned decrypted without another request.
			if (e.getResponseMessage() != null && e.getResponseMessage().indexOf("Invalid user status") != -1) {
				AccessKey accesskey2 = loadAccessKey(wmId);
				if (accesskey2 != null && !accesskey2.equals(accessKey)) {
					accessKey = accesskey2;
					return CryptUtility.decryptAccessKey(accesskey2, config.getUuid());
				}
			}
			// Other HTTP failures, or an unchanged stored key, propagate.
			throw e;
		}
	}

	/**
	 * ユーザー名・パスワードで取得したアクセストークンを使ってユーザーを登録します。 登録後、保持しているアクセス情報は破棄します。
	 */
	@Override
	@SneakyThrows
	public UserAddResponse userAdd( UserAddRequest request, String userName, String password )
	{
		// Runs the same temporary-session flow as addCrashReport(request, userName, password), but
		// the inner call posts to api/useradd.php. A rejected token leads to one new login, and
		// the finally block leaves the instance logged out.
		if (request == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "request"));
		}
		if (userName == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "userName"));
		}
		if (password == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%sに値が設定されていません。", "password"));
		}

		UserAddResponse response = null;
		
		try {
			// Set before loading and storing, both of which need a non-empty WMID.
			wmId = WM_ID;
			AccessToken accessTokenExist = loadAccessToken(WM_ID);
			if (accessTokenExist == null) {
				AccessToken accessToken = getAccessTokenAPI(userName, password);
				// アクセストークンを保存する
				storeAccessToken(CryptUtility.encryptAccessToken(accessToken, config.getUuid()));
				response = userAdd(request, accessToken);

			} else {
				response = userAdd(request, CryptUtility.decryptAccessToken(accessTokenExist, config.getUuid()));
			}

		} catch (WatashiMoveHttpException e) {
			if (e.getResponseMessage() == null) {
				throw e;
			} else if (e.getResponseMessage().indexOf("Token Rejected") == -1 &&
				e.getResponseMessage().indexOf("Permission Denied") == -1)
			{
				throw e;
			}
			// トークンが拒否された場合再発行
			AccessToken accessToken = getAccessTokenAPI(userName, password);
			// Reassigned because the inner overload's finally block has already set wmId to null,
			// and storeAccessToken needs it.
			wmId = WM_ID;
			storeAccessToken(CryptUtility.encryptAccessToken(accessToken, config.getUuid()));
			response = userAdd(request, accessToken);
		} finally {
			// Clears the last-WMID marker so loadAccessInfo does not resume this temporary
			// session, whatever the outcome.
			getAccessTokenAccessor().clearLastWmid(
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()));
			accessToken = null;
			accessKey = null;
			wmId = null;
		}

		return response;
	}

	/**
	 * 指定のアクセストークンを使ってユーザーを登録します。 登録後、保持しているアクセス情報は破棄します。
	 */
	@Override
	public UserAddResponse userAdd(UserAddRequest request, AccessToken accessToken)
		throws WatashiMoveException
	{
		// Validates all three token parts, then registers the user with noRecovery=true. The field
		// is filled for the call and cleared afterwards.
		if (request == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "request") );
		}
		if (accessToken == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken") );
		}
		if (accessToken.getOauthToken() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthToken") );
		}
		if (accessToken.getOauthTokenSecret() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthTokenSecret") );
		}
		if (accessToken.getOauthSessionHandle() == null) {
			throw new WatashiMoveException( WMUtility.makeMessage("%sに値が設定されていません。", "accessToken.oauthSessionHandle") );
		}

		UserAddResponse response = null;
		try {
			wmId = WM_ID;
			// The field holds the encrypted form, and wlApiExcute decrypts it. A token stored for
			// WM_ID still takes precedence when wlApiExcute loads it.
			this.accessToken = CryptUtility.encryptAccessToken(accessToken, config.getUuid());
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			JSONParser jsonParser = new JSONParser();
			String data = jsonParser.encode(request);
			parameters.put("data", data);

			// noRecovery=true: a rejected token is thrown to the caller instead of a stored token
			// being swapped in.
			response = wlApiExcute(config.getBaseUrl(),
				"api/useradd.php", parameters, "POST",
				new TypeReference<UserAddResponse>() {}, true);
			// Returns, in plain form, the token in effect after the call, which may have been
			// refreshed during it.
			response.setAccessToken(CryptUtility.decryptAccessToken(this.accessToken, config.getUuid()));
		} finally {
			// Runs even on failure, leaving no token, key or WMID on this instance.
			getAccessTokenAccessor().clearLastWmid(
				CryptUtility.encryptByUuid(config.getoAuthConsumerKey(), config.getUuid()));
			this.accessToken = null;
			this.accessKey = null;
			this.wmId = null;
		}
		return response;
	}
}
