/*
 * Sends HTTP GET requests and returns the response body as text, recording the request and
 * response in mHttpInfo. request builds a query string from the parameters, optionally passing
 * each value through percentEncode first. It then sends either a fixed Authorization header given
 * at construction or an OAuth 1.0 style HMAC-SHA1 header that createAuthorization and
 * createSignature build from the same parameters. Responses of 400 or more are read from the error
 * stream, and non-200 statuses become WatashiMoveHttpException unless errorMode 2 accepts a 400
 * whose body contains "errinfo". The static helpers for reading bodies, flattening headers and
 * building query strings are public.
 */
package jp.valradex.api.internal.http;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.HttpInfo;

public class HttpsGetConnection {
	private String	mConsumerKey;
	private String	mConsumerSecret;
	/**
	 * When non-null, this is sent verbatim as the Authorization header instead of a computed OAuth
	 * signature.
	 */
	private String	mAuthHeader;
	/**
	 * When non-null, this is sent as the Date request header.
	 */
	private String	mAddHeader;
	private String	mTokenSecret;

	public Integer	mReadTimeout;
	public Integer	mConnectTimeout;
	/**
	 * Holds the request and response of the last call that got as far as reading a response body;
	 * a call that fails before that leaves it unchanged.
	 */
	public HttpInfo	mHttpInfo;

	public HttpsGetConnection(String consumer, String consumerSecret, String tokenSecret,
			Integer connectTimeout, Integer readTimeout) {
		this.mConsumerKey = consumer;
		this.mConsumerSecret = consumerSecret;
		this.mTokenSecret = tokenSecret;
		this.mTokenSecret = tokenSecret;
		this.mAuthHeader = null;
		this.mAddHeader = null;
		this.mConnectTimeout = connectTimeout;
		this.mReadTimeout = readTimeout;
	}

	/**
	 * Stores only the fixed auth header and the timeouts.
	 */
	public HttpsGetConnection(String consumer, String authHeader, Integer connectTimeout, Integer readTimeout) {
		this.mAuthHeader = authHeader;
		this.mAddHeader = null;
		this.mConnectTimeout = connectTimeout;
		this.mReadTimeout = readTimeout;
	}

	public HttpsGetConnection(String authHeader, String addHeader, String consumer, String consumerSecret,
			Integer connectTimeout, Integer readTimeout) {
		this.mAuthHeader = authHeader;
		this.mAddHeader = addHeader;
		this.mConnectTimeout = connectTimeout;
		this.mReadTimeout = readTimeout;
	}

	/**
	 * Delegates to the first constructor, so the configured salt becomes the consumer key, the
	 * configured private key the consumer secret, and the argument the token secret; both timeouts
	 * are 30000 milliseconds.
	 */
	public HttpsGetConnection(String consumer) {
		this(ApiConfig.getSalt(), ApiConfig.getPrivateKey(), consumer, 30000, 30000);
	}

	/**
	 * Uses the instance's stored credentials and timeouts; errorMode 2 lets a 400 response whose
	 * body contains "errinfo" return its body instead of throwing.
	 */
	public String request(String url, Hashtable<String, String> params, boolean isEncode, int errorMode)
			throws WatashiMoveException {
		return request(url, params, isEncode, this.mConsumerKey, this.mConsumerSecret, this.mTokenSecret, this.mConnectTimeout, this.mReadTimeout,
				Integer.valueOf(errorMode));
	}

