/*
 * Part of the SERVER STAND-IN (test code, not shipped): the Opal data server behind the server
 * API (opal_baseurl of the sdk component file). api/user/wm/set_id hands out an access key for a
 * member (named by the user id the app encrypts with the site's key, or by a signed renewal);
 * api/user/alliance/get_data|update_data keep the member's datasets (activity and sleep per day,
 * hour and minute). Requests are signed
 * "WM key:signature" (HMAC-SHA1 over method, URL, Date and the sorted parameters).
 */
package standin.wm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import standin.Codec;
import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.AccessKey;
import standin.Store.User;

public final class OpalHost implements Host {

	/** The Opal server's host, as the shipped sdk component file names it. */
	public static final String NAME = "opal-api.example";

	/** The fields that tell two records of a dataset apart. */
	private static final String[] IDENTITY = {"data_unit", "eq_id", "device_id", "data_id", "date"};

	@Override
	public String[] names() {
		return new String[] {NAME};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		if (!Store.OPAL_SITE_ID.equals(ex.param("sid"))) {
			failure(ex, "E0001", "sid", "Invalid site id");
			return;
		}
		String authorization = ex.header("Authorization");
		if ("/api/user/wm/set_id".equals(ex.path()) && authorization == null) {
			setId(ex, store);
			return;
		}
		AccessKey key = signer(ex, store, authorization);
		if (key == null) {
			return;
		}
		if (key.expired() && !"/api/user/wm/set_id".equals(ex.path())) {
			// an expired key can still sign its own renewal
			ex.text(401, "AccessKey Expired");
			return;
		}
		User user = key.user;
		switch (ex.path()) {
			case "/api/user/wm/set_id":
				store.revokeAccessKey(key);
				ex.json(200, keyAnswer(store.issueAccessKey(user)));
				break;
			case "/api/user/alliance/update_data":
				update(ex, user);
				break;
			case "/api/user/alliance/get_data":
				get(ex, user);
				break;
			default:
				ex.text(404, "Not Found");
		}
	}

