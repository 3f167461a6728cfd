package jp.valradex.api.internal.http.opal;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.internal.http.HttpsGetConnection;
import jp.valradex.api.internal.util.WLApiConstants;

public class AuthApiHttpClient {
	private HttpInfo httpInfo = new HttpInfo();
	private AccessKey accessKey = null;
	private String updateAccessKeyUrl = null;
	private Integer connectionTimeout = WLApiConstants.HTTP_DEFAULT_CONNECTION_TIMEOUT;
	private Integer readTimeout = WLApiConstants.HTTP_DEFAULT_READ_TIMEOUT;

	public AccessKey getAccessKey() {
		return this.accessKey;
	}

	public Integer getConnectionTimeout() {
		return this.connectionTimeout;
	}

	public HttpInfo getHttpInfo() {
		return this.httpInfo;
	}

	public Integer getReadTimeout() {
		return this.readTimeout;
	}

	public String getUpdateAccessKeyUrl() {
		return this.updateAccessKeyUrl;
	}

	public void setAccessKey(AccessKey accessKey) {
		this.accessKey = accessKey;
	}

	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setReadTimeout(Integer readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setUpdateAccessKeyUrl(String updateAccessKeyUrl) {
		this.updateAccessKeyUrl = updateAccessKeyUrl;
	}

	public String getAccess(String url, Hashtable<String, String> params, boolean flag) {
		return request(WLApiConstants.HTTP_METHOD_GET, url, params, true);
	}

	public String postAccess(String url, Hashtable<String, String> params, Context context) {
		return request(WLApiConstants.HTTP_METHOD_POST, url, params, true);
	}

	/**
	 * アクセスキーを持たない状態での認証APIアクセス(POST、署名なし)
	 */
	public String authAccess(String url, Hashtable<String, String> params) {
		return request(WLApiConstants.HTTP_METHOD_POST, url, params, false);
	}

	/**
	 * パラメータをURLエンコードして送信し、応答本文を返す。
	 * signed の場合はアクセスキーで署名した Authorization ヘッダを付ける。
	 * 200 と 400 の応答本文はそのまま返し(エラー内容は本文の result で判定される)、それ以外はHTTPエラーとする。
	 */
	private String request(String method, String url, Hashtable<String, String> params, boolean signed) {
		Hashtable<String, String> encoded = new Hashtable<String, String>();
		for (Entry<String, String> entry : params.entrySet()) {
			encoded.put(entry.getKey(), AuthApiUtil.urlEncode(entry.getValue()));
		}
		String query = createQueryString(encoded);
		String date = createDateHeader();
		boolean isGet = WLApiConstants.HTTP_METHOD_GET.equals(method);
		HttpInfo info = new HttpInfo();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(isGet ? url + "?" + query : url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestProperty(WLApiConstants.HTTP_HEADER_DATE, date);
			if (signed) {
				conn.setRequestProperty(WLApiConstants.HTTP_HEADER_AUTHORIZATION,
				        createAuthorization(accessKey, method, url, date, encoded));
			}
			if (!isGet) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			}
			info.setRequestURL(url);
			info.setRequestHeader(HttpsGetConnection.getRequestHeader(conn));
			info.setRequestBody(isGet ? "" : query);
			if (!isGet) {
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes(WLApiConstants.CHARACTER_CODE));
				os.close();
			}
			int code = conn.getResponseCode();
			InputStream in = (code >= HttpURLConnection.HTTP_BAD_REQUEST) ? conn.getErrorStream() : conn.getInputStream();
			String body = (in == null) ? "" : HttpsGetConnection.convertStringPost(
			        new BufferedReader(new InputStreamReader(in, WLApiConstants.CHARACTER_CODE)));
			info.setResponseHeader(conn.getHeaderFields());
			info.setResponseBody(body);
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new WatashiMoveHttpException((short) code, body);
			}
			return body;
		} catch (IOException e) {
			throw new WatashiMoveHttpException(e);
		} finally {
			httpInfo = info;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String createAuthorization(AccessKey accessKey, String method,
	        String url, String date, Hashtable<String, String> params) {
		return "WM " + accessKey.getAccessKey() + ":"
		        + makeSignature(accessKey.getAccessKeySecret(), method, url, date,
		                params);
	}

	private String createDateHeader() {
		Date date = new Date();

		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
		        Locale.US);
		sdf.setTimeZone(timeZone);
		return sdf.format(date);
	}

	private String createQueryString(Hashtable<String, String> params) {
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = params.entrySet().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				return buffer.toString();
			}
			Map.Entry entry = (Map.Entry) iterator.next();
			if (buffer.length() != 0) {
				buffer.append("&");
			}
			buffer.append((String) entry.getKey() + "=" + (String) entry
			        .getValue());
		}
	}

	private String makeSignature(String secretKey, String method,
	        String url, String date, Hashtable<String, String> params) {
		StringBuilder builder = new StringBuilder();
		builder.append(AuthApiUtil.urlEncode(method));
		builder.append("&");
		builder.append(AuthApiUtil.urlEncode(url));
		builder.append("&");
		builder.append(AuthApiUtil.urlEncode(date));
		builder.append("&");
		List<String> pairs = new ArrayList<String>();
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
		while (true) {
			if (!iterator.hasNext()) {
				// sorted "key=value" pairs are appended after the method, URL and date
				Collections.sort(pairs);
				for (int i = 0;; i++) {
					if (i >= pairs.size()) {
						try {
							SecretKeySpec keySpec = new SecretKeySpec(secretKey
							        .getBytes("UTF-8"), "HmacSHA1");
							Mac mac = Mac.getInstance("HmacSHA1");
							mac.init(keySpec);
							byte[] rawSignature = mac.doFinal(builder
							        .toString().getBytes("UTF-8"));
							String encoded = new String(AppUtils.base64Encode(rawSignature));
							return URLEncoder.encode(encoded, "UTF-8");
						} catch (Exception e) {
							return "";
						}
					}
					if (i == 0) {
						builder.append(AuthApiUtil.urlEncode(pairs.get(i)));
					} else {
						builder.append(AuthApiUtil.urlEncode("&" + pairs.get(i)));
					}
				}
			}
			Entry<String, String> entry = iterator.next();
			pairs.add((String) entry.getKey() + "=" + (String) entry.getValue());
		}
	}

}
