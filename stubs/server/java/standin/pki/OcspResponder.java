/*
 * Part of the SERVER STAND-IN (test code, not shipped): the OCSP responder (RFC 6960) of the
 * stand-in's certificate authority, an HTTP server on 127.0.0.1. It answers, signed with the CA's
 * key, "good" for a certificate the CA issued, "revoked" for one on the CA's revocation list and
 * "unknown" for any other.
 */
package standin.pki;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

/**
 * Answers OCSP requests posted to /ocsp on the loopback address from what the CertificateAuthority
 * records. Call start before getUrl, and put that URL into the certificates it issues; answer
 * builds each response and signs it with the CA's key.
 */
public final class OcspResponder {

	private static final long NEXT_UPDATE_MILLIS = 60 * 60 * 1000L;

	private final CertificateAuthority authority;
	private HttpServer server;

	public OcspResponder(CertificateAuthority authority) {
		this.authority = authority;
	}

	/** Listens on 127.0.0.1 at port (0: any free port). */
	public synchronized OcspResponder start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ocsp", this::handle);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The URL that certificates name in their Authority Information Access. */
	public synchronized String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ocsp";
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// the OCSP library stand-in posts its requests
			byte[] request;
			try (InputStream in = exchange.getRequestBody()) {
				request = in.readAllBytes();
			}
			byte[] answer = answer(request);
			exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		} finally {
			exchange.close();
		}
	}

	byte[] answer(byte[] encodedRequest) throws IOException {
		OCSPReq request;
		try {
			request = new OCSPReq(encodedRequest);
		} catch (Exception e) {
			return status(OCSPRespBuilder.MALFORMED_REQUEST);
		}
		try {
			X509CertificateHolder issuer = new JcaX509CertificateHolder(authority.getCertificate());
			DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
			BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(
					SubjectPublicKeyInfo.getInstance(authority.getCertificate().getPublicKey().getEncoded()),
					digests.get(CertificateID.HASH_SHA1));
			Date now = new Date();
			Date nextUpdate = new Date(now.getTime() + NEXT_UPDATE_MILLIS);
			for (Req single : request.getRequestList()) {
				CertificateID id = single.getCertID();
				CertificateStatus status;
				if (!id.matchesIssuer(issuer, digests) || !authority.isIssued(id.getSerialNumber())) {
					status = new UnknownStatus();
				} else if (authority.revocationTime(id.getSerialNumber()) != null) {
					// Every revoked certificate is reported with the reason keyCompromise, because
					// revoke in CertificateAuthority stores only the time and no reason.
					status = new RevokedStatus(authority.revocationTime(id.getSerialNumber()), CRLReason.keyCompromise);
				} else {
					status = CertificateStatus.GOOD;
				}
				builder.addResponse(id, status, now, nextUpdate);
			}
			return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
					new JcaContentSignerBuilder(CertificateAuthority.SIGNATURE_ALGORITHM).build(authority.getPrivateKey()),
					null, now)).getEncoded();
		} catch (Exception e) {
			return status(OCSPRespBuilder.INTERNAL_ERROR);
		}
	}

	private static byte[] status(int status) throws IOException {
		try {
			return new OCSPRespBuilder().build(status, null).getEncoded();
		} catch (org.bouncycastle.cert.ocsp.OCSPException e) {
			throw new IOException(e);
		}
	}
}
