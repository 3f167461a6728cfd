/*
 * Part of the SERVER STAND-IN (test code, not shipped): the activity-data service (EMD) as the
 * app's api/request classes call it, answered from ActivityData:
 *   token-api.example/api/get_emd_token  issues an EMD token for the member whose server API token
 *       the app sends (acs_token: AES/ECB with the app's API token, Base64), the token encrypted the
 *       same way (emd_t); the request is authorized "SAF <client id>:<API token>"
 *   api.service.example/appli/reissuetoken  a new token for one past its update limit (secret_key)
 *   api.service.example/appli/gprappliwriting  stores the phone's daily steps ("stepsterminal")
 *   api.service.example/appli/gpapplireference, reference-server.example/appli/gpapplireference
 *       the member's records of the category asked, within the dates asked
 * The /appli calls are signed as the app signs them: "Appli <client id>:<EMD token>:<signature>",
 * the signature HMAC-SHA1 (key: the app's API token) over POST&Date&URL&body. The API token the
 * app holds is the one the Store names (clientApiToken); while that is empty, as in this tree, no
 * AES or HMAC key exists on either side and every call is refused. Answers as the app reads them:
 * {"result":0,...}, or result 1 with errcode/msg (error_code/msg for the token issue); HTTP 401
 * for a request that is not authorized.
 */
package standin.appli;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import standin.Codec;
import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.Token;
import standin.Store.User;
import standin.appli.ActivityData.EmdToken;

public final class ActivityDataHost implements Host {

	public static final String API = "api.service.example";
	public static final String REFERENCE = "reference-server.example";
	public static final String TOKEN = "token-api.example";

	/** Category, the record's date field, and the request's keys for the first and last date. */
	private static final String[][] RANGES = {
			{"gpsstepsterminal", "measuredate", "measuredate_from", "measuredate_to"},
			{"vdsteps", "measuredate", "measuredate_from", "measuredate_to"},
			{"wlvitalhour", "measuredate", "measuredate_from", "measuredate_to"},
			{"vdsleep", "start_time", "start_time_from", "start_time_to"},
			{"tringa008", "date", "start_date", "end_date"},
			{"tringa009", "date", "start_date", "end_date"},
			{"tringa010", "date", "start_date", "end_date"},
			{"tringa011", "date", "start_date", "end_date"},
	};

	@Override
	public String[] names() {
		return new String[] {API, REFERENCE, TOKEN};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		ActivityData data = ActivityData.of(store);
		String where = ex.host() + ex.path();
		if (!"POST".equals(ex.method())) {
			ex.text(404, "Not Found");
		} else if (where.equals(TOKEN + "/api/get_emd_token")) {
			issue(ex, store, data);
		} else if (where.equals(API + "/appli/reissuetoken") || where.equals(API + "/appli/gprappliwriting")
				|| where.equals(API + "/appli/gpapplireference") || where.equals(REFERENCE + "/appli/gpapplireference")) {
			EmdToken token = signed(ex, store, data);
			if (token == null) {
				return;
			}
			JsonNode body = ex.data();
			if (body == null) {
				ex.json(200, failure("EMA0001", "data is missing"));
			} else if (ex.path().equals("/appli/reissuetoken")) {
				reissue(ex, data, token, body);
			} else if (ex.path().equals("/appli/gprappliwriting")) {
				write(ex, data, token.user, body);
			} else {
				reference(ex, data, token.user, body);
			}
		} else {
			ex.text(404, "Not Found");
		}
	}

	private static ObjectNode failure(String code, String message) {
		return Exchange.JSON.createObjectNode().put("result", 1).put("errcode", code).put("msg", message);
	}

	/** The AES/HMAC key the app and this service share: the app's API token; null while it is unusable. */
	private static byte[] key(Store store) {
		byte[] key = store.clientApiToken().getBytes(StandardCharsets.UTF_8);
		return key.length == 16 || key.length == 24 || key.length == 32 ? key : null;
	}

	private static void issue(Exchange ex, Store store, ActivityData data) throws IOException {
		String authorization = String.valueOf(ex.header("Authorization"));
		byte[] key = key(store);
		int colon = authorization.lastIndexOf(':');
		if (key == null || !authorization.startsWith("SAF ") || colon < 0
				|| !authorization.substring(colon + 1).equals(store.clientApiToken())) {
			ex.json(401, Exchange.JSON.createObjectNode().put("result", 1).put("error_code", "EMT1001")
					.put("msg", key == null ? "Client API token not registered" : "Unauthorized"));
			return;
		}
		String clientId = authorization.substring("SAF ".length(), colon);
		Token token = null;
		try {
			// the app's Base64 breaks its lines
			String plain = new String(Codec.aes(Cipher.DECRYPT_MODE, key,
					Base64.getMimeDecoder().decode(String.valueOf(ex.param("acs_token")))), StandardCharsets.UTF_8);
			for (String pair : plain.split("&")) {
				if (pair.startsWith("oauth_token=")) {
					token = store.token(pair.substring("oauth_token=".length()));
				}
			}
		} catch (IllegalArgumentException e) {
			token = null;
		}
		if (token == null || token.expired()) {
			ex.json(200, Exchange.JSON.createObjectNode().put("result", 1).put("error_code", "EMT1002")
					.put("msg", "The server API token is not valid"));
			return;
		}
		EmdToken emd = data.issue(token.user, clientId);
		ex.json(200, Exchange.JSON.createObjectNode().put("result", 0)
				.put("emd_t", Base64.getEncoder().encodeToString(
						Codec.aes(Cipher.ENCRYPT_MODE, key, emd.asText().getBytes(StandardCharsets.UTF_8)))));
	}

