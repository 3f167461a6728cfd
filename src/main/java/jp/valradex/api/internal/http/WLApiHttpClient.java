/*
 * Signs and sends OAuth 1.0 HMAC-SHA1 requests for one consumer key and secret, and returns the
 * response text. The GET, PUT, POST and DELETE methods percent-encode parameter values, build an
 * Authorization header with createAuthorization, and hand it to a per-method connection object.
 * The header is built in createAuthorization, which gets its oauth_signature from createSignature.
 * The access token and token secret are shared state set through setters. The token is put in the
 * header, and the secret becomes part of the HMAC key. After every request, httpInfo is replaced
 * with the connection's info.
 */
package jp.valradex.api.internal.http;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.internal.util.WLApiConstants;

/**
 * WLApiHttpClient
 *　OAuth共通処理
 */
public class WLApiHttpClient
{
	/**
	 * Replaced in the finally block of each access method, so it describes the most recent
	 * connection, including one that ended in an exception.
	 */
	private HttpInfo httpInfo = new HttpInfo();
	private Integer connectionTimeout = WLApiConstants.HTTP_DEFAULT_CONNECTION_TIMEOUT;
	private Integer readTimeout = WLApiConstants.HTTP_DEFAULT_READ_TIMEOUT;
	/**
	 * Must be set with setAccessToken before getAccess, putAccess, postAccess or deleteAccess,
	 * which all read its OAuth token. authAccess does not use it.
	 */
	private AccessToken accessToken = null;
	private String consumerKey;
	private String consumerSecret;
	/**
	 * While null, the HMAC key is the consumer secret plus "&" alone. Otherwise the secret follows
	 * that "&".
	 */
	private String tokenSecret = null;
	/** アクセストークンの更新URL **/
	private String updateAccessTokenUrl = null;

	/**
	 * Keeps instances from being made without a consumer key and secret.
	 */
	private WLApiHttpClient()
	{
	}

