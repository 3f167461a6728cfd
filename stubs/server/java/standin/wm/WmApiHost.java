/*
 * Part of the SERVER STAND-IN (test code, not shipped): the app's server API (jp.valradex.api's
 * WLApiImpl, base URL from the sdk.xml component file): xAuth sign-in and token refresh at
 * oauth/get_access_token.php, and the api/*.php calls the app makes, each checked for an OAuth
 * signature and a live token, answered from the Store. Errors as the client reads them: HTTP 503
 * in maintenance, 401 with the reason text for sign-in and token failures, 400 with an errinfo
 * body for a refused request.
 */
package standin.wm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import standin.Codec;
import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.Token;
import standin.Store.User;

/**
 * Checks run in a fixed order, each ending the request with its own answer: maintenance, then the
 * consumer key, then the token endpoint (which does its own token and signature checks), then
 * token lookup, signature and expiry, so an expired token with a bad signature is answered
 * "Signature Invalid" rather than "Token Expired". A live request is then routed on "METHOD path",
 * with measurement and equipment calls handed to Measurements and Equipment. Service, user-info,
 * session-key and crash-report calls change the signed-in member's User in place, so later
 * requests through this host see those changes.
 */
public final class WmApiHost implements Host {

	/** The server API's host, as the shipped sdk component file names it. */
	public static final String NAME = "wm-api.example";

	@Override
	public String[] names() {
		return new String[] {NAME};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		if (store.maintenance()) {
			ex.text(503, "Server maintenance");
			return;
		}
		Map<String, String> header = OAuth.header(ex.header("Authorization"));
		if (!Store.CONSUMER_KEY.equals(header.get("oauth_consumer_key"))) {
			ex.text(401, "Consumer Key Unknown");
			return;
		}
		String path = ex.path();
		if ("/oauth/get_access_token.php".equals(path)) {
			accessToken(ex, store, header);
			return;
		}
		Token token = store.token(header.get("oauth_token"));
		if (token == null) {
			ex.text(401, "Token Rejected");
			return;
		}
		if (!OAuth.verify(ex, header, Store.CONSUMER_SECRET, token.secret)) {
			ex.text(401, "Signature Invalid");
			return;
		}
		if (token.expired()) {
			ex.text(401, "Token Expired");
			return;
		}
		User user = token.user;
		String method = ex.method();
		switch (method + " " + path) {
			case "GET /api/version_check.php":
				versionCheck(ex, store);
				break;
			case "GET /api/service_info.php":
			case "POST /api/service_info.php":
				serviceInfo(ex, user);
				break;
			case "GET /api/userinfo.php":
				getUserInfo(ex, user);
				break;
			case "PUT /api/userinfo.php":
				putUserInfo(ex, user);
				break;
			case "GET /api/measuredata.php":
				Measurements.get(ex, user);
				break;
			case "PUT /api/measuredata.php":
				Measurements.put(ex, user);
				break;
			case "DELETE /api/measuredata.php":
				Measurements.delete(ex, user);
				break;
			case "GET /api/eqsetting.php":
				Equipment.getSetting(ex, user);
				break;
			case "PUT /api/eqsetting.php":
				Equipment.putSetting(ex, user);
				break;
			case "GET /api/eqbodyinfo.php":
				Equipment.bodyInfo(ex, store, user);
				break;
			case "POST /api/equipment.php":
				Equipment.register(ex, store, user);
				break;
			case "GET /api/initial_info.php":
				Equipment.initialInfo(ex, store, user);
				break;
			case "GET /api/sessioninfo.php": {
				// a session key for the member-information web pages, kept as issued to the member
				String key = Store.newSecret();
				user.webSessionKeys.add(key);
				ex.json(200, Exchange.JSON.createObjectNode().put("session_key", key));
				break;
			}
			case "POST /api/crash_report.php":
				user.crashReports.add(ex.param("data"));
				ex.json(200, Exchange.JSON.createObjectNode().put("add_count", 1));
				break;
			default:
				ex.text(404, "Not Found");
		}
	}

	/** xAuth sign-in with ID and password, or a refresh with the session handle. */
	private static void accessToken(Exchange ex, Store store, Map<String, String> header) throws IOException {
		String sessionHandle = ex.param("oauth_session_handle");
		if (sessionHandle != null) {
			Token old = store.tokenBySession(sessionHandle);
			if (old == null || !old.token.equals(ex.param("oauth_token"))) {
				ex.text(401, "Token Rejected");
				return;
			}
			if (!OAuth.verify(ex, header, Store.CONSUMER_SECRET, old.secret)) {
				ex.text(401, "Signature Invalid");
				return;
			}
			ex.text(200, store.refreshToken(old).asResponse());
			return;
		}
		if (!OAuth.verify(ex, header, Store.CONSUMER_SECRET, null)) {
			ex.text(401, "Signature Invalid");
			return;
		}
		if (!"client_auth".equals(ex.param("x_auth_mode"))) {
			ex.text(400, "Unsupported x_auth_mode");
			return;
		}
		User user = store.user(String.valueOf(ex.param("x_auth_username")));
		if (user == null || !user.passwordMatches(ex.param("x_auth_password"))) {
			ex.text(401, "Invalid user");
			return;
		}
		ex.text(200, store.issueToken(user).asResponse());
	}

