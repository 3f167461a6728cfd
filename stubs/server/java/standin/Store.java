/*
 * Part of the SERVER STAND-IN (test code, not shipped): the one in-memory store that every host of
 * the stand-in reads and writes: accounts and their data (profile, measurements, services,
 * devices, settings), the tokens and keys handed out, the service-wide data (service-end date,
 * current app versions, maintenance), and the calls a test or a run uses to put data in.
 * Nothing is answered from anywhere else.
 */
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class Store {

	/** The OAuth consumer the app is registered as (the app's own settings, sdk component file). */
	public static final String CONSUMER_KEY = "wm-app";
	public static final String CONSUMER_SECRET = "wm-app-secret";
	/** The app's site at the Opal server, and the AES key it encrypts its user ids with. */
	public static final String OPAL_SITE_ID = "wm-app-site";
	public static final String OPAL_SITE_ENCRYPT_KEY = "opal-site-key-16";

	private static final SecureRandom RANDOM = new SecureRandom();

	// ---- service-wide data
	private String serviceEndDate = "2099/12/31";
	private ObjectNode importantBanner;
	private final Map<String, Integer> versionResults = new HashMap<>();
	private String updateUrl;
	private boolean maintenance;
	private static final int TOKEN_LIFETIME_SECONDS = 3600;
	private int accessKeyLifetimeSeconds = 3600;

	// ---- accounts and what was handed out
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, User> usersByLogin = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, Token> tokensBySession = new HashMap<>();
	private final Map<String, AccessKey> accessKeys = new HashMap<>();
	private final Map<String, User> signInSessions = new HashMap<>();
	private final Map<String, Device> devices = new HashMap<>();
	private User signInAccount;
	private int nextUserId = 1001;

	public Store() {
		// the app as shipped (versionName 2.0.0 → original_app_version 2.0) is the current version
		versionResults.put(version("2.0"), 1);
	}

	// ===================================================================== service-wide data

	/** The service-end date (yyyy/MM/dd) served as resource.example/json/final_date.json. */
	public synchronized void setServiceEndDate(String date) {
		serviceEndDate = date;
	}

	public synchronized String serviceEndDate() {
		return serviceEndDate;
	}

	/** The important banner served as resource.example/json/app_info.json; null: none. */
	public synchronized void setImportantBanner(Integer id, String message, String url) {
		importantBanner = id == null ? null
				: Exchange.JSON.createObjectNode().put("id", id).put("message", message).put("url", url);
	}

	public synchronized ObjectNode importantBanner() {
		return importantBanner;
	}

	/**
	 * The version check's answer for an installed app version (original_app_version): 1 up to
	 * date, 3 end of support for SHA-1 devices, anything else an update. Versions not held
	 * here need an update.
	 */
	public synchronized void setVersionResult(String originalAppVersion, int result) {
		versionResults.put(version(originalAppVersion), result);
	}

	public synchronized int versionResult(String originalAppVersion) {
		Integer result = versionResults.get(version(originalAppVersion));
		return result == null ? 2 : result;
	}

	/** Where an outdated app is sent to update (null: the version check names no URL). */
	public synchronized void setUpdateUrl(String url) {
		updateUrl = url;
	}

	public synchronized String updateUrl() {
		return updateUrl;
	}

	private static String version(String value) {
		try {
			return Float.toString(Float.parseFloat(value));
		} catch (RuntimeException e) {
			return String.valueOf(value);
		}
	}

	/** While on, the server API answers every request with HTTP 503. */
	public synchronized void setMaintenance(boolean on) {
		maintenance = on;
	}

	public synchronized boolean maintenance() {
		return maintenance;
	}

	/** Lifetime of the Opal access keys handed out from now on (access_key_expires). */
	public synchronized void setAccessKeyLifetimeSeconds(int seconds) {
		accessKeyLifetimeSeconds = seconds;
	}

	// ===================================================================== accounts

	/** Registers a member who logs in with this ID and password. */
	public synchronized User addUser(String loginId, String password) {
		if (usersByLogin.containsKey(loginId)) {
			throw new IllegalArgumentException("Already registered: " + loginId);
		}
		User user = new User(this, nextUserId++, loginId, password);
		users.put(user.id, user);
		usersByLogin.put(loginId, user);
		return user;
	}

	public synchronized User user(String loginId) {
		return usersByLogin.get(loginId);
	}

	public synchronized User userById(int id) {
		return users.get(id);
	}

	/** The one account of the sign-in service (d-account), created on first use. */
	public synchronized User signInAccount() {
		if (signInAccount == null) {
			signInAccount = addUser("d-account", newSecret());
		}
		return signInAccount;
	}

	// ===================================================================== tokens and keys

	/** Issues an OAuth access token (with its secret and session handle) to the user. */
	public synchronized Token issueToken(User user) {
		Token token = new Token(user, newSecret(), newSecret(), newSecret());
		tokens.put(token.token, token);
		tokensBySession.put(token.sessionHandle, token);
		return token;
	}

	/** Replaces a token by a new one for the same session (the refresh). */
	public synchronized Token refreshToken(Token old) {
		tokens.remove(old.token);
		tokensBySession.remove(old.sessionHandle);
		Token token = new Token(old.user, newSecret(), newSecret(), old.sessionHandle);
		tokens.put(token.token, token);
		tokensBySession.put(token.sessionHandle, token);
		return token;
	}

	public synchronized Token token(String token) {
		return tokens.get(token);
	}

	public synchronized Token tokenBySession(String sessionHandle) {
		return tokensBySession.get(sessionHandle);
	}

	/** Makes every token handed out to the user expired (as time would). */
	public synchronized void expireTokens(User user) {
		for (Token token : tokens.values()) {
			if (token.user == user) {
				token.expiresAt = System.currentTimeMillis() - 1000;
			}
		}
	}

	/** Issues an Opal access key to the user. */
	public synchronized AccessKey issueAccessKey(User user) {
		AccessKey key = new AccessKey(user, newSecret(), newSecret(), accessKeyLifetimeSeconds);
		accessKeys.put(key.key, key);
		return key;
	}

	public synchronized AccessKey accessKey(String key) {
		return accessKeys.get(key);
	}

	public synchronized void revokeAccessKey(AccessKey key) {
		accessKeys.remove(key.key);
	}

	/** A one-time session key of the sign-in pages, for the token exchange. */
	public synchronized String newSignInSession(User user) {
		String key = newSecret();
		signInSessions.put(key, user);
		return key;
	}

	public synchronized User takeSignInSession(String key) {
		return key == null ? null : signInSessions.remove(key);
	}

	public static String newSecret() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return Codec.hex(bytes);
	}

	// ===================================================================== devices

	/**
	 * A device as its cloud knows it, reached by the access key (or Wi-Fi PID) the app reads from
	 * it: its kind (device id bit), part number, local name and how many users it holds.
	 */
	public synchronized Device putDevice(String accessKey, int deviceId, String partNumber, String localName,
			int maxNumber) {
		Device device = new Device(this, deviceId, partNumber, localName, maxNumber);
		devices.put(accessKey, device);
		return device;
	}

	public synchronized Device device(String accessKey) {
		return accessKey == null ? null : devices.get(accessKey);
	}

	/** The device of this kind on which the member holds a user number, or null. */
	public synchronized Device deviceOf(User user, int deviceId) {
		for (Device device : devices.values()) {
			if (device.deviceId == deviceId && device.numbers.containsValue(user)) {
				return device;
			}
		}
		return null;
	}

	// ===================================================================== records

	/**
	 * An account and everything the app stored for it. The collections are the live data: the
	 * hosts touch them while holding the Store's lock (StandIns runs each request under it).
	 */
	public static final class User {
		private final Object lock;
		public final int id;
		private final String password;
		/** userinfo parts: profile, bodyinfo, otherinfo, and any other part the app puts. */
		public final ObjectNode userinfo = Exchange.JSON.createObjectNode();
		/** equipmentinfo.deviceinfo entries: one registered device a kind. */
		public final List<ObjectNode> deviceinfo = new ArrayList<>();
		/** serviceinfo entries by service_id. */
		public final Map<Integer, ObjectNode> services = new TreeMap<>();
		/** Measurements: device id → list name (vitals, 312_ex1, ...) → measuredate key → entry. */
		public final Map<Integer, Map<String, TreeMap<String, ObjectNode>>> measurements = new TreeMap<>();
		/** When each device's measurements last changed. */
		public final Map<Integer, String> measurementUpdates = new HashMap<>();
		/** Device settings: "device/model" → user number → settinginfo. */
		public final Map<String, TreeMap<Integer, ObjectNode>> eqsettings = new HashMap<>();
		/** Opal datasets: dataset_id → records. */
		public final Map<String, List<ObjectNode>> datasets = new HashMap<>();
		public final List<String> crashReports = new ArrayList<>();
		/** Session keys handed out (sessioninfo.php) for the member-information web pages. */
		public final List<String> webSessionKeys = new ArrayList<>();

		User(Store store, int id, String loginId, String password) {
			this.lock = store;
			this.id = id;
			this.password = password;
			// a new member's profile holds placeholders, flagged as dummies until the member sets them
			ObjectNode profile = userinfo.putObject("profile");
			profile.put("login_id", loginId).put("prefecture", 13).put("prefecture_dummy_flag", 1)
					.put("first_mail", "dummy@mail.example").put("first_mail_dummy_flag", 1);
			userinfo.putObject("bodyinfo").put("birthday", "19800101").put("birthday_dummy_flag", 1)
					.put("sex", 1).put("sex_dummy_flag", 1).put("height", 170.0f).put("height_dummy_flag", 1);
			// the member's hash id: 32 hex digits, as the band library takes it
			userinfo.putObject("otherinfo").put("user_id", id).put("user_type", 1)
					.put("user_hash_id", UUID.nameUUIDFromBytes(("wm" + id).getBytes()).toString().replace("-", ""));
		}

		public boolean passwordMatches(String candidate) {
			return password.equals(candidate);
		}

		/** Sets the profile as the member would (clears the dummy flags). */
		public User setProfile(String birthday, int sex, float height, int prefecture) {
			synchronized (lock) {
				((ObjectNode) userinfo.get("bodyinfo")).put("birthday", birthday).put("birthday_dummy_flag", 0)
						.put("sex", sex).put("sex_dummy_flag", 0).put("height", height).put("height_dummy_flag", 0);
				((ObjectNode) userinfo.get("profile")).put("prefecture", prefecture).put("prefecture_dummy_flag", 0);
				return this;
			}
		}

		/** A copy of the stored entries of one device and list ("vitals", "312_ex1", ...), oldest first. */
		public List<ObjectNode> measurements(int device, String list) {
			synchronized (lock) {
				List<ObjectNode> copy = new ArrayList<>();
				Map<String, TreeMap<String, ObjectNode>> lists = measurements.get(device);
				if (lists != null && lists.get(list) != null) {
					for (ObjectNode entry : lists.get(list).values()) {
						copy.add(entry.deepCopy());
					}
				}
				return copy;
			}
		}
	}

	/** An OAuth access token handed out. */
	public static final class Token {
		public final User user;
		public final String token;
		public final String secret;
		public final String sessionHandle;
		volatile long expiresAt;

		Token(User user, String token, String secret, String sessionHandle) {
			this.user = user;
			this.token = token;
			this.secret = secret;
			this.sessionHandle = sessionHandle;
			this.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L;
		}

		public boolean expired() {
			return System.currentTimeMillis() >= expiresAt;
		}

		/** The token in the form oauth/get_access_token.php answers. */
		public String asResponse() {
			return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_expires_in=" + TOKEN_LIFETIME_SECONDS
					+ "&oauth_session_handle=" + sessionHandle + "&oauth_authorization_expires_in=" + (30 * 24 * 3600);
		}
	}

	/** An Opal access key handed out. */
	public static final class AccessKey {
		public final User user;
		public final String key;
		public final String secret;
		public final int lifetimeSeconds;
		final long expiresAt;

		AccessKey(User user, String key, String secret, int lifetimeSeconds) {
			this.user = user;
			this.key = key;
			this.secret = secret;
			this.lifetimeSeconds = lifetimeSeconds;
			this.expiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000L;
		}

		public boolean expired() {
			return System.currentTimeMillis() >= expiresAt;
		}
	}

	/** A device known to the device cloud, and which member uses which of its user numbers. */
	public static final class Device {
		private final Object lock;
		public final int deviceId;
		public final String partNumber;
		public final String localName;
		public final int maxNumber;
		/** user number → member (live data, as User's). */
		public final Map<Integer, User> numbers = new TreeMap<>();

		Device(Store store, int deviceId, String partNumber, String localName, int maxNumber) {
			this.lock = store;
			this.deviceId = deviceId;
			this.partNumber = partNumber;
			this.localName = localName;
			this.maxNumber = maxNumber;
		}

		/** The user number the member uses on this device, or null. */
		public Integer numberOf(User user) {
			synchronized (lock) {
				for (Map.Entry<Integer, User> e : numbers.entrySet()) {
					if (e.getValue() == user) {
						return e.getKey();
					}
				}
				return null;
			}
		}
	}
}