	/** The token of a signed /appli request, or null after answering why it is refused. */
	private static EmdToken signed(Exchange ex, Store store, ActivityData data) throws IOException {
		String authorization = String.valueOf(ex.header("Authorization"));
		String[] parts = authorization.startsWith("Appli ") ? authorization.substring(6).split(":", -1) : new String[0];
		byte[] key = key(store);
		if (key == null) {
			ex.json(401, failure("EMA1000", "Client API token not registered"));
			return null;
		}
		if (parts.length != 3 || !parts[2].equals(signature(key, ex))) {
			ex.json(401, failure("EMA1001", "Signature invalid"));
			return null;
		}
		EmdToken token = data.tokens.get(parts[1]);
		if (token == null || token.expired()) {
			ex.json(401, failure(token == null ? "EMR1001" : "EMR1002", "EMD token not valid"));
			return null;
		}
		return token;
	}

	private static String signature(byte[] key, Exchange ex) {
		String text = "POST&" + Codec.urlEncode(String.valueOf(ex.header("Date"))) + "&" + Codec.urlEncode(ex.url())
				+ "&" + Codec.urlEncode(ex.body());
		String hex = Codec.hex(Codec.hmacSha1(key, text));
		return Codec.urlEncode(Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.UTF_8)));
	}

	private static void reissue(Exchange ex, ActivityData data, EmdToken token, JsonNode body) throws IOException {
		if (!token.secretKey.equals(body.path("secret_key").asText())) {
			ex.json(200, failure("EMR1003", "secret_key does not match"));
			return;
		}
		data.tokens.remove(token.token);
		ex.json(200, data.issue(token.user, token.clientId).asJson(Exchange.JSON.createObjectNode().put("result", 0)));
	}

	/** The phone's steps per day: one record an app, terminal and day, replaced when sent again. */
	private static void write(Exchange ex, ActivityData data, User user, JsonNode body) throws IOException {
		List<JsonNode> details = new ArrayList<>();
		for (JsonNode element : body.path("arraydata")) {
			JsonNode item = element.path("data");
			JsonNode detail = item.path("details");
			if (!"R".equals(item.path("operation").asText()) || !"stepsterminal".equals(item.path("category").asText())
					|| !detail.hasNonNull("measuredate") || !detail.hasNonNull("appli_identification_id")
					|| !detail.hasNonNull("terminal_div")) {
				ex.json(200, failure("EMA3001", "invalid arraydata"));
				return;
			}
			details.add(detail);
		}
		String now = ActivityData.time(System.currentTimeMillis());
		List<ObjectNode> stored = data.records(user, "gpsstepsterminal");
		for (JsonNode detail : details) {
			ObjectNode record = ((ObjectNode) detail).deepCopy().put("upd_datetime", now);
			String inserted = now;
			for (Iterator<ObjectNode> it = stored.iterator(); it.hasNext(); ) {
				ObjectNode old = it.next();
				if (same(old, record, "appli_identification_id") && same(old, record, "terminal_div")
						&& same(old, record, "measuredate")) {
					inserted = old.path("ins_datetime").asText(now);
					it.remove();
				}
			}
			stored.add(record.put("ins_datetime", inserted));
		}
		ex.json(200, Exchange.JSON.createObjectNode().put("result", 0));
	}

	private static boolean same(JsonNode a, JsonNode b, String field) {
		return a.path(field).asText().equals(b.path(field).asText());
	}

	private static void reference(Exchange ex, ActivityData data, User user, JsonNode body) throws IOException {
		String category = body.path("category").asText();
		String[] range = null;
		for (String[] candidate : RANGES) {
			if (candidate[0].equals(category)) {
				range = candidate;
			}
		}
		ObjectNode answer;
		if (range == null) {
			answer = failure("EMA2001", "unknown category");
			answer.putObject("result_data").putArray("records");
			ex.json(200, answer);
			return;
		}
		answer = Exchange.JSON.createObjectNode().put("result", 0);
		ArrayNode records = answer.putObject("result_data").putArray("records");
		for (ObjectNode record : data.records(user, category)) {
			if (Codec.within(record.path(range[1]).asText(), body.path(range[2]).asText(null),
					body.path(range[3]).asText(null))
					&& Codec.within(record.path("upd_datetime").asText(), body.path("upd_from").asText(null),
							body.path("upd_to").asText(null))
					&& matches(record, body, range)) {
				records.add(record.deepCopy());
			}
		}
		ex.json(200, answer);
	}

	/** Every other request field the record also has must match it (an array: hold the value). */
	private static boolean matches(ObjectNode record, JsonNode body, String[] range) {
		for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
			Map.Entry<String, JsonNode> field = it.next();
			String name = field.getKey();
			if (name.equals("category") || name.equals(range[2]) || name.equals(range[3]) || name.startsWith("upd_")
					|| !record.has(name)) {
				continue;
			}
			String value = record.get(name).asText();
			boolean found = false;
			if (field.getValue().isArray()) {
				for (JsonNode allowed : field.getValue()) {
					found |= allowed.asText().equals(value);
				}
			} else {
				found = field.getValue().asText().equals(value);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
}