	/** A new access key for the member whose user id the app sent encrypted with the site key. */
	private static void setId(Exchange ex, Store store) throws IOException {
		User user = null;
		try {
			String userId = new String(Codec.aes(Cipher.DECRYPT_MODE,
					Store.OPAL_SITE_ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8),
					Base64.getDecoder().decode(ex.param("userid"))), StandardCharsets.UTF_8);
			user = store.userById(Integer.parseInt(userId.trim()));
		} catch (Exception e) {
			// not an id of ours
		}
		if (user == null) {
			failure(ex, "E0002", "userid", "Invalid user id");
			return;
		}
		ex.json(200, keyAnswer(store.issueAccessKey(user)));
	}

	private static ObjectNode keyAnswer(AccessKey key) {
		return Exchange.JSON.createObjectNode().put("result", "0").put("access_key", key.key)
				.put("access_key_secret", key.secret).put("access_key_expires", key.lifetimeSeconds);
	}

	/** The access key that signed the request, or null after answering why it is refused. */
	private static AccessKey signer(Exchange ex, Store store, String authorization) throws IOException {
		if (authorization == null || !authorization.startsWith("WM ") || authorization.indexOf(':') < 0) {
			ex.text(401, "Unauthorized");
			return null;
		}
		String[] keyAndSignature = authorization.substring(3).split(":", 2);
		AccessKey key = store.accessKey(keyAndSignature[0]);
		if (key == null) {
			ex.text(401, "Unauthorized Invalid user status");
			return null;
		}
		List<String> pairs = new ArrayList<>();
		for (Map.Entry<String, String> p : ex.params().entrySet()) {
			pairs.add(p.getKey() + "=" + Codec.urlEncode(p.getValue()));
		}
		Collections.sort(pairs);
		StringBuilder base = new StringBuilder().append(Codec.urlEncode(ex.method())).append('&')
				.append(Codec.urlEncode(ex.url())).append('&').append(Codec.urlEncode(String.valueOf(ex.header("Date"))))
				.append('&');
		for (int i = 0; i < pairs.size(); i++) {
			base.append(Codec.urlEncode(i == 0 ? pairs.get(i) : "&" + pairs.get(i)));
		}
		String expected = Codec.urlEncode(Base64.getEncoder().encodeToString(
				Codec.hmacSha1(key.secret.getBytes(StandardCharsets.UTF_8), base.toString())));
		if (!expected.equals(keyAndSignature[1])) {
			ex.text(401, "Unauthorized Invalid signature");
			return null;
		}
		return key;
	}

	private static void update(Exchange ex, User user) throws IOException {
		JsonNode datasets = datasets(ex);
		if (datasets == null) {
			return;
		}
		ObjectNode answer = Exchange.JSON.createObjectNode().put("result", "0");
		ArrayNode counts = answer.putArray("datasets");
		for (JsonNode set : datasets) {
			String id = set.path("dataset_id").asText();
			JsonNode record = set.get("dataset");
			int updated = 0;
			if (record != null && record.isObject()) {
				List<ObjectNode> records = user.datasets.computeIfAbsent(id, k -> new ArrayList<>());
				ObjectNode stored = null;
				for (ObjectNode old : records) {
					if (sameIdentity(old, record)) {
						stored = old;
					}
				}
				if (stored == null) {
					long nextId = 1;
					for (List<ObjectNode> list : user.datasets.values()) {
						for (ObjectNode old : list) {
							nextId = Math.max(nextId, old.path("id").asLong() + 1);
						}
					}
					stored = Exchange.JSON.createObjectNode().put("id", nextId);
					records.add(stored);
				}
				for (Iterator<Map.Entry<String, JsonNode>> it = record.fields(); it.hasNext(); ) {
					Map.Entry<String, JsonNode> field = it.next();
					if (!"id".equals(field.getKey())) {
						stored.set(field.getKey(), field.getValue().deepCopy());
					}
				}
				stored.put("site_id", Store.OPAL_SITE_ID);
				updated = 1;
			}
			counts.addObject().put("dataset_id", id).put("upd_count", updated);
		}
		ex.json(200, answer);
	}

	/** get_data answers the records matching each asked dataset. */
	private static void get(Exchange ex, User user) throws IOException {
		JsonNode datasets = datasets(ex);
		if (datasets == null) {
			return;
		}
		ObjectNode answer = Exchange.JSON.createObjectNode().put("result", "0");
		ArrayNode out = answer.putArray("datasets");
		for (JsonNode set : datasets) {
			String id = set.path("dataset_id").asText();
			JsonNode query = set.path("dataset");
			List<ObjectNode> records = user.datasets.computeIfAbsent(id, k -> new ArrayList<>());
			List<ObjectNode> matching = new ArrayList<>();
			for (ObjectNode record : records) {
				if (matches(record, query)) {
					matching.add(record);
				}
			}
			ArrayNode list = out.addObject().put("dataset_id", id).put("count", matching.size()).putArray("dataset");
			for (ObjectNode record : matching) {
				list.add(record.deepCopy());
			}
		}
		ex.json(200, answer);
	}

	private static boolean sameIdentity(JsonNode a, JsonNode b) {
		for (String field : IDENTITY) {
			if (!a.path(field).asText("").equals(b.path(field).asText(""))) {
				return false;
			}
		}
		return true;
	}

	/** The identity fields the query names must be equal; its start_date/end_date bound "date". */
	private static boolean matches(JsonNode record, JsonNode query) {
		for (String field : IDENTITY) {
			if (query.hasNonNull(field) && !query.get(field).asText().equals(record.path(field).asText(""))) {
				return false;
			}
		}
		return Codec.within(record.path("date").asText(""), query.path("start_date").asText(null),
				query.path("end_date").asText(null));
	}

	private static JsonNode datasets(Exchange ex) throws IOException {
		String text = ex.param("datasets");
		JsonNode datasets = null;
		try {
			datasets = text == null ? null : Exchange.JSON.readTree(text).get("datasets");
		} catch (IOException e) {
			// answered below
		}
		if (datasets == null || !datasets.isArray()) {
			failure(ex, "E0003", "datasets", "Invalid datasets");
			return null;
		}
		return datasets;
	}

	/** A refused request as the Opal server answers it: HTTP 200 with result "1". */
	private static void failure(Exchange ex, String code, String column, String message) throws IOException {
		ObjectNode body = Exchange.JSON.createObjectNode().put("result", "1").put("errcode", code)
				.put("column", column).put("msg", message);
		body.putArray("res_msg").add(message);
		ex.json(200, body);
	}
}