	/**
	 * コンストラクタ
	 * @param consumerKey コンシューマーキー
	 * @param consumerSecret コンシューマーシークレット
	 */
	public WLApiHttpClient(String consumerKey, String consumerSecret)
	{
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * クエリ文字列作成
	 * @param params ハッシュテーブル
	 */
	private String createQueryString(Hashtable<String, String> params)
	{
		// Joins entries as key=value with "&", in Hashtable iteration order and without encoding.
		// For example, {a=1, b=2} can give "a=1&b=2" or "b=2&a=1", and an empty table gives "".
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		while(it.hasNext()){
			Entry<String, String> entry = it.next();
			if(sb.length() != 0){
				sb.append("&");
			}
			sb.append(entry.getKey() + "=" + entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 認証APIアクセス
	 * GETリクエストをサーバに送信する。
	 * @param url アクセス先URL
	 * @param params リクエストパラメータ
	 */
	public String authAccess(String url, Hashtable<String, String> params)
	{
		// Signs without an oauth_token, and with raw parameter values rather than the pre-encoded
		// copies the other access methods use.
		String auth = this.createAuthorization(url, "GET", params);
		HttpsGetConnection conn = new HttpsGetConnection(this.consumerKey, auth, connectionTimeout, readTimeout);
		try {
			// Newlines are stripped from the response before it is returned.
			return conn.request(url, params, false, 1).replaceAll("\n", "");

		}
		catch (WatashiMoveHttpException e) {
			throw e;
		}
		finally {
			httpInfo = conn.mHttpInfo;
		}
	}

	/**
	 * HTTPS用Authorizationの作成
	 * @param url アクセス先URL
	 * @param httpMethod HTTPメソッド
	 * @param params リクエスとBody
	 */
	protected String createAuthorization(String url, String httpMethod, Hashtable<String, String> params)
	{
		return this.createAuthorization(url, httpMethod, params, null);
	}

	/**
	 * HTTPS用Authorizationの作成
	 * @param url アクセス先URL
	 * @param httpMethod HTTPメソッド
	 * @param params リクエスとBody
	 * @param token アクセストークン
	 */
	protected String createAuthorization(String url, String httpMethod, Hashtable<String, String> params, String token)
	{
		// Header parts are kept as key=value strings in a fixed order: consumer key, timestamp,
		// optional token, nonce, method, version, request parameters, then signature.
		List<String> authArgs = new ArrayList<String>();
		// OAuth 定義項目
		authArgs.add("oauth_consumer_key=" + this.consumerKey);
		// Unix time in seconds. For example, 1234567890123 ms becomes "1234567890".
		authArgs.add("oauth_timestamp=" + Long.toString(System.currentTimeMillis() / 1000));

		if(token != null) {
			authArgs.add("oauth_token=" + token);
		}

		// A fresh random UUID on each call, so two requests in the same second still differ.
		authArgs.add("oauth_nonce=" + UUID.randomUUID().toString());
		authArgs.add("oauth_signature_method=HMAC-SHA1");
		authArgs.add("oauth_version=1.0");

		// oauth_signatureを除いた値でsignatureを作る
		@SuppressWarnings("unchecked")
		List<String> signArgs = (List<String>)((ArrayList<String>)authArgs).clone();
		// HTTP　Bodyからの値を追加
		for(Entry<String, String> entry : params.entrySet()) {
			// A "data" parameter is signed but left out of the header, while every other parameter
			// goes into both. signArgs is a separate copy, so the in-place sort in createSignature
			// does not reorder the header.
			if(!entry.getKey().equals("data")) {
				authArgs.add(entry.getKey() + "=" + entry.getValue());
			}
			signArgs.add(entry.getKey() + "=" + entry.getValue());
		}
		// OAuth署名の作成
		authArgs.add("oauth_signature=" + this.createSignature(httpMethod, url, signArgs));

		StringBuffer result = new StringBuffer();
		for(int i=0; i<authArgs.size(); i++) {
			// The limit of 2 keeps any "=" inside a value. For example, "x=a=b" gives key "x" and
			// value "a=b", written as x="a=b".
			String[] keyValue = authArgs.get(i).split("=", 2);
			// 0=>key,1=>value
			result.append((i == 0 ? keyValue[0] + "=" + "\"" + keyValue[1] + "\"" :
				", " + keyValue[0] + "=" + "\"" + keyValue[1] + "\"")) ;
		}

		return result.toString();
	}

	/**
	 * HTTPS用Signatureの作成
	 *
	 * 複数のパラメータがある場合は、key=value形式の文字列を&で連結した文字列をkeyごとに
	 * アルファベット順にソートしてから連結したものに対してパーセントエンコードする。
	 * @param httpMethod HTTPメソッド
	 * @param url 絶対URL
	 * @param queryString signature以外のOAuthパラメータとリクエストパラメータ
	 * @return signatureに設定する値
	 */
	protected String createSignature(String httpMethod, String url, List<String> queryString)
	{
		try
		{
			// Sorts whole key=value strings, in place on the caller's list. For example, "a=1"
			// sorts before "ab=2" because '=' comes before 'b'.
			Collections.sort(queryString);
			StringBuffer params = new StringBuffer();
			for (int i=0; i<queryString.size(); i++)
			{
				// Each pair after the first is encoded together with its leading "&", so the
				// separators become %26 and %3D. For example, ["a=1","b=2"] gives "a%3D1%26b%3D2".
				params.append(i == 0 ? WLApiUtil.percentEncode(queryString.get(i))
				        : WLApiUtil.percentEncode("&" +queryString.get(i)));
			}

			/** 文字列を作成 **/
			String targetString = httpMethod
							      + "&" + WLApiUtil.percentEncode(url)
								  + "&" + params.toString();

			// For example, consumer secret "cs" and token secret "ts" give the key "cs&ts". With
			// no token secret, the key is "cs&".
			String signingKey = (this.tokenSecret == null)
					? this.consumerSecret + "&"
					: this.consumerSecret + "&" + this.tokenSecret;

			// キーを作成
			SecretKeySpec key = new SecretKeySpec(signingKey.getBytes(), "HmacSHA1");

			// 署名を作成
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);

			byte[] rawHmac = mac.doFinal(targetString.getBytes());

			// The 20-byte HMAC is Base64-encoded, and then percent-encoded so that '+', '/' and
			// '=' can sit inside the quoted header value.
			return WLApiUtil.percentEncode(new String(AppUtils.base64Encode(rawHmac)));
		}
		catch(NoSuchAlgorithmException e)
		{
			// Checked crypto exceptions are rethrown as the unchecked WatashiMoveException.
			throw new WatashiMoveException(e);
		}
		catch(InvalidKeyException e)
		{
			throw new WatashiMoveException(e);
		}
	}

	/**
	 * 認証APIアクセス（削除処理）
	 * DELETEリクエストをサーバに送信する。
	 * @param url アクセス先URL
	 * @param params クエリ文字列
	 */
	public String deleteAccess(String url, Hashtable<String, String> params, boolean interceptor)
	{
		// The encoded copy is used only for signing. The request itself receives the original
		// params.
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(Entry<String, String> entry : params.entrySet()) {
			table.put(entry.getKey(), WLApiUtil.percentEncode(entry.getValue()));
		}

		String auth = this.createAuthorization(url, "DELETE", table, this.accessToken.getOauthToken());

		HttpsDelConnection conn = new HttpsDelConnection(this.consumerKey, auth, connectionTimeout, readTimeout);
		try
		{
			return conn.request(url, params, false) ;
		}
		catch (WatashiMoveHttpException e)
		{
			throw e;
		}
		finally {
			httpInfo = conn.mHttpInfo;
		}
	}

	/**
	 * 認証APIアクセス （取得処理）
	 * GETリクエストをサーバに送信する。
	 *
	 * @param url アクセス先URL
	 * @param params クエリ文字列
	 */
	public String getAccess(String url, Hashtable<String, String> params, boolean interceptor)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(Entry<String, String> entry : params.entrySet()) {
			table.put(entry.getKey(), WLApiUtil.percentEncode(entry.getValue()));
		}

		String auth = this.createAuthorization(url, "GET", table, this.accessToken.getOauthToken());

		HttpsGetConnection conn = new HttpsGetConnection(this.consumerKey, auth, connectionTimeout, readTimeout);
		try
		{
			// Like deleteAccess and putAccess, this signs with the current access token. The
			// response is returned as given, with no newline stripping.
			return conn.request(url, params, false, 2) ;
		}
		catch (WatashiMoveHttpException e)
		{
			throw e;
		}
		finally {
			httpInfo = conn.mHttpInfo;
		}
	}

	/**
	 * 認証APIアクセス（更新処理）
	 * PUTリクエストをサーバに送信する。
	 * @param url アクセス先URL
	 * @param params クエリ文字列
	 */
	public String putAccess(String url, Hashtable<String, String> params, boolean interceptor)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(Entry<String,String> entry : params.entrySet()) {
			table.put(entry.getKey(), WLApiUtil.percentEncode(entry.getValue()));
		}


		boolean mode = false;
		// mode is true only for URLs ending in "measuredata.php", and it is passed as the last
		// argument of the PUT request.
		if(url.endsWith("measuredata.php")) {
			mode = true;
		}

		String auth = this.createAuthorization(url, "PUT", table, this.accessToken.getOauthToken());

		HttpsPutConnection conn = new HttpsPutConnection(this.consumerKey, auth, connectionTimeout, readTimeout);
		try
		{
			return conn.request(url, params, true, mode) ;
		}
		catch (WatashiMoveHttpException e)
		{
			throw e;
		}
		finally {
			httpInfo = conn.mHttpInfo;
		}
	}

	/**
	 * 認証APIアクセス（登録処理）
	 * POSTリクエストをサーバに送信する。
	 * @param url アクセス先URL
	 * @param params クエリ文字列
     * @param context Context
	 */
	public String postAccess(String url, Hashtable<String, String> params, Context context)
	{
		Hashtable<String, String> table = new Hashtable<String, String>();
		for(Entry<String, String> entry: params.entrySet()) {
			table.put(entry.getKey(), WLApiUtil.percentEncode(entry.getValue()));
		}

		// The body below is built from the same percent-encoded values that were signed here.
		String auth = this.createAuthorization(url, "POST", table, this.accessToken.getOauthToken());

		// body生成
		String body = "";
		Iterator<Map.Entry<String,String>> it = params.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, String> entry = it.next();
			if(!body.equals("")) {
				body += "&";
			}
			body += entry.getKey() + "=" + WLApiUtil.percentEncode(entry.getValue());
		}

		// With no parameters, no connection is made and null is returned.
		if(body.equals(""))	{
			return null;
		}

		HttpsPostConnection conn = new HttpsPostConnection(url, auth, body, connectionTimeout, readTimeout);
		try
		{
            HashMap<String, String> result = conn.request(context);
            if (result != null) {
                int statusCode = Integer.parseInt(result.get("StatusCode"));
                // Status 200 and 400 both return the response body. Any other status throws with
                // the code cast to short.
                if (statusCode == 200 || statusCode == 400) {
                    return result.get("HttpResponse");
                }
                else {
                    throw new WatashiMoveHttpException((short)statusCode, "");
                }
            }
		}
		catch (WatashiMoveHttpException e)
		{
			throw e;
		}
		finally {
			httpInfo = conn.mHttpInfo;
		}
        // Reached when the connection returns no result map.
        return null;
	}

