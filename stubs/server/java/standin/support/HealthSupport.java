/*
 * Part of the SERVER STAND-IN (test code, not shipped): what the employers' consent service
 * (HealthSupportHost) holds, kept beside the stand-in's Store and reset with it: the programs,
 * each an employer's, known by the company code its staff enter, and to the app by the SHA-256 of
 * that code. Tests and runs put programs in with putProgram.
 */
package standin.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.Codec;
import standin.Store;

public final class HealthSupport {

	private static final Map<Store, HealthSupport> DATA = new WeakHashMap<>();

	final Store store;
	/** The hashed company keys of the programs. */
	final Set<String> programs = new HashSet<>();

	private HealthSupport(Store store) {
		this.store = store;
	}

	/** The health-support services beside this store. */
	public static HealthSupport of(Store store) {
		synchronized (DATA) {
			return DATA.computeIfAbsent(store, HealthSupport::new);
		}
	}

	/** An employer's program, reached with the company code its staff enter. */
	public void putProgram(String companyCode) {
		synchronized (store) {
			programs.add(hash(companyCode));
		}
	}

	/** The app's hash of a company code: SHA-256, lower-case hex. */
	public static String hash(String companyCode) {
		try {
			return Codec.hex(MessageDigest.getInstance("SHA-256").digest(companyCode.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
