/*
 * Part of the SERVER STAND-IN (test code, not shipped): what the employers' health-support
 * services (HealthSupportHost) hold, kept beside the stand-in's Store and reset with it: the
 * programs (an employer's program, known by the company code its staff enter, and to the app by
 * the SHA-256 of that code), what each offers (service flag 1 step ranking, 2 sleep program, 3/4 a
 * web page; its URL and button text; the sleep content page; the entry items shown to a member;
 * the notifications), and who joined which program through the consent page. Tests and runs put
 * programs in with putProgram; members join as the app's consent page has them, or with join.
 */
package standin.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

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
	public Program putProgram(String companyCode, String name, String serviceFlag) {
		synchronized (store) {
			Program program = new Program(store, hash(companyCode), name, serviceFlag);
			programs.put(program.hashedKey, program);
			return program;
		}
	}

	/** The member joins the program (what agreeing on its consent page does). */
	public void join(User user, String companyCode) {
		synchronized (store) {
			Program program = programs.get(hash(companyCode));
			if (program == null) {
				throw new IllegalArgumentException("No program " + companyCode);
			}
			program.join(user);
		}
	}

	/** The hashed keys of the programs the member joined. */
	public List<String> memberships(User user) {
		synchronized (store) {
			List<String> keys = new ArrayList<>();
			for (Program program : programs.values()) {
				if (program.members.containsKey(user)) {
					keys.add(program.hashedKey);
				}
			}
			return keys;
		}
	}

	/** The app's hash of a company code: SHA-256, lower-case hex. */
	public static String hash(String companyCode) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(companyCode.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String today() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return format.format(new Date());
	}

	/** A program; its fields are set by the test or run that puts it in. */
	public static final class Program {
		private final Object lock;
		public final String hashedKey;
		public final String name;
		public final String serviceFlag;
		/** The page a flag 3/4 program opens and the text of its button. */
		public String url;
		public String displayName;
		/** The page of the sleep program (flag 2). */
		public String sleepUrl;
		public String operatorCode = "";
		/** Entry items shown to a member (name → value), in order. */
		public final Map<String, String> items = new LinkedHashMap<>();
		public final List<String> notifications = new ArrayList<>();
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
					members.put(user, new String[] {Store.newSecret(), today()});
				}
			}
		}
	}
}
