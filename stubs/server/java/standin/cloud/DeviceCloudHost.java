/*
 * Part of the SERVER STAND-IN (test code, not shipped): the device cloud that the FeliCa device
 * library (jp.co.ixdadex.healthcare.wl.android.module, ServerSyncClient) talks to at
 * https://<servername>/cs/<service>.php, servername from src/main/assets/wlapp.properties. Each
 * request is a form field "json" holding the library's JSON (URL-encoded, Base64 values with line
 * breaks); each answer is a flat JSON object with a three-digit "status" as the library reads it:
 * 000 done, 100 auth key unknown (re-authenticate), 110/111/112 session, login or auth key refused,
 * 210 product settings out of date, 211 device unknown, 400 device not registered, 900 failed.
 * Served from what DeviceCloud holds:
 *   rech.php  challenge for the app's account (id/pw) or a known auth key
 *   reah.php  the answer to the challenge: MD5 of the library's identifier and the challenge → auth key
 *   repv.php  the product catalogue (model settings, protocol settings) when the client's is older
 *   reqx.php  the device of a product index: access key, model, mask of the user numbers in use
 *   ress.php  registers the device at the cloud with its settings area
 *   revu.php, revd.php  vital data: each record becomes a measurement of the member holding its
 *             user number on the device, in the store the server API answers from
 *   rese.php  which settings items to write back: those where the device differs from what the
 *             cloud saved
 *   rewv.php  the device's write report
 * The BLE library would talk to the same cloud, but its settings (wlble.properties) can't be read
 * in this tree, so the services only it uses are not played here.
 */
package standin.cloud;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import standin.Codec;
import standin.Exchange;
import standin.Host;
import standin.Store;
import standin.Store.Device;
import standin.Store.User;

public final class DeviceCloudHost implements Host {

	public static final String NAME = "device-cloud.example";

