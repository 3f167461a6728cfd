/*
 * Part of the SERVER STAND-IN (test code, not shipped): one HTTP request to the stand-in and its
 * answer. Parameters come from the query string and from a form body, decoded leniently (the app
 * sends some values unencoded: a raw JSON "data" in DELETE bodies, raw values in GET queries).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Exchange {

	public static final ObjectMapper JSON = new ObjectMapper();

	private final HttpExchange http;
	private final String host;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, String> rawParams = new LinkedHashMap<>();

	Exchange(HttpExchange http, String host) throws IOException {
		this.http = http;
		this.host = host;
		String rawBody;
		try (InputStream in = http.getRequestBody()) {
			rawBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		parse(http.getRequestURI().getRawQuery());
		if (!"GET".equals(method())) {
			parse(rawBody);
		}
	}

	private void parse(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			rawParams.put(key, value);
			params.put(key, decode(value));
		}
	}

	/** Form decoding ('+' is a space, %XX a byte) that leaves a malformed escape as it stands. */
	private static String decode(String value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			if (b == '+') {
				out.write(' ');
			} else if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
				out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
				i += 2;
			} else {
				out.write(b);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		return Character.digit((char) b, 16);
	}

	public String method() {
		return http.getRequestMethod();
	}

	/** The host name the request was sent to (Host header, without a port). */
	public String host() {
		return host;
	}

	public String path() {
		return http.getRequestURI().getPath();
	}

	/** The URL as the client named it, without the query: what OAuth-style signatures cover. */
	public String url() {
		return "https://" + host + path();
	}

	public String header(String name) {
		return http.getRequestHeaders().getFirst(name);
	}

	/** A decoded parameter from the query or the form body, or null. */
	public String param(String name) {
		return params.get(name);
	}

	/** A parameter as it was sent, before decoding, or null. */
	public String rawParam(String name) {
		return rawParams.get(name);
	}

	public Map<String, String> params() {
		return params;
	}

	/** The "data" parameter read as JSON (the server API's request body), or null. */
	public JsonNode data() throws IOException {
		String raw = rawParam("data");
		if (raw == null) {
			return null;
		}
		try {
			// a DELETE sends its JSON unencoded, where form decoding would turn '+' into spaces
			return JSON.readTree(raw);
		} catch (IOException e) {
			return JSON.readTree(param("data"));
		}
	}

	public void send(int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (contentType != null) {
			http.getResponseHeaders().set("Content-Type", contentType);
		}
		// no kept-alive connections: a client must not reuse one across a restart of the stand-in
		http.getResponseHeaders().set("Connection", "close");
		http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = http.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void json(int status, JsonNode body) throws IOException {
		send(status, "application/json; charset=UTF-8", JSON.writeValueAsString(body));
	}

	public void text(int status, String body) throws IOException {
		send(status, "text/plain; charset=UTF-8", body);
	}

	public void redirect(String location) throws IOException {
		http.getResponseHeaders().set("Location", location);
		send(302, "text/html; charset=UTF-8", "<a href=\"" + location + "\">" + location + "</a>");
	}
}
