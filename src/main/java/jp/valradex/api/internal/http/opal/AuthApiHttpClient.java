/*
 * Sends HMAC-SHA1-signed requests to an access-key API and records the last call's transport info.
 * getAccess and postAccess encode the parameters once, stamp a GMT date, and sign method, URL,
 * date and those encoded parameters with the key's secret, sending "WM key:signature" as the
 * Authorization header; authAccess posts with only the Date header. The signed calls need
 * setAccessKey first, because createAuthorization dereferences the key. Once a connection is
 * built, its info replaces httpInfo in a finally block, even when the request fails.
 */
package jp.valradex.api.internal.http.opal;

import android.content.Context;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.internal.http.HttpsGetConnection;
import jp.valradex.api.internal.http.HttpsPostConnection;
import jp.valradex.api.internal.util.WLApiConstants;

public class AuthApiHttpClient {
	/**
	 * Empty until the first request replaces it.
	 */
	private HttpInfo httpInfo = new HttpInfo();
	private AccessKey accessKey = null;
	private String updateAccessKeyUrl = null;
	/**
	 * Both timeouts are read as each connection is built, so the setters affect only later
	 * requests.
	 */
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
		Hashtable<String, String> encoded = encodeParams(params);
		String date = createDateHeader();
		// One date string feeds both the signature and the connection, so the signed date and the
		// sent date match.
		HttpsGetConnection conn = new HttpsGetConnection(
		        createAuthorization(accessKey, WLApiConstants.HTTP_METHOD_GET, url, date, encoded), date,
		        null, null, connectionTimeout, readTimeout);
		try {
			return conn.request(url, encoded, false, 2);
		} finally {
			httpInfo = conn.mHttpInfo;
		}
	}

	public String postAccess(String url, Hashtable<String, String> params, Context context) {
		return post(url, params, true);
	}

	/**
	 * アクセスキーを持たない状態での認証APIアクセス(POST、署名なし)
	 */
	public String authAccess(String url, Hashtable<String, String> params) {
		return post(url, params, false);
	}

	/**
	 * The body is the encoded key=value pairs joined with &, and the response text comes from the
	 * "HttpResponse" entry of the map the connection returns.
	 */
	private String post(String url, Hashtable<String, String> params, boolean signed) {
		Hashtable<String, String> encoded = encodeParams(params);
		Map<String, String> header = new HashMap<String, String>();
		String date = createDateHeader();
		header.put(WLApiConstants.HTTP_HEADER_DATE, date);
		if (signed) {
			header.put(WLApiConstants.HTTP_HEADER_AUTHORIZATION,
			        createAuthorization(accessKey, WLApiConstants.HTTP_METHOD_POST, url, date, encoded));
		}
		HttpsPostConnection conn = new HttpsPostConnection(url, header, createQueryString(encoded),
		        connectionTimeout, readTimeout);
		try {
			return conn.request(null).get("HttpResponse");
		} finally {
			httpInfo = conn.mHttpInfo;
		}
	}

	/**
	 * 値をURLエンコードしたパラメータ(署名と送信の両方に使う)
	 */
	private Hashtable<String, String> encodeParams(Hashtable<String, String> params) {
		// Builds a new table and leaves the caller's table untouched. A null table, or a null
		// value reaching URLEncoder, throws.
		Hashtable<String, String> encoded = new Hashtable<String, String>();
		for (Entry<String, String> entry : params.entrySet()) {
			encoded.put(entry.getKey(), AuthApiUtil.urlEncode(entry.getValue()));
		}
		return encoded;
	}

	private String createAuthorization(AccessKey accessKey, String method,
	        String url, String date, Hashtable<String, String> params) {
		// For key "abc" and signature "xyz", the header value is "WM abc:xyz".
		return "WM " + accessKey.getAccessKey() + ":"
		        + makeSignature(accessKey.getAccessKeySecret(), method, url, date,
		                params);
	}

	private String createDateHeader() {
		Date date = new Date();

		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		// Locale.US keeps day and month abbreviations in English whatever the device locale, and
		// the GMT zone makes the z pattern print "GMT".
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
		        Locale.US);
		sdf.setTimeZone(timeZone);
		return sdf.format(date);
	}

	private String createQueryString(Hashtable<String, String> params) {
		// Entries come in Hashtable iteration order, unlike the sorted signature. Values arrive
		// already encoded, and an empty table gives "".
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
				// Pairs sort as whole "key=value" strings. The first pair is appended bare, and
				// each later pair gets & prepended before encoding, so the separators appear as
				// %26.
				for (int i = 0;; i++) {
					if (i >= pairs.size()) {
						try {
							SecretKeySpec keySpec = new SecretKeySpec(secretKey
							        .getBytes("UTF-8"), "HmacSHA1");
							Mac mac = Mac.getInstance("HmacSHA1");
							mac.init(keySpec);
							byte[] rawSignature = mac.doFinal(builder
							        .toString().getBytes("UTF-8"));
							// Base64 text can contain +, / and =, so it is URL-encoded again
							// before it goes into the header. Any exception in this block yields
							// an empty signature.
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
			pairs.add(entry.getKey() + "=" + entry.getValue());
		}
	}

}
