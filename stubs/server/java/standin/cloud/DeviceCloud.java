/*
 * Part of the SERVER STAND-IN (test code, not shipped): what the device cloud (DeviceCloudHost)
 * knows, kept beside the stand-in's Store and reset with it: the app's account at the cloud, the
 * auth keys and challenges it handed out, its product catalogue (each model's settings text and
 * the devices' protocol settings, as the device libraries read them), the devices it knows by the
 * product index they report, and the settings each registered device saved. Tests and runs put
 * their data in with the calls below.
 *
 * The devices of this machine are stand-ins too, and the tree holds no device's record format, so
 * the stand-in defines the records it reads from uploaded vital data: a record of data type n
 * belongs to user number n of the device and is data_n_size bytes long (from the model's
 * settings): year - 2000, month, day, hour, minute, then one 2-byte big-endian value per field the
 * model names ("weight/10": the value divided by 10). Month 0 marks an empty slot.
 */
package standin.cloud;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import standin.Codec;
import standin.Store;
import standin.Store.Device;

public final class DeviceCloud {

	/**
	 * The FeliCa library as the app ships it (src/main/assets/wlapp.properties): its software
	 * version and the identifier it proves in the challenge (hd, hex).
	 */
	public static final String SOFTWARE_VERSION = "1.0.0";
	public static final String IDENTIFIER = "776c2d6d6f64756c652d636c69656e74";

	private static final Map<Store, DeviceCloud> CLOUDS = new WeakHashMap<>();

	final Store store;
	final Map<String, String> accounts = new HashMap<>();
	/** identifier_key → challenge_key handed out by rech.php and not yet answered. */
	final Map<String, String> challenges = new HashMap<>();
	final Set<String> authKeys = new HashSet<>();
	final Map<String, Model> models = new LinkedHashMap<>();
	byte[] protocol;
	String catalogueModified;
	private long modifiedAt;
	/** product index (hex) → access key of the device. */
	final Map<String, String> devices = new HashMap<>();
	/** access key → the settings area the device had when it was registered (ress.php). */
	final Map<String, byte[]> registered = new HashMap<>();

	private DeviceCloud(Store store) {
		this.store = store;
	}

	/** The device cloud beside this store. */
	public static DeviceCloud of(Store store) {
		synchronized (CLOUDS) {
			return CLOUDS.computeIfAbsent(store, DeviceCloud::new);
		}
	}

	/** The app's account at the cloud: what it activates the device library with. */
	public void putAccount(String id, String password) {
		synchronized (store) {
			accounts.put(id, password);
		}
	}

	/** The devices' protocol settings (the library's CommandConfig text), served with the catalogue. */
	public void putProtocol(String commandConfig) {
		synchronized (store) {
			protocol = commandConfig.getBytes(StandardCharsets.UTF_8);
			changed();
		}
	}

	/**
	 * A model of the catalogue: its settings text (key=value lines as the library reads them,
	 * model_id naming the model) and the fields of its records, in order ("weight/10").
	 */
	public void putModel(String settings, String... fields) {
		synchronized (store) {
			Model model = new Model(settings, fields);
			models.put(model.id, model);
			changed();
		}
	}

	/**
	 * A device the cloud knows by the product index it reports: the store's device of that access
	 * key (its part number names its model in the catalogue).
	 */
	public void putDevice(byte[] productIndex, String accessKey) {
		synchronized (store) {
			devices.put(Codec.hex(productIndex), accessKey);
		}
	}

	/** Whether the device of this access key has been registered at the cloud. */
	public boolean isRegistered(String accessKey) {
		synchronized (store) {
			return registered.containsKey(accessKey);
		}
	}

	Device device(String accessKey) {
		return accessKey == null || !devices.containsValue(accessKey) ? null : store.device(accessKey);
	}

	/** A new time stamp of the catalogue: 19 characters, the room the library keeps for it. */
	private void changed() {
		modifiedAt = Math.max(System.currentTimeMillis() / 1000, modifiedAt + 1);
		catalogueModified = Codec.tokyo("yyyy-MM-dd HH:mm:ss", modifiedAt * 1000);
	}

	/** A model of the catalogue. */
	static final class Model {
		final String id;
		final byte[] settings;
		final Properties values = new Properties();
		final String[] fields;

		Model(String settings, String[] fields) {
			try {
				values.load(new StringReader(settings));
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
			this.id = values.getProperty("model_id");
			if (id == null) {
				throw new IllegalArgumentException("settings without model_id");
			}
			this.settings = settings.getBytes(StandardCharsets.UTF_8);
			this.fields = fields.clone();
		}

		int value(String key) {
			return Integer.parseInt(values.getProperty(key, "0").trim());
		}
	}
}