	private String request(String url, Hashtable<String, String> params, boolean isEncode, String consumerKey, String consumerSecret, String tokenSecret,
			Integer connectTimeout, Integer readTimeout, Integer errorMode) throws WatashiMoveException {
		String rtnString = "";
		Hashtable<String, String> encodeParams;
		if (isEncode) {
			encodeParams = createEncodeParams(params);
		} else {
			encodeParams = params;
		}
		// The same map feeds both the query string and the signature, so signed values match sent
		// values; with no parameters the URL ends in a bare "?".
		String requestUrl = String.format("%s?%s", url, createQueryString(encodeParams));
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setRequestMethod("GET");

			String authorization;
			if (mAuthHeader == null) {
				// The signature covers the URL without its query string plus each parameter.
				authorization = createAuthorization(url, "GET", encodeParams, consumerKey, consumerSecret, tokenSecret);
			} else {
				authorization = mAuthHeader;
			}
			if (mAddHeader != null) {
				conn.setRequestProperty("Date", mAddHeader);
			}
			conn.setRequestProperty("Authorization", authorization);
			conn.setReadTimeout(readTimeout);
			conn.setConnectTimeout(connectTimeout);
			// 送信情報
			Map<String, List<String>> map = getRequestHeader(conn);
			HttpInfo httpInfo = HttpsGetConnection.createHttpInfo(conn.getURL().toString(), conn.getRequestProperties());
			// The base URL and flattened headers replace the full URL and raw headers that
			// createHttpInfo stored.
			httpInfo.setRequestURL(url);
			httpInfo.setRequestHeader(map);
			httpInfo.setRequestBody("");

			int httpCode = conn.getResponseCode();
			try {
				// Every error status goes to the catch block below, which reads the error body.
				if (httpCode >= HttpURLConnection.HTTP_BAD_REQUEST) throw new FileNotFoundException();
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				rtnString = convertString(reader);

				// 受信してきた情報
				httpInfo.setResponseHeader(conn.getHeaderFields());
				httpInfo.setResponseBody(rtnString);
				mHttpInfo = httpInfo;

				// Only statuses below 400 reach here, so any code other than 200, for example 204,
				// throws with the body that was read.
				if (httpCode != HttpURLConnection.HTTP_OK) {
					if (errorMode.intValue() != 2 || httpCode != HttpURLConnection.HTTP_BAD_REQUEST || rtnString.indexOf("errinfo") == -1) {
						throw new WatashiMoveHttpException(Short.valueOf((short) httpCode), rtnString);
					}
				}
			} catch (FileNotFoundException e) {
				try {
					// Decoded with the platform default charset; if the error stream is missing or
					// unreadable, the exception is swallowed and the body stays empty.
					reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
					rtnString = convertString(reader);
				} catch (Exception e1) {
				}

				// 受信してきた情報
				httpInfo.setResponseHeader(conn.getHeaderFields());
				httpInfo.setResponseBody(rtnString);
				mHttpInfo = httpInfo;

				// Example: errorMode 2, status 400 and a body containing "errinfo" return that
				// body to the caller; status 404 throws in every mode.
				if (errorMode.intValue() != 2 || httpCode != HttpURLConnection.HTTP_BAD_REQUEST || rtnString.indexOf("errinfo") == -1) {
					throw new WatashiMoveHttpException(Short.valueOf((short) httpCode), rtnString);
				}
			} catch (IOException e) {
				// Connection or read failures are wrapped as WatashiMoveHttpException.
				throw new WatashiMoveHttpException(e);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		} catch (WatashiMoveHttpException e) {
			// Rethrown unchanged so the broader catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new WatashiMoveException(e);
		} finally {
			if (conn != null) {
				// Runs on every path, including after exceptions, so the connection is released.
				conn.disconnect();
			}
		}
		return rtnString;
	}

