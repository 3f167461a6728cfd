/*
 * Part of the SERVER STAND-IN (test code, not shipped): checks the OAuth 1.0 HMAC-SHA1 signature
 * of a server API request the way the app's client computes it. The Authorization header carries
 * every signed "key=value" pair except the form parameter "data", which is signed
 * percent-encoded.
 */
package standin.wm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Codec;
import standin.Exchange;

final class OAuth {

	private OAuth() {
	}

	/** The key="value" pairs of an Authorization header, in order; empty when there is none. */
	static Map<String, String> header(String authorization) {
		Map<String, String> pairs = new LinkedHashMap<>();
		if (authorization == null) {
			return pairs;
		}
		int i = 0;
		while (i < authorization.length()) {
			int eq = authorization.indexOf("=\"", i);
			if (eq < 0) {
				break;
			}
			int end = authorization.indexOf("\", ", eq + 2);
			if (end < 0) {
				end = authorization.lastIndexOf('"');
			}
			if (end <= eq + 1) {
				break;
			}
			String key = authorization.substring(i, eq).trim();
			if (key.startsWith("OAuth ")) {
				key = key.substring(6).trim();
			}
			pairs.put(key, authorization.substring(eq + 2, end));
			i = end + 3;
		}
		return pairs;
	}

	/**
	 * Whether the request's oauth_signature is right for the consumer secret and the token secret
	 * (null before a token exists).
	 */
	static boolean verify(Exchange exchange, Map<String, String> header, String consumerSecret, String tokenSecret) {
		String given = header.get("oauth_signature");
		if (given == null) {
			return false;
		}
		List<String> signed = new ArrayList<>();
		for (Map.Entry<String, String> e : header.entrySet()) {
			if (!"oauth_signature".equals(e.getKey())) {
				signed.add(e.getKey() + "=" + e.getValue());
			}
		}
		String data = exchange.param("data");
		if (data == null) {
			return given.equals(sign(exchange.method(), exchange.url(), signed, consumerSecret, tokenSecret));
		}
		// the body carries "data" percent-encoded (POST, PUT) or as it is (DELETE)
		for (String value : new String[] {data, exchange.rawParam("data")}) {
			List<String> withData = new ArrayList<>(signed);
			withData.add("data=" + percentEncode(value));
			if (given.equals(sign(exchange.method(), exchange.url(), withData, consumerSecret, tokenSecret))) {
				return true;
			}
		}
		return false;
	}

	private static String sign(String method, String url, List<String> pairs, String consumerSecret,
			String tokenSecret) {
		Collections.sort(pairs);
		StringBuilder params = new StringBuilder();
		for (int i = 0; i < pairs.size(); i++) {
			params.append(percentEncode(i == 0 ? pairs.get(i) : "&" + pairs.get(i)));
		}
		String base = method + "&" + percentEncode(url) + "&" + params;
		String key = consumerSecret + "&" + (tokenSecret == null ? "" : tokenSecret);
		return percentEncode(Base64.getEncoder().encodeToString(
				Codec.hmacSha1(key.getBytes(StandardCharsets.UTF_8), base)));
	}

	/** RFC 3986 percent-encoding, as the client writes it. */
	private static String percentEncode(String value) {
		return Codec.urlEncode(value).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