	/**
	 * アクセストークン取得
	 * @return accessToken　アクセストークン
     */
	public AccessToken getAccessToken()
	{
		return accessToken;
	}

	/**
	 * 接続時間設定取得
	 * @return connectionTimeout　接続時間設定
     */
	public Integer getConnectionTimeout()
	{
		return connectionTimeout;
	}

	/**
	 * HTTP情報取得
	 * @return  httpInfo HTTP情報
     */
	public HttpInfo getHttpInfo()
	{
		return httpInfo;
	}

	/**
	 * 読み取りタイムアウト時間取得
	 * @return readTimeout　読み取りタイムアウト時間
     */
	public Integer getReadTimeout()
	{
		return readTimeout;
	}

	/**
	 * トークン情報取得
	 * @return  tokenSecret　トークン情報
     */
	public String getTokenSecret()
	{
		return tokenSecret;
	}

	/**
	 * アクセストークン更新URL情報取得
	 * @return  updateAccessTokenUrl
     */
	public String getUpdateAccessTokenUrl()
	{
		return updateAccessTokenUrl;
	}

	/**
	 * アクセストークン設定
	 * @param accessToken　アクセストークン
	 */
	public void setAccessToken(AccessToken accessToken)
	{
		this.accessToken = accessToken;
	}

	/**
	 * 接続時間設定設定
	 * @param connectionTimeout　接続タイムアウト時間
     */
	public void setConnectionTimeout(Integer connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * 読み取りタイムアウト時間設定
	 * @param readTimeout　読み取りタイムアウト時間
     */
	public void setReadTimeout(Integer readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	/**
	 * トークン情報 設定
	 * @param tokenSecret トークン情報
     */
	public void setTokenSecret(String tokenSecret)
	{
		this.tokenSecret = tokenSecret;
	}

	/**
	 * アクセストークン更新URL情報設定
	 * @param url アクセストークン更新URL情報
     */
	public void setUpdateAccessTokenUrl(String url)
	{
		this.updateAccessTokenUrl = url;
	}
}