	/**
	 * Joins lines with no separator and closes the reader; returns null if reading fails, whereas
	 * convertString throws and leaves closing to the caller.
	 */
	public static String convertStringPost(BufferedReader bufferedReader) {
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	public static String convertString(BufferedReader bufferedReader) throws WatashiMoveException {
		StringBuffer strbuf = new StringBuffer();
		try {
			String strLine = "";
			while ((strLine = bufferedReader.readLine()) != null) {
				// Each line gets a trailing newline, so a body "a\nb" or "a\nb\n" both come back
				// as "a\nb\n"; an empty stream gives "".
				strbuf.append(strLine + "\n");
			}
		} catch (Exception e) {
			throw new WatashiMoveException(e);
		}
		return strbuf.toString();
	}

	public static Map<String, List<String>> getRequestHeader(HttpURLConnection conn) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		Iterator<Map.Entry<String, List<String>>> it = conn.getRequestProperties().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			String keyString = entry.getKey();
			String valueString = "";
			Iterator<String> ite = entry.getValue().iterator();
			while (ite.hasNext()) {
				// Every value, the last included, is followed by a comma, so values ["x","y"]
				// become the single entry "x,y,".
				String datas = ite.next() + ",";
				valueString += datas;
			}
			List<String> list = new ArrayList<String>();
			list.add(valueString);
			map.put(keyString, list);
		}
		return map;
	}

	public static String createQueryString(Hashtable<String, String> params) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
		// Pairs follow the Hashtable's iteration order, and values are inserted as given without
		// any encoding here.
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			if (sb.length() != 0) {
				sb.append("&");
			}
			sb.append(entry.getKey() + "=" + entry.getValue());
		}

		return sb.toString();
	}

	public static HttpInfo createHttpInfo(String url, Map<String, List<String>> httpHeader) {

		return createHttpInfo(url, httpHeader, "");
	}

	private static HttpInfo createHttpInfo(String url, Map<String, List<String>> httpHeader, String reqBody) {

		// ヘッダー情報
		HttpInfo info = new HttpInfo();
		info.setRequestURL(url);
		info.setRequestHeader(httpHeader);
		info.setRequestBody(reqBody);

		return info;
	}

	protected static String createAuthorization(String url, String method, Hashtable<String, String> params, String consumerKey, String consumerSecret,
			String tokenSecret) throws WatashiMoveException {
		List<String> authParams = new ArrayList<String>();

		// OAuth のクエリパラメータの追加
		authParams.add("oauth_consumer_key=" + consumerKey);
		// Seconds since the epoch; the random UUID nonce makes each header differ even within one
		// second.
		authParams.add("oauth_timestamp=" + Long.toString(System.currentTimeMillis() / 1000));
		authParams.add("oauth_nonce=" + UUID.randomUUID().toString());
		authParams.add("oauth_signature_method=HMAC-SHA1");
		authParams.add("oauth_version=1.0");

		Iterator<Map.Entry<String, String>> ite = params.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			authParams.add(entry.getKey() + "=" + entry.getValue());
		}

		// createSignature sorts authParams in place and signs every entry present, so the
		// signature is appended only after it has been computed from the others.
		authParams.add("oauth_signature=" + createSignature(method, url, authParams, consumerSecret, tokenSecret));

		// Sorting again places oauth_signature among the other pairs alphabetically.
		Collections.sort(authParams);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < authParams.size(); i++) {
			String s = authParams.get(i);
			// Limit 2 keeps any later '=' inside the value; each pair is written as key="value"
			// and pairs are joined by ", ", e.g. oauth_nonce="n", oauth_version="1.0".
			String[] kv = s.split("=", 2);

			sb.append((i == 0 ? kv[0] + "=" + "\"" + kv[1] : ", " + kv[0] + "=" + "\"" + kv[1]) + "\"");
		}
		return sb.toString();
	}

	protected static String createSignature(String method, String url, List<String> queryParams, String consumerSecret, String tokenSecret)
			throws WatashiMoveException {
		try {
			Collections.sort(queryParams);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < queryParams.size(); i++) {
				// The '&' between pairs is passed through percentEncode together with the
				// following pair, so separators are encoded along with the pair text.
				sb.append(i == 0 ? WLApiUtil.percentEncode(queryParams.get(i)) : WLApiUtil.percentEncode("&" + queryParams.get(i)));
			}
			String signatureBaseString = method + "&" + WLApiUtil.percentEncode(url) + "&" + sb.toString();
			// With no token secret, the key is the consumer secret followed by a bare '&'.
			String keyString = tokenSecret == null ? consumerSecret + "&" : new StringBuilder().append(consumerSecret).append("&").append(tokenSecret)
					.toString();
			// String.getBytes uses the platform default charset for both the key and the base
			// string.
			SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			byte[] byteText = mac.doFinal(signatureBaseString.getBytes());
			byte[] base64Text = AppUtils.base64Encode(byteText);
			// The Base64 text is passed through percentEncode again before it is placed in the
			// header value.
			return WLApiUtil.percentEncode(new String(base64Text));
		} catch (NoSuchAlgorithmException e) {
			throw new WatashiMoveException(e);
		} catch (InvalidKeyException e) {
			throw new WatashiMoveException(e);
		}
	}

	/**
	 * Returns a new table; keys are copied as strings, only the values pass through percentEncode,
	 * and the input table is left unchanged.
	 */
	public static Hashtable<String, String> createEncodeParams(Hashtable<String, String> params) {
		Hashtable<String, String> encodeParams = new Hashtable<String, String>();
		Iterator<?> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			encodeParams.put(entry.getKey().toString(), WLApiUtil.percentEncode((String) entry.getValue()));
		}
		return encodeParams;
	}
}
