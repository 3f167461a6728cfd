/*
 * Part of the SERVER STAND-IN (test code, not shipped): what the activity-data service
 * (ActivityDataHost) holds, kept beside the stand-in's Store and reset with it: the EMD tokens it
 * issued (each for one member, with its secret key, expiry and update limit) and each member's
 * activity records by category as the app reads them: "gpsstepsterminal" (phone steps, filled by
 * the app's own uploads), "vdsteps" and "vdsleep" (Fitbit data through Validic), "wlvitalhour"
 * (hourly vitals), "tringa008"/"tringa009" (band activity and sleep per day) and
 * "tringa010"/"tringa011" (per minute). Other hosts (push registration, health support) check the
 * EMD tokens here.
 */
package standin.appli;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.Codec;
import standin.Store;
import standin.Store.User;

public final class ActivityData {

	private static final Map<Store, ActivityData> DATA = new WeakHashMap<>();

	final Store store;
	final Map<String, EmdToken> tokens = new HashMap<>();
	final Map<User, Map<String, List<ObjectNode>>> records = new HashMap<>();
	private static final long TOKEN_LIFETIME_SECONDS = 24 * 3600;
	private static final long UPDATE_AFTER_SECONDS = 12 * 3600;

	private ActivityData(Store store) {
		this.store = store;
	}

	/** The activity-data service beside this store. */
	public static ActivityData of(Store store) {
		synchronized (DATA) {
			return DATA.computeIfAbsent(store, ActivityData::new);
		}
	}

	/** A member's records of one category, in the order stored (live data, under the Store's lock). */
	public List<ObjectNode> records(User user, String category) {
		return records.computeIfAbsent(user, u -> new HashMap<>()).computeIfAbsent(category, c -> new ArrayList<>());
	}

	/** The member an EMD token was issued to, or null when it is unknown or expired. */
	public User emdUser(String token) {
		synchronized (store) {
			EmdToken emd = token == null ? null : tokens.get(token);
			return emd == null || emd.expired() ? null : emd.user;
		}
	}

	EmdToken issue(User user, String clientId) {
		long now = System.currentTimeMillis();
		EmdToken token = new EmdToken(user, clientId, Store.newSecret(), Store.newSecret(),
				now + TOKEN_LIFETIME_SECONDS * 1000, now + UPDATE_AFTER_SECONDS * 1000);
		tokens.put(token.token, token);
		return token;
	}

	/** An EMD token handed out. */
	static final class EmdToken {
		final User user;
		final String clientId;
		final String token;
		final String secretKey;
		final long expiresAt;
		final long updateLimit;

		EmdToken(User user, String clientId, String token, String secretKey, long expiresAt, long updateLimit) {
			this.user = user;
			this.clientId = clientId;
			this.token = token;
			this.secretKey = secretKey;
			this.expiresAt = expiresAt;
			this.updateLimit = updateLimit;
		}

		boolean expired() {
			return System.currentTimeMillis() >= expiresAt;
		}

		/** The token's four parts in the form the app keeps them (EmdTokenManager). */
		String asText() {
			return "emdtoken=" + token + "&secret_key=" + secretKey + "&expiration_datetime=" + time(expiresAt)
					+ "&updatelimit_datetime=" + time(updateLimit);
		}

		ObjectNode asJson(ObjectNode into) {
			return into.put("emdtoken", token).put("secret_key", secretKey).put("expiration_datetime", time(expiresAt))
					.put("updatelimit_datetime", time(updateLimit));
		}
	}

	static String time(long millis) {
		return Codec.tokyo("yyyy-MM-dd'T'HH:mm:ssZ", millis);
	}
}