	private static void versionCheck(Exchange ex, Store store) throws IOException {
		String version = ex.param("original_app_version");
		int result = store.versionResult(version == null ? "" : version);
		ObjectNode answer = Exchange.JSON.createObjectNode().put("result", result);
		if (result != 1 && store.updateUrl() != null) {
			answer.put("url", store.updateUrl());
		}
		ex.json(200, answer);
	}

	/** GET the member's services, POST joins one. */
	private static void serviceInfo(Exchange ex, User user) throws IOException {
		Map<Integer, ObjectNode> services = user.services;
		if ("GET".equals(ex.method())) {
			ObjectNode answer = Exchange.JSON.createObjectNode();
			String id = ex.param("service_id");
			ArrayNode list = Exchange.JSON.createArrayNode();
			for (Map.Entry<Integer, ObjectNode> e : services.entrySet()) {
				if (id == null || id.equals(String.valueOf(e.getKey()))) {
					list.add(e.getValue());
				}
			}
			// a member who never joined has no service information
			if (list.size() > 0) {
				answer.set("serviceinfo", list);
			}
			ex.json(200, answer);
			return;
		}
		JsonNode data = ex.data();
		if (data == null || !data.hasNonNull("service_id")) {
			error(ex, "E200A4000001", "service_id", "service_idが指定されていません。");
			return;
		}
		int id = data.get("service_id").asInt();
		ObjectNode service = services.get(id);
		if (service != null && service.path("service_use_status").asInt() == 1) {
			error(ex, "E200A4140004", "service_id", "既にサービスに加入しています。");
			return;
		}
		String today = Codec.today();
		service = Exchange.JSON.createObjectNode().put("service_id", id).put("service_use_status", 1)
				.put("acquisition_date", today).put("subscription_start_date", today);
		services.put(id, service);
		ex.json(200, Exchange.JSON.createObjectNode().put("add_count", 1));
	}

	/** Item bits of userinfo.php and the parts they select. */
	private static final Object[][] ITEMS = {{1, "profile"}, {4, "bodyinfo"}, {8, "equipmentinfo"},
			{0x80, "otherinfo"}};

	private static void getUserInfo(Exchange ex, User user) throws IOException {
		int item;
		try {
			item = ex.param("item") == null ? 0xff : Integer.parseInt(ex.param("item"));
		} catch (NumberFormatException e) {
			error(ex, "E002U4000001", "item", "itemの値が不正です。");
			return;
		}
		ObjectNode stored = user.userinfo;
		ObjectNode userinfo = Exchange.JSON.createObjectNode();
		for (Object[] part : ITEMS) {
			if ((item & (Integer) part[0]) == 0) {
				continue;
			}
			String name = (String) part[1];
			if ("equipmentinfo".equals(name)) {
				ObjectNode equipment = userinfo.putObject("equipmentinfo");
				int kinds = 0;
				ArrayNode list = equipment.putArray("deviceinfo");
				for (ObjectNode device : user.deviceinfo) {
					list.add(device);
					kinds |= device.path("device_id").asInt();
				}
				equipment.put("device", kinds);
			} else if (stored.has(name)) {
				userinfo.set(name, stored.get(name).deepCopy());
				JsonNode weight = "bodyinfo".equals(name) ? Measurements.latestWeight(user) : null;
				if (weight != null) {
					((ObjectNode) userinfo.get(name)).set("weight", weight);
				}
			}
		}
		ObjectNode answer = Exchange.JSON.createObjectNode();
		answer.set("userinfo", userinfo);
		ex.json(200, answer);
	}

	/** Merges the sent profile/bodyinfo/goalinfo/mailinfo; a value the member sets is no dummy. */
	private static void putUserInfo(Exchange ex, User user) throws IOException {
		JsonNode data = ex.data();
		JsonNode sent = data == null ? null : data.get("userinfo");
		if (sent == null || !sent.isObject()) {
			error(ex, "E002U4000001", "userinfo", "userinfoが指定されていません。");
			return;
		}
		ObjectNode stored = user.userinfo;
		int updated = 0;
		for (Iterator<Map.Entry<String, JsonNode>> parts = sent.fields(); parts.hasNext(); ) {
			Map.Entry<String, JsonNode> part = parts.next();
			if ("otherinfo".equals(part.getKey()) || !part.getValue().isObject()) {
				continue;
			}
			ObjectNode target = stored.has(part.getKey()) ? (ObjectNode) stored.get(part.getKey())
					: stored.putObject(part.getKey());
			for (Iterator<Map.Entry<String, JsonNode>> values = part.getValue().fields(); values.hasNext(); ) {
				Map.Entry<String, JsonNode> value = values.next();
				target.set(value.getKey(), value.getValue());
				if (target.has(value.getKey() + "_dummy_flag")) {
					target.put(value.getKey() + "_dummy_flag", 0);
				}
			}
			updated = 1;
		}
		ex.json(200, Exchange.JSON.createObjectNode().put("update_count", updated));
	}

	/** A refused request: HTTP 400 with the errinfo body the client turns into an API error. */
	static void error(Exchange ex, String code, String column, String message) throws IOException {
		ObjectNode body = Exchange.JSON.createObjectNode();
		body.putArray("errinfo").addObject().put("code", code).put("column", column).put("message", message);
		ex.json(400, body);
	}
}
