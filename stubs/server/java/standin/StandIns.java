/*
 * SERVER STAND-IN (test code, not shipped): one small program playing the app's servers on this
 * machine, for tests and for the start command. An HTTPS listener on 127.0.0.1:443 (the JVM maps
 * the servers' host names there with -Djdk.net.hosts.file=stubs/hosts) routes each request by its
 * Host header to one of the hosts listed in hosts(); all of them share one in-memory Store. Its
 * certificate comes from a certificate authority made at start (standin.pki), whose trust is
 * installed in this JVM.
 *
 * start() is idempotent; reset() empties the Store; stop() frees the port. A JVM may load this
 * class more than once (a Robolectric sandbox has its own class loader): the copy that starts
 * last takes the port over from the one before.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.pki.CertificateAuthority;
import standin.pki.IssuedCertificate;
import standin.pki.OcspResponder;
import standin.pki.Trust;
import standin.signin.SignInHost;
import standin.wm.OpalHost;
import standin.wm.ResourceHost;
import standin.wm.WmApiHost;

public final class StandIns {

	/** The address the host names map to, and the port of the HTTPS listener. */
	private static final String ADDRESS = "127.0.0.1";
	private static final int HTTPS_PORT = 443;
	private static final String OWNER_THREAD = "stand-in-owner";
	private static final long BIND_WAIT_MILLIS = 120_000;

	private static Store store = new Store();
	private static HttpsServer server;
	private static ExecutorService executor;
	private static OcspResponder ocsp;
	private static Thread owner;

	private StandIns() {
	}

	/** The servers played here. A new server is a Host in its own file, added to this list. */
	static Host[] hosts() {
		return new Host[] {
				new WmApiHost(),
				new OpalHost(),
				new ResourceHost(),
				new SignInHost(),
				new standin.cloud.DeviceCloudHost(),
				new standin.support.HealthSupportHost(),
				new standin.web.SiteHost(),
		};
	}

	/** Brings the stand-in up (once; later calls do nothing while it runs). */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			Map<String, Host> byName = new HashMap<>();
			List<String> names = new ArrayList<>();
			for (Host host : hosts()) {
				for (String name : host.names()) {
					byName.put(name, host);
					names.add(name);
				}
			}
			CertificateAuthority authority = new CertificateAuthority("Stand-in CA");
			ocsp = new OcspResponder(authority).start(0);
			IssuedCertificate certificate = authority.issueServerCertificate(ocsp.getUrl(), names.toArray(new String[0]));

			takeOverPort();
			server = bind();
			server.setHttpsConfigurator(new HttpsConfigurator(certificate.serverContext()));
			server.createContext("/", http -> {
				String host = http.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
				try {
					Exchange exchange = new Exchange(http, host);
					Host target = byName.get(host);
					if (target == null) {
						exchange.text(404, "No such host: " + host);
					} else {
						Store data = store();
						synchronized (data) {
							target.handle(exchange, data);
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
					try {
						http.sendResponseHeaders(500, -1);
					} catch (IOException ignored) {
						// the answer has already begun
					}
				} finally {
					http.close();
				}
			});
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-https");
				t.setDaemon(true);
				return t;
			});
			server.setExecutor(executor);
			server.start();
			Trust.install(authority.getCertificate());
			owner = new Thread(StandIns::ownPort, OWNER_THREAD);
			owner.setDaemon(true);
			owner.start();
		} catch (IOException e) {
			stop();
			throw new IllegalStateException("Cannot start the server stand-in", e);
		}
	}

	/** Brings the stand-in down; its data stays until reset(). */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (ocsp != null) {
			ocsp.stop();
			ocsp = null;
		}
		if (owner != null && owner != Thread.currentThread()) {
			owner.interrupt();
		}
		owner = null;
	}

	/** The data the stand-in serves; tests and runs put theirs in here. */
	public static synchronized Store store() {
		return store;
	}

	/** Forgets all data (a fresh store with only the service-wide defaults). */
	public static synchronized void reset() {
		store = new Store();
	}

	/**
	 * Binds the port, waiting while another process holds it (another test run on this machine):
	 * the port is the lock that lets such runs take turns.
	 */
	private static HttpsServer bind() throws IOException {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ADDRESS), HTTPS_PORT);
		long giveUp = System.currentTimeMillis() + BIND_WAIT_MILLIS;
		while (true) {
			try {
				return HttpsServer.create(address, 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > giveUp) {
					throw e;
				}
				sleep(200);
			}
		}
	}

	/** Asks a stand-in of another class loader of this JVM to give the port up. */
	private static void takeOverPort() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (OWNER_THREAD.equals(thread.getName())) {
				thread.interrupt();
			}
		}
	}

	/** Runs while this copy holds the port; an interrupt (another copy starting, or stop) ends it. */
	private static void ownPort() {
		try {
			Thread.sleep(Long.MAX_VALUE);
		} catch (InterruptedException e) {
			synchronized (StandIns.class) {
				if (owner == Thread.currentThread()) {
					stop();
				}
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
