/*
 * Part of the SERVER STAND-IN (test code, not shipped): the push-device registry at
 * device-api.example that the app's DeviceRegistrar and DeviceDeleter post JSON to. A member,
 * known by an EMD token of the activity-data service (ActivityData), registers a phone
 * (api/device/regist: device_key = the app's install UUID, device_token = its push registration
 * id, platform and model) or removes it again (api/device/delete; removing a phone that is not
 * registered leaves nothing registered, and succeeds). Answers as the app reads them:
 * {"result_code":1}, or result_code 0 with error and result_message; HTTP 401 for an unknown
 * EMD token.
 */
package standin.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.User;
import standin.appli.ActivityData;

public final class DeviceApiHost implements Host {

	public static final String NAME = "device-api.example";

	/** Per store: device_key → the registration (with the member's user_id). */
	private static final Map<Store, Map<String, ObjectNode>> REGISTRY = new WeakHashMap<>();

	@Override
	public String[] names() {
		return new String[] {NAME};
	}

	private static Map<String, ObjectNode> registry(Store store) {
		synchronized (REGISTRY) {
			return REGISTRY.computeIfAbsent(store, s -> new LinkedHashMap<>());
		}
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		boolean regist = ex.path().equals("/api/device/regist");
		if (!"POST".equals(ex.method()) || !(regist || ex.path().equals("/api/device/delete"))) {
			ex.text(404, "Not Found");
			return;
		}
		JsonNode body;
		try {
			body = Exchange.JSON.readTree(ex.body());
		} catch (IOException e) {
			body = null;
		}
		if (body == null || !body.isObject()) {
			ex.json(400, failure("E400", "The body is not JSON"));
			return;
		}
		User user = ActivityData.of(store).emdUser(body.path("emd_token").asText(null));
		if (user == null) {
			ex.json(401, failure("E401", "EMD token not valid"));
			return;
		}
		String deviceKey = body.path("device_key").asText("");
		if (deviceKey.isEmpty() || (regist && body.path("device_token").asText("").isEmpty())) {
			ex.json(200, failure("E001", regist ? "device_key and device_token are needed" : "device_key is needed"));
			return;
		}
		Map<String, ObjectNode> registry = registry(store);
		ObjectNode registered = registry.get(deviceKey);
		if (registered != null && registered.path("user_id").asInt() != user.id) {
			ex.json(200, failure("E002", "The device is registered by another member"));
			return;
		}
		if (regist) {
			ObjectNode registration = ((ObjectNode) body).deepCopy();
			registration.remove("emd_token");
			registry.put(deviceKey, registration.put("user_id", user.id));
		} else {
			registry.remove(deviceKey);
		}
		ex.json(200, Exchange.JSON.createObjectNode().put("result_code", 1));
	}

	private static ObjectNode failure(String error, String message) {
		return Exchange.JSON.createObjectNode().put("result_code", 0).put("error", error).put("result_message", message);
	}
}
