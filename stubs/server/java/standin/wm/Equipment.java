/*
 * Part of the SERVER STAND-IN (test code, not shipped): the device calls of the server API.
 * api/equipment.php registers a device (known to the store by the access key or Wi-Fi PID the app
 * read from it) under a user number; api/eqbodyinfo.php tells which numbers of a device are taken;
 * api/eqsetting.php stores and returns each member's device settings per user number (all the
 * member's devices when no device is named);
 * api/initial_info.php lists the initials the members of a Wi-Fi scale chose.
 */
package standin.wm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import standin.Codec;
import standin.Exchange;
import standin.Store;
import standin.Store.Device;
import standin.Store.User;

final class Equipment {

	private Equipment() {
	}

	static void getSetting(Exchange ex, User user) throws IOException {
		String device = ex.param("device");
		String model = ex.param("model");
		ObjectNode answer = Exchange.JSON.createObjectNode();
		ArrayNode datas = answer.putArray("datas");
		boolean found = false;
		for (Map.Entry<String, TreeMap<Integer, ObjectNode>> e : user.eqsettings.entrySet()) {
			String[] deviceAndModel = e.getKey().split("/", 2);
			if ((device == null || deviceAndModel[0].equals(device)) && (model == null || deviceAndModel[1].equals(model))) {
				datas.add(setting(user, Integer.parseInt(deviceAndModel[0]), deviceAndModel[1], e.getValue()));
				found = true;
			}
		}
		if (!found && device != null && model != null) {
			// nothing set yet for this device: the entry without settings
			datas.addObject().put("device", Integer.parseInt(device)).put("model", model);
		}
		ex.json(200, answer);
	}

	/** One eqsetting entry: every number's settings, and as currentinfo the member's own number's. */
	private static ObjectNode setting(User user, int device, String model, TreeMap<Integer, ObjectNode> numbers) {
		ObjectNode data = Exchange.JSON.createObjectNode().put("device", device).put("model", model);
		ArrayNode numberinfo = data.putArray("numberinfo");
		for (Map.Entry<Integer, ObjectNode> n : numbers.entrySet()) {
			numberinfo.addObject().put("number", n.getKey()).set("settinginfo", n.getValue().deepCopy());
		}
		Integer own = null;
		for (ObjectNode registered : user.deviceinfo) {
			if (registered.path("device_id").asInt() == device && model.equals(registered.path("part_number").asText())) {
				own = registered.path("number").asInt();
			}
		}
		ObjectNode current = numbers.get(own != null && numbers.containsKey(own) ? own : numbers.firstKey());
		data.putArray("currentinfo").addObject().set("settinginfo", current.deepCopy());
		return data;
	}

	static void putSetting(Exchange ex, User user) throws IOException {
		JsonNode data = ex.data();
		JsonNode datas = data == null ? null : data.get("datas");
		if (datas == null || !datas.isArray()) {
			WmApiHost.error(ex, "E002U4000001", "datas", "datasが指定されていません。");
			return;
		}
		for (JsonNode entry : datas) {
			if (!entry.hasNonNull("device") || !entry.hasNonNull("model") || !entry.path("numberinfo").isArray()) {
				WmApiHost.error(ex, "E002U4000001", "numberinfo", "device, model, numberinfoが指定されていません。");
				return;
			}
		}
		int updated = 0;
		String now = Codec.now();
		for (JsonNode entry : datas) {
			String key = entry.get("device").asInt() + "/" + entry.get("model").asText();
			TreeMap<Integer, ObjectNode> numbers = user.eqsettings.computeIfAbsent(key, k -> new TreeMap<>());
			for (JsonNode number : entry.get("numberinfo")) {
				ObjectNode stored = numbers.computeIfAbsent(number.path("number").asInt(1),
						n -> Exchange.JSON.createObjectNode());
				for (Iterator<Map.Entry<String, JsonNode>> it = number.path("settinginfo").fields(); it.hasNext(); ) {
					Map.Entry<String, JsonNode> field = it.next();
					stored.set(field.getKey(), field.getValue().deepCopy());
				}
				stored.put("setting_update_datetime", now);
				updated++;
			}
		}
		ex.json(200, Exchange.JSON.createObjectNode().put("update_count", updated));
	}