	/** The library's JSON puts raw line breaks inside Base64 strings. */
	private static final ObjectMapper LENIENT = new ObjectMapper(
			JsonFactory.builder().enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS).build());

	/** The auth key the library sends before activation: fixed digits and its software version. */
	private static final String PUBLIC_KEY = "aaaaaaaa" + "0000000000000000000000" + DeviceCloud.SOFTWARE_VERSION;

	@Override
	public String[] names() {
		return new String[] {NAME};
	}

	@Override
	public void handle(Exchange ex, Store store) throws IOException {
		String raw = ex.param("json");
		if (!"POST".equals(ex.method()) || !ex.path().startsWith("/cs/") || raw == null) {
			ex.text(404, "Not Found");
			return;
		}
		JsonNode request;
		try {
			request = LENIENT.readTree(raw);
		} catch (IOException e) {
			ex.text(400, "Bad Request");
			return;
		}
		DeviceCloud cloud = DeviceCloud.of(store);
		ObjectNode answer;
		switch (ex.path().substring("/cs/".length())) {
			case "rech.php":
				answer = challenge(cloud, request);
				break;
			case "reah.php":
				answer = authenticate(cloud, request);
				break;
			case "repv.php":
				answer = catalogue(cloud, request);
				break;
			case "reqx.php":
				answer = equipment(cloud, request);
				break;
			case "ress.php":
			case "revu.php":
			case "revd.php":
			case "rese.php":
			case "rewv.php":
				answer = withDevice(cloud, request, ex.path().substring("/cs/".length()));
				break;
			default:
				ex.text(404, "Not Found");
				return;
		}
		ex.send(200, "application/json; charset=UTF-8", Exchange.JSON.writeValueAsString(answer));
	}

	private static ObjectNode status(String status) {
		return Exchange.JSON.createObjectNode().put("status", status);
	}

	private static String text(JsonNode request, String name) {
		JsonNode value = request.get(name);
		return value == null || value.isNull() ? null : value.asText();
	}

	private static byte[] bytes(JsonNode request, String name) {
		String value = text(request, name);
		if (value == null) {
			return new byte[0];
		}
		// the field arrives URL-encoded, so no '+' became a space: only line breaks to drop
		return Base64.getDecoder().decode(value.replaceAll("\\s", ""));
	}

	private static ObjectNode challenge(DeviceCloud cloud, JsonNode request) {
		String id = text(request, "id");
		String authKey = text(request, "auth_key");
		if (text(request, "session_key") != null) {
			// the cloud hands out no session keys
			return status("110");
		}
		if (authKey != null ? !cloud.authKeys.contains(authKey)
				: id == null || !String.valueOf(cloud.accounts.get(id)).equals(text(request, "pw"))) {
			return status(authKey != null ? "112" : "111");
		}
		String challenge = Store.newSecret();
		String identifier = Store.newSecret();
		cloud.challenges.put(identifier, challenge);
		return status("000").put("challenge_key", challenge).put("identifier_key", identifier)
				.put("sw_ver", DeviceCloud.SOFTWARE_VERSION);
	}

	private static ObjectNode authenticate(DeviceCloud cloud, JsonNode request) {
		String challenge = cloud.challenges.remove(String.valueOf(text(request, "identifier_key")));
		if (challenge == null || !Arrays.equals(bytes(request, "sw_hash"), proof(challenge))) {
			return status("900");
		}
		// 37 characters: the room the library keeps for its auth key
		String authKey = Store.newSecret() + Store.newSecret().substring(0, 5);
		cloud.authKeys.add(authKey);
		return status("000").put("auth_key", authKey);
	}

	/** MD5 of the library's identifier followed by the challenge: what only the app's library can answer. */
	private static byte[] proof(String challenge) {
		byte[] identifier = new byte[16];
		for (int i = 0; i < identifier.length; i++) {
			identifier[i] = (byte) Integer.parseInt(DeviceCloud.IDENTIFIER.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(identifier);
			return md5.digest(challenge.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ObjectNode catalogue(DeviceCloud cloud, JsonNode request) {
		if (!PUBLIC_KEY.equals(text(request, "auth_key")) || cloud.protocol == null) {
			return status("900");
		}
		ObjectNode answer = status("000").put("last_modified", cloud.catalogueModified);
		if (!cloud.catalogueModified.equals(text(request, "last_modified"))) {
			Base64.Encoder base64 = Base64.getEncoder();
			for (DeviceCloud.Model model : cloud.models.values()) {
				answer.withArray("product_info").add(base64.encodeToString(model.settings));
			}
			answer.putArray("protocol_conf").add(base64.encodeToString(cloud.protocol));
		}
		return answer;
	}

	private static ObjectNode equipment(DeviceCloud cloud, JsonNode request) {
		if (!PUBLIC_KEY.equals(text(request, "auth_key"))) {
			return status("112").put("member_mask", 0);
		}
		String accessKey = cloud.devices.get(Codec.hex(bytes(request, "product_index")));
		Device device = cloud.device(accessKey);
		if (device == null || !cloud.models.containsKey(device.partNumber)) {
			return status("211").put("member_mask", 0);
		}
		if (!String.valueOf(cloud.catalogueModified).equals(text(request, "last_modified"))) {
			// the client's catalogue lacks the current settings: it fetches them and asks again
			return status("210").put("member_mask", 0);
		}
		int mask = 0;
		for (int number : device.numbers.keySet()) {
			mask |= 1 << (number - 1);
		}
		return status(cloud.registered.containsKey(accessKey) ? "000" : "400").put("access_key", accessKey)
				.put("model_id", device.partNumber).put("member_mask", mask);
	}

	/** The services of one device, reached with an auth key from reah.php and its access key. */
	private static ObjectNode withDevice(DeviceCloud cloud, JsonNode request, String service) {
		if (!cloud.authKeys.contains(String.valueOf(text(request, "auth_key")))) {
			return status("100");
		}
		String accessKey = text(request, "access_key");
		Device device = cloud.device(accessKey);
		if (device == null) {
			return status("900");
		}
		if ("ress.php".equals(service)) {
			cloud.registered.put(accessKey, bytes(request, "setting_index"));
			return status("000");
		}
		byte[] saved = cloud.registered.get(accessKey);
		if (saved == null) {
			return status("400");
		}
		switch (service) {
			case "revu.php":
				store(cloud, device, bytes(request, "vital_data"));
				return status("000");
			case "revd.php":
				store(cloud, device, bytes(request, "validation"));
				return status("000");
			case "rese.php":
				return writeBack(cloud.models.get(device.partNumber), saved, bytes(request, "setting_index"));
			default:
				// rewv.php: the device wrote what it was given; the library stays at its version
				return status("000").put("sw_ver", DeviceCloud.SOFTWARE_VERSION);
		}
	}

	/** The settings items where the device's area differs from the one saved at registration. */
	private static ObjectNode writeBack(DeviceCloud.Model model, byte[] saved, byte[] current) {
		int mask = 0;
		int count = model.value("index_setting_info_num_of_blocks");
		for (int i = 0, offset = 0; i < count && i < 8; i++) {
			int size = model.value("index_setting_info_block_" + (i + 1) + "_size");
			if (offset + size <= saved.length && (offset + size > current.length
					|| !Arrays.equals(Arrays.copyOfRange(saved, offset, offset + size),
							Arrays.copyOfRange(current, offset, offset + size)))) {
				mask |= 1 << i;
			}
			offset += size;
		}
		ObjectNode answer = status("000").put("write_mask", mask);
		if (mask != 0) {
			answer.put("setting_index", Base64.getEncoder().encodeToString(saved));
		}
		return answer;
	}

	/** Records of uploaded vital data: data type byte, then the record (see DeviceCloud). */
	private static void store(DeviceCloud cloud, Device device, byte[] data) {
		DeviceCloud.Model model = cloud.models.get(device.partNumber);
		String now = Codec.now();
		for (int i = 0; i < data.length; ) {
			int type = data[i] & 0xff;
			int size = model.value("data_" + type + "_size");
			if (type == 0 || size <= 0 || i + 1 + size > data.length) {
				break;
			}
			byte[] record = Arrays.copyOfRange(data, i + 1, i + 1 + size);
			i += 1 + size;
			User user = device.numbers.get(type);
			if (user == null || record[1] < 1 || record[1] > 12 || 5 + 2 * model.fields.length > size) {
				continue;
			}
			String key = String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:00", 2000 + (record[0] & 0xff),
					record[1], record[2], record[3], record[4]);
			ObjectNode entry = Exchange.JSON.createObjectNode().put("measuredate", key + "+09:00").put("data_type", 1);
			ObjectNode values = entry.putObject("measuredatas");
			for (int f = 0; f < model.fields.length; f++) {
				String[] field = model.fields[f].split("/");
				int value = ((record[5 + 2 * f] & 0xff) << 8) | (record[6 + 2 * f] & 0xff);
				if (field.length > 1) {
					values.put(field[0], value / Double.parseDouble(field[1]));
				} else {
					values.put(field[0], value);
				}
			}
			Map<String, TreeMap<String, ObjectNode>> lists = user.measurements.computeIfAbsent(device.deviceId,
					d -> new TreeMap<>());
			lists.computeIfAbsent("vitals", l -> new TreeMap<>()).put(key, entry);
			user.measurementUpdates.put(device.deviceId, now);
		}
	}
}
