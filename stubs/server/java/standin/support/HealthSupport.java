/*
 * Part of the SERVER STAND-IN (test code, not shipped): what the employers' health-support
 * services (HealthSupportHost) hold, kept beside the stand-in's Store and reset with it: the
 * programs (an employer's program, known by the company code its staff enter, and to the app by
 * the SHA-256 of that code), what each offers (service flag 1 step ranking, 2 sleep program, 3/4 a
 * web page), and who joined which program through the consent page. Tests and runs put programs
 * in with putProgram; members join as the app's consent page has them.
 */
package standin.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import standin.Codec;
import standin.Store;
import standin.Store.User;

public final class HealthSupport {

	private static final Map<Store, HealthSupport> DATA = new WeakHashMap<>();

	final Store store;
	/** hashed company key → program. */
	final Map<String, Program> programs = new LinkedHashMap<>();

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
	public void putProgram(String companyCode, String name, String serviceFlag) {
		synchronized (store) {
			Program program = new Program(store, hash(companyCode), name, serviceFlag);
			programs.put(program.hashedKey, program);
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

	/** A program, as the test or run that puts it in names it. */
	static final class Program {
		private final Object lock;
		final String hashedKey;
		final String name;
		final String serviceFlag;
		/** member → [uuid of the membership, entry date]. */
		final Map<User, String[]> members = new LinkedHashMap<>();

		Program(Store store, String hashedKey, String name, String serviceFlag) {
			this.lock = store;
			this.hashedKey = hashedKey;
			this.name = name;
			this.serviceFlag = serviceFlag;
		}

		void join(User user) {
			synchronized (lock) {
				if (!members.containsKey(user)) {
					members.put(user, new String[] {Store.newSecret(), Codec.today()});
				}
			}
		}
	}
}