	/** The device the request names by "accesskey" or "pid", or null after answering an error. */
	private static Device device(Exchange ex, Store store) throws IOException {
		String key = ex.param("accesskey") != null ? ex.param("accesskey") : ex.param("pid");
		if (key == null) {
			JsonNode data = ex.data();
			if (data != null) {
				key = data.hasNonNull("accesskey") ? data.get("accesskey").asText() : data.path("pid").asText(null);
			}
		}
		Device device = store.device(key);
		if (device == null) {
			WmApiHost.error(ex, "E002U4040001", "accesskey", "機器が見つかりません。");
		}
		return device;
	}

	static void bodyInfo(Exchange ex, Store store, User user) throws IOException {
		Device device = device(ex, store);
		if (device == null) {
			return;
		}
		ObjectNode answer = Exchange.JSON.createObjectNode().put("device", device.deviceId)
				.put("maxnumber", device.maxNumber);
		ArrayNode used = Exchange.JSON.createArrayNode();
		for (Map.Entry<Integer, User> n : device.numbers.entrySet()) {
			if (n.getValue() == user) {
				answer.put("oneself", n.getKey());
			} else {
				used.add(n.getKey());
			}
		}
		if (used.size() > 0) {
			answer.set("usednumber", used);
		}
		ObjectNode info = answer.putObject("deviceinfo").put("device_id", device.deviceId)
				.put("part_number", device.partNumber);
		Integer own = device.numberOf(user);
		if (own != null) {
			info.put("number", own);
		}
		ex.json(200, answer);
	}

	/** Registers the device under the number for this member (taking the number over). */
	static void register(Exchange ex, Store store, User user) throws IOException {
		Device device = device(ex, store);
		if (device == null) {
			return;
		}
		JsonNode data = ex.data();
		int number = data == null ? 0 : data.path("number").asInt(0);
		if (number < 1 || number > device.maxNumber) {
			WmApiHost.error(ex, "E002U4000001", "number", "numberの値が不正です。");
			return;
		}
		device.numbers.values().remove(user);
		User previous = device.numbers.put(number, user);
		if (previous != null) {
			previous.deviceinfo.removeIf(d -> d.path("device_id").asInt() == device.deviceId
					&& device.partNumber.equals(d.path("part_number").asText()));
		}
		user.deviceinfo.removeIf(d -> d.path("device_id").asInt() == device.deviceId);
		ObjectNode info = Exchange.JSON.createObjectNode().put("device_id", device.deviceId).put("number", number)
				.put("part_number", device.partNumber);
		if (device.localName != null) {
			info.put("local_name", device.localName);
		}
		user.deviceinfo.add(info);
		ex.json(200, Exchange.JSON.createObjectNode().put("add_count", 1));
	}

	/**
	 * The initials on a Wi-Fi scale (named by pid, else the member's registered body composition
	 * scale), and whether the asked initial is free (3), another member's (2) or the member's own (1).
	 * A member's initial is in the settings the app wrote for the scale (under number 1 whatever
	 * the member's number on it).
	 */
	static void initialInfo(Exchange ex, Store store, User user) throws IOException {
		String initial = ex.param("initial");
		Device device = ex.param("pid") != null ? store.device(ex.param("pid")) : null;
		if (device == null) {
			device = store.deviceOf(user, 2);
		}
		ObjectNode answer = Exchange.JSON.createObjectNode();
		int duplicate = 3;
		ArrayNode initials = Exchange.JSON.createArrayNode();
		if (device != null) {
			for (Map.Entry<Integer, User> n : device.numbers.entrySet()) {
				TreeMap<Integer, ObjectNode> settings = n.getValue().eqsettings.get(device.deviceId + "/" + device.partNumber);
				ObjectNode setting = settings == null ? null : settings.getOrDefault(n.getKey(), settings.firstEntry().getValue());
				String theirs = setting == null ? null : setting.path("initial").asText(null);
				if (theirs == null) {
					continue;
				}
				initials.addObject().put("number", n.getKey()).put("initial", theirs);
				if (n.getValue() == user) {
					answer.put("my_initial", theirs);
					duplicate = theirs.equals(initial) && duplicate == 3 ? 1 : duplicate;
				} else if (theirs.equals(initial)) {
					duplicate = 2;
				}
			}
			answer.putArray("all_initial_infos").addObject().put("equipment_type_id", device.deviceId)
					.set("initial_infos", initials);
		}
		answer.put("duplicate", duplicate);
		ex.json(200, answer);
	}
}
