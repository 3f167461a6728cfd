/*
 * Checks CertificateChecker.checkCertificate against a local HTTPS server. The server's
 * certificate comes from a test certificate authority that has its own OCSP responder. Each test
 * starts the responder, installs the authority as trusted, serves a newly issued certificate on a
 * loopback port and checks that URL. A valid certificate passes and the same one fails after
 * revocation. With the responder stopped, the check throws OcspRequestException. Every server
 * started is kept in servers so tearDown can stop each one along with the responder.
 */
package jp.co.belnovan.android.watashimove2.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.pki.CertificateAuthority;
import standin.pki.IssuedCertificate;
import standin.pki.OcspResponder;
import standin.pki.Trust;

/** The OCSP check that guards the sign-in pages and the EMD API calls (CertificateChecker over the OCSP library stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CertificateCheckerTest {

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own authority and
	 * responder, and a revocation never carries over into another test.
	 */
	private final CertificateAuthority authority = new CertificateAuthority("Stand-in Test CA");
	private final OcspResponder responder = new OcspResponder(authority);
	private final List<HttpsServer> servers = new ArrayList<>();
	private Context context;

	@Before
	public void setUp() throws Exception {
		// The responder must be running before any certificate is issued, because each certificate
		// is given the responder's URL.
		responder.start(0);
		// Trusting the authority lets the TLS handshake with the local server succeed, so the OCSP
		// answer is what decides the result.
		Trust.install(authority.getCertificate());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		for (HttpsServer server : servers) {
			server.stop(0);
		}
		responder.stop();
	}

	@Test
	public void validCertificatePassesAndRevokedOneIsRefused() throws Exception {
		// The certificate is issued for localhost, which is the host name in the URL that serve
		// returns.
		IssuedCertificate certificate = authority.issueServerCertificate(responder.getUrl(), "localhost");
		String url = serve(certificate) + "/api/login";

		assertTrue(CertificateChecker.checkCertificate(url, context));

		// The URL is the same as before, so a false result here shows the checker asks the
		// responder again on each call instead of keeping the earlier answer.
		authority.revoke(certificate.getCertificate());
		assertFalse(CertificateChecker.checkCertificate(url, context));
	}

	@Test
	public void unreachableResponderIsARequestError() throws Exception {
		IssuedCertificate certificate = authority.issueServerCertificate(responder.getUrl(), "localhost");
		String url = serve(certificate);
		// Stopped after issuing, so the certificate still names the responder's URL but nothing
		// answers there.
		responder.stop();

		try {
			CertificateChecker.checkCertificate(url, context);
			fail("no answer from the OCSP responder must not pass");
		} catch (OcspRequestException expected) {
		}
	}

	private String serve(IssuedCertificate certificate) throws Exception {
		// Binding to loopback with port 0 lets the system choose a free port, and the returned URL
		// reads that port back from the server address.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(certificate.serverContext()));
		server.createContext("/", exchange -> {
			// Every path answers 200, and the length -1 means no response body is sent.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		servers.add(server);
		return "https://localhost:" + server.getAddress().getPort();
	}
}
